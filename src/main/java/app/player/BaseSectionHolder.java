/*
 * Section view holder that inflates a header-plus-list layout, finds the title, subtitle and arrow
 * views, and puts a horizontal LinearLayoutManager on the inner RecyclerView. Subclasses extend
 * setupViews to attach their own inner adapter, and they implement Bindable to receive their data.
 * saveLayoutState and restoreLayoutState let the caller keep the horizontal scroll position across
 * rebinds.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import tv.danmaku.bili.widget.RecyclerView;

/**
 * 抽象类，title在itemView的上方，内部是横向滚动的RecyclerView
 *
 * @param <T> 数据类型
 */
public abstract class BaseSectionHolder<T> extends CallbackViewHolder implements Bindable<T> {

    protected RecyclerView recyclerView;
    protected TextView groupTitle;
    protected TextView groupSubTitle;
    protected TextView arrowText;

    public BaseSectionHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, @NonNull ItemAdapter2 adapter) {
        super(inflater.inflate(AppResources6.LayoutIds.biligame_item_horizontal_list_with_header, parent, false), adapter);
        // setupViews runs inside this constructor, before a subclass's own constructor body and
        // field initializers run. Overrides may therefore only assign fields that have no
        // initializer.
        setupViews(inflater);
    }

    /**
     * Returns null for any layout manager other than a LinearLayoutManager, and restoreLayoutState
     * likewise does nothing for one.
     */
    public Parcelable saveLayoutState() {
        if (recyclerView.getLayoutManager() instanceof android.support.v7.widget.LinearLayoutManager) {
            return recyclerView.getLayoutManager().onSaveInstanceState();
        }
        return null;
    }

    public void restoreLayoutState(Parcelable parcelable) {
        if (recyclerView.getLayoutManager() instanceof android.support.v7.widget.LinearLayoutManager) {
            recyclerView.getLayoutManager().onRestoreInstanceState(parcelable);
        }
    }

    public void setArrowVisible(boolean show) {
        arrowText.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Overrides must call super first, because it fills groupTitle, groupSubTitle, arrowText and
     * recyclerView, which most of this class dereferences without null checks.
     */
    @CallSuper
    protected void setupViews(@NonNull LayoutInflater inflater) {
        groupTitle = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_group_title);
        groupSubTitle = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_group_sub_title);
        recyclerView = (RecyclerView) itemView.findViewById(AppResources6.IdRes2.recycler_view_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        arrowText = (TextView) itemView.findViewById(AppResources6.IdRes2.tv_arrow_text);
        Drawable rightDrawable = createArrowDrawable();
        // setCompoundDrawables uses the bounds already set on the drawable, which is why
        // createArrowDrawable sizes it; a null drawable leaves the arrow without an icon.
        arrowText.setCompoundDrawables(null, null, rightDrawable, null);
    }

    protected Drawable createArrowDrawable() {
        Drawable arrowDrawable = ContextCompat.getDrawable(itemView.getContext(), AppResources6.DrawableRes2.biligame_selector_header_arrow);
        if (arrowDrawable != null) {
            // This makes an 18 dp square, which is 54 by 54 pixels at density 3.
            arrowDrawable.setBounds(0, 0, ListUtils.dpToPx(18), ListUtils.dpToPx(18));
        }
        return arrowDrawable;
    }

    public void setArrowClickListener(View.OnClickListener listener) {
        // Plain listeners are wrapped in SafeClickListener; listeners that are already
        // throttled are not wrapped a second time.
        if (listener instanceof SafeClickListener) {
            arrowText.setOnClickListener(listener);
        } else {
            arrowText.setOnClickListener(new SafeClickListener(listener));
        }
    }

    /**
     * 滚动到开头
     */
    public void scrollToStart() {
        recyclerView.getLayoutManager().scrollToPosition(0);
    }

    public void setTitle(CharSequence title) {
        if (groupTitle != null) {
            groupTitle.setText(title);
        }
    }

    /**
     * Returns an empty string rather than null when the title view is missing or has no text.
     */
    public String getTitle() {
        if (groupTitle != null && groupTitle.getText() != null) {
            return groupTitle.getText().toString();
        }
        return "";
    }

    public void setArrowText(String text) {
        arrowText.setText(text);
    }
}
