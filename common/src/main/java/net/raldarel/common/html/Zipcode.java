package net.raldarel.common.html;

/**
 * A text box for a US zip code or a Canadian postal code. It keeps the name of the form it sits in.
 */
public class Zipcode extends Text
{
	public Zipcode(String name, String label, boolean required, String formName)
	{
		super(name, label, required, Validation.ZIPCODE);
		setFormName(formName);
	}
}
