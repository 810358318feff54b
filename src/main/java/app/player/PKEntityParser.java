/*
 * Converts JSON message strings for PK events into their entity classes. parse does the typed
 * conversion with a fixed feature set. Every typed wrapper first rejects null, empty or non-object
 * text, then calls parse. Any exception is reported through ErrorLogger2 and turned into a null
 * return, so callers see null for both bad input and failed parsing.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKAgainEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKEndEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMatchEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMicEndEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKPreEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKProcessEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKSettleEntity;
import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKStartEntity;

public class PKEntityParser {

    /**
     * The library's default parser features plus DisableSpecialKeyDetect, so keys the parser would
     * otherwise treat specially are read as ordinary fields.
     */
    private static final int FEATURES = JSON.DEFAULT_PARSER_FEATURE | Feature.DisableSpecialKeyDetect.mask;

    /**
     * Class.cast throws ClassCastException if the result is not a clz, and lets null through.
     * Parse errors propagate from here; only the wrappers catch them.
     */
    public static <T> T parse(String msg, Class<T> clz) {
        return clz.cast(JSON.parseObject(msg, clz, FEATURES));
    }


    /**
     * Only text whose first character is '{' is parsed. Null, empty text, a JSON array or text
     * with leading whitespace such as " {}" returns null without parsing. Each later wrapper
     * repeats this guard and the report-then-null handling for its own type.
     */
    @Nullable
    public static PKAgainEntity parsePKAgain(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKAgainEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKEndEntity parsePKEnd(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKEndEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKMatchEntity parsePKMatch(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKMatchEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKMicEndEntity parsePKMicEnd(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKMicEndEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKPreEntity parsePKPre(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKPreEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKProcessEntity parsePKProcess(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKProcessEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKSettleEntity parsePKSettle(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKSettleEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Nullable
    public static PKStartEntity parsePKStart(String msg) {
        if (!TextUtils.isEmpty(msg) && msg.startsWith("{")) {
            try {
                return parse(msg, PKStartEntity.class);
            } catch (Exception e) {
                ErrorLogger2.report(e);
                return null;
            }
        } else {
            return null;
        }
    }
}
