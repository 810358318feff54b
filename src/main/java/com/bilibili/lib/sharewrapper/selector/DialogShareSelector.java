/*
 * Shows a share-platform picker as an AppCompat dialog tied to an Activity and forwards the user's
 * choice to a listener. show builds a fresh ShareSelectorDialog, hands it the platform list and
 * both listeners, and then sets the title and style and shows it. The dialog reads that state in
 * onCreate and onStart, which the platform runs on the first show, so everything must be set
 * before showWithTitle. hide dismisses the current dialog, and release also drops the activity and
 * listener, after which show does nothing.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bilibili.lib.sharewrapper.SharePlatformResources;

import java.util.List;

public class DialogShareSelector implements ISharePlatformSelector {
    @Nullable
    private Activity activity;
    @Nullable
    private DialogInterface.OnDismissListener dismissListener;
    @Nullable
    private ShareSelectorDialog dialog;
    @Nullable
    private OnPlatformSelectedListener itemClickListener;

    public DialogShareSelector(@Nullable Activity activity, @Nullable OnPlatformSelectedListener itemClickListener, @Nullable DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.itemClickListener = itemClickListener;
        this.dismissListener = dismissListener;
    }

    @Override
    public void show(String title, Style style, List<SharePlatform> platforms) {
        // A finishing activity cannot host a new dialog window, so the request is dropped without
        // error. The same happens after release, because release sets activity to null.
        if (activity != null && !activity.isFinishing()) {
            dialog = new ShareSelectorDialog(activity);
            dialog.setPlatforms(platforms);
            dialog.setItemClickListener(itemClickListener);
            dialog.setOnDismissListener(dismissListener);
            dialog.showWithTitle(title, style);
        }
    }

    @Override
    public void hide() {
        // Before the first successful show there is no dialog, so this does nothing.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void release() {
        // Dismisses any shown dialog before clearing the references. dismissListener is not
        // cleared here.
        hide();
        dialog=null;
        activity=null;
        itemClickListener=null;
    }

    /**
     * Holds the title, style, platforms and listener until the window is built. The fields are
     * read only in onCreate and onStart, so later setter calls do not change views that are
     * already built. The exception is itemClickListener, which the click handler reads again on
     * each tap.
     */
    static class ShareSelectorDialog extends android.support.v7.app.AppCompatDialog {
        @Nullable
        private SharePlatformPanel panel;
        private String title = "";
        private Style style = Style.BOTTOM;
        @Nullable
        private TextView titleView;
 @Nullable
        private OnPlatformSelectedListener itemClickListener;
        @Nullable
        private List<SharePlatform> platforms;
 
        private ShareSelectorDialog(@NonNull Context context) {
            super(context);
        }

        void showWithTitle(String title, Style style) {
            this.title = title;
            this.style = style;
            show();
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without a listener a tap has nowhere to go, so the dialog closes itself before
            // inflating anything. titleView and panel then stay null, and the null checks in
            // updateTitleLayout allow for that.
            if (itemClickListener == null) {
                Log.d("DialogShareSelector", "dismiss due to null itemClickListener");
                dismiss();
                return;
            }
            setContentView(SharePlatformResources.layout.bili_socialize_share_selector_dialog);

            titleView = (TextView) findViewById(SharePlatformResources.id.title);
            titleView.setText(title);
            panel = (SharePlatformPanel) findViewById(SharePlatformResources.id.panel);

            // A null list, for example when setPlatforms was never called, falls back to
            // SharePlatform's default set.
            if (platforms == null) {
                platforms = SharePlatform.getDefaultPlatforms();
            }

            panel.setPlatforms(platforms);

            panel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener is read on each tap. The item comes from the panel's adapter by
                    // position, so the cast expects the panel to hold SharePlatform items.
                    if (itemClickListener != null) {
                        SharePlatform item = (SharePlatform) parent.getItemAtPosition(position);
                        itemClickListener.onPlatformSelected(item);
                    }
                }

            });
        }

        @Override
        protected void onStart() {
            super.onStart();
            // Only BOTTOM docks the window to the bottom of the screen, at full width and content
            // height, with the share-board animation. Any other style leaves the window as the
            // dialog theme lays it out.
            if (style == Style.BOTTOM) {
                Window window = getWindow();
                if (window != null) {
                    window.setWindowAnimations(SharePlatformResources.anim.socialize_shareboard_animation);
                    window.setGravity(Gravity.BOTTOM);
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
            updateTitleLayout(style);
        }

        private void updateTitleLayout(Style style) {
            // TextUtils.isEmpty treats null and "" alike, so both hide the title and set the
            // panel's bottom margin to 0. A non-empty title gives a 10dp margin; for example,
            // density 2.0 gives 20px and density 3.0 gives 30px.
            boolean hasTitle = !TextUtils.isEmpty(title);
            if (titleView != null) {
                titleView.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            }
            if (panel != null) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) panel.getLayoutParams();
                if (!hasTitle) {
                    params.bottomMargin = 0;
                } else {
                    float density = getContext().getResources().getDisplayMetrics().density;
                    params.bottomMargin = (int) (density * 10);
                }

            }
        }

        void setItemClickListener(@Nullable OnPlatformSelectedListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        void setPlatforms(List<SharePlatform> platforms) {
            this.platforms = platforms;
        }
    }



}
