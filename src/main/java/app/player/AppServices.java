/*
 * Combines Content and PickerCallback into one interface that adds no members.
 */
package app.player;

import com.airbnb.lottie.animation.content.Content;

public interface AppServices extends Content,PickerCallback{

}
