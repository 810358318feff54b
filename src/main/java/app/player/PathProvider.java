package app.player;

import com.airbnb.lottie.animation.content.Content;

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
