/*
 * Checks that contacts found by map area keep their other-info labels and values. It asks for the
 * area around the member and looks through the returned page for contact 1101.
 */
package com.obvonor.obvonor.networking.requests;

import com.obvonor.obvonor.AppTestBase;
import com.obvonor.obvonor.models.Contact;
import com.obvonor.obvonor.networking.DefaultCallback;
import com.obvonor.obvonor.networking.responses.ContactsSearchResponse;

import org.junit.Test;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class GetContactsByLocationRequestTest extends AppTestBase {

    @Test
    public void otherInfoKeepsTheContactsValues() {
        signInAsMember();
        AtomicReference<ContactsSearchResponse> page = new AtomicReference<>();
        // Around Boston, where the member lives
        new GetContactsByLocationRequest(42.3, -71.1, 42.4, -71.0, 0).executeHTTPRequest(new DefaultCallback<ContactsSearchResponse>() {
            @Override
            public void onSuccess(ContactsSearchResponse response) {
                page.set(response);
            }
        });
        waitFor(() -> page.get() != null);

        // The return ends the test at the first match; leaving the loop without one fails.
        for (Contact contact : page.get().getContactSearchItemList()) {
            if (contact.getId().equals("1101")) {
                assertEquals("Activities", contact.getOtherInfoList().get(0).getLabel());
                assertEquals(Arrays.asList("Rowing"), contact.getOtherInfoList().get(0).getValueList());
                return;
            }
        }
        throw new AssertionError("the member is not on the page");
    }
}
