package app.player;

/**
 * Marks a clip player delegate whose player keeps the background of its layout: the clip root
 * adapter paints the player black behind the video for every other delegate but the free-data one.
 */
public interface PlayerDelegateMarker {
}
