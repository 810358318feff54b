/*
 * An AppCompat alert dialog showing an optional icon, an optional title, either a message or
 * custom content, and one, two or no buttons. Settings live in DialogParams. onCreate inflates the
 * basic layout, wraps it in DialogViews, and binds icon, title, content and buttons in that order.
 * Setters called before onCreate only store their values; after it, the title and message setters
 * rebind their part at once, while button settings are not rebound. On the first window focus
 * change, the top background is shifted so the icon overlaps it by a configurable share of its
 * height.
 */
package app.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.TintTextView;

public class SimpleAlertDialog extends android.support.v7.app.AppCompatDialog {

    private final DialogParams params;
    /**
     * Set on the first window focus. It gates the one-time icon margin adjustment.
     */
    private boolean shown = false;

    public SimpleAlertDialog(@NonNull Context context) {
        // Type 1 shows a single full-width confirm button, type 2 a cancel and confirm pair, and
        // any other type no buttons.
        this(context, 1);
    }

    public SimpleAlertDialog(@NonNull Context context, int type) {
        super(context, R.style.AppTheme_AppCompat_Dialog_Alert_Base);
        this.params = new DialogParams(type);
    }

    /**
     * Holds the dialog's configuration. DialogViews reads it each time a part is bound, so a
     * change appears only once that part is bound again.
     */
    private static class DialogParams {

        private final int type;

        @DrawableRes
        private int iconRes;

        private Drawable iconDrawable;

        private CharSequence title;

        private CharSequence message;

        /**
         * Applied to the message text only.
         */
        private int gravity = Gravity.START;

        @LayoutRes
        private int layoutRes;

        private CharSequence cancelText;

        private CharSequence confirmText;

        private DialogConfirmListener confirmListener;

        private DialogCancelListener cancelListener;

        private View customView;

        /**
         * Read only to enable or disable the confirm button in bindButtons.
         */
        private boolean cancelable = true;

        /**
         * When false, onBackPressed swallows the back key.
         */
        private boolean backPressClosable = true;

        /**
         * Percentage of the icon's measured height by which the top background starts below the
         * icon's top. Zero also hides the icon, because both icon checks require a positive value.
         */
        private int topMarginPercent = 25;

