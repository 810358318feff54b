/*
 * Parses danmaku through the SAX handler of BaseDanmakuParser and copies each parsed entry into a
 * DanmakuDataStore as a Danmaku. Both parse and parseDocument return a fresh, empty DanmakuList,
 * so the parsed comments reach callers through the data store rather than through the return
 * value.
 */
package tv.danmaku.videoplayer.core.danmaku;

import android.support.annotation.NonNull;

import app.player.DanmakuContainer;
import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku;

public class AndroidDanmakuParser extends DanmakuParser {
    @Override
    public DanmakuContainer parse() {
        return this.parseDocument();
    }

    public AndroidDanmakuParser(DanmakuDataStore dataStore, int mode, boolean enabled) {
        super(dataStore, mode, enabled);
    }

    @Override
    public master.flame.danmaku.danmaku.model.android.DanmakuList parseDocument() {
        return new master.flame.danmaku.danmaku.model.android.DanmakuList();
    }

    @Override
    @NonNull
    protected BaseDanmakuParser.SaxHandler createSaxHandler() {
        return new ParseTask();
    }

    public class ParseTask extends BaseDanmakuParser.SaxHandler {
        public ParseTask() {
            super();
        }

        @Override
        protected boolean tryAddDanmaku() {
            // When params has more than eight entries, index 5 becomes the user hash and index 7
            // the id on both objects. Otherwise neither is set, and the converted comment, which
            // may be null, still goes to the data store.
            Danmaku danmaku = DanmakuConverter.toComment(this.currentDanmaku);
            if (this.params != null && this.params.length > 8) {
                if (danmaku != null) {
                    danmaku.setUserHash(this.params[5]);
                    danmaku.setDanmakuId(this.params[7]);
                }

                this.currentDanmaku.danmakuId = this.params[7];
            }

            AndroidDanmakuParser.this.dataStore.addDanmaku(danmaku);
            return super.tryAddDanmaku();
        }
    }
}
