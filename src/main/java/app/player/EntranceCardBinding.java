/*
 * Abstract data-binding class for a card layout that keeps final references to seven bound views
 * and a nullable ModuleHeaderViewModel, which subclasses store through setHolder and callers read
 * back through getHolder.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.ModuleHeaderViewModel;
import com.bilibili.lib.image.ScalableImageView;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class EntranceCardBinding extends ViewDataBinding {

    /**
     * Stays null until a subclass implementation of setHolder assigns it; getHolder returns it
     * unchanged.
     */
    protected ModuleHeaderViewModel holder;

    @NonNull
    public final TintImageView favorIcon;
    @NonNull
    public final LinearLayout ratingLayout;
    @NonNull
    public final LinearLayout coverLayout;
    @NonNull
    public final ScalableImageView coverImage;
    @NonNull
    public final ScalableImageView footerText;
    @NonNull
    public final TintTextView actionText;
    @NonNull
    public final TintTextView summaryText;

    protected EntranceCardBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TintImageView favorIcon
            , LinearLayout ratingLayout
            , LinearLayout coverLayout
            , ScalableImageView coverImage
            , ScalableImageView footerText
            , TintTextView actionText
            , TintTextView summaryText
    ) {
        // localFieldCount tells the base binding how many observable slots to allocate; the seven
        // views are stored as given, with no lookup or null check here.
        super(bindingComponent, root, localFieldCount);
        this.favorIcon = favorIcon;
        this.ratingLayout = ratingLayout;
        this.coverLayout = coverLayout;
        this.coverImage = coverImage;
        this.footerText = footerText;
        this.actionText = actionText;
        this.summaryText = summaryText;
    }

    /**
     * getHolder reads only the holder field, so an implementation has to assign the argument to
     * it, null included, for the getter to reflect the call.
     */
    public abstract void setHolder(@Nullable ModuleHeaderViewModel holder);

    @Nullable
    public ModuleHeaderViewModel getHolder() {
        return holder;
    }
}