        public DialogParams(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public Drawable getIconDrawable() {
            return iconDrawable;
        }

        public CharSequence getTitle() {
            return title;
        }

        public void setTitle(CharSequence title) {
            this.title = title;
        }

        public CharSequence getMessage() {
            return message;
        }

        public void setMessage(CharSequence message) {
            this.message = message;
        }

        public int getGravity() {
            return gravity;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        /**
         * An empty or null text falls back to the default string resource, so an empty string
         * cannot blank the button; the same holds for the confirm text.
         */
        public CharSequence getCancelText(Context context) {
            return TextUtils.isEmpty(cancelText) ? context.getString(R.string.live_design_cancel) : cancelText;
        }

        public CharSequence getConfirmText(Context context) {
            return TextUtils.isEmpty(confirmText) ? context.getString(R.string.live_design_sure) : confirmText;
        }

        public void setConfirmText(CharSequence confirmText) {
            this.confirmText = confirmText;
        }

        public DialogConfirmListener getConfirmListener() {
            return confirmListener;
        }

        public void setConfirmListener(DialogConfirmListener confirmListener) {
            this.confirmListener = confirmListener;
        }

        public DialogCancelListener getCancelListener() {
            return cancelListener;
        }

        public View getCustomView() {
            return customView;
        }

        public boolean isCancelable() {
            return cancelable;
        }

        public int getTopMarginPercent() {
            return topMarginPercent;
        }

        /**
         * Requiring a positive topMarginPercent means that with it at 0, bindIcon hides the icon
         * and the first-focus margin pass is skipped.
         */
        public boolean hasIconRes() {
            return iconRes > 0 && topMarginPercent > 0;
        }


        public boolean hasIconDrawable() {
            return iconDrawable != null && topMarginPercent > 0;
        }

        public boolean hasTitle() {
            return !TextUtils.isEmpty(getTitle());
        }

        public boolean hasLayoutRes() {
            return layoutRes > 0;
        }

        public boolean hasCustomView() {
            return customView != null;
        }

        public boolean hasMessage() {
            return !TextUtils.isEmpty(message);
        }

        public boolean isSingleButton() {
            return getType() == 1;
        }

        public boolean isDoubleButton() {
            return getType() == 2;
        }

        public boolean isBackPressClosable() {
            return backPressClosable;
        }
    }

    public interface DialogConfirmListener {

        void onConfirm(SimpleAlertDialog dialog);

    }

    public interface DialogCancelListener {

        void onCancel(SimpleAlertDialog dialog);
    }

    /**
     * An inner class tied to one inflated layout. It looks up the child views once and reads the
     * outer params on every bind, so rebinding after a setter shows current values.
     */
    private class DialogViews {
        private final ViewGroup parent;
        private View topBgView;
        private ImageView iconView;
        private TextView titleView;
        private TextView messageView;
        private TintTextView confirmRightButton;
        private TintTextView cancelButton;
        private TintTextView confirmFullButton;

        public DialogViews(ViewGroup parent) {
            this.parent = parent;
            topBgView = parent.findViewById(R.id.top_round_bg_view);
            iconView = (ImageView) parent.findViewById(R.id.image_overframe);
            titleView = (TextView) parent.findViewById(R.id.text_title);
            messageView = (TextView) parent.findViewById(R.id.message);
            confirmRightButton = (TintTextView) parent.findViewById(R.id.btn_confirm_right);
            cancelButton = (TintTextView) parent.findViewById(R.id.btn_cancel);
            confirmFullButton = (TintTextView) parent.findViewById(R.id.btn_confirm_full);
        }

        public void adjustIconMargin() {
            // Aliased because the local layout params variable below shadows the outer params
            // field.
            final DialogParams dialogParams = params;

            final ViewGroup.LayoutParams params = topBgView.getLayoutParams();

            if (!(params instanceof FrameLayout.LayoutParams)) {
                return;
            }

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) params;
            final int iconHeight = iconView.getMeasuredHeight();
            // With an icon 120 px tall and the default 25 percent, topMargin is 30 and the
            // background height becomes 90, so it covers the icon's lower three quarters. This
            // needs a measured icon, which is why it runs only from the first window focus change.
            final int topMargin = (int) (iconHeight * dialogParams.getTopMarginPercent() * 1.0 / 100);

            lp.topMargin = topMargin;
            lp.height = iconView.getMeasuredHeight() - topMargin;
            topBgView.setLayoutParams(lp);

        }

        private void bindIcon() {
            final DialogParams dialogParams = params;

            // A resource icon wins over a drawable when both are set.
            if (dialogParams.hasIconRes()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(params.getIconRes());
            } else if (dialogParams.hasIconDrawable()) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(dialogParams.getIconDrawable());
            } else {
                iconView.setVisibility(View.GONE);
            }
        }

