/*
 * Builds a themed alert dialog from settings held in a private DialogParams and draws them into
 * the simple dialog layout through ContentViews. Setters store values in the params and return the
 * dialog for chaining. onCreate inflates the layout and binds icon, title, message and buttons
 * once. After the first window focus, title and message setters also rebind the live views. Button
 * text set after onCreate is not redrawn, but button listeners are read at click time, so a later
 * listener is still used. The icon header's top margin is computed on first focus from the icon's
 * measured height.
 */
package app.player;

import android.content.Context;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class SimpleDialog extends android.support.v7.app.AppCompatDialog {

    /**
     * Null until onCreate; setters test it so they can safely be called before the dialog is
     * created.
     */
    private ContentViews contentViews;
    private final DialogParams params;
    /**
     * Set on the first window focus. A title or message set after onCreate but before that first
     * focus is stored but not displayed.
     */
    private boolean focused = false;

    /**
     * type selects the buttons: 1 gives one full-width button, 2 gives confirm and cancel, and any
     * other value shows none.
     */
    public SimpleDialog(@NonNull Context context, int type) {
        super(context, R.style.AppTheme_AppCompat_Dialog_Alert_Base);
        this.params = new DialogParams(type);
    }

    /**
     * Stores the title and, once the dialog has had focus, redraws it at once; an empty title
     * hides the title view.
     */
    public SimpleDialog setDialogTitle(CharSequence title) {
        this.params.setTitle(title);
        if (focused && contentViews != null) {
            contentViews.bindTitle();
        }
        return this;
    }

    public SimpleDialog setDialogTitle(@StringRes int textRes) {
        return setDialogTitle(getContext().getString(textRes));
    }

    public SimpleDialog setDialogMessage(@NonNull CharSequence message) {
        this.params.setMessage(message);
        if (focused && contentViews != null) {
            contentViews.bindMessage();
        }
        return this;
    }

    public SimpleDialog setDialogMessage(@StringRes int textRes) {
        return setDialogMessage(getContext().getString(textRes));
    }

    /**
     * Only stored. The text appears when onCreate binds the buttons, while the listener is looked
     * up when the button is clicked.
     */
    public SimpleDialog setNegativeButton(CharSequence text, NegativeClickListener negativeListener) {
        this.params.setNegativeText(text);
        this.params.setNegativeListener(negativeListener);
        return this;
    }

    public SimpleDialog setNegativeButton(int textRes, NegativeClickListener negativeListener) {
        return setNegativeButton(getContext().getString(textRes), negativeListener);
    }

    public SimpleDialog setPositiveButton(CharSequence text, PositiveClickListener positiveListener) {
        this.params.setPositiveText(text);
        this.params.setPositiveListener(positiveListener);
        return this;
    }

    public SimpleDialog setPositiveButton(int textRes, PositiveClickListener positiveListener) {
        return setPositiveButton(getContext().getString(textRes), positiveListener);
    }

    public SimpleDialog setTouchOutsideCancelable(boolean cancelable) {
        // Kept in params as well because onBackPressed consults it; the framework call handles
        // taps outside the window.
        params.cancelable = cancelable;
        super.setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    public void onBackPressed() {
        // When not cancelable, back presses are swallowed, so only the buttons or code can close
        // the dialog.
        if (params.cancelable) {
            super.onBackPressed();
        }
    }

    /**
     * Inflates the layout resource from params into the stub and returns it, or null when no
     * layout is set. A non-null result makes bindMessage hide the plain message. Subclasses may
     * override to supply their own content.
     */
    protected View inflateCustomView(ViewStub customStub) {
        View customView = null;
        if (params.hasLayout()) {
            customStub.setLayoutResource(params.getLayoutRes());
            customView = customStub.inflate();
        }
        return customView;
    }

    /**
     * Hook called with the custom content once it is inflated or attached; it does nothing by
     * default.
     */
    protected void onContentAttached(View content) {
        // empty
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate and setContentView, because Android rejects window
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible, not
            // the theme's dialog background.
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
        setContentView(R.layout.bili_app_dialog_simple);
        ViewGroup root = (ViewGroup) findViewById(R.id.dialog_root);
        contentViews = new ContentViews(root);
        // Binding reads params at this moment, so everything set before the dialog is first shown
        // is applied here.
        contentViews.bindIcon();
        contentViews.bindTitle();
        contentViews.bindMessage();
        contentViews.bindButtons();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs once. The hasFocus value is ignored, and later focus changes, including losing
        // focus, do nothing.
        if (!focused) {
            if (params.hasIconRes() || params.hasIcon()) {
                // Deferred to here because applyTopMargin needs the icon's measured height, which
                // is zero before the first layout pass.
                contentViews.applyTopMargin();
            }
            focused = true;
        }
    }

    public interface PositiveClickListener {
        void onClick(SimpleDialog dialog);
    }

    public interface NegativeClickListener {
        void onClick(SimpleDialog dialog);
    }

    /**
     * Holds everything the dialog displays. ContentViews reads it at bind time, and the click
     * handlers read the listeners at click time.
     */
    private static class DialogParams {

        private final int type;
        @DrawableRes
        private int iconRes;
        private Drawable icon;
        private CharSequence title;
        private CharSequence message;
        /**
         * Applied to the message text only when a plain message is shown.
         */
        private int gravity = Gravity.START;

        @LayoutRes
        private int layoutRes;
        private CharSequence negativeText;
        private CharSequence positiveText;
        private PositiveClickListener positiveListener;
        private NegativeClickListener negativeListener;

        private View customView;
        private boolean enabled = true;
        private boolean cancelable = true;
        /**
         * Share of the icon's height, in percent, used as the background's top margin. A value of
         * 0 also makes hasIconRes and hasIcon return false, which hides the icon.
         */
        private int marginPercent = 25;

        public DialogParams(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public int getIconRes() {
            return iconRes;
        }

        public Drawable getIcon() {
            return icon;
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

        public CharSequence getNegativeText() {
            return negativeText;
        }

        public void setNegativeText(CharSequence negativeText) {
            this.negativeText = negativeText;
        }

        public CharSequence getPositiveText() {
            return positiveText;
        }

        public void setPositiveText(CharSequence positiveText) {
            this.positiveText = positiveText;
        }

        public PositiveClickListener getPositiveListener() {
            return positiveListener;
        }

        public void setPositiveListener(PositiveClickListener positiveListener) {
            this.positiveListener = positiveListener;
        }

        public NegativeClickListener getNegativeListener() {
            return negativeListener;
        }

        public void setNegativeListener(NegativeClickListener negativeListener) {
            this.negativeListener = negativeListener;
        }

        public View getCustomView() {
            return customView;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getMarginPercent() {
            return marginPercent;
        }

        public boolean hasIconRes() {
            // An iconRes of 0 means no icon, and a non-positive margin percent also turns the icon
            // off.
            return this.iconRes > 0 && marginPercent > 0;
        }

        public boolean hasIcon() {
            return this.icon != null && marginPercent > 0;
        }

        public boolean hasTitle() {
            return !TextUtils.isEmpty(getTitle());
        }

        public boolean hasLayout() {
            return layoutRes > 0;
        }

        public boolean hasCustomView() {
            return customView != null;
        }

        public boolean hasMessage() {
            return !TextUtils.isEmpty(message);
        }

        public boolean isSingleButton() {
            // Type 1 means one full-width button; isTwoButton below matches type 2.
            return getType() == 1;
        }

        public boolean isTwoButton() {
            return getType() == 2;
        }
    }

    private class ContentViews {

        private final ViewGroup root;

        private ImageView overframeImage;
        private View topBackground;
        private TextView titleView;
        private TextView messageView;

        private Button confirmButton;
        private Button cancelButton;
        private Button fullButton;

        public ContentViews(ViewGroup root) {
            this.root = root;
            this.topBackground = root.findViewById(R.id.top_round_bg_view);
            this.overframeImage = (ImageView) root.findViewById(R.id.image_overframe);
            this.titleView = (TextView) root.findViewById(R.id.text_title);
            this.messageView = (TextView) root.findViewById(R.id.message);
            this.confirmButton = (Button) root.findViewById(R.id.btn_confirm_right);
            this.cancelButton = (Button) root.findViewById(R.id.btn_cancel);
            this.fullButton = (Button) root.findViewById(R.id.btn_confirm_full);
        }

        /**
         * Pushes the background down by part of the icon's height. With marginPercent 25 and an
         * icon 200 px tall, the margin is 50, so the background starts 50 px down and is 150 px
         * tall. It does nothing unless the background's params are FrameLayout params.
         */
        public void applyTopMargin() {
            final DialogParams params = SimpleDialog.this.params;
            final ViewGroup.LayoutParams layoutParams = topBackground.getLayoutParams();
            if (layoutParams instanceof FrameLayout.LayoutParams) {
                final FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) layoutParams;
                final int height = overframeImage.getMeasuredHeight();
                // Computed in double and then truncated: 25 percent of 130 px is 32.5, stored as
                // 32.
                final int margin = (int) (params.getMarginPercent() * height * 1.0 / 100.0);
                flp.topMargin = margin;
                // Height minus margin puts the background's bottom edge at the icon's full
                // measured height from the top of the frame.
                flp.height = overframeImage.getMeasuredHeight() - margin;
                topBackground.setLayoutParams(flp);
            }
        }

        private void bindIcon() {
            final DialogParams params = SimpleDialog.this.params;
            // A resource icon takes priority over a Drawable when both are set.
            if (params.hasIconRes()) {
                overframeImage.setVisibility(View.VISIBLE);
                overframeImage.setImageResource(SimpleDialog.this.params.getIconRes());
            } else if (params.hasIcon()) {
                overframeImage.setVisibility(View.VISIBLE);
                overframeImage.setImageDrawable(params.getIcon());
            } else {
                overframeImage.setVisibility(View.GONE);
            }
        }

        public void bindTitle() {
            final DialogParams params = SimpleDialog.this.params;
            if (params.hasTitle()) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(params.getTitle());
            } else {
                titleView.setVisibility(View.GONE);
            }
        }

        /**
         * Shows one content source, checked in priority order: inflated layout, then custom view,
         * then plain message; with none, the message area is hidden.
         */
        public void bindMessage() {
            final DialogParams params = SimpleDialog.this.params;
            ViewStub customStub = (ViewStub) root.findViewById(R.id.vs_content);
            View customView;
            if ((customView = inflateCustomView(customStub)) != null) {
                messageView.setVisibility(View.GONE);
                View content = root.findViewById(R.id.custom_content);
                // custom_content is searched for in the whole root, so the hook runs only if the
                // inflated layout contains a view with that id.
                if (content != null) {
                    onContentAttached(content);
                }
            } else if (params.hasCustomView()) {
                final ViewGroup customContainer = (ViewGroup) root.findViewById(R.id.content_container);
                // The parent check keeps an already attached view from being added again, which
                // would throw; in that case onContentAttached is also not repeated.
                if(customContainer != null && params.getCustomView().getParent() == null) {
                    customContainer.addView(params.getCustomView());
                    onContentAttached(params.getCustomView());
                }
                messageView.setVisibility(View.GONE);
            } else if (params.hasMessage()) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(params.getMessage());
                messageView.setGravity(SimpleDialog.this.params.getGravity());
            } else {
                messageView.setVisibility(View.GONE);
            }
        }

        /**
         * The type decides which buttons appear, and empty texts fall back to the sure and cancel
         * strings.
         */
        public void bindButtons() {
            final DialogParams params = SimpleDialog.this.params;
            if (params.isSingleButton()) {
                fullButton.setVisibility(View.VISIBLE);
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                // Only the confirming button follows the enabled flag; in the two-button case the
                // cancel button stays enabled.
                fullButton.setEnabled(params.isEnabled());
                final CharSequence positiveText = params.getPositiveText();
                if (TextUtils.isEmpty(positiveText)) {
                    fullButton.setText(R.string.sure);
                } else {
                    fullButton.setText(positiveText);
                }
                fullButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener the click just dismisses the dialog. A listener that is
                        // set replaces that, so it must call dismiss itself if the dialog should
                        // close.
                        if (params.getPositiveListener() == null) {
                            dismiss();
                        } else {
                            params.getPositiveListener().onClick(SimpleDialog.this);
                        }
                    }
                });
            } else if (params.isTwoButton()) {
                fullButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(params.isEnabled());

                final CharSequence negativeText = params.getNegativeText();
                if (!TextUtils.isEmpty(negativeText)) {
                    cancelButton.setText(negativeText);
                } else {
                    cancelButton.setText(R.string.cancel);
                }
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the positive buttons: with no negative listener the click
                        // only dismisses.
                        if (params.getNegativeListener() == null) {
                            dismiss();
                        } else {
                            params.getNegativeListener().onClick(SimpleDialog.this);
                        }
                    }
                });

                final CharSequence positiveText = params.getPositiveText();
                if (TextUtils.isEmpty(positiveText)) {
                    confirmButton.setText(R.string.sure);
                } else {
                    confirmButton.setText(positiveText);
                }
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (params.getPositiveListener() == null) {
                            dismiss();
                        } else {
                            params.getPositiveListener().onClick(SimpleDialog.this);
                        }
                    }
                });
            } else {
                // Any type other than 1 or 2 hides every button, so the dialog can be closed only
                // by back press, by an outside touch or from code.
                fullButton.setVisibility(View.GONE);
                confirmButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }
}
