package app.player;

import android.graphics.Path;

/**
 * Content that provides a path.
 */
interface PathProvider extends Content{

    /**
     * Gets the path of this content.
     */
    Path getPath();

}
