/*
 * Builds a title-less dialog with a transparent, dimmed window. Its body is a view supplied by the
 * subclass, wrapped in a vertical content layout that sits inside a centered root layout. The
 * constructor prepares the window. onCreate calls createContentView, nests the result, calls
 * onContentAdded and sets the root as the window content. onAttachedToWindow then calls
 * prepareContent and sizes the content layout from widthRatio, heightRatio and maxHeight. While
 * locked, touches and the back key are ignored, and the dialog closes itself after
 * autoDismissDelay milliseconds.
 */
package app.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * Dialog基类
 * <p>
 * 提供复用的基类，方便构建Dialog视图
 * <p>
 * 使用方法：
 * 1.继承BaseDialog类，且重写createContentView方法初始化你的视图布局
 * 2.实例化你的Dialog类，显示即可
 * </p>
 * <p>
 * 注意：
 * 1.widthRatio默认为1.0f，heightRatio默认为0.0f（自适应内容高度）
 * 2.heightRatio = 1.0f 表示高度为：maxHeight
 * 3.0.0f < widthRatio & heightRatio < 1.0f; 占窗口宽度或高度的百分比
 * 4.maxHeight = heightPixels - statusBarHeight
 * </p>
 */

public abstract class BaseDialog<T extends BaseDialog> extends Dialog
{
    /**
     * 显示该窗口的上下文环境
     */
    protected Context context;

    /**
     * 点击外部是否允许消失
     */
    protected boolean canceledOnTouchOutside;

    /**
     * 设置的内容视图
     */
    protected View contentView;

    /**
     * Dialog宽度比例
     */
    protected float widthRatio = 1.0f;

    /**
     * Dialog高度比例
     */
    protected float heightRatio;

    /**
     * 设置欲显示的最大高度
     */
    protected float maxHeight;

    /**
     * 设置内容视图的控制类
     */
    protected LinearLayout rootLayout;

    /**
     * 内容布局
     */
    protected LinearLayout contentLayout;

    /**
     * 手机相关参数
     */
    protected DisplayMetrics metrics;

    /**
     * 是否自适应布局根目录
     */
    private boolean wrapContent;

    /**
     * 锁定时长
     */
    private long autoDismissDelay = 1500;

    /**
     * 窗口是否为锁定状态
     */
    private boolean locked;

    /**
     * 用于延时关闭窗口
     */
    private Handler handler;

    /**
     * Set in the constructor to the simple name of the runtime subclass.
     */
    protected String tag;

    public BaseDialog(Context context)
    {
        super(context);
        initWindow();

        this.context = context;
        // The handler is bound to the main looper, so the delayed dismissal posted by
        // scheduleAutoDismiss runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
        this.tag = getClass().getSimpleName();
        // This goes through the override below, so the flag is both stored for the root click
        // listener and passed to the platform.
        setCanceledOnTouchOutside(true);
    }

