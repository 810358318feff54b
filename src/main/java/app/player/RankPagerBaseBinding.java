/*
 * Base binding for a rank pager card. It exposes four views as public final fields, set once by
 * the subclass constructor: the arrow, the header and container layouts, and the
 * WrapHeightViewPager. It also keeps a CardClickHandler holder, which subclasses store in
 * setHolder and getHolder returns.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.CardClickHandler;
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager;
import com.bilibili.magicasakura.widgets.TintImageView;

public abstract class RankPagerBaseBinding extends ViewDataBinding {
    @NonNull
    public final TintImageView arrowView;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final WrapHeightViewPager rankPager;
    @NonNull
    public final LinearLayout containerLayout;
    /**
     * RankPagerBinding.onItemClick reads this at click time, so the holder can change without
     * reattaching the header listener.
     */
    protected CardClickHandler holder;
    
    protected RankPagerBaseBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount,
                                   TintImageView arrowView, LinearLayout headerLayout, WrapHeightViewPager rankPager,
                                   LinearLayout containerLayout) {
        super(bindingComponent, root, localFieldCount);
        this.arrowView = arrowView;
        this.headerLayout = headerLayout;
        this.rankPager = rankPager;
        this.containerLayout = containerLayout;
    }
    
    @Nullable
    public CardClickHandler getHolder() {
        return holder;
    }
    
    public abstract void setHolder(@Nullable CardClickHandler holder);

    
}
