/*
 * Base for one-time, multi-step tip overlays. A subclass supplies a TipConfig holding a fragment
 * tag, a layout and an ordered list of tip items, and binds extra view content in onBindView.
 * show4 opens a TipDialog only when at least one item's preference flag is still false. The dialog
 * hides every item view, reveals unseen items one at a time, marks each one seen when its confirm
 * button is pressed, and closes itself when the queue is empty. The static shown flag is shared by
 * all subclasses and stops a second guide from opening while one is on screen.
 */
package app.player;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.base.AppHolder;
import com.bilibili.base.BiliPreferences;

import java.util.LinkedList;
import java.util.Queue;

public abstract class TipGuide {

    /**
     * Shared across all subclasses. It is set just before a dialog opens and cleared on dismissal,
     * on a failed show, or when nothing needs showing.
     */
    static boolean shown = false;
    private TipGuide.TipConfig config;

    protected TipGuide() {
        // createConfig runs inside the superclass constructor, before subclass fields are
        // initialized, so it must not rely on them; a missing config, item list, layout or tag
        // throws here.
        config = createConfig();
        if (config == null || config.items == null || config.layoutRes == -1 || TextUtils.isEmpty(config.tag))
            throw new IllegalStateException("init method use not right!");
    }

    /**
     * 实现类需要
     * 1、createConfig函数中封装tag layout 以及tip item参数
     * 2、覆写onBindView方法
     */
    public synchronized void show4(FragmentActivity activity, TipListener listener) {
        if (!shown && activity != null) {
            shown = true;

            boolean show = false;
            Context context = activity.getApplicationContext();
            BiliPreferences mPrefs = BiliPreferences.getInstance(context);
            // Opens the dialog if any item is still unconfirmed; when every item is confirmed, the
            // flag is cleared straight away.
            for (TipDialog.TipItem item : config.items) {
                if (!mPrefs.getBoolean(item.prefKey, false)) {
                    show = true;
                    break;
                }
            }

            if (show) {
                try {
                    new TipDialog().attachHost(this).setup(config.layoutRes, listener, config.items).show(activity.getSupportFragmentManager(), config.tag);
                } catch (IllegalStateException e) {
                    shown = false;
                }
            } else {
                shown = false;
            }
        }
    }


    public abstract void onBindView(View rootView);

    public abstract TipConfig createConfig();

    public interface TipListener {
        void onTipShown(String pref);

        void onTipConfirmed(String pref);
    }

    public static class EmptyTipListener implements TipListener {

        @Override
        public void onTipShown(String pref) {

        }

        @Override
        public void onTipConfirmed(String pref) {

        }
    }

    public static class TipConfig {
        private int layoutRes = -1;
        private String tag;
        private TipDialog.TipItem[] items;

        public TipConfig(String tag, @LayoutRes int layoutRes, TipDialog.TipItem... items) {
            this.items = items;
            this.layoutRes = layoutRes;
            this.tag = tag;
        }
    }


    public static class TipDialog extends BaseDialogFragment {

        @LayoutRes
        public int layoutRes = -1;
        /**
         * Filled by setup in display order and drained by showNextTip.
         */
        public Queue<TipItem> pendingTips = new LinkedList<>();
        private final BiliPreferences prefs = BiliPreferences.getInstance(AppHolder.getApplication());
        @Nullable
        private View contentView;
        @Nullable
        private TipListener listener;
        @Nullable
        private TipGuide host;


        public TipDialog attachHost(TipGuide host) {
            this.host = host;
            return this;
        }

        /**
         * Appends to the queue rather than replacing it, so a second call queues the items again.
         */
        public TipDialog setup(int layout, TipListener listener, TipItem... items) {
            this.listener = listener;
            this.layoutRes = layout;
            for (TipItem item : items) {
                pendingTips.offer(item);
            }
            return this;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Back closes the whole guide, not just the current tip, and consumes the key;
                    // tips not yet confirmed keep their false flags and appear next time.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Without a layout there is no content view, and the later item lookups are skipped.
            if (layoutRes == -1)
                return null;

            contentView = LayoutInflater.from(getContext()).inflate(layoutRes, null, false);

            if (host != null)
                host.onBindView(contentView);

            return contentView;
        }

        @Override
        public void dismiss() {
            // Exceptions from dismissing, such as after state was saved, are swallowed so the
            // shared flag below is still cleared.
            try {
                super.dismiss();
            } catch (Exception e) {
            }
            shown = false;
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            shown = false;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Hides every queued item first, so only the one chosen by showNextTip is visible.
            for (TipItem item : pendingTips) {
                if (contentView != null)
                    contentView.findViewById(item.viewId).setVisibility(View.GONE);
            }

            showNextTip();
        }

        private void showNextTip() {
            // Skips already-confirmed items by recursion, and an empty queue dismisses the dialog.
            // With items A and B where A is confirmed, A is skipped and B is shown.
            final TipItem tip = pendingTips.poll();
            if (tip == null) {
                dismiss();
                return;
            }

            // This local hides the static shown flag; it only reads this item's preference.
            boolean shown = prefs.getBoolean(tip.prefKey, false);
            if (shown) {
                showNextTip();
                return;
            }

            if (contentView != null) {
                final View tipView = contentView.findViewById(tip.viewId);
                tipView.setVisibility(View.VISIBLE);
                if (listener != null) listener.onTipShown(tip.prefKey);
                contentView.findViewById(tip.confirmButtonId).setOnClickListener(v -> {

                    // The flag is saved before the next tip opens, so a guide closed midway
                    // resumes at the first unconfirmed item.
                    prefs.setBoolean(tip.prefKey, true);

                    tipView.setVisibility(View.GONE);

                    if (listener != null) {
                        listener.onTipConfirmed(tip.prefKey);
                    }

                    // 打开下一个tip
                    showNextTip();
                });

            }
        }

        /**
         * The two ids refer to views inside the dialog layout; prefKey is the preference entry
         * that records this step as seen.
         */
        public static class TipItem {

            @IdRes
            public int viewId;

            @IdRes
            public int confirmButtonId;

            public String prefKey;

            public TipItem(@IdRes int viewId, @IdRes int confirmButtonId, String prefKey) {
                this.viewId = viewId;
                this.confirmButtonId = confirmButtonId;
                this.prefKey = prefKey;
            }
        }
    }
}
