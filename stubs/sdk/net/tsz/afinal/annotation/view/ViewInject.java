// Stand-in for the afinal library (not served): marks a field that FinalActivity.setContentView
// fills with the view of the given id, optionally binding a click method of the activity by name.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	/** Name of a method of the activity taking one View, called on click; "" for none. */
	String click() default "";
}
