/*
 * Type code kept at runtime, so ChatMessage2 can read it reflectively from each subclass.
 */
package app.player;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface MessageType2 {
    int type();
}
