/*
 * Access to a resource file: open it as a stream, or check whether it exists, whether it is
 * remote, and its path.
 */
package app.player;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public interface ResourceSource {

    FileInputStream open() throws FileNotFoundException;

    boolean exists();

    boolean isRemote();

    String getPath();
}
