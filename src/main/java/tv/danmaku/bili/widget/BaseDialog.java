package tv.danmaku.bili.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * A dialog whose content view a subclass makes. The content sits in containerLayout, centred in
 * container, which fills the window; a tap on container beside the content cancels the dialog
 * when setCanceledOnTouchOutside allows. containerLayout is widthScale of the screen's width
 * (0: as wide as its content) and heightScale of resolveHeight (0: as high as its content).
 * <p>
 * A subclass makes the content view in createView and sets it up in onViewCreated (which calls
 * setUiBeforeShow) before the dialog shows.
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    protected Context context;
    protected Context mContext;
    protected DisplayMetrics metrics;
    /** Fills the window; the content's parent is containerLayout inside it. */
    protected FrameLayout container;
    protected LinearLayout containerLayout;
    /** The view that createView made. */
    protected View dialogView;

    private float widthScale = 1f;
    private float heightScale;
    private boolean canceledOnTouchOutside;
    /** Whether the dialog calls its onShown and onDismiss hooks when it shows and closes. */
    private final boolean managerListener;

    public BaseDialog(Context context) {
        this(context, true);
    }

    public BaseDialog(Context context, boolean managerListener) {
        super(context);
        this.context = context;
        this.mContext = context;
        this.metrics = context.getResources().getDisplayMetrics();
        this.managerListener = managerListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int theme = getThemeResId(context);
        if (theme != 0) {
            getContext().getTheme().applyStyle(theme, true);
        }
        container = new FrameLayout(getContext());
        containerLayout = new LinearLayout(getContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        container.addView(containerLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        dialogView = createView();
        containerLayout.addView(dialogView);
        setContentView(container, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canceledOnTouchOutside) {
                    cancel();
                }
            }
        });
        // taps on the content stay there
        dialogView.setClickable(true);
        onViewCreated(dialogView);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        int width = widthScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (metrics.widthPixels * widthScale);
        int height = heightScale == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (resolveHeight(context) * heightScale);
        containerLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
    }

    /** The height that heightScale takes a share of: the screen's, less the status bar. */
    protected int resolveHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return metrics.heightPixels - (id > 0 ? context.getResources().getDimensionPixelSize(id) : 0);
    }

    /** A style applied over the dialog's theme before its content is made; 0 keeps the theme. */
    protected int getThemeResId(Context context) {
        return 0;
    }

    public View createView() {
        return null;
    }

    public void onViewCreated(View view) {
        setUiBeforeShow();
    }

    public void setUiBeforeShow() {
    }

    public void onShown() {
    }

    public void onDismiss() {
    }

    @SuppressWarnings("unchecked")
    public T widthScale(float widthScale) {
        this.widthScale = widthScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T heightScale(float heightScale) {
        this.heightScale = heightScale;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setDimAmount(float amount) {
        getWindow().setDimAmount(amount);
        return (T) this;
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        canceledOnTouchOutside = cancel;
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void show() {
        super.show();
        if (managerListener) {
            onShown();
        }
    }

    @Override
    public void dismiss() {
        onDismissed();
    }

    /** Closes the dialog at once (a subclass's dismiss may first run a hide animation). */
    protected void onDismissed() {
        super.dismiss();
        if (managerListener) {
            onDismiss();
        }
    }
}
