/*
 * Starts a local SecretsStub and ReviewStub once for the class and points CustomerReviewUtility at
 * the review service through a system property. The test submits reviews, has the review service
 * answer them with scores, and reads the scores back as feedback for a date window. Results are
 * checked as returned objects, maps or null for each outcome.
 */
package net.raldarel.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.raldarel.common.data.CustomerReview;
import net.raldarel.stubs.ReviewStub;
import net.raldarel.stubs.SecretsStub;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CustomerReviewUtilityTest {
    /**
     * One day in milliseconds, used to build the feedback windows.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static SecretsStub secrets;
    private static ReviewStub reviews;
    private static String base;

    @BeforeClass
    public static void startStandIns() throws Exception {
        secrets = new SecretsStub();
        // The secrets service runs on the port that PasswordManagerTest defines.
        secrets.start(PasswordManagerTest.SECRETS_PORT);
        reviews = new ReviewStub();
        base = reviews.start();
        // The property has to be set before any utility call; it is cleared after the class, so
        // other tests do not inherit it.
        System.setProperty(CustomerReviewUtility.HOST_PROPERTY, base);
    }

    @AfterClass
    public static void stopStandIns() {
        System.clearProperty(CustomerReviewUtility.HOST_PROPERTY);
        reviews.stop();
        secrets.stop();
    }

    @Test
    public void submitsReviewsAndReadsTheirFeedback() {
        CustomerReview first = CustomerReviewUtility.submitCustomerReview("ann@example.com", "c-1", "Ann", "job-1", "Lee");
        CustomerReview second = CustomerReviewUtility.submitCustomerReview("bob@example.com", "c-2", "Bob", "job-2", "Ray");
        // The review site is the base URL plus the create path, and each submission gets its own
        // confirmation.
        assertEquals(base + "/api/customer/create", first.getReviewSite());
        assertTrue(!first.getConfirmation().equals(second.getConfirmation()));
        // the service rejects an invalid email
        assertNull(CustomerReviewUtility.submitCustomerReview("not an email", "c-3", "Cy", "job-3", "Poe"));

        Map<String, String> expected = new HashMap<>();
        // answer returns the key that getFeedback uses for that review, and maps it to the score
        // given.
        expected.put(reviews.answer(first.getConfirmation(), "10"), "10");
        expected.put(reviews.answer(second.getConfirmation(), "3"), "3");
        Date now = new Date();
        // A window of the last day holds both answers; a window from nine to eight days ago gives
        // an empty map, not null.
        assertEquals(expected, CustomerReviewUtility.getFeedback(new Date(now.getTime() - DAY), now));
        assertEquals(new HashMap<String, String>(), CustomerReviewUtility.getFeedback(new Date(now.getTime() - 9 * DAY), new Date(now.getTime() - 8 * DAY)));
        // a missing date is sent empty and the service answers with an error
        assertNull(CustomerReviewUtility.getFeedback(null, now));
    }
}
