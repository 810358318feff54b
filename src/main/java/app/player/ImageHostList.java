package app.player;

import android.text.TextUtils;

import com.bilibili.lib.blconfig.BLConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The image hosts that an image request whose host failed to connect tries next, in order: the
 * config server's "image.fallback_hosts", '|' between hosts; none while unset.
 */
public class ImageHostList {

    public List<String> getHosts() {
        String value = BLConfig.requireValueConfig().get("image.fallback_hosts", null);
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return Arrays.asList(value.split("\\|"));
    }
}
