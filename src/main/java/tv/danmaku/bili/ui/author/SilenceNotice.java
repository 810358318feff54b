/*
 * Shows a notice bar for a silenced user's space, inflated from a ViewStub on first need. The
 * host, when the account id matches the card's id, sees either a host message or, once the silence
 * end time has passed, an expiry message with an exam icon that opens the card's exam URL. Other
 * viewers see a guest message. bind only acts on silenced cards; hiding is done by a separate call
 * to hide.
 */
package tv.danmaku.bili.ui.author;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.ClockSync;

import com.bilibili.lib.account.BiliAccount;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.author.api.BiliMemberCard;

class SilenceNotice {
    private Activity activity;
    private View container;
    private TextView silenceDesc;
    private ImageView examIcon;

    SilenceNotice(Activity activity) {
        this.activity = activity;
    }

    public void bind(BiliMemberCard card) {
        // A null or non-silenced card leaves the bar as it was; it does not hide it.
        if (card != null && card.isSilence()) {
            ensureInflated();
            container.setVisibility(View.VISIBLE);
            if (isHost(card)) {
                if (isSilenceExpired(card)) {
                    silenceDesc.setText(activity.getString(R.string.author_space_silence_expire));
                    // Setting a listener also makes the container clickable again after an earlier
                    // bind turned clicking off.
                    container.setOnClickListener(v -> openExamUrl(card.examUrl));
                    examIcon.setVisibility(View.VISIBLE);
                } else {
                    silenceDesc.setText(activity.getString(R.string.author_space_silence_host));
                    examIcon.setVisibility(View.GONE);
                    // The listener from an earlier expired state stays attached, but clicks are
                    // turned off.
                    container.setClickable(false);
                }
            } else {
                silenceDesc.setText(activity.getString(R.string.author_space_silence_guest));
                examIcon.setVisibility(View.GONE);
                container.setClickable(false);
            }
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    private void openExamUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The URL opens only when the host activity is an AuthorSpaceActivity; otherwise the tap
        // does nothing.
        if (activity instanceof AuthorSpaceActivity) {
            ((AuthorSpaceActivity) activity).openWebUrl(url);
        }
    }

    private void ensureInflated() {
        if (container == null) {
            ViewStub stubSilence = activity.findViewById(R.id.silence_stub);
            container = stubSilence.inflate();
            silenceDesc = container.findViewById(R.id.silence_desc);
            examIcon = container.findViewById(R.id.go_exam);
        }
    }

    private boolean isHost(BiliMemberCard card) {
        // Compares the logged-in account's mid with the card owner's mid.
        return BiliAccount.getInstance(activity).getMid() == card.mMid;
    }

    private boolean isSilenceExpired(BiliMemberCard card) {
        // Server time, or local time as fallback, is in milliseconds, so it is divided to seconds
        // to match silenceEndTime; an end time of 0 never counts as expired, and now=1000 with
        // end=900 does.
        long now = ClockSync.getServerTimeOrLocal() / 1000;
        return card.silenceEndTime != 0 && now >= card.silenceEndTime;
    }
}
