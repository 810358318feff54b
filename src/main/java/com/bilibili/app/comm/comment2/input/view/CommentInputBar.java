/*
 * A comment input bar that switches between the soft keyboard and an emoticon panel, and hands the
 * typed text to a send listener. The focus, click and emotion-button paths all meet in startPanel
 * (keyboard) and startInput (panel). Both lock the height of an outside view while they swap, then
 * unlock it after a delay, and the switching flag blocks a second swap until then. A layout
 * listener on the input row estimates whether the keyboard is up by watching its on-screen bottom,
 * and enters or exits following mode to match. Tag spans are kept whole, and the hint follows the
 * current reply target. Callers should set the panel container before the panel type and set the
 * comment context before any switch.
 */
package com.bilibili.app.comm.comment2.input.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.player.AppResources2;
import app.player.CommentInputPanel;
import app.player.FollowingRouter;
import app.player.ReplyInfoEyesReporter;
import app.player.ToastHelper;

import com.bilibili.app.comm.comment2.CommentContext;
import com.bilibili.app.comm.comment2.comments.viewmodel.message.TagClickableSpan;
import com.bilibili.app.comm.comment2.model.BiliCommentTopic;
import com.bilibili.app.comm.comment2.widget.SelectIndexEditText;
import com.bilibili.app.comm.emoticon.model.Emote;
import com.bilibili.app.comm.emoticon.ui.EmoticonCallbacks;
import com.bilibili.app.comm.emoticon.ui.EmoticonPanel;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.AccountInfo;
import com.bilibili.lib.account.model.VipUserInfo;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import tv.danmaku.android.util.LegacyLogger;

@SuppressWarnings("ConstantConditions")
public class CommentInputBar extends FrameLayout {

