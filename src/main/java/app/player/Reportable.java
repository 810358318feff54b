/*
 * Marks methods with an enabled flag, false by default, that stays readable by reflection at
 * runtime.
 */
package app.player;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Reportable {

    boolean enabled() default false;
}
