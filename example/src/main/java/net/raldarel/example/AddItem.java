/*
 * Configures the generic add form for Item records on the example pool and puts a one-time token
 * check in front of its save. A key and value pair is written into the values of every rendered
 * form and into the session. saveObject then compares the posted pair with isReload and replaces
 * the pair before deciding. A reposted form, a form without a pair, or a stale pair is refused
 * with ALREADY_SUBMITTED, while the page that refuses it carries a fresh pair that can be
 * submitted.
 */
package net.raldarel.example;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import net.raldarel.common.data.DBObject;
import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.Element;
import net.raldarel.common.servlets.GenericAddForm;

/**
 * The add form for Items, guarded against a second submit of the same form by the
 * duplicate-submit tokens.
 */
public class AddItem extends GenericAddForm {
	private static final long serialVersionUID = 1L;
	/**
	 * Recorded as the form's error when the posted pair is found spent; the tests look for this
	 * exact text.
	 */
	public static final String ALREADY_SUBMITTED = "*This form was already submitted";

	protected Class getDesignatedClass() {
		return Item.class;
	}

	protected PersistenceInterface getPersistenceInterface() {
		return new PersistenceInterface(Main.POOL);
	}

	protected String getSubmitLabel() {
		return "Add";
	}

	protected String getFormAction() {
		return "/item/add";
	}

	protected String getFormName() {
		return "addItem";
	}

	protected String getHeader() {
		return "Add an item";
	}

	protected String getDescription() {
		return "Fields marked * are required.";
	}

	/**
	 * Upload limit. The test's 150000-byte picture exceeds it, and the page then reports a 100KB
	 * maximum.
	 */
	protected int getMaxFileSize() {
		return 100000;
	}

	/**
	 * Adds the token inputs to the generic elements, so the pair is rendered in the form and
	 * posted back with it.
	 */
	protected List<Element> getPossibleElements(Object inputConditions) {
		List<Element> elements = super.getPossibleElements(inputConditions);
		elements.addAll(getUniqueSubmitElements());
		return elements;
	}

	/**
	 * Runs before each render. A pair already in values, such as the fresh one saveObject has just
	 * set, is kept, so the page shows the pair that is now current in the session.
	 */
	protected void setValuesAttribute(HttpServletRequest request, Map<String, Object> values) {
		// every rendered form without a pair gets one
		if (values != null && !values.containsKey(UNIQUE_SUBMIT_KEY)) {
			setUniqueSubmitValues(values, request.getSession());
		}
		super.setValuesAttribute(request, values);
	}

	protected void saveObject(DBObject formObject, PersistenceInterface pi, Map<String, String> errors, Map<String, Object> values, HttpServletRequest request) {
		HttpSession session = request.getSession();
		// Read before the next line replaces the session's pair, so the posted pair is compared
		// with the pair that was issued with the form.
		boolean reload = isReload(values, session);
		// the posted pair is spent either way
		setUniqueSubmitValues(values, session);
		// On a reload the error is recorded and the generic save is skipped, so nothing is
		// persisted.
		if (reload) {
			errors.put(ERROR, ALREADY_SUBMITTED);
		} else {
			super.saveObject(formObject, pi, errors, values, request);
		}
	}
}
