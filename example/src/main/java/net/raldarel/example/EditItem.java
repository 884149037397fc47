/*
 * Configures the generic edit form for Item records on the example pool, posting back to
 * /item/edit.
 */
package net.raldarel.example;

import net.raldarel.common.data.PersistenceInterface;
import net.raldarel.common.servlets.GenericEditForm;

/**
 * The edit form for Items; every changed field is logged as a FieldChangeEvent.
 */
public class EditItem extends GenericEditForm {
	private static final long serialVersionUID = 1L;

	protected Class getDesignatedClass() {
		return Item.class;
	}

	protected PersistenceInterface getPersistenceInterface() {
		return new PersistenceInterface(Main.POOL);
	}

	protected String getSubmitLabel() {
		return "Save";
	}

	protected String getFormAction() {
		return "/item/edit";
	}

	protected String getFormName() {
		return "editItem";
	}

	protected String getHeader() {
		return "Edit an item";
	}

	/**
	 * With this on, the editForm test finds change events for the edited name and price, each
	 * holding its old and new value.
	 */
	protected boolean isLogFieldEvents() {
		return true;
	}
}
