/*
 * Tables that translate between cloud setting keys and local preference keys. Each keyMap entry
 * pairs a cloud key and its default with a local key and its default. LocalKVOStore walks the
 * whole map on load and looks up single keys on save. valueMap translates the playback mode
 * between the cloud and local numberings.
 */
package tv.danmaku.biliplayer.features.options.cloud;

import android.util.Pair;
import android.util.SparseIntArray;

import com.bilibili.commons.StringUtils;

import java.util.HashMap;

public class KVOKeyMap {
    public static class KeyPair extends Pair<String, Object> {

        public KeyPair(String first, Object second) {
            super(first, second);
        }

        /**
         * Equality and hash use only the key name. A lookup with any second value, such as
         * LocalKVOStore's placeholder object, therefore finds the entry, and two pairs that differ
         * only in their default count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof KeyPair)) {
                return false;
            }
            KeyPair kv = (KeyPair) o;
            return StringUtils.equals(this.first, kv.first);
        }

        @Override
        public int hashCode() {
            return null == this.first ? 0 : this.first.hashCode();
        }
    }

    public static class KeyMappings {
        /**
         * Default types may differ between the two sides. For example, the subtitle switch is an
         * Integer in the cloud but a String language key locally, and the playback mode is an
         * Integer against a String. LocalKVOStore converts across these types.
         */
        public static final HashMap<KeyPair, KeyPair> keyMap;
        public static final SparseIntArray valueMap;
        public static final String nodisplayValue;

        static {
            keyMap = new HashMap<KeyPair, KeyPair>();
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_blockrepeat", false)
                    , new KVOKeyMap.KeyPair("danmaku_duplicate_merging", false));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_blocktop", false)
                    , new KVOKeyMap.KeyPair("DanmakuBlockTop", false));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_blockscroll", false)
                    , new KVOKeyMap.KeyPair("danmaku_block_to_left", false));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_blockbottom", false)
                    , new KVOKeyMap.KeyPair("DanmakuBlockBottom", false));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_blockcolorful", false)
                    , new KVOKeyMap.KeyPair("danmaku_block_colorful", false));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_blockspecial", false)
                    , new KVOKeyMap.KeyPair("danmaku_block_special", false));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_opacity", 1.0f)
                    , new KVOKeyMap.KeyPair("danmaku_alpha_factor", 1.0f));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_density", -1)
                    , new KVOKeyMap.KeyPair("DanmakuMaxOnScreen", -1));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_scalingfactor", 1.0f)
                    , new KVOKeyMap.KeyPair("danmaku_textsize_scale_factor", 1.0f));
            keyMap.put(new KVOKeyMap.KeyPair("player_danmaku_domain", 0.0f)
                    , new KVOKeyMap.KeyPair("danmaku_screen_domain", 0.0f));
            keyMap.put(new KVOKeyMap.KeyPair("player_app_danmaku_strokewidth", 0.8f)
                    , new KVOKeyMap.KeyPair("danmaku_stroke_width_scaling", 0.8f));
            keyMap.put(new KVOKeyMap.KeyPair("player_subtitle_switch", 1)
                    , new KVOKeyMap.KeyPair("danmaku_subtitle", "none"));
            // Local language value that means subtitles are hidden; it equals the key of
            // SubtitlePanel's no-display row.
            nodisplayValue = "nodisplay";
            keyMap.put(new KVOKeyMap.KeyPair("player_app_playback_mode", 0)
                    , new KVOKeyMap.KeyPair("pref_player_completion_action_key3", String.valueOf(0)));
            keyMap.put(new KVOKeyMap.KeyPair("player_app_playback_background", false)
                    , new KVOKeyMap.KeyPair("pref_player_enable_background_music", false));

            // Keys are cloud playback modes and values are local completion actions. Saving maps 3
            // to 1 and 2 to 2, and loading runs the reverse lookup, so local 0 becomes cloud 1.
            // Only these four pairs are mapped.
            valueMap = new SparseIntArray();
            valueMap.put(1, 0);
            valueMap.put(2, 2);
            valueMap.put(3, 1);
            valueMap.put(4, 4);
        }

    }

}
