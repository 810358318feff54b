/*
 * Shows a clickable card whose content a subclass supplies through its layout id, data binding and
 * click action. A click runs the subclass action, then records the card as seen and asks a
 * DragFrameLayout parent to remove it. Seen state lives in a preference store under a key built
 * from the card hash and the current user id, and isNotRecorded reads that same key back.
 */
package mireren;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.player.IMCore;

import com.bilibili.base.PreferenceStore;
import com.bilibili.bplus.im.conversation.widget.DragFrameLayout;
import com.bilibili.bplus.im.conversation.widget.MuxerImageView;
import com.bilibili.bplus.im.entity.ICardInfo;

public abstract class MireRenView<T extends ICardInfo> extends FrameLayout {

    protected MuxerImageView cover;
    protected TextView introduce, viewCount, commentCount, tag, videoTime;

    public final String uriKey = "uri";
    public final String uriResolverPrefix = "action://main/uri-resolver/";
    protected T cardInfo;
    /**
     * Backed by the "push_card_record_sp" preference file, so every instance shares one set of
     * seen records.
     */
    private PreferenceStore recordStore;

    public MireRenView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        recordStore = new PreferenceStore(context, "push_card_record_sp");
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        // getLayoutId runs inside the constructor, before any subclass fields are set, so it must
        // not depend on them.
        LayoutInflater.from(context).inflate(getLayoutId(), this);
        cover = (MuxerImageView) findViewById(R.id.cover);
        introduce = (TextView) findViewById(R.id.introduce);
        viewCount = (TextView) findViewById(R.id.view_count);
        commentCount = (TextView) findViewById(R.id.comment_count);
        tag = (TextView) findViewById(R.id.tag);
        videoTime = (TextView) findViewById(R.id.video_time);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from onItemClick is dropped, so the card is still marked and
                // removed after a failed action.
                try {
                    onItemClick();
                } catch (java.lang.Exception e) {
                }
                markRecorded();
                removeSelf();
            }
        });
    }

    public void removeSelf() {
        ViewParent parent = getParent();
        // With any other parent, or no parent, nothing happens.
        if (parent instanceof DragFrameLayout) {
            ((DragFrameLayout) parent).removeCard(((DragFrameLayout) parent).indexOfChild(this));
        }
    }

    // Records are keyed by card hash and current user id
    public void markRecorded() {
        try {
            recordStore.putInt(
                    String.valueOf(getInfoHash() + "-" + getUid()), 1);
        } catch (java.lang.Exception e) {
        }
    }

    public boolean isNotRecorded() {
        // A missing key reads as 0, so an unseen card returns true, while a stored 1 under a key
        // such as "h1-42" returns false. A read error also returns false.
        try {
            return recordStore.getInt(
                    String.valueOf(getInfoHash() + "-" + getUid()), 0) <= 0;
        } catch (java.lang.Exception e) {
        }
        return false;
    }

    private long getUid() {
        return IMCore.getInstance().getUid();
    }

    protected String getInfoHash() {
        // Without card info every card uses the prefix "null", so all of them share one record per
        // user.
        return cardInfo == null ? "null" : cardInfo.getHash();
    }

    public void setCardInfo(T data) {
        // The field is set before binding so that getInfoHash already uses the new card.
        cardInfo = data;
        bindData(data);
    }

    protected abstract void bindData(T data);

    public abstract int getLayoutId();

    public abstract void onItemClick();
}
