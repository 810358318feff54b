/*
 * One-time guide dialog for vertical search, shown only while its preference flag is false. show5
 * opens it under a fixed fragment tag, and the dialog sets the flag as soon as its view is
 * created. The confirm button or dismiss(Context) closes it. The static showing flag stops a
 * second dialog from opening while one is up.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.FollowingRes.LayoutRes2;
import app.player.FollowingRes.ViewIds;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliPreferences;

public class VerticalSearchGuide {

    /**
     * Set by show5 and cleared by dismissGuide or when no dialog is needed.
     */
    static boolean showing = false;
    private static final String TAG = "following_tag_single_guide_tip";

    public static void show5(FragmentActivity activity) {
        if (!showing && activity != null) {
            showing = true;

            boolean showTip = false;
            BiliPreferences mPrefs = BiliPreferences.getInstance(activity);
            // Read here through the activity and written by the dialog through the application
            // instance; both use the same key.
            if (!mPrefs.getBoolean("followingVerticalSearchGuideState", false)) {
                showTip = true;
            }

            if (showTip) {
                new VerticalSearchGuideDialog().show(activity.getSupportFragmentManager(), TAG);
            } else {
                showing = false;
            }

        }
    }

    /**
     * Accepts any Context but acts only on a FragmentActivity; it finds the dialog by TAG and
     * dismisses it even if state was already saved.
     */
    public static void dismiss(Context context) {
        if (context == null || !(context instanceof FragmentActivity))
            return;

        DialogFragment fragment = (DialogFragment) ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }

    }

    public static class VerticalSearchGuideDialog extends BaseDialogFragment {

        private View contentView;
        private BiliPreferences prefs = BiliPreferences.getInstance(AppHolder.getApplication());

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            contentView = LayoutInflater.from(getContext()).inflate(LayoutRes2.view_following_vertical_search_guide, null, false);

            return contentView;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Written when the view is created, not on confirm, so the guide counts as seen once
            // it has been displayed.
            prefs.setBoolean("followingVerticalSearchGuideState", true);
            // A clickable root consumes touches, so taps outside the confirm button do nothing.
            contentView.setClickable(true);
            View viewConfirm = contentView.findViewById(ViewIds.recommend_confirm);
            viewConfirm.setOnClickListener(v -> {
                dismissGuide();
            });

        }

        private void dismissGuide() {
            // Allowing state loss avoids an exception if the activity has already saved its state.
            dismissAllowingStateLoss();
            showing = false;
        }
    }

}
