// Stand-in for the app's API server: HTTPS on the loopback port 443 for the Hosts names, data from stubs/server/seed.json.
package com.obvonor.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Serves the EndPoints paths, /1.0/{slug}/dna, /1.0/{oid}/user/token_auth and the links it prints
 * (mail stand-ins) from an in-memory copy of seed.json. Accounts, sessions and LinkedIn are kept
 * here, the directory in Directory. Every answer but images and pages is JSON, errors included.
 */
public class ApiServer {

    static final ObjectMapper M = new ObjectMapper();
    static final String[] HOSTS = {"api.obvonor.example", "api-stage.obvonor.example", "hb.obvonor.example"};
    private static final long DAY = 86_400_000L;

    private final HttpsServer _server;
    private final ExecutorService _pool = Executors.newCachedThreadPool();
    final JsonNode _seed;
    private final Directory _directory;
    private final Map<String, ObjectNode> _sessions = new HashMap<>();
    private final Map<String, String> _legacySessions = new HashMap<>();   // legacy session id -> user id
    private final Map<String, String> _confirmations = new HashMap<>();    // token -> user id
    private final Map<String, String[]> _approvals = new HashMap<>();      // token -> {user id, request id}
    private final Map<String, String> _states = new HashMap<>();           // LinkedIn state -> callback url
    private final Map<String, String[]> _codes = new HashMap<>();          // LinkedIn code -> {identity, state}
    private final Map<String, String> _linkedInTokens = new HashMap<>();   // access token -> identity
    private final List<String> _links = new ArrayList<>();
    private final ArrayNode _invitations = M.createArrayNode();
    private final SecureRandom _random = new SecureRandom();
    private int _nextId = 10000;
    /** "https://" + Host of the request being served; links and asset URLs point back at it. */
    String _base = "https://" + HOSTS[1];

    /** Binds the loopback address, port 443, with the PKCS12 key; the seed is read anew. */
    public static ApiServer start(File keystore, char[] password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ApiServer api = new ApiServer(server, M.readTree(new File("stubs/server/seed.json")));
        server.createContext("/", api::handle);
        server.setExecutor(api._pool);
        server.start();
        return api;
    }

    public void stop() {
        _server.stop(0);
        _pool.shutdownNow();
    }

    /** From now on the path is answered with the status alone and no body, in place of its endpoint. */
    public void answerWithoutBody(String path, int status) {
        _server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
    }

    /** Every link printed so far (confirmations, approvals), oldest first. */
    public synchronized List<String> links() {
        return new ArrayList<>(_links);
    }

    /** args[0]: directory for keystore.p12 and hosts (default target/stub-server), made when absent. */
    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stub-server");
        File keystore = new File(dir, "keystore.p12"), hosts = new File(dir, "hosts");
        dir.mkdirs();
        if (!keystore.exists() && new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=" + HOSTS[0],
                "-ext", "SAN=dns:" + String.join(",dns:", HOSTS), "-storetype", "PKCS12", "-keystore", keystore.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        if (!hosts.exists()) {
            Files.writeString(hosts.toPath(), InetAddress.getLoopbackAddress().getHostAddress() + " " + String.join(" ", HOSTS) + "\n");
        }
        start(keystore, "changeit".toCharArray());
        System.out.println("[api-server] listening on port 443 as " + String.join(", ", HOSTS) + "; Java clients: -Djdk.net.hosts.file="
                + hosts + " -Djavax.net.ssl.trustStore=" + keystore + " -Djavax.net.ssl.trustStorePassword=changeit");
    }