    /**
     * 240dp converted to pixels once, when the class loads, using the system display metrics; at
     * density 3 this gives 720 px.
     */
    public static final int defaultHeight;
    static {
        defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 240, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Told when the emoticon panel is shown or hidden; addPanelListener keeps entries distinct.
     */
    private List<PanelVisibilityListener> panelListeners = new ArrayList<>();

    private View inputLayout;
    private FrameLayout dockingContainer;
    private View emoticonPanelContainer;
    private CommentInputPanel inputHelper;
    private HintHolder hintHolder;

    private SelectIndexEditText editText;
    private TintTextView sendButton;
    private EmoticonPanel emoticonPanel;

    private InputMethodManager inputMethodManager;

    private OnSentListener sentListener;
    private OnInputFocusChangeListener focusChangeListener;

    /**
     * True while the bar is treated as lifted by the keyboard or the panel; only enterFollowing
     * sets it and only exitFollowing clears it.
     */
    private boolean inFollowingMode;
    /**
     * Set when lockContextHeight pins outsideView; cleared by the delayed restore in
     * unlockContextHeight.
     */
    private boolean heightLocked = false;
    /**
     * Set by startPanel; it allows exitFollowing to show the empty-input hint when the keyboard
     * closes with no text.
     */
    private boolean emptyHintPending;
    /**
     * True after a switch to the emoticon panel and false after a switch to the keyboard; while
     * true, the empty-input hint is suppressed.
     */
    private boolean fromEmoticon = false;
    private boolean showSyncFollowing;
    /**
     * Guards against overlapping swaps; it is set at the start of startInput and startPanel and
     * cleared only in unlockContextHeight.
     */
    private boolean switching;
    private int pendingIndex = -1;

    private CommentContext commentContext;
    /**
     * View whose height is pinned during a keyboard/panel swap so it does not jump.
     */
    private View outsideView;
    /**
     * Layout height and LinearLayout weight saved by lockContextHeight and written back by
     * unlockContextHeight.
     */
    private int savedHeight = 0;
    private float savedWeight = 0;

    /**
     * Infers keyboard state from the global bottom of inputLayout, compared against a baseline
     * recorded on the first layout (lastBottom stays -1 until then). A bottom above the baseline
     * means something pushed the bar up, so following mode is entered. A bottom at or below the
     * baseline leaves following mode.
     */
    private View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        private int lastBottom = -1;
        private boolean wasShown = false;

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final Rect outRect = new Rect();
            inputLayout.getGlobalVisibleRect(outRect);
            final boolean shown = dockingContainer.isShown();
            final int height = dockingContainer.getHeight();
            // The docking container has just appeared and the bar rose by exactly its height, so
            // the shift is the dock and not the keyboard. The baseline moves with it: a baseline
            // of 1800 with a dock of 120 and a new bottom of 1680 gives a new baseline of 1680.
            if (shown && !wasShown && (lastBottom - height) == outRect.bottom) {
                lastBottom = outRect.bottom;
                if (inFollowingMode) {
                    exitFollowing(true);
                }
            } else if (outRect.bottom >= lastBottom) {
                if (inFollowingMode) {
                    exitFollowing(true);
                }
            } else {
                if (!inFollowingMode) {
                    enterFollowing(true);
                }
            }
            // On the first call the branches above still run against -1, and any bottom is at
            // least -1, so they can only exit following mode. This block then records the real
            // baseline.
            if (lastBottom == -1) {
                wasShown = dockingContainer.isShown();
                lastBottom = outRect.bottom;
            }
        }
    };

    /**
     * Emotes of type 2 are appended only for VIP accounts. A non-VIP click appends nothing, and a
     * toast appears only when the account's VIP info is frozen. Every other type is reported and
     * appended.
     */
    private EmoticonCallbacks.OnEmoticonClickListener emoticonListener = new EmoticonCallbacks.OnEmoticonClickListener() {
        @Override
        public void onEmoticonClick(@NotNull Emote emote) {
            if (emote.type != 2) {
                ReplyInfoEyesReporter.reportEmojiClick(String.valueOf(emote.packageId), String.valueOf(emote.id));
                appendEmoteName(emote.name);
            } else {
                Context context = CommentInputBar.this.getContext();
                if (BiliAccount.getInstance(context).isVip()) {
                    ReplyInfoEyesReporter.reportVipEmojiClick(String.valueOf(emote.packageId), String.valueOf(emote.id));
                    appendEmoteName(emote.name);
                } else {
                    AccountInfo info = BiliAccount.getInstance(context).getAccountInfo2();
                    if (info != null) {
                        VipUserInfo vipInfo = info.getVipInfo();
                        if (vipInfo != null && vipInfo.isFrozen()) {
                            ToastHelper.showLong(context, context.getString(AppResources2.StringResources.comment2_post_tip_error_vip_is_banned));
                        }
                    }
                }
            }
        }

        // Appends the emote by its unique name; only the type is reported.
        @Override
        public void onEmoticonClick(@NotNull String uniqueName, int type) {
            ReplyInfoEyesReporter.reportEmojiClick(String.valueOf(type));
            appendEmoteName(uniqueName);
        }
    };

    /**
     * Gaining focus opens the keyboard through startPanel. Losing focus drops the per-reply
     * secondary target, so the hint recomputed below falls back to the primary target or the
     * default.
     */
    private View.OnFocusChangeListener focusListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                startPanel();
            }
            if (inputHelper != null) {
                inputHelper.setLayoutVisible(v, hasFocus);
            }
            notifyFocusChange(v, hasFocus);
            if (!hasFocus) {
                hintHolder.setSecondary(null);
            }
            editText.setHint(hintHolder.resolveHint(getContext(), hasFocus));
        }
    };

    /**
     * hasBefore is true when the edit removed or replaced characters (before != 0). Only such
     * edits trigger the broken-tag cleanup.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        boolean hasBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasBefore = before != 0;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (hasBefore) {
                removeBrokenSpans(s);
            }
            if (inputHelper != null) {
                inputHelper.setInputText(s);
            }
            // The send button is enabled only while there is at least one character.
            sendButton.setEnabled(s != null && !TextUtils.isEmpty(s));
        }
    };

    /**
     * Moves each end of the selection out of the middle of a tag span so a tag is never partly
     * selected. adjustSelection returns -1 when the edit text has no Editable.
     */
    private SelectIndexEditText.SelectionListener selectChangeListener = (start, end) -> {
        final int adjStart = adjustSelection(start);
        final int adjEnd = adjustSelection(end);
        final int length = editText.length();
        if (adjStart >= 0 && start < length && adjEnd >= 0 && adjEnd < length) {
            editText.setSelection(adjStart, adjEnd);
        }
    };

    /**
     * A selected topic is wrapped in hashes and inserted at the cursor, so "music" becomes
     * "#music#". Null or empty text inserts nothing.
     */
    private CommentInputPanel.TopicClickListener followingCallback = new CommentInputPanel.NoOpTopicClickListener() {
        @Override
        public void onTopicSelected(String text) {
            super.onTopicSelected(text);
            if (!TextUtils.isEmpty(text)) {
                text = "#" + text + "#";
                editText.getText().insert(editText.getSelectionStart(), text);
            }
        }
    };

    /**
     * Clicks do nothing for signed-out users beyond isLoggedIn opening the login screen.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isLoggedIn()) {
                if (v == editText) {
                    onEditClicked();
                } else if (v == sendButton) {
                    onSendClicked();
                }
            }
        }
    };

    public CommentInputBar(@NonNull Context context) {
        this(context, null);
    }

    public CommentInputBar(@NonNull Context context, int isHot) {
        this(context, isHot, false);
    }

    public CommentInputBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * showSyncFollowing is stored before initView because bindViews passes it to the
     * CommentInputPanel constructor.
     */
    public CommentInputBar(@NonNull Context context, int isHot, boolean showSyncFollowing) {
        super(context);
        this.showSyncFollowing = showSyncFollowing;
        hintHolder = new HintHolder();
        initView(context);
    }

    /**
     * Reads show_sync_following from XML (default false) and recycles the TypedArray before
     * building the views.
     */
    public CommentInputBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        hintHolder = new HintHolder();
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources2.Styleable.CommentInputBar, defStyleAttr, 0);
        showSyncFollowing = a.getBoolean(AppResources2.Styleable.CommentInputBar_show_sync_following, false);
        a.recycle();
        initView(context);
    }

    /**
     * Order matters: inflateLayout must run before bindViews, which looks up the inflated
     * children. Being focusable in touch mode lets the bar itself hold focus away from the edit
     * text.
     */
    private void initView(Context context) {
        setFocusableInTouchMode(true);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inflateLayout(context);
        bindViews(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater.from(context).inflate(AppResources2.LayoutIds.bili_app_layout_comment2_input_bar_v5, this, true);
        // Giving input_layout a click listener makes it clickable, so taps on it stop there.
        findViewById(AppResources2.Id.input_layout).setOnClickListener(view -> {

        });
    }

    private void bindViews(Context context) {
        editText = (SelectIndexEditText) findViewById(AppResources2.Id.edit);
        editText.setOnClickListener(clickListener);
        editText.setOnFocusChangeListener(focusListener);
        editText.setEditTextSelectChange(selectChangeListener);
        editText.addTextChangedListener(textWatcher);

        sendButton = (TintTextView) findViewById(AppResources2.Id.send);
        sendButton.setOnClickListener(clickListener);
        sendButton.setEnabled(false);

        inputLayout = findViewById(AppResources2.Id.input_layout);
        inputLayout.addOnLayoutChangeListener(layoutChangeListener);

        dockingContainer = (FrameLayout) findViewById(AppResources2.Id.docking);
        // The helper owns the docking container; its emotion button calls toggleInput.
        inputHelper = new CommentInputPanel(showSyncFollowing);
        inputHelper.setEmotionListener(() -> toggleInput());
        inputHelper.setContext(context);
        inputHelper.bindView(dockingContainer);
    }

    public void attachFragment(Fragment fragment) {
        if (inputHelper != null) {
            inputHelper.setFragment(fragment);
        }
    }

    public void setOutsideView(View view) {
        if (outsideView != view) {
            outsideView = view;
        }
    }

    /**
     * Detaches any previous panel and builds a new one. It goes into the container's
     * bottom_container when a container was set, otherwise into this layout's emoticon_panel view.
     * Type 2 selects the alternate panel mode. Nothing is built in the layout editor.
     */
    public void setEmoticonPanelType(int type) {
        if (emoticonPanel != null) {
            emoticonPanel.detach();
        }
        if (!isInEditMode()) {
            ViewGroup parent;
            if (emoticonPanelContainer != null) {
                parent = (ViewGroup) emoticonPanelContainer.findViewById(AppResources2.Id.bottom_container);
            } else {
                parent = (ViewGroup) findViewById(AppResources2.Id.emoticon_panel);
            }
            emoticonPanel = EmoticonCallbacks.EmoticonPanelBuilder.create(getContext())
                    .setPanelMode(type == 2)
                    .setScene("reply")
                    .setOnEmoticonClickListener(emoticonListener)
                    .attach(parent);
        }
    }

    /**
     * Closes the panel, hides the keyboard and clears the text.
     */
    public void reset() {
        dismissPanel();
        hideKeyboard();
        setText("");
    }

    /**
     * Swaps from the keyboard to the emoticon panel. It returns false, doing nothing else, when
     * login is required (the login screen opens) or a swap is running. The outside view is pinned
     * before the keyboard hides so it does not grow in the gap before the panel appears.
     */
    public boolean startInput() {
        if (!needLogin() && !switching) {
            fromEmoticon = true;
            switching = true;
            inputHelper.bindContext(commentContext);
            inputHelper.setTopicClickListener(followingCallback);
            inputHelper.showKeyboardIcon();
            lockContextHeight();
            hideKeyboard();
            showPanelView();
            unlockContextHeight();
            return true;
        }
        return false;
    }

    /**
     * Swaps to the keyboard. If the edit text lacks focus, it only requests focus; focusListener
     * then calls this again, and that call takes the final branch. It returns false only while a
     * swap is running.
     */
    public boolean startPanel() {
        if (!editText.isFocused()) {
            editText.requestFocus();
        } else if (switching) {
            return false;
        } else {
            fromEmoticon = false;
            switching = true;
            emptyHintPending = true;
            inputHelper.bindContext(commentContext);
            inputHelper.setTopicClickListener(followingCallback);
            inputHelper.showEmojiIcon();
            lockContextHeight();
            hidePanelView();
            showKeyboard();
            unlockContextHeight();
        }
        return true;
    }

    private boolean needLogin() {
        Context context = getContext();
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            FollowingRouter.openLogin(context);
            return true;
        }
        return false;
    }

    /**
     * Passes the enabled state to the edit text, the send button and the emotion button.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
        editText.setClickable(enabled);
        sendButton.setEnabled(enabled);
        sendButton.setClickable(enabled);
        inputHelper.setEmotionEnabled(enabled);
        super.setEnabled(enabled);
    }

    public void setOnSentListener(OnSentListener listener) {
        sentListener = listener;
    }

    public void setOnInputFocusChangeListener(OnInputFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void addPanelListener(PanelVisibilityListener listener) {
        if (!panelListeners.contains(listener)) {
            panelListeners.add(listener);
        }
    }

    public void removePanelListener(PanelVisibilityListener listener) {
        if (listener != null) {
            panelListeners.remove(listener);
        }
    }

    /**
     * Also updates the helper's topic option if the helper exists.
     */
    public void setShowSyncFollowing(boolean showWhenFocus) {
        showSyncFollowing = showWhenFocus;
        if (inputHelper != null) {
            inputHelper.setShowTopic(showWhenFocus);
        }
    }

    /**
     * index must lie within 0..length of the current text; an Editable throws
     * IndexOutOfBoundsException otherwise.
     */
    public void insertText(CharSequence text, int index) {
        editText.getText().insert(index, text);
    }

    public void appendText(CharSequence text) {
        editText.getText().append(text);
    }

    public void setText(CharSequence text) {
        editText.setText(text);
    }

    public void disableWithHint(String hint) {
        setEnabled(false);
        setDefaultHint(hint);
    }

    /**
     * Acts only when input is disabled; it re-enables input and restores the default hint.
     */
    public void enableInput() {
        if (!editText.isEnabled()) {
            setEnabled(true);
            setDefaultHint(AppResources2.StringResources.comment2_input_text_hint);
        }
    }

    public void setDefaultHint(@StringRes int hint) {
        setDefaultHint(getResources().getString(hint));
    }

    /**
     * Stores the hint and then shows the resolved one. While the edit text is focused and a reply
     * target exists, the reply hint takes precedence.
     */
    public void setDefaultHint(CharSequence hint) {
        if (hintHolder != null) {
            hintHolder.setHint(hint);
        }
        editText.setHint(hintHolder.resolveHint(getContext(), editText.isFocused()));
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setSelection(int index) {
        editText.setSelection(index);
    }

    public int getSelectionStart() {
        return editText.getSelectionStart();
    }

    /**
     * False when the helper is absent; otherwise the helper's checked state.
     */
    public boolean isSyncFollowing() {
        return inputHelper != null && inputHelper.isChecked();
    }

    public @Nullable BiliCommentTopic getTopic() {
        return inputHelper == null ? null : inputHelper.getTopic();
    }

    /**
     * Null is replaced with a new CommentContext, so bindContext in the swap methods receives an
     * object.
     */
    public void setCommentContext(CommentContext commentContext) {
        if (commentContext == null) {
            this.commentContext = new CommentContext();
        } else {
            this.commentContext = commentContext;
        }
    }

    public void setPrimaryTarget(CommentInputCallback target) {
        hintHolder.setPrimary(target);
    }

    public void setSecondaryTarget(CommentInputCallback target) {
        hintHolder.setSecondary(target);
    }

    /**
     * Clears edit-text focus whenever the bar or an ancestor becomes visible. The focus listener
     * then drops the secondary target and resets the hint.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE && editText != null) {
            editText.clearFocus();
        }
    }

    protected void notifyFocusChange(View v, boolean hasFocus) {
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChanged(v, hasFocus);
        }
    }

    /**
     * The cursor moves to the end after the emote name is appended.
     */
    private void appendEmoteName(String emoteName) {
        editText.append(emoteName);
        editText.setSelection(editText.getText().length());
    }

    /**
     * A tag span whose covered text no longer equals its own text is removed, and the text it
     * still covers is deleted, so a partly erased tag disappears whole. Erasing the last character
     * of "#music#" leaves "#music", which does not match, so "#music" is deleted. The deletion
     * fires the text watcher again, which rechecks the remaining spans. A span with start or end
     * of -1 is only removed.
     */
    private void removeBrokenSpans(@NonNull Editable s) {
        TagClickableSpan[] spans = getAllSpan();
        if (spans != null) {
            for (TagClickableSpan span : spans) {
                int end = s.getSpanEnd(span);
                int start = s.getSpanStart(span);
                if (start != end) {
                    if (s.subSequence(start, end).toString().equals(span.getText())) {
                        continue;
                    }
                }
                s.removeSpan(span);
                if (start >= 0 && end >= 0 && end >= start) {
                    s.delete(start, end);
                }
            }
        }
    }

    /**
     * Snaps a position strictly inside a tag span to its nearer edge; ties go to the start. For a
     * span from 10 to 20 with a half-length of 5, position 14 gives 4 <= 5 and becomes 10, while
     * 16 gives 6 > 5 and becomes 20. Positions on an edge or outside every span come back
     * unchanged.
     */
    private int adjustSelection(int pos) {
        final TagClickableSpan[] spans = getAllSpan();
        if (spans == null) {
            return -1;
        }
        // Pick the nearest tag span's edges.
        for (TagClickableSpan span : spans) {
            int start = editText.getEditableText().getSpanStart(span);
            int end = editText.getEditableText().getSpanEnd(span);
            if (pos > start && pos < end) {
                if (pos - start <= (end - start) / 2) {
                    pos = start;
                } else {
                    pos = end;
                }
                break;
            }
        }
        return pos;
    }

    /**
     * Null only when the edit text has no Editable; otherwise the array covers the whole text.
     */
    private TagClickableSpan[] getAllSpan() {
        final Editable editable = editText.getText();
        return  editable == null ? null :  editable.getSpans(0, editable.length(), TagClickableSpan.class);
    }

    /**
     * Called by the helper's emotion button: a showing panel switches to the keyboard, and
     * otherwise the panel opens.
     */
    private void toggleInput() {
        if (isPanelShowing()) {
            startPanel();
        } else {
            startInput();
        }
    }

    private void onEditClicked() {
        startPanel();
    }

    /**
     * Closes the panel first, then sends the edit text's Editable with the sync flag, the topic
     * and the secondary reply target (null when none is set).
     */
    private void onSendClicked() {
        dismissPanel();
        if (sentListener != null) {
            SendData data = new SendData(editText.getText(), isSyncFollowing());
            data.topic = getTopic();
            data.target = hintHolder.secondaryTarget;
            sentListener.onSent(data);
        }
    }

    /**
     * Returns whether the panel was showing. The emoji icon is restored either way.
     */
    private boolean dismissPanel() {
        boolean panelShowing = false;
        if (isPanelShowing()) {
            hidePanelView();
            panelShowing = true;
        }
        inputHelper.showEmojiIcon();
        return panelShowing;
    }

    /**
     * isShown is false if the container or any ancestor is hidden. Without a container this is
     * false even if a panel exists.
     */
    private boolean isPanelShowing() {
        return emoticonPanel != null && emoticonPanelContainer != null && emoticonPanelContainer.isShown();
    }

    /**
     * The container becomes visible and listeners are told only after an 80 ms delay. Following
     * mode is entered at once, marked as not coming from the keyboard.
     */
    private void showPanelView() {
        if (emoticonPanel != null && emoticonPanelContainer != null) {
            emoticonPanelContainer.postDelayed(() -> {
                emoticonPanelContainer.setVisibility(VISIBLE);
                for (PanelVisibilityListener l : panelListeners) {
                    l.onPanelVisibilityChanged(true);
                }
            },80);
            if (!inFollowingMode) {
                enterFollowing(false);
            }
        }
    }

    /**
     * Unlike showPanelView, this hides the container and notifies listeners right away.
     */
    private void hidePanelView() {
        if (emoticonPanel != null && emoticonPanelContainer != null) {
            emoticonPanelContainer.setVisibility(GONE);
            if (inFollowingMode) {
                exitFollowing(false);
            }
            for (PanelVisibilityListener l : panelListeners) {
                l.onPanelVisibilityChanged(false);
            }
        }
    }

    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0, null);
    }

    private void showKeyboard() {
        editText.requestFocus();
        inputMethodManager.showSoftInput(editText, 0, null);
    }

    /**
     * Resets the hint to the default and tells the helper the bar was lifted. fromKeyBoard is true
     * only for the layout listener's keyboard detection.
     */
    protected void enterFollowing(boolean fromKeyBoard) {
        inFollowingMode = true;
        setDefaultHint(AppResources2.StringResources.comment2_input_text_hint);

        if (inputHelper != null) {
            inputHelper.onKeyboardShown(fromKeyBoard);
        }
    }

    /**
     * The empty-input hint appears only under these conditions: the keyboard closed as seen by the
     * layout listener, startPanel has run, the text is empty, and the last swap was not to the
     * panel.
     */
    protected void exitFollowing(boolean fromKeyBoard) {
        inFollowingMode = false;
        if (fromKeyBoard && emptyHintPending && TextUtils.isEmpty(getText()) && !fromEmoticon) {
            setDefaultHint(AppResources2.StringResources.comment2_input_text_hint_empty_input);
        }

        if (inputHelper != null) {
            inputHelper.onKeyboardHidden(fromKeyBoard);
        }
    }

    /**
     * Acts only when there is positive space below the bar, that is, when the keyboard or panel is
     * up. It fixes outsideView at its current pixel height and zeroes any LinearLayout weight so
     * the weight cannot resize it during the swap.
     */
    private void lockContextHeight() {
        if (outsideView != null && getSupportSoftInputHeight() > 0) {
            ViewGroup.LayoutParams layoutParams = outsideView.getLayoutParams();
            if (layoutParams != null) {
                savedHeight = layoutParams.height;
                //set specific height
                layoutParams.height = outsideView.getHeight();
                if (layoutParams instanceof LinearLayout.LayoutParams) {
                    savedWeight = ((LinearLayout.LayoutParams) layoutParams).weight;
                    ((LinearLayout.LayoutParams) layoutParams).weight = 0;
                }
                outsideView.setLayoutParams(layoutParams);

                heightLocked = true;
                LegacyLogger.info("CommentInputBar", "lock context height.");
            }
        }
    }

    /**
     * Space below the bar: the display height minus the bar's screen y, the dock height and the
     * bar height. A 2000 px display with y 1100, a 100 px dock and a 120 px bar gives 680.
     */
    private int getSupportSoftInputHeight() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        Point point = new Point();
        display.getSize(point);

        int[] xy = new int[2];
        inputLayout.getLocationOnScreen(xy);
        LegacyLogger.debug("CommentInputBar","input bar x: " + xy[0] + ", y:" + xy[1]);
        LegacyLogger.debug("CommentInputBar","input bar height: " + inputLayout.getHeight());
        return point.y - xy[1] - dockingContainer.getHeight() - inputLayout.getHeight();
    }

    /**
     * Restores the saved height and weight 200 ms later and clears switching at that point. If
     * nothing was locked, switching is cleared at once.
     */
    private void unlockContextHeight() {
        if (outsideView != null && heightLocked) {
            outsideView.postDelayed(() -> {
                ViewGroup.LayoutParams layoutParams = outsideView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = savedHeight;
                    if (layoutParams instanceof LinearLayout.LayoutParams) {
                        ((LinearLayout.LayoutParams) layoutParams).weight = savedWeight;
                    }
                    outsideView.setLayoutParams(layoutParams);

                    heightLocked = false;
                    switching = false;
                    LegacyLogger.info("CommentInputBar", "unlock context height.");
                }
            }, 200);
        } else {
            switching = false;
        }
    }

    /**
     * Same check as needLogin with the result inverted: false means the login screen was opened.
     */
    private boolean isLoggedIn() {
        Context context = getContext();
        if (!BiliAccount.getInstance(context).isLoggedIn()) {
            FollowingRouter.openLogin(context);
            return false;
        }
        return true;
    }

    /**
     * Must be set before setEmoticonPanelType for the panel to be placed in this container. It is
     * also needed for showPanelView, hidePanelView and isPanelShowing to have any effect.
     */
    public void setEmoticonPanelContainer(EmoticonPanelView view) {
        emoticonPanelContainer = view;
    }

    /**
     * Detaches the panel but keeps the reference; a later setEmoticonPanelType detaches it again
     * before building a new one.
     */
    public void hideEmoticonPanel() {
        if (emoticonPanel != null) {
            emoticonPanel.detach();
        }
    }

    public void resumeDocking() {
        if (inputHelper != null) {
            inputHelper.hideBadge();
        }
    }

    public void pauseDocking() {
        if (inputHelper != null) {
            inputHelper.showBadge();
        }
    }

    public interface PanelVisibilityListener {
        void onPanelVisibilityChanged(boolean visible);
    }

    public interface OnSentListener {
        void onSent(@NonNull SendData data);
    }

    /**
     * flag holds the sync-following state when sending; topic and target are filled in after
     * construction.
     */
    public static final class SendData {
        public final boolean flag;
        public final Editable text;

        public BiliCommentTopic topic;
        public CommentInputCallback target;

        public SendData(Editable text, boolean flag) {
            this.text = text;
            this.flag = flag;
        }
    }

    public interface OnInputFocusChangeListener {
        void onFocusChanged(View v, boolean hasFocus);
    }

    /**
     * The primary target is set by the caller. The secondary target is a per-reply override that
     * focus loss clears.
     */
    private static final class HintHolder {
        private CommentInputCallback primaryTarget;
        private CommentInputCallback secondaryTarget;
        private CharSequence hint;

        public void setPrimary(CommentInputCallback target) {
            primaryTarget = target;
        }

        public void setSecondary(CommentInputCallback target) {
            secondaryTarget = target;
        }

        public void setHint(CharSequence str) {
            hint = str;
        }

        /**
         * While focused, the secondary target wins, then the primary target. Otherwise the stored
         * hint is used, and when that is empty the default string is loaded and kept for later
         * calls.
         */
        public CharSequence resolveHint(Context context, boolean hasInputFocus) {
            if (hasInputFocus) {
                if (secondaryTarget != null) {
                    return formatReplyHint(context, secondaryTarget);
                } else if (primaryTarget != null) {
                    return formatReplyHint(context, primaryTarget);
                }
            }
            if (TextUtils.isEmpty(hint)) {
                hint = context.getString(AppResources2.StringResources.comment2_input_text_hint);
            }
            return hint;
        }

        private CharSequence formatReplyHint(Context context, CommentInputCallback target) {
            return context.getString(AppResources2.StringResources.comment2_post_input_reply_fmt, target.getTargetName());
        }
    }

}
