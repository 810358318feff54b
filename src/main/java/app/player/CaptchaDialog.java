/*
 * Shows a dialog that downloads a captcha image, lets the user type the answer, and reports
 * refresh, cancel and confirm to a single OnCaptchaListener as integer codes. Subclasses decide
 * where the image comes from through reloadCaptcha, which refresh calls on every resume and after
 * each refresh request. Subclasses can pass a URL to loadCaptcha, which fetches the bitmap on a
 * background task and updates the views in a continuation. The captchaMismatch flag links the
 * reset methods to refresh, choosing between the input prompt and the mismatch error tip. View
 * fields stay null until onCreateView runs, so several helpers check them for null first.
 */
package app.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bilibili.api.BiliConfig;
import com.bilibili.api.base.util.BiliLog;
import com.bilibili.commons.io.IoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import bolts.Task;

/**
 * 验证码对话框基类
 * 提供加载、展示及交互验证码图片的通用能力
 *
 * <p>子类需实现 {@link #reloadCaptcha()} 以定义如何触发验证码图片的刷新逻辑
 *
 * @see TextCaptchaDialog 文本型验证码对话框
 */
public abstract class CaptchaDialog extends DialogFragment implements TextWatcher {

    /** 加载中进度指示器 */
    protected ProgressBar progressBar;
    /** 验证码图片展示视图 */
    protected ImageView captchaImage;
    /** 「换一张」按钮 */
    protected TextView changeButton;
    /** 提示文字展示视图 */
    protected TextView tipView;
    /** 验证码输入框 */
    protected EditText captchaInput;
    /** 确认按钮 */
    protected View ensureButton;

    /** 验证码校验失败标记，用于显示对应提示文案 */
    private boolean captchaMismatch = false;
    /** 交互回调监听器 */
    private OnCaptchaListener listener;

    /**
     * 安全展示对话框：兼容实现，使用反射判断若无状态保存则正常调用 show
     *
     * @param manager       FragmentManager
     * @param tag           对话框 tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // Reads the FragmentManager's private mStateSaved field by reflection. When the field is
        // true the show call is dropped, because committing the show transaction after state has
        // been saved throws IllegalStateException.
        try {
            java.lang.reflect.Field mStateSaved = FragmentManager.class.getDeclaredField("mStateSaved");
            mStateSaved.setAccessible(true);
            if (!mStateSaved.getBoolean(manager)) {
                super.show(manager, tag);
            }
        } catch (Exception e) {
            // Any reflection failure, such as the field being absent, falls back to a plain show.
            super.show(manager, tag);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area, and the given resource becomes the
        // dialog's theme.
        setStyle(STYLE_NO_TITLE, AppResources2.StyleRes2.AppTheme_NoActionBar_Transparent);
    }

    /**
     * 创建对话框视图，绑定各 UI 组件引用
     *
     * @param inflater          布局填充器
     * @param container         父容器
     * @param savedInstanceState Bundle
     * @return 根 View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false because DialogFragment adds the returned view to the
        // dialog itself.
        View root = inflater.inflate(AppResources2.LayoutIds.bili_app_dialog_comment2_captcha, container, false);
        progressBar = (ProgressBar) root.findViewById(AppResources2.Id.progress_bar);
        captchaImage = (ImageView) root.findViewById(AppResources2.Id.image);
        changeButton = (TextView) root.findViewById(AppResources2.Id.change);
        captchaInput = (EditText) root.findViewById(AppResources2.Id.edit);
        tipView = (TextView) root.findViewById(AppResources2.Id.title);
        tipView = (TextView) root.findViewById(AppResources2.Id.title);
        ensureButton = root.findViewById(AppResources2.Id.ensure);
        return root;
    }

    /**
     * 视图创建完成：初始化输入监听、编辑器动作、按钮点击等。
     *
     * @param view Fragment 根视图
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        // The dialog is its own TextWatcher: afterTextChanged enables confirm only while the input
        // is non-empty, so the button starts disabled here.
        captchaInput.addTextChangedListener(this);
        setEnsureEnabled(false);
        setTipResource(AppResources2.StringResources.comment2_post_input_captcha);
        // Resets the flag each time the view is created, so a recreated view starts with the input
        // prompt.
        captchaMismatch = false;
        // The keyboard's Done action confirms directly, even while the input is empty and the
        // confirm button is disabled. Other actions return false and get default handling.
        captchaInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onConfirm();
                return true;
            }
            return false;
        });
        changeButton.setOnClickListener(v -> onRefresh());
        ensureButton.setOnClickListener(v -> onConfirm());
        view.findViewById(AppResources2.Id.cancel).setOnClickListener(v -> onCancel());
    }

    /** 恢复时重新加载验证码并重置状态。 */
    @Override
    public void onResume() {
        super.onResume();
        // Every resume runs refresh, which asks the subclass to reload the image.
        refresh();
    }

