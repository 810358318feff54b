package tv.danmaku.biliplayer.features.remote.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.HandlerFactory;

import com.bilibili.userfeedback.model.UserFeedbackTag;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.R;
import tv.danmaku.bili.ui.userfeedback.UserFeedbackHelper;

/**
 * The cast screen's feedback dialog: the feedback tags of the cast scene as options (one of them,
 * or "other" with free text), sent with the casting video's ids through CastReportTask.
 */
public class CastFeedbackDialogFragment extends DialogFragment {
    public static final Factory FACTORY = new Factory();
    /** The feedback API's scene whose tags this dialog offers (guess: the scene name). */
    static final String SCENE = "cast";

    private boolean fromPlayer;
    private boolean darkTheme;
    private String castErrorCode;
    private String castErrorDetail;
    private String castExtra1;
    private String castExtra2;
    private String castExtra3;
    private String castExtra4;
    private BiliCastReportLayout reportLayout;

    public void setFromPlayer(boolean fromPlayer) {
        this.fromPlayer = fromPlayer;
    }

    public void setDarkTheme(boolean darkTheme) {
        this.darkTheme = darkTheme;
    }

    public void setCastErrorCode(String castErrorCode) {
        this.castErrorCode = castErrorCode;
    }

    public void setCastErrorDetail(String castErrorDetail) {
        this.castErrorDetail = castErrorDetail;
    }

    public void setCastExtra1(String castExtra1) {
        this.castExtra1 = castExtra1;
    }

    public void setCastExtra2(String castExtra2) {
        this.castExtra2 = castExtra2;
    }

    public void setCastExtra3(String castExtra3) {
        this.castExtra3 = castExtra3;
    }

    public void setCastExtra4(String castExtra4) {
        this.castExtra4 = castExtra4;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bili_app_fragment_player_bili_cast_feedback, container, false);
        reportLayout = (BiliCastReportLayout) view.findViewById(R.id.report_layout);
        view.findViewById(android.R.id.button2).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(android.R.id.button1).setOnClickListener(v -> submit());
        UserFeedbackHelper.loadTags(SCENE, tags -> {
            if (tags == null || reportLayout == null) {
                return;
            }
            List<BiliCastFeedbackTag> options = new ArrayList<>();
            for (UserFeedbackTag tag : tags) {
                options.add(new BiliCastFeedbackTag(tag.id, tag.name));
            }
            reportLayout.setTags(options, darkTheme);
        });
        return view;
    }

    /** Nothing is sent until an option is chosen; "other" needs its text. */
    private void submit() {
        FragmentActivity activity = getActivity();
        String tagId = reportLayout.getReportId();
        String text = "10086".equals(tagId) ? reportLayout.getOtherStr() : reportLayout.getReportContent();
        if (activity == null || tagId == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The casting video's ids go with the text: season flag, season, episode, av, cid, page.
        String content = text + " [" + castErrorCode + "," + castErrorDetail + "," + castExtra1 + ","
                + castExtra2 + "," + castExtra3 + "," + castExtra4 + "]";
        HandlerFactory.getHandler(2).post(new CastReportTask(activity, tagId, content));
        dismissAllowingStateLoss();
    }

    public static class Factory {
        public String getLogTag() {
            return "CastFeedbackDialogFragment";
        }

        public CastFeedbackDialogFragment newInstance() {
            return new CastFeedbackDialogFragment();
        }
    }
}