        public void bindTitle() {
            final DialogParams dialogParams = params;

            if (dialogParams.hasTitle()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(dialogParams.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        /**
         * Picks one content source in priority order: a layout resource inflated into the stub,
         * then a custom view, then the plain message. In every other case the message view is
         * hidden.
         */
        public void bindContent() {
            final DialogParams dialogParams = params;

            ViewStub customContentContainer = (ViewStub) parent.findViewById(R.id.vs_content);
            // A ViewStub replaces itself when inflated, so on a later rebind findViewById returns
            // null here and the first branch is skipped. That is why the message branch checks
            // again for a layout or view.
            if (customContentContainer != null && inflateContent(customContentContainer) != null) {
                messageView.setVisibility(View.GONE);
                View customContentView = parent.findViewById(R.id.custom_content);
                if (customContentView != null) {
                    onCustomViewAttached(customContentView);
                }
            } else if (dialogParams.hasCustomView()) {
                ViewGroup contentPanel = (ViewGroup) parent.findViewById(R.id.content_container);
                // A view that already has a parent, as after an earlier bind, is not added twice,
                // but the message is still hidden.
                if (contentPanel != null && dialogParams.getCustomView().getParent() == null) {
                    contentPanel.addView(dialogParams.getCustomView());
                    onCustomViewAttached(dialogParams.getCustomView());
                }
                messageView.setVisibility(View.GONE);
            } else if (dialogParams.hasMessage()) {
                /**
                 * 已经处理了继承使用layoutId或者，customView的情况
                 */
                if (dialogParams.hasLayoutRes() || dialogParams.hasCustomView()) return;
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(dialogParams.getMessage());
                // Gravity defaults to START.
                messageView.setGravity(params.getGravity());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }

        /**
         * Button texts are set only here, so texts changed after onCreate do not show. Listeners,
         * by contrast, are looked up at click time, so later changes to them take effect.
         */
        public void bindButtons() {
            final DialogParams dialogParams = params;

            if (dialogParams.isSingleButton()) {
                confirmFullButton.setVisibility(View.VISIBLE);
                confirmRightButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                confirmFullButton.setEnabled(dialogParams.isCancelable());
                CharSequence text = dialogParams.getConfirmText(getContext());
                confirmFullButton.setText(text);
                confirmFullButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the click dismisses the dialog. With one, the
                        // listener decides, and the dialog stays open unless it calls dismiss.
                        DialogConfirmListener confirmListener = dialogParams.getConfirmListener();
                        if (confirmListener == null) {
                            dismiss();
                        } else {
                            confirmListener.onConfirm(SimpleAlertDialog.this);
                        }
                    }
                });
            } else if (dialogParams.isDoubleButton()) {
                confirmFullButton.setVisibility(View.GONE);
                confirmRightButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                confirmRightButton.setEnabled(dialogParams.isCancelable());
                CharSequence cancelText = dialogParams.getCancelText(getContext());
                cancelButton.setText(cancelText);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogCancelListener cancelListener = dialogParams.getCancelListener();
                        if (cancelListener == null) {
                            dismiss();
                        } else {
                            cancelListener.onCancel(SimpleAlertDialog.this);
                        }
                    }
                });
                final CharSequence text = dialogParams.getConfirmText(getContext());
                confirmRightButton.setText(text);
                confirmRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogConfirmListener confirmListener = dialogParams.getConfirmListener();
                        if (confirmListener == null) {
                            dismiss();
                        } else {
                            confirmListener.onConfirm(SimpleAlertDialog.this);
                        }
                    }
                });
            } else {
                confirmFullButton.setVisibility(View.GONE);
                confirmRightButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Null until onCreate; setters check this to decide whether to rebind now or leave binding to
     * onCreate.
     */
    private DialogViews dialogViews;


    /**
     * Before onCreate this only stores the title, which onCreate binds. After that
     * it rebinds immediately.
     */
    public SimpleAlertDialog setDialogTitle(CharSequence title) {
        params.setTitle(title);
        if (dialogViews != null) {
            dialogViews.bindTitle();
        }
        return this;
    }

    public SimpleAlertDialog setDialogTitle(@StringRes int title) {
        return setDialogTitle(getContext().getString(title));
    }

    /**
     * Rebinds the whole content area after onCreate, not just the message text.
     */
    public SimpleAlertDialog setDialogMessage(@NonNull CharSequence message) {
        params.setMessage(message);
        if (dialogViews != null) {
            dialogViews.bindContent();
        }
        return this;
    }

    /**
     * Only stores the values: the text shows only if this is set before onCreate, while the
     * listener is read on each click.
     */
    public SimpleAlertDialog setPositiveButton(CharSequence confirmText, DialogConfirmListener listener) {
        params.setConfirmText(confirmText);
        params.setConfirmListener(listener);
        return this;
    }

    public SimpleAlertDialog setPositiveButton(int confirmText, DialogConfirmListener listener) {
        return setPositiveButton(getContext().getString(confirmText), listener);
    }

    @Override
    public void onBackPressed() {
        if (params.isBackPressClosable()) {
            super.onBackPressed();
        }
    }

    /**
     * Hook for subclasses: a non-null return counts as custom content and hides the message. The
     * default inflates layoutRes into the stub and returns null when no layout is set.
     */
    protected View inflateContent(ViewStub container) {
        View contentView = null;
        if (params.hasLayoutRes()) {
            container.setLayoutResource(params.getLayoutRes());
            contentView = container.inflate();
        }
        return contentView;
    }


    /**
     * Called with the custom view once it is in the dialog, after either attach path; empty by
     * default.
     */
    protected void onCustomViewAttached(View customView) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // A transparent window background leaves only the layout's own backgrounds visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.live_design_dialog_basic);
        final ViewGroup parent = (ViewGroup) findViewById(R.id.dialog_root);
        dialogViews = new DialogViews(parent);
        // Each bind reads params as they stand now, so setters called before show take effect
        // here.
        dialogViews.bindIcon();
        dialogViews.bindTitle();
        dialogViews.bindContent();
        dialogViews.bindButtons();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // The icon adjustment runs once, at the first focus change, when the views have been
        // measured. dialogViews exists by then because onCreate runs first.
        if (shown) {
            return;
        }
        if (this.params.hasIconRes() || this.params.hasIconDrawable()) {
            dialogViews.adjustIconMargin();
        }
        shown = true;
    }
}