    /**
     * Puts the dialog back into its loading state and asks the subclass for a new image. onResume,
     * onRefresh and resetWithMismatch all go through here.
     */
    public void refresh() {
        // Shows the progress bar and hides the image until loadCaptcha's continuation swaps them
        // back.
        updateVisibility(true, false);
        if (captchaInput != null) {
            // Setting the text also fires afterTextChanged, which disables the confirm button.
            captchaInput.setText("");
        }
        // When the flag is true, the not-match message is formatted into the error format string
        // and parsed as HTML. When it is false, the plain input prompt is shown.
        if (isCaptchaMismatch()) {
            setTipText(Html.fromHtml(getString(AppResources2.StringResources.comment2_post_tip_error_text_format,
                    getString(AppResources2.StringResources.comment2_post_tip_captcha_not_match))));
        } else {
            setTipResource(AppResources2.StringResources.comment2_post_input_captcha);
        }
        reloadCaptcha();
    }

    /** 展示验证码加载失败状态，并清空输入。 */
    public void showLoadError() {
        setTipText(Html.fromHtml(getString(AppResources2.StringResources.comment2_post_tip_error_text_format,
                getString(AppResources2.StringResources.comment2_post_tip_error_captcha_load_failed))));
        if (captchaInput != null) {
            captchaInput.setText("");
        }
        updateVisibility(false, true);
        // The error drawable replaces whatever image was shown, and updateVisibility leaves the
        // image view visible with the progress bar hidden.
        captchaImage.setImageResource(AppResources2.DrawableResources.default_captcha_error_image);
    }

    /**
     * 加载验证码图片，下载位图并回写到 ImageView。
     *
     * @param uri 验证码图片地址
     */
    public final void loadCaptcha(final String uri) {
        // downloadCaptcha runs on a background thread. The continuation runs on the executor from
        // TaskExecutors2.uiThread(), where the views are touched.
        Task.callInBackground(() -> downloadCaptcha(uri)).continueWith(task -> {
            if (task.isCompleted()) {
                // A null result comes from a non-200 response, an I/O error or undecodable bytes,
                // and each of these ends in the error state.
                if (task.getResult() == null) {
                    showLoadError();
                } else {
                    captchaImage.setImageBitmap(task.getResult());
                }
            }
            // Runs for both outcomes, hiding the progress bar and showing the image view.
            updateVisibility(false, true);
            return null;
        }, TaskExecutors2.uiThread());
    }

