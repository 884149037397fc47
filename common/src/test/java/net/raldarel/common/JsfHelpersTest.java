/*
 * Exercises the zip code validator and the JSFUtil session readers against a CurrentFacesContext.
 * The context becomes the thread's current FacesContext when the test instance is created and is
 * released after each test. Values are put straight into its session map, and clearing its session
 * models a request before any session exists.
 */
package net.raldarel.common;

import static org.junit.Assert.*;

import javax.faces.component.html.HtmlInputText;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.ValidatorException;

import net.raldarel.common.util.JSFUtil;
import net.raldarel.common.validator.ZipCodeValidator;

import org.junit.After;
import org.junit.Test;

public class JsfHelpersTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own context, installed as
	 * current by the constructor.
	 */
	private final CurrentFacesContext context = new CurrentFacesContext();

	@After
	public void release() {
		// Clears the thread's current context, so a later test can't see this test's session.
		context.release();
	}

	@Test
	public void zipCodeValidatorPassesEmptyAndGoodZipsAndRejectsBadOnes() {
		ZipCodeValidator validator = new ZipCodeValidator();
		HtmlInputText input = new HtmlInputText();
		// Null, empty and blank values pass, and so do US and Canadian forms; validate throws for
		// none of them.
		for (String ok : new String[] { null, "", "  ", "12345", "12345-6789", "K1A 0B1" }) {
			validator.validate(context, input, ok);
		}
		try {
			validator.validate(context, input, "1234x");
			fail("bad zip accepted");
		} catch (ValidatorException e) {
			// The summary puts the rejected value straight after the colon, with no space.
			assertEquals("Validation Error:1234x is not a valid Zip/Postal Code", e.getFacesMessage().getSummary());
		}
		// the client side checks with the validator that the annotation registers
		assertEquals(ZipCodeValidator.class.getAnnotation(FacesValidator.class).value(), validator.getValidatorId());
	}

	@Test
	public void sessionValuesComeFromTheCurrentFacesContext() {
		context.sessionMap.put("userId", 42L);
		context.sessionMap.put("admin", Boolean.FALSE);
		context.sessionMap.put("name", "Ann");
		context.sessionMap.put("timezone", "-300");

		assertEquals(Long.valueOf(42), JSFUtil.getSessionLongValue("userId"));
		assertNull(JSFUtil.getSessionLongValue("missing"));
		assertFalse(JSFUtil.getSessionBooleanValue("admin", true));
		assertTrue(JSFUtil.getSessionBooleanValue("missing", true));
		assertNull(JSFUtil.getSessionBooleanValue("missing"));
		assertEquals("Ann", JSFUtil.getSessionStringValue("name"));
		// CommonBean reads the offset from the session attribute timezone and returns it as a
		// string.
		assertEquals("-300", new CommonBean().getTimeZoneOffset());
	}

	@Test
	public void sessionValuesAreAbsentBeforeASessionExists() {
		// getSession now returns null, and each reader must return null or the default it was
		// given instead of failing.
		context.session = null;
		assertNull(new CommonBean().getTimeZoneOffset());
		assertNull(JSFUtil.getSessionLongValue("userId"));
		assertTrue(JSFUtil.getSessionBooleanValue("admin", true));
		assertNull(JSFUtil.getSessionBooleanValue("admin"));
		assertNull(JSFUtil.getSessionStringValue("name"));
	}
}
