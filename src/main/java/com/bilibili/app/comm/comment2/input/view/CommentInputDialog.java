/*
 * Shows a full-screen dialog that holds the real comment input bar above an emoticon panel driven
 * by a BottomSheetBehavior. Setters store their value in a field and pass it on to the input bar
 * once it exists, and onCreate applies all the stored values, so they may be called before or
 * after the dialog is created. Text moves from a FakeInputBar into the dialog on create and back
 * to it on dismiss. onStart makes the window full screen, fades the dim root in and, after 150 ms,
 * opens the keyboard or the panel. A tap on the dim area fades the dialog out and dismisses it.
 */
package com.bilibili.app.comm.comment2.input.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import app.player.AppResources2;
import app.player.DisplayUtils;
import app.player.KeyboardUtils2;
import app.player.StatusBarUtils;

import com.bilibili.app.comm.comment2.CommentContext;

import java.util.ArrayList;
import java.util.List;

public class CommentInputDialog extends android.support.v7.app.AppCompatDialog implements View.OnClickListener {

    private CommentContext commentContext;

    private CommentInputCallback inputCallback;

    private CommentInputCallback sendCallback;

    private Fragment hostFragment;

    private CommentInputBar inputBar;

    private View rootView;

    private EmoticonPanelView emoticonPanel;

    /**
     * Always replaced in the constructor; the two shorter constructors pass 2.
     */
    private int emoticonPanelType = 2;
    private boolean showKeyboardOnStart = false;
    private boolean showSyncFollowing = false;

    private FakeInputBar fakeInputBar;

    /**
     * Remembers a showKeyboard or hideKeyboard call made before onCreate, so docking can be paused
     * once the input bar exists.
     */
    private boolean keyboardRequested = false;

    private BottomSheetBehavior<EmoticonPanelView> panelBehavior;

    /**
     * Run in the order they were added by onDismissCallback, which takes the dialog's single
     * OnDismissListener slot.
     */
    private List<OnDismissListener> dismissListeners = new ArrayList<>();

    public CommentInputDialog(Context context) {
        this(context, false);
    }

    public CommentInputDialog(Context context, boolean showSyncFollowing) {
        this(context, 2, showSyncFollowing);
    }

    public CommentInputDialog(Context context, int type, boolean showSyncFollowing) {
        super(context);
        this.emoticonPanelType = type;
        this.showSyncFollowing = showSyncFollowing;
        // Field initializers run right after super(), so onDismissCallback is already set here.
        setOnDismissListener(onDismissCallback);
    }

    private OnDismissListener onDismissCallback = new OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Copies the typed text back to the placeholder bar before listeners run, so they see
            // the synced text.
            if (fakeInputBar != null) {
                fakeInputBar.setText(inputBar.getText());
            }
            for (OnDismissListener listener : dismissListeners) {
                listener.onDismiss(dialog);
            }
            inputBar.clearFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated without a parent because setContentView attaches it.
        rootView = LayoutInflater.from(getContext())
                .inflate(AppResources2.LayoutIds.bili_app_dialog_comment2_input_window, null, false);
        emoticonPanel = rootView.findViewById(AppResources2.Id.emoticon_layout);
        View bottomLayout = rootView.findViewById(AppResources2.Id.bottom_handle_layout);
        panelBehavior = BottomSheetBehavior.from(emoticonPanel);

        inputBar = rootView.findViewById(AppResources2.Id.comment_bar);
        inputBar.setEmoticonPanelContainer(emoticonPanel);
        inputBar.setOutsideView(rootView.findViewById(AppResources2.Id.content_layout));

        inputBar.setEmoticonPanelType(emoticonPanelType);
        inputBar.setShowSyncFollowing(showSyncFollowing);
        inputBar.setCommentContext(commentContext);
        inputBar.setPrimaryTarget(inputCallback);
        inputBar.setSecondaryTarget(sendCallback);
        inputBar.attachFragment(hostFragment);

        if (keyboardRequested) {
            inputBar.pauseDocking();
        }

