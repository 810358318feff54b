package app.player;

import android.support.v4.util.AtomicFile;

import java.io.File;

/**
 * The params cache file of RemoteConfig: an AtomicFile that also tells when it was last written.
 */
public class ConfigFile extends AtomicFile {

    public ConfigFile(File baseName) {
        super(baseName);
    }

    public long lastModified() {
        return getBaseFile().lastModified();
    }
}
