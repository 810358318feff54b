/*
 * Confirmation dialog for ending a live stream, with close and continue buttons and an optional
 * checkbox whose state is reported on confirm. It is built either directly or through the Builder,
 * which carries optional string resources for the checkbox and the close button. onCreate inflates
 * the layout, binds the views, then applies the panel tint and the custom texts. A click on close
 * goes to confirmClose, which notifies the CloseConfirmListener before dismissing; a click on
 * continue goes to cancelClose, which only dismisses.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.lang.reflect.Field;

/*
* 关闭直播 dialog
* */
public class CloseLiveDialog extends Dialog implements View.OnClickListener {

    /**
     * Zero means no custom text, and applyTexts then leaves the checkbox and the layout's text
     * untouched.
     */
    @StringRes private int checkBoxTextRes;
    @StringRes private int closeTextRes;

    private CheckBox signOutCheckBox;
    private TextView closeLiveButton;
    private TextView continueLiveButton;
    private View buttonPanel;
    private CloseConfirmListener confirmListener;


    /**
     * Leaves both text resources at 0, so the layout's own texts are kept and the checkbox
     * visibility depends only on the debuggable check.
     */
    public CloseLiveDialog(Context context) {
        super(context, ResourceIds3.StyleIds.LiveStreaming_AppTheme_Dialog_NoTitle);
    }

    /**
     * {@link CloseLiveDialog} builder static inner class.
     */
    public final static class Builder {

        private Context context;
        @StringRes private int checkBoxTextRes;
        @StringRes private int closeTextRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCheckBoxText(@StringRes int checkBoxText) {
            this.checkBoxTextRes = checkBoxText;
            return this;
        }

        public Builder setCloseText(@StringRes int closeText) {
            this.closeTextRes = closeText;
            return this;
        }

        public CloseLiveDialog build() {
            return new CloseLiveDialog(this);
        }
    }

    /**
     * Constructs a new instance with the given values.
     *
     */
    private CloseLiveDialog(Builder builder) {
        super(builder.context, ResourceIds3.StyleIds.LiveStreaming_AppTheme_Dialog_NoTitle);
        checkBoxTextRes = builder.checkBoxTextRes;
        closeTextRes = builder.closeTextRes;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Picks an alternate layout on devices where SmartBarUtils reports a smart bar; both
        // layouts must provide the view ids read below.
        if (SmartBarUtils.hasSmartBar()) {
            setContentView(ResourceIds3.LayoutIds.dialog_close_camera_live_flyme);
        } else {
            setContentView(ResourceIds3.LayoutIds.dialog_close_camera_live);
        }

        signOutCheckBox = findViewById(ResourceIds3.ViewIds.signOut);
        closeLiveButton = findViewById(ResourceIds3.ViewIds.dialog_close_live);
        continueLiveButton = findViewById(ResourceIds3.ViewIds.dialog_continue_live);
        buttonPanel = findViewById(ResourceIds3.ViewIds.buttonPanel);

        closeLiveButton.setOnClickListener(this);
        continueLiveButton.setOnClickListener(this);

        // This visibility is only a default: applyTexts runs afterwards and shows the checkbox
        // whenever a checkbox text is set, even in a non-debuggable build.
        if (AppEnvironment.isDebuggable()) {
            signOutCheckBox.setVisibility(View.VISIBLE);
        } else {
            signOutCheckBox.setVisibility(View.GONE);
        }

        applyPanelTheme();
        applyTexts();
    }

    private void applyPanelTheme() {

        TintHelper.tintBackground(buttonPanel, ThemeManager.getStyleId());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceIds3.ViewIds.dialog_close_live) {
            confirmClose();
        } else if (v.getId() == ResourceIds3.ViewIds.dialog_continue_live) {
            cancelClose();
        }
    }

    private void applyTexts() {

        // Setting a checkbox text forces the checkbox visible and strips its button graphic, so
        // only the text shows.
        if (checkBoxTextRes != 0) {
            signOutCheckBox.setVisibility(View.VISIBLE);
            signOutCheckBox.setText(checkBoxTextRes);

            // On API 19 and below, the button drawable is cleared by writing null into the
            // mButtonDrawable field of the direct superclass of the checkbox's runtime class,
            // which for a plain CheckBox is CompoundButton; any reflection failure is reported and
            // the graphic stays.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                try {
                    Class superClass = signOutCheckBox.getClass().getSuperclass();

                    if (superClass != null) {
                        Field button = superClass.getDeclaredField("mButtonDrawable");
                        button.setAccessible(true);
                        button.set(signOutCheckBox, null);
                    }

                } catch (Exception e) {
                    ErrorReporter2.report(e);
                }
            } else {
                signOutCheckBox.setButtonDrawable(null);
            }
        }

        if (closeTextRes != 0) {
            closeLiveButton.setText(closeTextRes);
        }
    }

    /**
     * The listener receives the checkbox state before the dialog is dismissed; with no listener
     * set, the dialog just closes. Needs onCreate to have run, since it reads the checkbox view.
     */
    public void confirmClose() {
        if (confirmListener != null) {
            confirmListener.onConfirm(signOutCheckBox.isChecked());
        }

        dismiss();
    }

    public void cancelClose() {
        dismiss();
    }

    public void setCloseConfirmListener(CloseConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface CloseConfirmListener {
        void onConfirm(boolean checked);
    }
}
