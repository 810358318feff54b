/*
 * Shows a popup with a room's shield keywords. bindView reads the arguments, sizes the content,
 * wires up the list and the input, and fetches the words from LiveStreamApi. A word typed into the
 * input is sent through setShieldKeyword with 1 on Done or Enter, and a word clicked in the list
 * is sent with 0. Each successful reply's list replaces the adapter contents, and each error shows
 * its message in a toast. onStart and hideInput keep the window fullscreen and immersive, and
 * reapply this whenever the system UI visibility changes.
 */
package app.player;

import android.widget.Toast;
import com.bilibili.okretro.ApiCallback;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.bilibili.base.BiliContext;
import com.bilibili.bilibililive.api.entity.ShieldKeyWord;
import com.bilibili.bilibililive.api.livestream.LiveStreamApi;
import com.bilibili.bilibililive.ui.livestreaming.report.LiveReportHelper;
import com.bilibili.bilibililive.ui.livestreaming.util.ImmersiveModeUtils;
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil;
import com.bilibili.norraria.dialog.PopupDialog;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ShieldWordDialog extends PopupDialog implements ShieldListAdapter.ShieldClickListener {

    public EditText inputWord;
    ListView shieldList;
    public View editView;
    public boolean isVoiceStreaming;

    private ShieldListAdapter adapter;

    private long roomId;
    private boolean isPortrait;

    /**
     * Same as the three-argument form with isVoiceStreaming set to false.
     */
    public static ShieldWordDialog newInstance(long roomId, boolean isPortrait) {
        return newInstance(roomId, isPortrait, false);
    }

    /**
     * Packs all three values into the arguments; bindView reads them back when the view is bound.
     */
    public static ShieldWordDialog newInstance(long roomId, boolean isPortrait,boolean isVoiceStreaming) {
        Bundle args = new Bundle();
        args.putLong("roomId", roomId);
        args.putBoolean("is_portrait", isPortrait);
        args.putBoolean("is_voice_streaming", isVoiceStreaming);
        ShieldWordDialog fragment = new ShieldWordDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected boolean isShowFromBottom() {
        // Correct only after bindView has read is_portrait; before that it returns the default
        // false.
        return isPortrait;
    }

    @Override
    protected int getBottomHeight() {
        // The bottom variant takes the full screen height; the side variant uses a fixed width of
        // 214 dp.
        return DensityUtils.getScreenHeight(BiliContext.getApplication());
    }

    @Override
    protected int getRightWidth() {
        return DensityUtils.dpToPx(BiliContext.getApplication(), 214.0f);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_live_shield;
    }

    @Override
    protected void bindView(@NotNull View view) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Read before the height logic below, which calls isShowFromBottom and so needs
            // isPortrait set. Missing arguments leave the defaults: room 0, landscape, not voice.
            roomId = bundle.getLong("roomId");
            isPortrait = bundle.getBoolean("is_portrait");
            isVoiceStreaming = bundle.getBoolean("is_voice_streaming");
        }
        adapter = new ShieldListAdapter(getActivity());
        inputWord = view.findViewById(R.id.input_word);
        shieldList = view.findViewById(R.id.shield_list);
        editView = view.findViewById(R.id.edit_view);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Starts with the keyboard hidden and the window not adjusted; the focus listener
            // below switches to an always-visible, panning keyboard.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Clicks on out_view close the dialog through dismissSafely.
        view.findViewById(R.id.out_view).setOnClickListener(v -> dismissSafely());
        View contentView = view.findViewById(R.id.content_view);
        // Voice rooms get a fixed height: 395 dp at a screen height of 2220 or more, and 335 dp
        // below it. Otherwise, portrait uses 395 or 310 dp by the same threshold, and landscape
        // fills the parent.
        if (isVoiceStreaming) {
            if (DensityUtils.getScreenHeight(BiliContext.getApplication()) >= 2220) {
                contentView.getLayoutParams().height = DensityUtils.dpToPx(BiliContext.getApplication(), 395.0f);
            } else {
                contentView.getLayoutParams().height = DensityUtils.dpToPx(BiliContext.getApplication(), 335.0f);
            }
        } else {
            if (DensityUtils.getScreenHeight(BiliContext.getApplication()) >= 2220) {
                contentView.getLayoutParams().height = isShowFromBottom() ? DensityUtils.dpToPx(BiliContext.getApplication(), 395.0f) : ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                contentView.getLayoutParams().height = isShowFromBottom() ? DensityUtils.dpToPx(BiliContext.getApplication(), 310.0f) : ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
        // Needed because the height was changed on the existing layout params rather than set with
        // new ones.
        contentView.requestLayout();
        adapter.setListener(this);
        shieldList.setAdapter(adapter);

        loadShieldWords();
        setupEditorAction();
        // Only gaining focus changes the mode; losing focus does not restore the hidden-keyboard
        // mode.
        editView.setOnFocusChangeListener((v, hasFocus) -> {
            if (getDialog() != null
                    && getDialog().getWindow() != null) {
                if (hasFocus) {
                    getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        //全屏显示 并隐藏状态栏桌面
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ImmersiveModeUtils.setImmersiveMode(getDialog().getWindow());
        }
        // Clears input focus each time the dialog starts, after the window has been made
        // fullscreen.
        hideInput(inputWord);
    }

    public void hideInput(EditText inputWord) {
        inputWord.clearFocus();
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Reapplies immersive mode on every system UI visibility change.
            ImmersiveModeUtils.setSystemUiVisibilityListener(getDialog().getWindow(), new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    ImmersiveModeUtils.setImmersiveMode(getDialog().getWindow());
                }
            });
        }
    }

    public void loadShieldWords() {
        LiveStreamApi.getInstance().fetchShieldKeyword(roomId, new ApiCallback<ShieldKeyWord>() {
            @Override
            public void onSuccess(@Nullable ShieldKeyWord data) {
                handleWords(data);
            }

            private void handleWords(@Nullable ShieldKeyWord data) {
                // A null reply is ignored and the current list stays.
                if (data != null) {
                    setShieldWords(data.shieldKeyWordList);
                }
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.showLong(BiliContext.getApplication(), e.getMessage());
            }
        });
    }

    public void submitShieldWord() {
        final String s = inputWord.getText().toString();
        // Blank or whitespace-only input is dropped without a request: three spaces trim to empty
        // and return here. A non-blank word is sent untrimmed.
        if (TextUtils.isEmpty(s) || TextUtils.isEmpty(s.trim())) {
            return;
        }

        if (StringUtils.isInvalid(s)) {
            ToastHelper.show(BiliContext.getApplication(), R.string.tips_the_shield_invalid, Toast.LENGTH_SHORT);
            return;
        }
        LiveStreamApi.getInstance().setShieldKeyword(s, 1, new ApiCallback<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> data) {
                onSubmitted(data);
            }

            private void onSubmitted(@Nullable List<String> data) {
                // Posted to the input view's queue, so clearing the text, restoring immersive
                // mode, hiding the keyboard and sending the report all run later on the UI thread.
                // setShieldWords below runs at once, before them.
                inputWord.post(() -> {
                    inputWord.setText("");
                    // Only a FullscreenActivity host gets immersive mode reapplied; the keyboard
                    // is hidden for any attached activity.
                    if (getActivity() instanceof FullscreenActivity) {
                        FullscreenActivity activity = (FullscreenActivity) getActivity();
                        if (activity != null) {
                            activity.applyImmersive();
                        }
                    }
                    if (getActivity() != null) {
                        KeyboardUtils.hideSoftInput(getActivity(), inputWord, 0);
                    }
                    if (!LayoutStyleUtil.isBiliApp2()) {
                        LiveReportHelper.reportEventLegacy(new ShowReportTask.ShowReportTaskBuilder()
                                .setEventName("live_more_shieldword_submit")
                                .build());
                    }
                });
                // As with the initial load, the reply replaces the whole list shown.
                setShieldWords(data);
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.showLong(BiliContext.getApplication(), e.getMessage());
            }
        });
    }

    /**
     * The single path by which load, submit and click replies reach the adapter.
     */
    private void setShieldWords(List<String> shieldWords) {
        adapter.setShields(shieldWords);
    }

    private void setupEditorAction() {
        inputWord.setOnEditorActionListener((view, actionId, event) -> {
            boolean handled = false;

            // A null event with Done comes from the soft keyboard's action. Key events submit only
            // on key down, so a hardware Enter press submits once and its key-up is not handled.
            if (event == null && actionId == EditorInfo.IME_ACTION_DONE) {
                submitShieldWord();
                handled = true;
            } else {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (actionId == EditorInfo.IME_ACTION_DONE
                            || (event != null
                            && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                        handled = true;
                        submitShieldWord();
                    }
                }
            }

            return handled;
        });
    }

    @Override
    public void onShieldClicked(String shieldWord) {
        // Empty words are ignored; as on submit, the reply list replaces the adapter contents.
        if (TextUtils.isEmpty(shieldWord)) {
            return;
        }
        LiveStreamApi.getInstance().setShieldKeyword(shieldWord, 0, new ApiCallback<List<String>>() {
            @Override
            public void onSuccess(@Nullable List<String> data) {
                handleResult(data);
            }

            private void handleResult(@Nullable List<String> data) {
                setShieldWords(data);
            }

            @Override
            public void onError(Throwable e) {
                ToastHelper.showLong(BiliContext.getApplication(), e.getMessage());
            }
        });
    }
}
