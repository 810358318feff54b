package app.player;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

/**
 * Shows a placeholder (an image and a text that retry on a click) in place of a page's content,
 * inside the content's parent; showLoading brings the content back. The placeholder views come
 * from the error and empty factories, each made once, on first use.
 */
public class PlaceHolderController {
    private final Context context;
    private ViewGroup parent;
    private View contentView;
    private View.OnClickListener errorViewClickListener;
    private PlaceHolderViewFactory emptyPlaceHolderViewFactory;
    private PlaceHolderViewFactory errorPlaceHolderViewFactory;
    private PlaceHolderView errorView;

    public PlaceHolderController(Context context) {
        this.context = context;
    }

    public void setParent(ViewGroup parent) {
        this.parent = parent;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /** The parent's first child: the content when none was set. */
    public View getFirstChildView() {
        return parent == null || parent.getChildCount() == 0 ? null : parent.getChildAt(0);
    }

    public View.OnClickListener getErrorViewClickListener() {
        return errorViewClickListener;
    }

    public void setErrorViewClickListener(View.OnClickListener errorViewClickListener) {
        this.errorViewClickListener = errorViewClickListener;
    }

    public void setEmptyPlaceHolderViewFactory(PlaceHolderViewFactory factory) {
        this.emptyPlaceHolderViewFactory = factory;
    }

    public void setErrorPlaceHolderViewFactory(PlaceHolderViewFactory factory) {
        this.errorPlaceHolderViewFactory = factory;
    }

    /** The content shows again and the placeholder hides. */
    public void showLoading() {
        if (errorView != null) errorView.getView().setVisibility(View.GONE);
        if (contentView != null) contentView.setVisibility(View.VISIBLE);
    }

    /** The content hides behind the error placeholder with the given image and text. */
    public void showPlaceHolder(@DrawableRes int imageId, @StringRes int textId) {
        if (parent == null || errorPlaceHolderViewFactory == null) return;
        if (errorView == null) {
            ViewStub stub = new ViewStub(context);
            parent.addView(stub, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            errorView = errorPlaceHolderViewFactory.createPlaceHolderView(stub);
        }
        errorView.bindContent(imageId == 0 ? null : ContextCompat.getDrawable(context, imageId),
                textId == 0 ? null : context.getString(textId), errorViewClickListener);
        errorView.getView().setVisibility(View.VISIBLE);
        if (contentView != null) contentView.setVisibility(View.GONE);
    }
}
