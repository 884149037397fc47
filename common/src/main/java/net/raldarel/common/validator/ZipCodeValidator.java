package net.raldarel.common.validator;

import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;
import javax.faces.validator.ValidatorException;

import net.raldarel.common.ValidationUtility;

import org.apache.log4j.Logger;
import org.primefaces.validate.ClientValidator;

/**
 * Simple zip code validator
 * 
 */
@FacesValidator(value = "zipCodeValidator")
public class ZipCodeValidator implements Validator, ClientValidator {

    private static Logger log = Logger.getLogger(ZipCodeValidator.class);

    /**
     * The value is cast to String, so a component bound to another type fails with a
     * ClassCastException. Only a non-empty value that fails the zip check is rejected, and the
     * message repeats the rejected value.
     */
    @Override
    public void validate(FacesContext context, UIComponent component, Object value) throws ValidatorException {

        // If the field is empty, do nothing.
        if (!ValidationUtility.isValidString((String) value)) {
            // Empty input passes here, so this validator alone never forces the field to be
            // filled.
            return;
        } else if (!ValidationUtility.isValidZipcode((String) value)) {
            // If the zip code isn't valid, throw an error
            throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, "Validation Error:" + value + " is not a valid Zip/Postal Code", null));
        }
    }

    // --------------------------------------------------------------
    // Client side validation
    // --------------------------------------------------------------
    @Override
    public Map<String, Object> getMetadata() {

        // No metadata is passed to the client validator
        return null;
    }

    @Override
    public String getValidatorId() {
        // Id of the client-side validator
        return "zipCodeValidator";
    }

}
