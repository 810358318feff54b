package app.player;

/**
 * Combines Content and PickerCallback; declares nothing of its own.
 */
public interface AppServices extends Content,PickerCallback{

}
