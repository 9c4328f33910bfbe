package com.dorrotor.janet.channels;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The client's choice of scheme; Basic and Digest against a server that demands them are in ServletCallTest. */
public class AuthenticatorTest {
    @Test
    public void bestPicksBasicWhenThatIsAllTheServerOffers() throws Exception {
        ChannelConfig config = new ChannelConfig();
        config.setUrl(ChannelFactory.createUrl("http://localhost/Echo.rem"));
        config.setSession(new Credentials("Best", "", "user", "secret"));
        // Basic answers with the userid and password of the Credentials, joined by ':' and
        // Base64-encoded.
        assertEquals("Basic dXNlcjpzZWNyZXQ=", Authenticator.select(config).answer("Basic realm=\"janet\""));
        // A missing challenge gets no answer.
        assertNull(Authenticator.select(config).answer(null));
    }
}