    private ApiServer(HttpsServer server, JsonNode seed) {
        _server = server;
        _seed = seed;
        _directory = new Directory(this);
        // The seed's unconfirmed users and pending requests get their mails as if just sent.
        for (JsonNode u : seed.get("users")) {
            if (u.get("confirmed_at").isNull()) mailConfirmation(u);
            for (JsonNode q : u.get("requests")) if (q.get("status").asText().equals("PENDING")) mailApproval(u, q);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Headers out = exchange.getResponseHeaders();
        String type = "application/json";
        int status = 200;
        byte[] body;
        try {
            Req r = new Req(exchange);
            Object result;
            synchronized (this) {
                _base = "https://" + (r.header("Host") == null ? HOSTS[0] : r.header("Host"));
                result = route(r);
            }
            if (result instanceof Raw) {
                Raw raw = (Raw) result;
                status = raw.status;
                type = raw.type;
                body = raw.body;
                if (raw.location != null) out.set("Location", raw.location);
            } else {
                body = M.writeValueAsBytes(result);
            }
        } catch (Fail f) {
            status = f.status;
            body = M.writeValueAsBytes(M.createObjectNode().put("error", f.getMessage()));
            if (status == 401) out.set("WWW-Authenticate", "ObvonorAuthToken realm=\"obvonor\"");
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = M.writeValueAsBytes(M.createObjectNode().put("error", String.valueOf(e)));
        }
        out.set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private Object route(Req r) throws IOException {
        String k = r.method + " " + r.path;
        String[] s = r.path.split("/");
        switch (k) {
            case "POST /auth/session": return createSession(r);
            case "GET /auth/session": return sessionJson(session(r));
            case "DELETE /auth/session": _sessions.remove(session(r).get("token").asText()); return M.createObjectNode();
            case "POST /auth/registrations": return register(r);
            case "PUT /auth/registrations": return upgrade(r);
            case "POST /auth/confirmations": return resendConfirmation(r);
            case "GET /auth/users/me": return userJson(user(r));
            case "GET /auth/organizations": return organizations();
            case "POST /auth/affiliation_requests": return affiliationRequest(r);
            case "GET /1.0/organizations": return legacyOrganizations(r);
            case "GET /dna/setting_values/ET.Org.Products": return products();
            case "GET /contacts/v1/search": case "POST /contacts/v2/search": return _directory.search(r, user(r));
            case "GET /contacts/v1/facets": case "POST /contacts/v1/facets": case "POST /contacts/v2/facets":
                return _directory.facets(r, user(r));
            case "GET /contacts/v1/schema": member(user(r), org("id", r.need("oid"))); return _seed.get("schema");
            case "POST /contacts/v1/suggested_updates": return _directory.suggest(r, user(r));
            case "GET /contacts/v1/suggested_updates": return _directory.suggestions(r, user(r));
            case "GET /lids/auth": return linkedInAuthUrl(r);
            case "GET /lids/signin": return linkedInSignIn(r);
            case "GET /lids/auth/callback": return linkedInAccessToken(r);
            case "PUT /lids/association/activate": return activateAssociation(r);
            case "POST /lids/auth/registration": return registerLinkedIn(r);
            case "GET /lids/association": return wrap("linkedin", linkedInObject(association(user(r)), null));
            case "PUT /lids/association": return putAssociation(r);
            case "DELETE /lids/association": association(user(r)); user(r).remove("linkedin"); return M.createObjectNode();
            default:
        }
        if (k.matches("GET /auth/organizations/slug/[^/]+")) return orgRef(org("slug", s[4]));
        if (k.matches("GET /auth/confirmations/[^/]+")) return confirm(s[3]);
        if (k.matches("GET /auth/affiliation_requests/approve/[^/]+")) return approve(s[4]);
        if (k.matches("GET /1.0/[^/]+/dna")) return wrap("response", wrap("data", _directory.dna(org("slug", s[2]))));
        if (k.matches("GET /1.0/[^/]+/user/token_auth")) return legacySession(r, s[2]);
        if (k.matches("GET /contacts/v1/contacts/[^/]+")) return _directory.contact(r, user(r), s[4]);
        if (k.matches("PUT /contacts/v1/contacts/[^/]*/privacy")) return _directory.privacy(r, user(r), s[4]);
        if (k.matches("GET /lids/contacts/[^/]+")) return linkedInContact(r, s[3]);
        if (k.matches("POST /lids/contacts/[^/]+/connect")) return linkedInConnect(r, s[3]);
        if (k.matches("GET /assets/[^/]+/[^/]+\\.png")) return _directory.asset(s[2], s[3]);
        if (k.matches("GET /pages/[^/]+/[a-z]+")) return _directory.page(s[2], s[3]);
        throw new Fail(404, "no such endpoint: " + k);
    }

    // ---- accounts and sessions ----

    private Object createSession(Req r) {
        ObjectNode u;
        if ("ObvonorLegacyToken".equals(r.header("Authorization-Provider"))) {
            String id = r.header("Authorization") == null ? null : _legacySessions.remove(r.header("Authorization").trim());
            u = userBy("id", id);
        } else if ("linkedinaccesstoken".equals(r.q("auth_provider"))) {
            u = userBy("linkedin", _linkedInTokens.get(r.need("auth")));
        } else if ("evertruebasicauth".equals(r.q("auth_provider")) && r.need("auth").startsWith("Basic ")) {
            String pair;
            try {
                // Base64.DEFAULT on the client wraps lines and ends with a newline; the MIME decoder skips them.
                pair = new String(Base64.getMimeDecoder().decode(r.q("auth").substring(6)), UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Fail(401, "unreadable Basic credentials");
            }
            int i = pair.indexOf(':');
            u = i < 0 ? null : userBy("email", pair.substring(0, i).trim().toLowerCase(Locale.ROOT));
            if (u != null && !pair.substring(i + 1).equals(text(u, "password"))) u = null;
        } else {
            throw new Fail(401, "unsupported auth_provider");
        }
        if (u == null) throw new Fail(401, "invalid credentials");
        if (u.get("confirmed_at").isNull()) throw new Fail(403, "email address not confirmed");
        return sessionJson(newSession(u));
    }

    private ObjectNode newSession(JsonNode u) {
        long now = System.currentTimeMillis();
        ObjectNode session = M.createObjectNode().put("token", token()).put("expire_at", now + 30 * DAY)
                .put("created_at", now).put("user", u.get("id").asText());
        _sessions.put(session.get("token").asText(), session);
        return session;
    }

    /** The session named by Authorization (provider absent or ObvonorAuthToken), else 401. */
    private ObjectNode session(Req r) {
        String token = r.header("Authorization"), provider = r.header("Authorization-Provider");
        ObjectNode session = token == null || provider != null && !provider.equals("ObvonorAuthToken") ? null : _sessions.get(token.trim());
        if (session == null || session.get("expire_at").asLong() < System.currentTimeMillis()) {
            throw new Fail(401, "invalid or expired session token");
        }
        return session;
    }

    ObjectNode user(Req r) {
        return userBy("id", session(r).get("user").asText());
    }

    private ObjectNode sessionJson(ObjectNode session) {
        ObjectNode json = session.deepCopy();
        json.set("user", userJson(userBy("id", session.get("user").asText())));
        return json;
    }

    private ObjectNode registration(ObjectNode u, ObjectNode session) {
        ObjectNode json = wrap("user", userJson(u));
        json.set("session", session.deepCopy().without("user"));
        return json;
    }

    private Object register(Req r) {
        JsonNode b = r.body.path("user");
        String email = text(b, "email"), name = text(b, "name"), password = text(b, "password");
        if (email == null || name == null || password == null || !email.contains("@")) {
            throw new Fail(400, "user needs email, name and password");
        }
        email = email.trim().toLowerCase(Locale.ROOT);
        if (userBy("email", email) != null) throw new Fail(422, "email already taken");
        ObjectNode u = newUser(name, email).put("password", password);
        mailConfirmation(u);
        return registration(u, newSession(u));
    }

    private Object upgrade(Req r) {
        ObjectNode session = session(r), u = userBy("id", session.get("user").asText());
        String password = text(r.body, "password");
        if (password == null || password.isEmpty()) throw new Fail(400, "password missing");
        u.put("password", password);
        return registration(u, session);
    }

    private Object resendConfirmation(Req r) {
        String email = text(r.body.path("user"), "email");
        ObjectNode u = email == null ? null : userBy("email", email.trim().toLowerCase(Locale.ROOT));
        if (u == null) throw new Fail(404, "unknown user");
        if (!u.get("confirmed_at").isNull()) throw new Fail(422, "email address already confirmed");
        mailConfirmation(u);
        return M.createObjectNode();
    }

    private Object confirm(String token) {
        ObjectNode u = userBy("id", _confirmations.remove(token));
        if (u == null) throw new Fail(404, "unknown or used confirmation link");
        u.put("confirmed_at", String.valueOf(System.currentTimeMillis()));
        affiliateByEmail(u);
        return M.createObjectNode().put("email", u.get("email").asText()).put("confirmed_at", u.get("confirmed_at").asText());
    }

    private ObjectNode newUser(String name, String email) {
        ObjectNode u = ((ArrayNode) _seed.get("users")).addObject().put("id", nextId()).put("name", name).put("email", email);
        u.putNull("password");
        u.putNull("confirmed_at");
        u.putArray("requests");
        return u;
    }

    ObjectNode userBy(String field, String value) {
        for (JsonNode u : _seed.get("users")) if (value != null && value.equals(text(u, field))) return (ObjectNode) u;
        return null;
    }

    ObjectNode userJson(JsonNode u) {
        ObjectNode json = M.createObjectNode().put("id", u.get("id").asText()).put("name", u.get("name").asText())
                .put("email", u.get("email").asText()).put("super_user", false).put("confirmed_at", text(u, "confirmed_at"));
        ArrayNode affiliations = json.putArray("affiliations"), requests = json.putArray("affiliation_requests");
        for (JsonNode q : u.get("requests")) {
            ObjectNode request = requestJson(u, q);
            requests.add(request);
            if (!request.get("affiliation").isNull()) affiliations.add(request.get("affiliation"));
        }
        return json;
    }

    // ---- organizations and affiliations ----

    ObjectNode org(String field, String value) {
        for (JsonNode o : _seed.get("organizations")) if (o.get(field).asText().equals(value)) return (ObjectNode) o;
        throw new Fail(404, "unknown organization " + value);
    }

    private static ObjectNode orgRef(JsonNode org) {
        return M.createObjectNode().put("id", org.get("id").asText()).put("name", org.get("name").asText())
                .put("slug", org.get("slug").asText());
    }

    private Object organizations() {
        ArrayNode list = M.createArrayNode();
        for (JsonNode o : _seed.get("organizations")) list.add(orgRef(o));
        return list;
    }

    private Object products() {
        ArrayNode values = M.createArrayNode();
        for (JsonNode o : _seed.get("organizations")) values.addObject().put("oid", o.get("id").asText()).set("value", o.get("products"));
        return wrap("setting_values", values);
    }

    private Object legacyOrganizations(Req r) {
        Set<String> statuses = set(r.q("status")), products = set(r.q("products"));
        ArrayNode data = M.createArrayNode();
        for (JsonNode o : _seed.get("organizations")) {
            for (JsonNode p : o.get("products")) {
                String status = p.get("status").asText().toLowerCase(Locale.ROOT);
                if (products.contains(p.get("name").asText()) && statuses.contains(status)) {
                    data.addObject().put("oid", o.get("id").asText()).put("name", o.get("name").asText()).put("status", status)
                            .put("key", p.get("key").asText()).put("slug", o.get("slug").asText());
                }
            }
        }
        return wrap("response", wrap("data", data));
    }

    private Object legacySession(Req r, String oid) {
        JsonNode org = org(oid.matches("\\d+") ? "id" : "slug", oid);
        ObjectNode u = userBy("legacy_token", r.need("token"));
        if (u == null || request(u, org) == null) throw new Fail(401, "invalid legacy token");
        String id = token();
        _legacySessions.put(id, u.get("id").asText());
        return wrap("response", wrap("data", M.createObjectNode().put("id", id)));
    }

    JsonNode request(JsonNode u, JsonNode org) {
        for (JsonNode q : u.get("requests")) if (q.get("org").asText().equals(org.get("id").asText())) return q;
        return null;
    }

    /** The user's approved request (= affiliation) in org, else 403. */
    JsonNode member(JsonNode u, JsonNode org) {
        JsonNode q = request(u, org);
        if (q == null || !q.get("status").asText().equals("APPROVED")) throw new Fail(403, "not a member of " + org.get("name").asText());
        return q;
    }

    /** The user holding an affiliation with this contact, or null. */
    JsonNode owner(String contactId) {
        for (JsonNode u : _seed.get("users")) {
            for (JsonNode q : u.get("requests")) {
                if (contactId.equals(text(q, "contact")) && q.get("status").asText().equals("APPROVED")) return u;
            }
        }
        return null;
    }

    private JsonNode role(JsonNode org, String id) {
        for (JsonNode role : org.get("roles")) if (role.get("id").asText().equals(id)) return role;
        throw new IllegalStateException("unknown role " + id);
    }

    /** May the user see the contact's private data: its own contact, or a role allowed to. */
    boolean sees(JsonNode u, JsonNode org, String contactId) {
        JsonNode q = u == null ? null : request(u, org);
        if (q == null || !q.get("status").asText().equals("APPROVED")) return false;
        if (contactId.equals(text(q, "contact"))) return true;
        for (JsonNode id : q.get("roles")) if (role(org, id.asText()).path("can_see_private_data").asBoolean()) return true;
        return false;
    }

    ObjectNode requestJson(JsonNode u, JsonNode q) {
        JsonNode org = org("id", q.get("org").asText());
        String id = q.get("id").asText(), userId = u.get("id").asText();
        ObjectNode json = M.createObjectNode().put("id", id).put("status", q.get("status").asText());
        json.set("organization", orgRef(org));
        if (!q.get("status").asText().equals("APPROVED")) {
            json.putNull("affiliation");
            return json;
        }
        ObjectNode affiliation = json.putObject("affiliation").put("id", id).put("user_id", userId)
                .put("contact_id", text(q, "contact")).put("legacy_user_id", text(q, "legacy_user_id"));
        affiliation.set("organization", orgRef(org));
        ArrayNode roles = affiliation.putArray("affiliation_roles");
        for (JsonNode roleId : q.get("roles")) {
            ObjectNode roleJson = roles.addObject().put("id", id + "-" + roleId.asText()).put("affiliation_id", id)
                    .put("user_id", userId).putObject("role");
            roleJson.setAll((ObjectNode) role(org, roleId.asText()));
            roleJson.put("remote_id", roleId.asText()).put("organization_id", org.get("id").asText());
        }
        return json;
    }

    /**
     * Dry run (commit false) answers what a committed request would give, storing nothing. A
     * request is approved at once when its parameters name exactly one directory contact not yet
     * held by a user (seed affiliation_rule: parameter -> contact field); otherwise it is stored
     * PENDING and an approval link goes to the community's staff.
     */
    private Object affiliationRequest(Req r) {
        ObjectNode u = user(r);
        if (u.get("confirmed_at").isNull()) throw new Fail(403, "email address not confirmed");
        JsonNode org = org("id", r.body.path("organization_id").asText());
        JsonNode existing = request(u, org);
        if (existing != null && existing.get("status").asText().equals("PENDING")) throw new Fail(422, "a request is already pending");
        if (existing != null) return requestJson(u, existing);
        JsonNode rule = _seed.get("affiliation_rule");
        boolean complete = true;
        for (Iterator<String> it = rule.fieldNames(); it.hasNext();) complete &= text(r.body, it.next()) != null;
        Directory.Card contact = !complete ? null : freeContact(org, c -> {
            for (Iterator<String> it = rule.fieldNames(); it.hasNext();) {
                String param = it.next();
                if (!c.contains(text(r.body, param).trim(), rule.get(param).asText())) return false;
            }
            return true;
        });
        ObjectNode q = newRequest(org, contact);
        if (r.body.path("commit").asBoolean()) {
            ((ArrayNode) u.get("requests")).add(q);
            if (contact == null) mailApproval(u, q);
        }
        return requestJson(u, q);
    }

    private ObjectNode newRequest(JsonNode org, Directory.Card contact) {
        ObjectNode q = M.createObjectNode().put("id", nextId()).put("org", org.get("id").asText())
                .put("status", contact == null ? "PENDING" : "APPROVED").put("contact", contact == null ? null : contact.id);
        for (JsonNode role : org.get("roles")) if (role.path("default").asBoolean()) q.putArray("roles").add(role.get("id").asText());
        return q;
    }

    /** The only contact of org passing the test that no user holds yet, else null. */
    private Directory.Card freeContact(JsonNode org, Predicate<Directory.Card> test) {
        Directory.Card found = null;
        for (Directory.Card c : _directory.cards(org, null)) {
            if (test.test(c) && owner(c.id) == null) {
                if (found != null) return null;
                found = c;
            }
        }
        return found;
    }

    /** A confirmed email that a directory contact carries affiliates the user with that contact. */
    private void affiliateByEmail(ObjectNode u) {
        for (JsonNode org : _seed.get("organizations")) {
            Directory.Card contact = request(u, org) != null ? null
                    : freeContact(org, c -> c.values("emails.email").contains(u.get("email").asText()));
            if (contact != null) {
                ((ArrayNode) u.get("requests")).add(newRequest(org, contact));
                System.out.println("[api-server] " + u.get("email").asText() + " affiliated with " + org.get("name").asText()
                        + " as contact " + contact.id + " (email match)");
            }
        }
    }

    private Object approve(String token) {
        String[] ids = _approvals.remove(token);
        JsonNode u = ids == null ? null : userBy("id", ids[0]);
        if (u == null) throw new Fail(404, "unknown or used approval link");
        for (JsonNode q : u.get("requests")) {
            if (q.get("id").asText().equals(ids[1])) {
                ((ObjectNode) q).put("status", "APPROVED");
                return requestJson(u, q);
            }
        }
        throw new Fail(404, "request withdrawn");
    }

    private void mailConfirmation(JsonNode u) {
        String token = token();
        _confirmations.put(token, u.get("id").asText());
        mail(u.get("email").asText(), "confirm your email address:", "/auth/confirmations/" + token);
    }

    private void mailApproval(JsonNode u, JsonNode q) {
        JsonNode org = org("id", q.get("org").asText());
        String token = token();
        _approvals.put(token, new String[] {u.get("id").asText(), q.get("id").asText()});
        mail(org.get("dna").path("ET.Email.Auth.NonMatching.Recipients").asText(), "approve the request of " + u.get("name").asText()
                + " <" + u.get("email").asText() + "> to join " + org.get("name").asText() + ":", "/auth/affiliation_requests/approve/" + token);
    }

    private void mail(String to, String text, String path) {
        _links.add(_base + path);
        System.out.println("[api-server] mail to " + to + ": " + text + " " + _base + path);
    }

    // ---- LinkedIn ----

    private Object linkedInAuthUrl(Req r) {
        String state = token();
        _states.put(state, r.need("callback_url"));
        return M.createObjectNode().put("authorize_url", _base + "/lids/signin?state=" + state);
    }

    /** Sign-in stand-in: signs in as ?member= (default: the seed's first identity) and sends the browser back. */
    private Object linkedInSignIn(Req r) {
        String state = r.need("state"), callback = _states.remove(state);
        if (callback == null) throw new Fail(404, "unknown sign-in state");
        String member = identity(r.q("member") == null ? _seed.get("linkedin").get(0).get("id").asText() : r.q("member")).get("id").asText();
        String code = token();
        _codes.put(code, new String[] {member, state});
        String location = callback + (callback.contains("?") ? "&" : "?") + "code=" + code + "&state=" + state;
        return new Raw(302, "application/json", M.createObjectNode().put("location", location).toString().getBytes(UTF_8), location);
    }

    private Object linkedInAccessToken(Req r) {
        String[] grant = _codes.remove(String.valueOf(r.q("code")));
        if (grant == null || !grant[1].equals(r.q("state"))) throw new Fail(500, "invalid LinkedIn code");
        String token = token();
        _linkedInTokens.put(token, grant[0]);
        return M.createObjectNode().put("linkedin_access_token", token).put("expires_at", System.currentTimeMillis() + 60 * DAY);
    }

    private String linkedInToken(Req r) {
        String identity = _linkedInTokens.get(r.need("linkedin_access_token"));
        if (identity == null) throw new Fail(401, "invalid LinkedIn access token");
        return identity;
    }

    private Object activateAssociation(Req r) {
        ObjectNode u = userBy("linkedin", linkedInToken(r));
        if (u == null) throw new Fail(404, "no user with this LinkedIn identity");
        return wrap("user", userJson(u));
    }

    private Object registerLinkedIn(Req r) {
        JsonNode li = identity(linkedInToken(r));
        String id = li.get("id").asText(), email = li.get("email").asText();
        if (userBy("linkedin", id) != null || userBy("email", email) != null) throw new Fail(422, "user already registered");
        ObjectNode u = newUser(li.get("fn").asText() + " " + li.get("ln").asText(), email)
                .put("confirmed_at", String.valueOf(System.currentTimeMillis())).put("linkedin", id);
        affiliateByEmail(u);
        return wrap("user", userJson(u));
    }

    private String association(JsonNode u) {
        if (text(u, "linkedin") == null) throw new Fail(412, "no LinkedIn association");
        return u.get("linkedin").asText();
    }

    private Object putAssociation(Req r) {
        ObjectNode u = user(r);
        String id = linkedInToken(r);
        ObjectNode holder = userBy("linkedin", id);
        if (holder != null && holder != u) throw new Fail(409, "LinkedIn identity belongs to another user");
        u.put("linkedin", id);
        return wrap("linkedin", linkedInObject(id, null));
    }

    /** The LinkedIn identity of a contact in the request's community, which the user must belong to. */
    private String contactLinkedIn(ObjectNode u, Req r, String contactId) {
        JsonNode org = org("id", r.need("oid"));
        member(u, org);
        String li = text(_directory.record(org, contactId), "li");
        if (li == null) throw new Fail(404, "contact has no LinkedIn profile");
        return li;
    }

    private Object linkedInContact(Req r, String contactId) {
        ObjectNode u = user(r);
        return wrap("linkedin", linkedInObject(contactLinkedIn(u, r, contactId), text(u, "linkedin")));
    }

    private Object linkedInConnect(Req r, String contactId) {
        ObjectNode u = user(r);
        String to = contactLinkedIn(u, r, contactId);
        ObjectNode invitation = _invitations.addObject().put("from", association(u)).put("to", to)
                .put("subject", text(r.body, "subject")).put("message", text(r.body, "message"));
        System.out.println("[api-server] LinkedIn invitation " + invitation);
        return invitation;
    }

    JsonNode identity(String id) {
        for (JsonNode li : _seed.get("linkedin")) if (li.get("id").asText().equals(id)) return li;
        throw new Fail(404, "unknown LinkedIn identity " + id);
    }

    private Set<String> connections(String id) {
        Set<String> out = new TreeSet<>();
        for (JsonNode li : _seed.get("linkedin")) {
            for (JsonNode c : li.get("conn")) {
                if (li.get("id").asText().equals(id)) out.add(c.asText());
                else if (c.asText().equals(id)) out.add(li.get("id").asText());
            }
        }
        return out;
    }

    /** LinkedInObject of an identity; with a viewer identity also the relationship between them. */
    private ObjectNode linkedInObject(String id, String viewer) {
        JsonNode li = identity(id);
        ObjectNode o = M.createObjectNode();
        o.putObject("identities").put("linkedin_id", id);
        ObjectNode p = o.putObject("properties").put("first_name", li.get("fn").asText()).put("last_name", li.get("ln").asText())
                .put("headline", li.get("title").asText() + " at " + li.get("co").asText()).put("location", li.get("loc").asText())
                .put("connection_count", connections(id).size()).put("picture_url", _base + "/assets/linkedin/" + id + ".png");
        p.putObject("industry").put("description", li.get("ind").asText());
        p.putArray("positions").addObject().put("is_current", true).put("title", li.get("title").asText())
                .putObject("company").put("name", li.get("co").asText()).putObject("industry").put("description", li.get("ind").asText());
        if (viewer != null) {
            Set<String> shared = connections(viewer);
            shared.retainAll(connections(id));
            int distance = viewer.equals(id) ? 0 : connections(viewer).contains(id) ? 1 : shared.isEmpty() ? 3 : 2;
            ArrayNode list = o.putObject("relationship").put("distance", distance).put("related_connection_count", shared.size())
                    .putArray("shared_connections");
            for (String other : shared) list.add(linkedInObject(other, null));
        }
        return o;
    }

    // ---- helpers ----

    String nextId() {
        return String.valueOf(_nextId++);
    }

    private String token() {
        byte[] bytes = new byte[16];
        _random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    static ObjectNode wrap(String name, JsonNode value) {
        ObjectNode o = M.createObjectNode();
        o.set(name, value);
        return o;
    }

    /** "(live,trial)" -> {live, trial} */
    private static Set<String> set(String list) {
        return list == null ? Set.of() : new HashSet<>(Arrays.asList(list.replaceAll("[()\\s]", "").toLowerCase(Locale.ROOT).split(",")));
    }

    /** A request: repeated query names are kept in order (must[]); an absent body reads as {}. */
    static class Req {
        final String method, path;
        final Headers headers;
        final JsonNode body;
        private final Map<String, List<String>> _query = new HashMap<>();

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headers = exchange.getRequestHeaders();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int i = pair.indexOf('=');
                    _query.computeIfAbsent(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8), k -> new ArrayList<>())
                            .add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
                }
            }
            byte[] b = exchange.getRequestBody().readAllBytes();
            try {
                body = b.length == 0 ? M.createObjectNode() : M.readTree(b);
            } catch (IOException e) {
                throw new Fail(400, "malformed JSON body");
            }
        }

        String header(String name) {
            return headers.getFirst(name);
        }

        String q(String name) {
            List<String> values = _query.get(name);
            return values == null ? null : values.get(0);
        }

        List<String> qs(String name) {
            return _query.getOrDefault(name, List.of());
        }

        String need(String name) {
            String value = q(name);
            if (value == null || value.isEmpty()) throw new Fail(400, "missing parameter " + name);
            return value;
        }
    }

    /** A non-JSON answer or a redirect. */
    static class Raw {
        final int status;
        final String type, location;
        final byte[] body;

        Raw(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }
    }

    /** Ends a request with this status and {"error": message}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