    /**
     * 下载验证码位图数据。包含异常处理与连接关闭逻辑。
     *
     * @param uri 验证码图片地址
     * @return 解码后的 Bitmap，失败返回 null
     */
    @Nullable
    static Bitmap downloadCaptcha(String uri) {
        HttpURLConnection conn = null;
        Bitmap bmp = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            // Sends the channel value from BiliConfig as the User-Agent header.
            conn.setRequestProperty("User-Agent", BiliConfig.getChannel());
            // Timeouts are in milliseconds: 6 s to connect and 12 s for each read.
            conn.setConnectTimeout(6000);
            conn.setReadTimeout(12000);
            conn.setInstanceFollowRedirects(true);
            conn.connect();
            int code = conn.getResponseCode();
            // Only status 200 is decoded. Any other code, such as 404, leaves bmp null, so the
            // method returns null.
            if (code == 200) {
                InputStream input = conn.getInputStream();
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                try {
                    // The whole body is buffered in memory before decoding, and the input stream
                    // is closed even if copying throws.
                    IoUtils.copy(input, output);
                } finally {
                    IoUtils.closeQuietly(input);
                }
                byte[] data = output.toByteArray();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel with no alpha. A 200×80 image therefore decodes
                // to 32,000 bytes, against 64,000 with ARGB_8888.
                opts.inPreferredConfig = Bitmap.Config.RGB_565;
                try {
                    // decodeByteArray returns null for data it cannot decode, and a thrown
                    // exception is logged and also leaves bmp null.
                    bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                } catch (Exception e) {
                    BiliLog.logWarn("CAPTCHA", "decoding Bitmap of CAPTCHA failed.", e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
            return bmp;
        } catch (IOException e) {
            BiliLog.logWarn("CAPTCHA", "Loading CAPTCHA image failed.", e);
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        } catch (Throwable th) {
            if (conn != null) {
                conn.disconnect();
            }
            throw th;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Confirm is enabled exactly when at least one character is typed, so clearing the field
        // disables it again.
        setEnsureEnabled(s.length() > 0);
    }

    /** @return 校验是否失败 */
    protected boolean isCaptchaMismatch() {
        return this.captchaMismatch;
    }

    protected void onRefresh() {
        // Clearing the flag first makes refresh show the input prompt instead of the mismatch
        // error.
        captchaMismatch = false;
        refresh();
        // Refresh, cancel and confirm report -3, -2 and -1, so the listener tells the three
        // actions apart by this code. Each report is skipped when no listener is set.
        if (CaptchaDialog.this.listener != null) {
            CaptchaDialog.this.listener.onClick(CaptchaDialog.this, -3);
        }
    }

    protected void onCancel() {
        if (CaptchaDialog.this.listener != null) {
            CaptchaDialog.this.listener.onClick(CaptchaDialog.this, -2);
        }
    }

    protected void onConfirm() {
        if (CaptchaDialog.this.listener != null) {
            CaptchaDialog.this.listener.onClick(CaptchaDialog.this, -1);
        }
    }

    /** 清空验证码输入框 */
    public void clearInput() {
        if (this.captchaInput != null) {
            this.captchaInput.setText("");
        }
    }

    /** 清空输入并标记校验失败，随后重新加载验证码。 */
    public void resetWithMismatch() {
        if (this.captchaInput != null) {
            this.captchaInput.setText("");
        }
        // Setting the flag before refresh shows the reloaded captcha under the not-match tip. The
        // flag stays set until onRefresh or a newly created view clears it.
        captchaMismatch = true;
        setEnsureEnabled(false);
        refresh();
    }

    /** 清空输入并展示校验失败状态。 */
    public void showMismatch() {
        if (this.captchaInput != null) {
            this.captchaInput.setText("");
        }
        captchaMismatch = true;
        setEnsureEnabled(false);
        // Unlike resetWithMismatch, no new image is requested here. It only shows the progress
        // bar, hides the image and sets the mismatch tip.
        updateVisibility(true, false);
        if (isCaptchaMismatch()) {
            setTipText(Html.fromHtml(getString(AppResources2.StringResources.comment2_post_tip_error_text_format,
                    getString(AppResources2.StringResources.comment2_post_tip_captcha_not_match))));
        } else {
            setTipResource(AppResources2.StringResources.comment2_post_input_captcha);
        }
    }

    /**
     * 设置提示文本（支持富文本）。
     *
     * @param text 提示文本 CharSequence
     */
    public void setTipText(CharSequence text) {
        // Null text is ignored, as is any call made before onCreateView has bound tipView.
        if (text != null && this.tipView != null) {
            this.tipView.setText(text);
        }
    }

    /**
     * 根据资源 ID 设置提示文本。
     *
     * @param strRes 字符串资源 ID
     */
    public void setTipResource(int strRes) {
        // Uses getResources, so the fragment must be attached to a context when this is called.
        setTipText(getResources().getString(strRes));
    }

    /** @return 用户输入的验证码文本 */
    public String getInputText() {
        // Returns an empty string before the view exists.
        return this.captchaInput != null ? this.captchaInput.getText().toString() : "";
    }

    /** 展示校验中状态：禁用确认按钮并提示。 */
    public void showVerifying() {
        setEnsureEnabled(false);
        setTipResource(AppResources2.StringResources.comment2_post_tip_verifying);
    }

    private void setEnsureEnabled(boolean enable) {
        // Does nothing before onCreateView has bound the button.
        if (this.ensureButton != null) {
            this.ensureButton.setEnabled(enable);
        }
    }

    /**
     * 设置验证码交互监听器。
     *
     * @param l 监听器
     */
    public void setListener(OnCaptchaListener l) {
        this.listener = l;
    }

    /**
     * 更新 Loading 与验证码图的可见性。
     *
     * @param loading 是否显示加载框
     * @param image  是否显示图片
     */
    protected void updateVisibility(boolean loading, boolean image) {
        // 0 and 4 are the values of View.VISIBLE and View.INVISIBLE. INVISIBLE keeps the layout
        // space, so swapping loader and image does not resize the dialog; for example, (true,
        // false) shows the loader and hides the image.
        int i = 0;
        int i2;
        if (this.captchaImage != null) {
            ImageView imageView = this.captchaImage;
            if (image) {
                i2 = 0;
            } else {
                i2 = 4;
            }
            imageView.setVisibility(i2);
        }
        if (this.progressBar != null) {
            ProgressBar progressBar = this.progressBar;
            if (!loading) {
                i = 4;
            }
            progressBar.setVisibility(i);
        }
    }

    /** 刷新验证码图片。子类实现。 */
    protected abstract void reloadCaptcha();

    /** 交互回调接口 */
    public interface OnCaptchaListener {
        /**
         * The int is one of the codes sent by onRefresh, onCancel and onConfirm.
         */
        void onClick(CaptchaDialog captchaDialog, int i);
    }
}
