/*
 * Shows a bottom-sheet menu of actions for one video clip: share, copy its id, add or remove it
 * from favourites, and report it. The constructor works out two things that set up the views. The
 * first is whether the signed-in account owns the clip, which hides the report row. The second is
 * which favourite operation to offer. Every tap is routed through onClick to the
 * ClipOptionListener set by the caller, and the sheet is then dismissed. Callers must call
 * setListener before the user taps, or the actions are skipped.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.account.BiliAccount;

public class ClipOptionDialog extends BottomSheetDialog implements View.OnClickListener {
    private FragmentActivity activity;
    /**
     * True when the signed-in account's mid equals the clip owner's uid; in that case the report
     * row is hidden.
     */
    private boolean isSelfVideo;
    /**
     * Holds either "add" or "cancel". It is picked once in the constructor from isFav and is
     * passed unchanged to onCollect, so the listener is told which operation to perform.
     */
    private String favAction;
    private ClipOptionListener listener;
    private long videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FLAG_FULLSCREEN is applied to the dialog's window; this step is skipped when getWindow
        // returns null.
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public ClipOptionDialog(@NonNull FragmentActivity context, long vcId, long uid, boolean isFav) {
        super(context);
        // The three fields must be assigned before setupViews runs, because it reads videoId,
        // isSelfVideo and favAction.
        videoId = vcId;
        activity = context;
        isSelfVideo = BiliAccount.getInstance(context).getAccountInfo2().getMid() == uid;
        // An already-favourited clip offers "cancel"; any other clip offers "add".
        if (isFav) {
            favAction = "cancel";
        } else {
            favAction = "add";
        }
        setupViews(context);
    }

    public void setupViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View content = inflater.inflate(R.layout.layout_browser_video_clip_option_dialog, null);
        setContentView(content);
        RelativeLayout shareLayout = (RelativeLayout) content.findViewById(R.id.layout_share);
        RelativeLayout copyLayout = (RelativeLayout) content.findViewById(R.id.layout_copy);
        RelativeLayout collectLayout = (RelativeLayout) content.findViewById(R.id.layout_collect);
        TextView collectTv = (TextView) content.findViewById(R.id.collect);
        ImageView collectIcon = (ImageView) content.findViewById(R.id.img_collect);
        RelativeLayout reportLayout = (RelativeLayout) content.findViewById(R.id.layout_report);
        if (isSelfVideo) {
            reportLayout.setVisibility(View.GONE);
        } else {
            reportLayout.setVisibility(View.VISIBLE);
        }
        // The "add" state shows the plain collect icon and label; any other value shows the remove
        // variants.
        if (favAction.equals("add")) {
            collectIcon.setImageResource(R.drawable.ic_light_browser_clip_collect);
            collectTv.setText(R.string.collection);
        } else {
            collectIcon.setImageResource(R.drawable.ic_light_browser_clip_collect_remove);
            collectTv.setText(R.string.collection_cancel);
        }
        TextView vcNum = (TextView) content.findViewById(R.id.vcNumber);
        // The clip id is shown as its decimal string, for example 12345 shows as "12345".
        vcNum.setText(String.valueOf(videoId));
        TextView dismiss = (TextView) content.findViewById(R.id.dismiss);

        TextView copyTv = (TextView) content.findViewById(R.id.copyNumber);
        copyTv.setText(R.string.title_tip_copy_vc_clip_id);
        // All five clickable views share this dialog as their click listener; onClick tells them
        // apart by view id.
        shareLayout.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        dismiss.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The dismiss text view matches none of the branches below, so tapping it only reaches the
        // final dismiss.
        int i = v.getId();
        if (i == R.id.layout_share) {
            // The dismiss listener is removed before dismissing, so a caller's dismiss listener
            // does not run on the share path; onShare is called after the sheet is already
            // closing.
            setOnDismissListener(null);
            dismiss();
            if (listener != null) {
                listener.onShare(activity);
            }
        } else if (i == R.id.layout_copy) {
            // A null listener only skips the action; the sheet is still dismissed below.
            if (listener != null) {
                listener.onCopy(videoId);
            }
        } else if (i == R.id.layout_collect) {
            if (listener != null) {
                listener.onCollect(videoId, favAction);
            }
        } else if (i == R.id.layout_report) {
            if (listener != null) {
                listener.onReport(videoId);
            }
        }
        // Runs for every tap. Copy, collect and report callbacks therefore run before the dismiss
        // listener fires.
        dismiss();
    }


    public void setListener(ClipOptionListener listener) {
        this.listener = listener;
    }

    public interface ClipOptionListener {
        void onShare(FragmentActivity context);

        void onCopy(long id);

        void onCollect(long id, String action);

        void onReport(long id);
    }
}
