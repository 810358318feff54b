/*
 * Base class for a generated binding over one layout. It holds ten non-null view references that a
 * subclass passes up through the constructor, plus a PayTipViewModel slot. Subclasses must
 * implement setViewModel, and getViewModel returns whatever is in the protected field.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.SimpleDraweeView;

public abstract class BangumiItemBinding extends ViewDataBinding {
    @NonNull
    public final SimpleDraweeView cover;
    @NonNull
    public final ImageView badge;
    /**
     * The root field holds the constructor's root1 argument, while the View named root goes to
     * ViewDataBinding, so the two can be different views.
     */
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final StaticImageView image;
    @NonNull
    public final ImageView arrow;
    @NonNull
    public final TextView title;
    @NonNull
    public final TintTextView subtitle;
    @NonNull
    public final TintTextView tag;
    @NonNull
    public final TextView desc;
    /**
     * Nothing in this class assigns it, so it stays null until a subclass stores a value, and
     * getViewModel returns null before then.
     */
    protected PayTipViewModel viewModel;

    protected BangumiItemBinding(android.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, SimpleDraweeView cover, ImageView badge, RelativeLayout root1, ImageView icon, StaticImageView image, ImageView arrow, TextView title, TintTextView subtitle, TintTextView tag, TextView desc) {
        super(bindingComponent, root, localFieldCount);
        this.cover = cover;
        this.badge = badge;
        // The root parameter is used by super; this.root takes root1 instead.
        this.root = root1;
        this.icon = icon;
        this.image = image;
        this.arrow = arrow;
        this.title = title;
        this.subtitle = subtitle;
        this.tag = tag;
        this.desc = desc;
    }

    @Nullable
    public PayTipViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(@Nullable PayTipViewModel viewModel);
}