    /**
     * init window here
     */
    private void initWindow()
    {
        // The platform only accepts requestWindowFeature before content is added to the window,
        // which is why initWindow runs from the constructor ahead of onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // set transparent
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // dim the content behind
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    /**
     * call when view created
     *
     * @param contentView view created
     */
    public void onContentAdded(View contentView)
    {
    }

    /**
     * The content view is made clickable, so taps on it are consumed there and never reach the
     * root listener. Only taps on the root's empty area can dismiss the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        metrics = context.getResources().getDisplayMetrics();
        // maxHeight is the screen height minus the status bar, for example 1920 - 72 = 1848
        // pixels. Height sizing in onAttachedToWindow scales from this value.
        maxHeight = metrics.heightPixels - getStatusBarHeight(context);
        // init basic layout first
        rootLayout = new LinearLayout(context);
        rootLayout.setGravity(Gravity.CENTER);

        // prepare content layout
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);

        // init content view to add as needed
        contentView = createContentView();
        // add content view
        contentLayout.addView(contentView);

        // add content layout to root layout
        rootLayout.addView(contentLayout);

        // call after layout added
        onContentAdded(contentView);

        // wrapContent defaults to false. In that case the root spans the full screen width and
        // maxHeight, so its empty area covers everything outside the content.
        if (wrapContent)
        {
            // size the root to its content
            setContentView(rootLayout, new ViewGroup.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            ));
        } else
        {
            // size the root to the screen below the status bar
            setContentView(rootLayout, new ViewGroup.LayoutParams(
                    metrics.widthPixels,
                    (int) maxHeight
            ));
        }

        // click empty area to dismiss
        rootLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The flag is read at click time, so later calls to setCanceledOnTouchOutside take
                // effect without replacing the listener.
                if (BaseDialog.this.canceledOnTouchOutside)
                {
                    dismiss();
                }
            }
        });
        // lock this window from dismiss
        contentView.setClickable(true);
    }

    /**
     * This runs after onCreate, so contentLayout and metrics already exist. prepareContent is
     * called first so a subclass can still change widthRatio and heightRatio before they are read.
     */
    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // prepare before content layout measured
        prepareContent();

        // A widthRatio of 0 wraps the content; any other value takes that share of the screen
        // width, for example 1080 * 0.8 = 864 pixels.
        int w = widthRatio == 0 ? LinearLayout.LayoutParams.WRAP_CONTENT :
                (int) (metrics.widthPixels * widthRatio);

        int h = LinearLayout.LayoutParams.WRAP_CONTENT;
        // A heightRatio of 0 keeps WRAP_CONTENT and 1 gives exactly maxHeight. Other values scale
        // it, for example 1848 * 0.5 = 924 pixels.
        if (heightRatio != 0)
        {
            h = heightRatio == 1 ? (int) maxHeight : (int) (maxHeight * heightRatio);
        }
        LinearLayout.LayoutParams mDialogContentParams =
                new LinearLayout.LayoutParams(w, h);
        contentLayout.setLayoutParams(mDialogContentParams);

        // schedule auto dismiss when locked
        scheduleAutoDismiss();
    }


    /**
     * The dialog keeps its own copy of the flag because outside taps land on the full-window root
     * layout, and the root's listener decides dismissal from this field.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    @Override
    public void show()
    {
        super.show();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }


    @Override
    protected void onStop()
    {
        super.onStop();

    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /**
     * dismiss is routed through dismissDirectly, so a subclass that overrides dismiss can still
     * close the dialog with the plain platform dismissal.
     */
    @Override
    public void dismiss()
    {
        dismissDirectly();
    }

    public void dismissDirectly()
    {
        super.dismiss();
    }

    /**
     * 锁定状态下延时关闭窗口
     */
    private void scheduleAutoDismiss()
    {
        // Nothing happens unless the dialog is locked and autoDismissDelay is positive. Each
        // attach while locked posts one runnable that calls dismiss after the delay, which
        // defaults to 1500 ms.
        if (locked)
        {
            if (autoDismissDelay > 0)
            {
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        dismiss();
                    }
                }, autoDismissDelay);
            }
        }
    }

    /**
     * While locked, every touch is reported as handled without being dispatched, so neither the
     * content nor the root dismissal listener sees it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if (locked)
        {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * The back key is ignored while locked, so a locked dialog cannot be closed with back.
     */
    @Override
    public void onBackPressed()
    {
        if (!locked)
        {
            super.onBackPressed();
        }
    }

    /**
     * 展示视图布局，在主程序中初始化你的布局文件
     *
     * @return 返回你的窗口布局
     */
    public abstract View createContentView();

    /**
     * 在设置内容布局尺寸前先进行相关配置
     */
    public abstract void prepareContent();

    /**
     * get status bar height
     *
     * @param context context
     * @return current status bar height
     */
    protected int getStatusBarHeight(Context context)
    {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. When no such resource
        // exists the id is 0 and the height stays 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
        {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        // The measured height is doubled when isFlymeOs returns true.
        return isFlymeOs() ? result * 2 : result;
    }

    /**
     * Returns true only when the release string equals the fixed literal and one marker substring
     * is found in Build.VERSION.INCREMENTAL. When INCREMENTAL is empty, a second marker is checked
     * in Build.DISPLAY instead.
     */
    protected boolean isFlymeOs()
    {
        if ("4.4.4".equals(Build.VERSION.RELEASE))
        {
            if (!TextUtils.isEmpty(Build.VERSION.INCREMENTAL))
            {
                return Build.VERSION.INCREMENTAL.contains("Flyme_OS_4");
            } else
            {
                return Build.DISPLAY.contains("Flyme OS 4");
            }
        }
        return false;
    }
}
