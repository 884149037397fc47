/*
 * Declares per-field settings that are read at runtime through reflection. They cover search,
 * export and result visibility, whether a value is required or read-only, which roles may edit or
 * view it, a label, an input validation type and change logging.
 */
package net.raldarel.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.raldarel.common.html.Input;

@Target(value=ElementType.FIELD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface GenericConfig {
	public boolean searchAble() default true;
	public boolean exportable() default false;
	public boolean showInResults() default false;
	public boolean required() default true;
	public String[] editableRoles() default {""};
	public String[] viewableRoles() default {""};
	public boolean readOnly() default false;
	public String label() default "";
	public boolean customClass() default false;
	public Input.Validation validation() default Input.Validation.STRING;
	public boolean logChangeEvents() default true;
}
