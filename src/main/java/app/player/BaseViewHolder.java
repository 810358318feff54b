/*
 * A RecyclerView view holder that finds child views by id once, caches them in a SparseArray, and
 * offers chainable setters for text, images, visibility and click listeners on those children.
 * Every setter goes through findView, so binding a recycled row again skips the tree search. The
 * image setters pass the Context stored at construction to ImageLoaderFacade.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    protected Context context;
    private SparseArray<View> views;

    public BaseViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        views = new SparseArray<>();
    }

    /**
     * Returns the cached view, searching itemView only on a miss. A miss stores the result even
     * when it is null. SparseArray.get returns null for that entry as well, so a missing id is
     * searched again on every call. The cast is unchecked, so asking for the wrong view type
     * throws ClassCastException at the caller's assignment.
     */
    public <T extends View> T findView(@IdRes int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseViewHolder setText(int viewId, String text) {
        TextView tv = findView(viewId);
        tv.setText(text);
        return this;
    }

    public BaseViewHolder setImageResource(int viewId, int resId) {
        ImageView iv = findView(viewId);
        iv.setImageResource(resId);
        return this;
    }

    public BaseViewHolder setImage(int viewId, Uri uri, @DrawableRes int placeholder) {
        ImageView iv = findView(viewId);
        ImageLoaderFacade.display(context, iv, uri, placeholder);
        return this;
    }

    public BaseViewHolder setImage(int viewId, String url, @DrawableRes int placeholder) {
        // A null or empty url leaves the ImageView untouched, so an image from an earlier bind of
        // a recycled row stays visible.
        if (!TextUtils.isEmpty(url)) {
            setImage(viewId, Uri.parse(url), placeholder);
        }
        return this;
    }

    public BaseViewHolder setImage(int viewId, Uri uri) {
        ImageView iv = findView(viewId);
        ImageLoaderFacade.display(context, iv, uri);
        return this;
    }

    public BaseViewHolder setVisible(int viewId, boolean visible) {
        View v = findView(viewId);
        // false maps to GONE, not INVISIBLE, so the hidden view also gives up its layout space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public BaseViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View v = findView(viewId);
        v.setOnClickListener(listener);
        return this;
    }
}
