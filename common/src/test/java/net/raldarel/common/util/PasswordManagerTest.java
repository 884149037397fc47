/*
 * Checks that the singleton PasswordManager loads every secret of the profile's environment from a
 * SecretsStub on a fixed local port, caches those secrets and reloads them. Because one instance
 * serves all tests, each test first sets lastUpdated to null to force a fresh pull. The cache test
 * restores the stored secret and the cache in a finally block. Reflection reads the private
 * passwords map to check which secret names were loaded.
 */
package net.raldarel.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Map;

import net.raldarel.stubs.SecretsStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PasswordManagerTest {
    /** The port the endpoints override in the test resources names for secretsmanager. */
    public static final int SECRETS_PORT = 18443;
    private static SecretsStub secrets;
    /**
     * getInstance hands every test the same manager, so its cache carries over between tests.
     */
    private final PasswordManager manager = PasswordManager.getInstance();

    @BeforeClass
    public static void startSecrets() throws Exception {
        secrets = new SecretsStub();
        secrets.start(SECRETS_PORT);
    }

    @AfterClass
    public static void stopSecrets() {
        secrets.stop();
    }

    private void minutesSinceUpdate(int minutes) {
        // The long literal keeps minutes * 60000 in long arithmetic; the result backdates the last
        // pull by that many minutes.
        manager.setLastUpdated(new Date(System.currentTimeMillis() - minutes * 60000L));
    }

    @Test
    public void readsEverySecretOfTheProfilesEnvironment() throws Exception {
        // A null last update makes the next getter pull all secrets again.
        manager.setLastUpdated(null);
        assertEquals("raldarel", manager.getDatabaseCredentials().get("raldarel"));
        assertEquals("sandbox-pbe-password", manager.getPBEPassword());
        assertEquals("sandbox-maps-key", manager.getGoogleMapsAPIKey());
        assertEquals("sandbox-client", manager.getGatherUpClientId());
        assertEquals("sandbox-private-key", manager.getGatherUpPrivateKey());
        assertEquals("sandbox-docusign-user", manager.getDocusignUsername());
        assertEquals("sandbox-docusign-password", manager.getDocusignPassword());
        assertEquals("sandbox-docusign-integrator", manager.getDocusignIntegratorKey());
        assertEquals("sandbox-mandrill-key", manager.getMandrillAPIKey());
        assertEquals("sandbox-sendgrid-key", manager.getSendGridAPIKey());
        assertEquals("sandbox-exchange-rate-key", manager.getOpenExchangeRateAPIKey());
        assertEquals("sandbox-prioritylab-secret", manager.getPriorityLabAPISecret());
        assertEquals("sandbox-recalls-login", manager.getLogin("recalls", "any"));
        assertEquals("sandbox-recalls-transaction-key", manager.getTransactionKey("recalls", "any"));
        assertEquals("sandbox-rws-login", manager.getLogin("rws", "any"));
        assertEquals("sandbox-rws-transaction-key", manager.getTransactionKey("rws", "any"));

        Field passwords = PasswordManager.class.getDeclaredField("passwords");
        passwords.setAccessible(true);
        // Every loaded name must start with "sandbox/", so no secret of another environment was
        // read.
        for (Object name : ((Map<?, ?>) passwords.get(manager)).keySet()) {
            assertTrue(name + " is not a sandbox secret", ((String) name).startsWith("sandbox/"));
        }
        try {
            manager.getLogin("other", "any");
            fail("a database without credentials gave a login");
        } catch (NullPointerException expected) {
            // getAuthorizeNetCredentials gives null for it
        }
    }

    @Test
    public void cacheIsReadAgainAfterThirtyMinutesOrAfterAFailedPull() throws Exception {
        manager.setLastUpdated(null);
        assertEquals("sandbox-exchange-rate-key", manager.getOpenExchangeRateAPIKey());
        // The stored value changes here, but the manager only sees the change once its cache is
        // older than thirty minutes.
        secrets.put("sandbox/openexchangerate", "{\"secret\":\"rotated\"}");
        try {
            minutesSinceUpdate(29);
            // At 29 minutes old, the cached key is still returned.
            assertEquals("sandbox-exchange-rate-key", manager.getOpenExchangeRateAPIKey());
            minutesSinceUpdate(31);
            // At 31 minutes old, the secrets are pulled again and the new value appears.
            assertEquals("rotated", manager.getOpenExchangeRateAPIKey());

            secrets.stop();
            minutesSinceUpdate(31);
            long start = System.currentTimeMillis();
            try {
                manager.getOpenExchangeRateAPIKey();
                fail("a key came back with the secrets service down");
            } catch (NullPointerException expected) {
                // the failed pull leaves no secrets
            }
            // The failed pull must end within ten seconds rather than hang on the stopped service.
            assertTrue(System.currentTimeMillis() - start < 10000);
            secrets.start(SECRETS_PORT);
            // After the failure, the next call pulls again without waiting thirty minutes.
            assertEquals("rotated", manager.getOpenExchangeRateAPIKey());
        } finally {
            // Puts back the original value and clears the cache so that other tests see the usual
            // secrets.
            secrets.put("sandbox/openexchangerate", "{\"secret\":\"sandbox-exchange-rate-key\"}");
            manager.setLastUpdated(null);
        }
    }

    @Test
    public void aBinarySecretLeavesTheOthersReadable() {
        // The binary secret is stored with the others; the next pull must still read the string
        // secrets.
        secrets.putBinary("sandbox/keystore", "AAEC");
        manager.setLastUpdated(null);
        assertEquals("sandbox-maps-key", manager.getGoogleMapsAPIKey());
    }
}
