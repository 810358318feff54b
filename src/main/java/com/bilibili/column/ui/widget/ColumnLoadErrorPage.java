/*
 * Shows an error placeholder whose image, tip text and button label are chosen by an error type,
 * and passes back and button clicks to an ErrorPageCallback. The type constants are indexes into
 * the image and text arrays, so a type outside 0 to 2 throws in updateViews. Child views are
 * looked up in onFinishInflate, so setErrorType and updateBackLayout need the layout inflated
 * first.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.player.ColumnResources;

public class ColumnLoadErrorPage extends RelativeLayout {

    /**
     * These values index errorImages and errorTexts, so both arrays must keep this order.
     */
    public static int TYPE_NO_NETWORK = 0;
    public static int TYPE_ERROR = 1;
    public static int TYPE_EMPTY = 2;

    private int errorType;
    private ImageView errorImage;
    private TextView errorTip;
    private ImageView backButton;
    private TextView reloadButton;
    private ErrorPageCallback callback;
    /**
     * The no-network and generic error types share one image; the empty type has its own.
     */
    private int[] errorImages = {
            ColumnResources.DrawableRes2.img_holder_error_style1,
            ColumnResources.DrawableRes2.img_holder_error_style1,
            ColumnResources.DrawableRes2.img_holder_empty_style2
    };
    private int[] errorTexts = {
            ColumnResources.StringRes2.column_page_loading_no_network,
            ColumnResources.StringRes2.column_page_load_error,
            ColumnResources.StringRes2.column_page_not_found
    };

    public ColumnLoadErrorPage(Context context) {
        super(context);
    }

    public ColumnLoadErrorPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColumnLoadErrorPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorImage = (ImageView) findViewById(ColumnResources.IdRes2.column_error_img);
        errorTip = (TextView) findViewById(ColumnResources.IdRes2.column_error_tip);
        backButton = (ImageView) findViewById(ColumnResources.IdRes2.column_error_back);
        reloadButton = (TextView) findViewById(ColumnResources.IdRes2.column_error_page_button);
        backButton.setOnClickListener(backClickListener);
        reloadButton.setOnClickListener(reloadClickListener);
        // consume clicks so they do not reach views underneath
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Also makes the page visible, so calling it is how the page is shown.
     */
    public void setErrorType(int errorType) {
        this.errorType = errorType;
        updateViews();
        setVisibility(View.VISIBLE);
    }

    public void updateBackLayout(int backWidth, int backHeight, int topMargin) {
        // Edits the back button's existing RelativeLayout params in place. The top margin is
        // applied only on KitKat and later.
        LayoutParams params = (LayoutParams) backButton.getLayoutParams();
        params.height = backHeight;
        params.width = backWidth;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            params.topMargin = topMargin;
        }
    }

    private OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.onBack();
            }
        }
    };

    private OnClickListener reloadClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button retries for the two failure types but acts as back for the empty type.
            // Any other type does nothing, and with no callback set, clicks are ignored.
            if (errorType == TYPE_NO_NETWORK || errorType == TYPE_ERROR) {
                if (callback != null) {
                    callback.onRetry();
                }
            } else if (errorType == TYPE_EMPTY) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        }
    };

    private void updateViews() {
        errorImage.setImageResource(errorImages[errorType]);
        errorTip.setText(errorTexts[errorType]);
        // Only the empty type gets this label, which matches the back action reloadClickListener
        // takes for that type.
        if (errorType == TYPE_EMPTY) {
            reloadButton.setText("返回");
        } else {
            reloadButton.setText("刷新一下");
        }
    }

    public void setCallback(ErrorPageCallback callback) {
        this.callback = callback;
    }

    public interface ErrorPageCallback {
        void onBack();
        void onRetry();
    }
}
