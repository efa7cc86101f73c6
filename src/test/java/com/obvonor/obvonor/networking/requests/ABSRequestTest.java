package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.ETErrors;
import com.obvonor.obvonor.networking.ObvonorResponse;
import com.obvonor.obvonor.networking.responses.GetLinkedInAuthUrlResponse;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.Test;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static org.junit.Assert.assertEquals;

public class ABSRequestTest extends AppTestBase {

    @Test
    public void errorStatusWithAnEmptyBodyReachesTheCallback() throws Exception {
        // In place of the API server: every request gets 404 with no body.
        _server.stop();
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();

        AtomicReference<ETErrors> error = new AtomicReference<>();
        try {
            new GetPingRequest("code", "state").executeHTTPRequest(new DefaultCallback<GetLinkedInAuthUrlResponse>() {
                @Override
                public void onSuccess(GetLinkedInAuthUrlResponse response) {
                }

                @Override
                public void onFailure(ObvonorResponse response) {
                    error.set(response.getEtError());
                }
            });
            waitFor(() -> error.get() != null);
        } finally {
            server.stop(0);
        }
        assertEquals(ETErrors.NOT_FOUND, error.get());
    }
}
