/*
 * Holds per-field display hints that are read at runtime. Height and width apply to result lists.
 * For edit forms it gives an HTML input type, fixed option and value lists or method names to
 * supply them, and an image upload URL.
 */
package net.raldarel.common.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(value=ElementType.FIELD)
@Retention(value=RetentionPolicy.RUNTIME)
public @interface Style {
	//ResultList Flags
	public String height() default "";
	public String width() default "";
	
	//edit form flags
	public String htmlType() default "";
	public String[] options() default {};
	public String optionsMethod() default "";
	public String[] values() default {};
	public String valuesMethod() default "";
	public String imageUploadUrl() default "/ImageUpload";
}
