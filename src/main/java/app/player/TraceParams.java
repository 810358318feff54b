/*
 * Exposes one FollowingCard as indexed trace parameters. Each field is an anonymous TraceParam
 * that reads the current card when getValue runs. A single setCard call therefore changes every
 * value without rebuilding the fields. With no card set, each returns an empty string.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.TraceTagMapper;

public class TraceParams {
    /**
     * Null until setCard is called, and it can be set back to null.
     */
    private FollowingCard card;
    public TraceParam businessId = new TraceParam(3) {
        @Override
        public String getValue() {
            return TraceParams.this.card == null ? "" : String.valueOf(TraceParams.this.card.getBusinessId());
        }
    };
    public TraceParam title = new TraceParam(2) {
        @Override
        public String getValue() {
            return TraceParams.this.card == null ? "" : TraceParams.this.card.getTraceTitle();
        }
    };
    public TraceParam originalType = new TraceParam(1) {
        @Override
        public String getValue() {
            return TraceParams.this.card == null ? "" : TraceTagMapper.typeToString(TraceParams.this.card.getOriginalType());
        }
    };
    public TraceParam dynamicType = new TraceParam(4) {
        @Override
        public String getValue() {
            return TraceParams.this.card == null ? "" : TraceParams.this.card.traceDynamicType();
        }
    };
    public TraceParam dynamicId = new TraceParam(5) {
        @Override
        public String getValue() {
            return TraceParams.this.card == null ? "" : String.valueOf(TraceParams.this.card.getDynamicId());
        }
    };
    public TraceParam mark = new TraceParam(8) {
        @Override
        public String getValue() {
            return TraceParams.this.card == null ? "" : TraceParams.this.card.traceMark();
        }
    };

    /**
     * Can be called any number of times. Values already read by callers are not updated.
     */
    public void setCard(@Nullable FollowingCard card) {
        this.card = card;
    }
}
