/*
 * Two-button toggle between a small video tab and a regular upload tab, inflated from a layout
 * into this frame. The small video tab can be chosen only while enabled. Otherwise a tap shows a
 * toast naming the maximum duration in seconds, read from remote config at construction with 120
 * as the fallback. Switching tabs flips both buttons' selected state and notifies the optional
 * listener; reselecting the current tab does nothing.
 */
package app.player;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bilibili.studio.videoeditor.EditorResources;

import tv.danmaku.android.log.BLog;

public class VideoTypeSwitchView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private Button smallVideoButton;
    private Button ugcButton;
    private boolean smallVideoEnabled;
    private TabClickListener tabClickListener;
    private int maxDurationSeconds = 120;

    public VideoTypeSwitchView(Context context) {
        this(context, null);
    }

    public VideoTypeSwitchView(Context context, @Nullable AttributeSet sets) {
        this(context, sets, 0);
    }

    public VideoTypeSwitchView(Context context, @Nullable AttributeSet sets, int defStyleAttr) {
        super(context, sets, defStyleAttr);
        this.context = context;
        // Views are built before the config read. Both run in the constructor, so each instance
        // holds the config value from its creation time.
        initViews();
        loadMaxDuration();
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * @param enable 是否启用小视频发布功能
     */
    public void setSmallVideoEnable(boolean enable) {
        // Enabling also selects the small video tab and disabling switches to the upload tab, so
        // the listener may fire from this call.
        smallVideoEnabled = enable;
        if (enable) {
            selectSmallVideoTab();
        } else {
            selectUgcTab();
        }
    }

    private void initViews() {
        View rootView = LayoutInflater.from(context).inflate(EditorResources.LayoutRes2.bili_uper_small_video_switch_view, null);
        smallVideoButton = (Button) rootView.findViewById(EditorResources.IdRes2.switch_view_small_video_btn);
        smallVideoButton.setOnClickListener(this);
        ugcButton = (Button) rootView.findViewById(EditorResources.IdRes2.switch_view_ugc_btn);
        ugcButton.setOnClickListener(this);
        addView(rootView);
    }

    private void loadMaxDuration() {
        int dur = RemoteConfig.getInstance().getInt("vc_publish_timelimit");
        // A config value of 0 falls back to 120, so 0 gives 120 and 60 gives 60.
        BLog.e("SCSwitchView", dur == 0 ? "maxDur = default 120s" : "remote config dur = " + dur + "s");
        maxDurationSeconds = dur == 0 ? 120 : dur;
    }

    private void selectUgcTab() {
        // The guard keeps repeated taps on the selected tab from notifying the listener again.
        if (!ugcButton.isSelected()) {
            smallVideoButton.setSelected(false);
            ugcButton.setSelected(true);
            if (tabClickListener != null) {
                tabClickListener.onUgcSelected();
            }
        }
    }

    private void selectSmallVideoTab() {
        // While disabled, a tap only shows the tip; selection and listener are left untouched.
        if (!smallVideoEnabled) {
            ToastUtils.showShort(
                    context,
                    context.getString(
                            EditorResources.STRING2.fragment_video_preview_small_video_disable_tip,
                            maxDurationSeconds));
        } else if (!smallVideoButton.isSelected()) {
            smallVideoButton.setSelected(true);
            ugcButton.setSelected(false);
            if (tabClickListener != null) {
                tabClickListener.onSmallVideoSelected();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Dispatches by view id, comparing against the ids of the two inflated buttons.
        if (id == smallVideoButton.getId()) {
            selectSmallVideoTab();
        } else if (id == ugcButton.getId()) {
            selectUgcTab();
        }
    }

    public interface TabClickListener {
        void onSmallVideoSelected();

        void onUgcSelected();
    }
}
