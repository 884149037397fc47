/*
 * Configures the generic search form for Item records on the example pool. Results link to the
 * edit form, and enum fields get a free-text input instead of a library-built enum input.
 */
package net.raldarel.example;

import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.html.Element;
import net.raldarel.common.html.Text;
import net.raldarel.common.servlets.GenericSearchForm;

/**
 * The search form for Items; the first column links to the edit form.
 */
public class SearchItems extends GenericSearchForm {
	private static final long serialVersionUID = 1L;

	protected Class getDesignatedClass() {
		return Item.class;
	}

	protected PersistenceInterface getPersistenceInterface() {
		return new PersistenceInterface(Main.POOL);
	}

	protected String getFormAction() {
		return "/item/search";
	}

	protected String getFormName() {
		return "searchItems";
	}

	protected String getHeader() {
		return "Search items";
	}

	/**
	 * The result's id is appended, so the row with id 7 links to /item/edit?id=7.
	 */
	protected String getViewAction() {
		return "/item/edit?id=";
	}

	protected Class getSearchClass() {
		return null;
	}

	protected String getDeleteAction() {
		return null;
	}

	/**
	 * The library passes the form input name (for example Gradedgrade) and the enum class; this
	 * returns a not-required string text field.
	 */
	protected Element getEnumerationInput(String fieldName, Class enumClass) {
		return new Text(fieldName, false, Text.Validation.STRING);
	}
}
