/*
 * Stand-in for the @BaseUrl annotation of the maker's Retrofit fork, which stock Retrofit 2.6.4
 * lacks: it names the base URL of an API service interface. com.bilibili.okretro.ServiceGenerator
 * reads it when it builds the service.
 */
package retrofit2.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BaseUrl {
    String value();
}
