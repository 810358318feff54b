package app.player;

import com.bilibili.lib.mod.exception.ModException;
import com.tencent.tinker.bsdiff.BSPatch;

import java.io.File;
import java.io.IOException;

/**
 * Rebuilds a newer file from the older one and a bsdiff patch: the incremental updates of mod
 * resources and of the config files.
 */
public final class ZipPatchMerger {

    private ZipPatchMerger() {
    }

    /**
     * Writes {@code dst} from {@code src} and {@code patch}; 0 when it is written, else the
     * patcher's error code.
     */
    public static int merge(File src, File dst, File patch) throws ModException {
        try {
            int result = BSPatch.patchFast(src, dst, patch, 0);
            return result == BSPatch.RETURN_SUCCESS ? 0 : result;
        } catch (IOException e) {
            throw new ModException(209, e);
        }
    }
}
