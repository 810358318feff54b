package app.player;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the page of a fragment: PageOpener binds its arguments through the generated
 * &lt;Name&gt;Pager beside it. Pages give the name either as name or as value.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageAnnotation {

    String name() default "";

    String value() default "";
}