        setContentView(rootView);
        // Clicks that reach the root fall on the dimmed area, and onClick dismisses the dialog.
        rootView.setOnClickListener(this);
        rootView.setBackgroundColor(
                getContext().getResources().getColor(AppResources2.ColorResources.black_alpha40));
        // With the window background transparent, only the root's 40% black tint shows behind the
        // content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // An empty or null placeholder text leaves the input bar unchanged; otherwise the cursor
        // is put after the restored text.
        if (fakeInputBar != null && fakeInputBar.getText() != null) {
            String text = fakeInputBar.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                inputBar.setText(text);
                inputBar.setSelection(text.length());
            }
        }

        Context context = getContext();
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle the emoticon panel between its two resting states
                if (panelBehavior != null) {
                    // 3 and 4 are BottomSheetBehavior's expanded and collapsed states; a tap while
                    // dragging, settling or hidden does nothing.
                    if (panelBehavior.getState() == 3) {
                        panelBehavior.setState(4);
                    } else if (panelBehavior.getState() == 4) {
                        panelBehavior.setState(3);
                    }
                }
            }
        });
        // The 275 dp peek height is the same value keyboardListener uses to place the input bar.
        panelBehavior.setPeekHeight(DisplayUtils.dpToPx(context, 275.0F));
        panelBehavior.setHideable(true);
        // Expanded height is the screen height minus the navigation bar minus 35 dp, e.g. 2000 -
        // 130 - 105 = 1765 px at density 3.
        emoticonPanel.getLayoutParams().height = context.getResources().getDisplayMetrics().heightPixels
                - StatusBarUtils.getNavigationBarHeight(context) - DisplayUtils.dpToPx(context, 35.0F);

        inputBar.addPanelListener(keyboardListener);
        inputBar.addOnLayoutChangeListener(layoutChangeListener);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Window window = getWindow();
        // Clearing these flags lets the window take focus and the soft keyboard; ADJUST_NOTHING
        // stops the keyboard from resizing or panning the window.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // The 150 ms delay matches the fade-in. The flag is read when the task runs, so a later
        // setShowKeyboardOnStart still counts.
        inputBar.postDelayed(
                () -> {
                    if (showKeyboardOnStart) {
                        inputBar.startInput();
                    } else {
                        inputBar.startPanel();
                    }
                }, 150);

        // setListener(null) clears any dismiss listener onClick left on this view's animator,
        // which would otherwise fire again at the end of this fade-in.
        rootView.setAlpha(0);
        rootView.animate()
                .alpha(1)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(null)
                .start();
    }

    /**
     * The view is faded out first; only at the end of the animation is the keyboard hidden and the
     * dialog dismissed.
     */
    @Override
    public void onClick(final View view) {
        rootView.animate()
                .alpha(0)
                .setDuration(150)
                .setInterpolator(new AccelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        KeyboardUtils2.hideSoftInput(view.getContext(), view, 0);
                        dismiss();
                    }
                })
                .start();
    }

    public void addOnDismissListener(OnDismissListener onDismissListener) {
        dismissListeners.add(onDismissListener);
    }

    public CommentInputBar getInputBar() {
        return inputBar;
    }

    /**
     * Sets only the keyboard-on-start flag; the following option itself comes from the
     * constructor.
     */
    public void showAndSyncFollowing(boolean showKeyboard) {
        setShowKeyboardOnStart(showKeyboard);
        show();
    }

    //----- configuration methods

    public void setShowKeyboardOnStart(boolean show) {
        this.showKeyboardOnStart = show;
    }

    public void setCommentContext(CommentContext commentContext) {
        this.commentContext = commentContext;
        if (inputBar != null) {
            inputBar.setCommentContext(commentContext);
        }
    }

    /**
     * Read in onCreate and written on dismiss, so setting it after creation affects only the
     * dismiss sync.
     */
    public void setFakeInputBar(FakeInputBar inputBar) {
        fakeInputBar = inputBar;
    }

    public void setInputCallback(CommentInputCallback callback) {
        this.inputCallback = callback;
        if (inputBar != null) {
            inputBar.setPrimaryTarget(inputCallback);
        }
    }

    public void setSendCallback(CommentInputCallback callback) {
        this.sendCallback = callback;
        if (inputBar != null) {
            inputBar.setSecondaryTarget(sendCallback);
        }
    }

    public void setHostFragment(Fragment fragment) {
        this.hostFragment = fragment;
        if (inputBar != null) {
            inputBar.attachFragment(hostFragment);
        }
    }

    /**
     * Removes keyboardListener so the bar is no longer moved; nothing shown here adds it back.
     */
    public void hideInputBar() {
        if (inputBar != null) {
            inputBar.removePanelListener(keyboardListener);
            inputBar.hideEmoticonPanel();
        }
    }

    /**
     * The flag is consulted only in onCreate; after that, docking is paused directly.
     */
    public void showKeyboard() {
        keyboardRequested = true;
        if (inputBar != null) {
            inputBar.pauseDocking();
        }
    }

    public void hideKeyboard() {
        keyboardRequested = false;
        if (inputBar != null) {
            inputBar.resumeDocking();
        }
    }

    /**
     * Posted so the heights are measured. When the panel is visible, the bar sits on top of the
     * lower of two lines: 275 dp above the bottom, or the panel's top. For example, with a 2000 px
     * root at density 3 that line is 1175; with the panel at 1300, a 150 px bar goes to Y 1150.
     * When the panel is hidden, the bar is pinned to the bottom.
     */
    private CommentInputBar.PanelVisibilityListener keyboardListener =
            new CommentInputBar.PanelVisibilityListener() {
                @Override
                public void onPanelVisibilityChanged(boolean visible) {
                    inputBar.post(() -> {
                        if (visible) {
                            inputBar.setY(Math.max(rootView.getHeight() - DisplayUtils.dpToPx(getContext(), 275.0F), emoticonPanel.getY()) - inputBar.getHeight());
                        } else {
                            inputBar.setY(rootView.getHeight() - inputBar.getHeight());
                        }
                    });
                }
            };

    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // This triggers only when the bar's bottom moves up by more than a quarter of the root
            // height; zero values from a first layout are skipped. With a 2000 px root the
            // threshold is 500, so 2000 → 1300 opens the panel and 2000 → 1800 does not.
            if (oldBottom != 0 && bottom != 0 && oldBottom != bottom && (oldBottom - bottom) > (getWindow().getDecorView().getRootView().getHeight() / 4)) {
                inputBar.startPanel();
            }
        }
    };

}
