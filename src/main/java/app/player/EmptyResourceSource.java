/*
 * Resource source that stands for no resource: it never exists, is not remote, has no path, and
 * open returns null instead of a stream, so callers must check for null.
 */
package app.player;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class EmptyResourceSource implements ResourceSource {
    @Override
    public FileInputStream open() throws FileNotFoundException {
        return null;
    }

    @Override
    public boolean exists() {
        return false;
    }

    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public String getPath() {
        return null;
    }
}
