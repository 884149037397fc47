/*
 * Saves one of each of several entity types in a single PersistenceInterface session, closes it to
 * commit, then reads them back in a new session to check what survives the round trip. The data
 * includes long values, a 5000-character page transcription and 1000-character notes, to check
 * that the columns hold more than short strings. It also checks the image bytes, the map of
 * transcriptions by page and a date given as exact milliseconds.
 */
package net.raldarel.common.data;

import static org.junit.Assert.*;

import java.util.Date;

import net.raldarel.common.data.infusionsoft.ContactAction;
import net.raldarel.common.util.DatabaseRoutines;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

public class EntitiesTest {

	@Test
	public void entitiesPersistAndLoad() {
		CustomerReview review = new CustomerReview();
		review.setReviewSite("site");
		review.setConfirmation("c-1");
		review.setReviewOutcome("Positive");
		CloudVisionRequest request = new CloudVisionRequest();
		request.setFile(new ImageWrapper("scan".getBytes(), "scan.png"));
		request.getTranscriptionsByPage().put(1, "page one");
		// 5000 characters, more than a 255-character column holds, so the mapping must allow long
		// text.
		request.getTranscriptionsByPage().put(2, StringUtils.repeat("x", 5000));
		ContactAction action = new ContactAction();
		action.setInfusionSoftId(41);
		action.setContactId(7);
		action.setActionType("Call");
		action.setActionDescription("called back");
		action.setCreationNotes(StringUtils.repeat("n", 1000));
		action.setActionDate(new Date(1700000000000L));

		PersistenceInterface pi = new PersistenceInterface("test");
		assertTrue(pi.save(review));
		// The file is saved on its own, before the request that refers to it.
		assertTrue(pi.save(request.getFile()));
		assertTrue(pi.save(request));
		assertTrue(pi.save(action));
		// Closing commits, and true means the commit worked; the ids read below come from the
		// original objects, which the saves filled in.
		assertTrue(pi.close());

		pi = new PersistenceInterface("test");
		CustomerReview loadedReview = (CustomerReview) DatabaseRoutines.getObjectById(pi, review.getId(), CustomerReview.class);
		assertEquals("c-1", loadedReview.getConfirmation());
		assertEquals("Positive", loadedReview.getReviewOutcome());
		// The test never sets dateSubmitted, yet it is present after loading, and its milliseconds
		// must match the saved object's.
		assertEquals(review.getDateSubmitted().getTime(), loadedReview.getDateSubmitted().getTime());

		CloudVisionRequest loadedRequest = (CloudVisionRequest) DatabaseRoutines.getObjectById(pi, request.getId(), CloudVisionRequest.class);
		// A new request starts in the pending state.
		assertEquals(CloudVisionRequest.STATUS_PENDING, loadedRequest.getStatus());
		assertEquals("page one", loadedRequest.getTranscriptionsByPage().get(1));
		assertEquals(5000, loadedRequest.getTranscriptionsByPage().get(2).length());
		assertEquals("scan.png", loadedRequest.getFile().getFileName());
		assertArrayEquals("scan".getBytes(), loadedRequest.getFile().getFileBytes());

		// Loaded straight from the Hibernate session instead of through DatabaseRoutines.
		ContactAction loadedAction = (ContactAction) pi.getSession().get(ContactAction.class, action.getId());
		assertEquals(41, loadedAction.getInfusionSoftId());
		assertEquals("Call", loadedAction.getActionType());
		assertEquals(1000, loadedAction.getCreationNotes().length());
		assertEquals(1700000000000L, loadedAction.getActionDate().getTime());
		pi.close();
	}
}
