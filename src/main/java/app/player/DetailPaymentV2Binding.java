package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bilibili.lib.image.drawee.StaticImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Binds a season page's pay tip (layout bangumi_item_detail_payment_v2) to its PayTipViewModel:
 * the tip's visibility and background, its watch icon, the pendant, the main title and its colour,
 * the VIP badge, the link and the tips' arrow. A tap on the tip pays, a tap on the link opens it.
 * Each observable of the model is one local field; any change rebinds the whole row.
 */
public class DetailPaymentV2Binding extends BangumiItemBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    private boolean dirty;

    public DetailPaymentV2Binding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }

    private DetailPaymentV2Binding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 12, (SimpleDraweeView) bindings[2], (ImageView) bindings[3],
                (RelativeLayout) bindings[1], (ImageView) bindings[4], (StaticImageView) bindings[5],
                (ImageView) bindings[6], (TextView) bindings[7], (TintTextView) bindings[8],
                (TintTextView) bindings[9], (TextView) bindings[10]);
        for (Object view : bindings) {
            ((View) view).setTag(null);
        }
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.viewModel == variableId) {
            setViewModel((PayTipViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable PayTipViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirty = true;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        final PayTipViewModel model = viewModel;
        if (model == null) {
            return;
        }
        updateRegistration(0, model.getPayTipVisible());
        updateRegistration(1, model.getPayTipIcon());
        updateRegistration(2, model.getWatchTipIcon());
        updateRegistration(3, model.getPendantVisible());
        updateRegistration(4, model.getPendantImage());
        updateRegistration(5, model.getPrimaryTitle());
        updateRegistration(6, model.getVipBadge());
        updateRegistration(7, model.getVipBadgeVisible());
        updateRegistration(8, model.getLinkVisible());
        updateRegistration(9, model.getLinkTitle());
        updateRegistration(10, model.getPrimaryTextColor());
        updateRegistration(11, model.getTipsVisible());

        root.setVisibility(model.getPayTipVisible().get() ? View.VISIBLE : View.GONE);
        root.setBackgroundResource(model.getPayTipIcon().get());
        int watchIcon = model.getWatchTipIcon().get();
        icon.setVisibility(watchIcon != 0 ? View.VISIBLE : View.GONE);
        if (watchIcon != 0) {
            icon.setImageResource(watchIcon);
        }
        image.setVisibility(model.getPendantVisible().get() ? View.VISIBLE : View.GONE);
        ViewBindings.loadImageUrl(image, model.getPendantImage().get());
        title.setText(model.getPrimaryTitle().get());
        title.setTextColor(getColorFromResource(title, model.getPrimaryTextColor().get()));
        boolean badgeVisible = model.getVipBadgeVisible().get();
        badge.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
        subtitle.setVisibility(badgeVisible ? View.VISIBLE : View.GONE);
        subtitle.setText(model.getVipBadge().get());
        tag.setVisibility(model.getLinkVisible().get() ? View.VISIBLE : View.GONE);
        tag.setText(model.getLinkTitle().get());
        arrow.setVisibility(model.getTipsVisible().get() ? View.VISIBLE : View.GONE);
        root.setOnClickListener(v -> model.onClick());
        tag.setOnClickListener(v -> model.onDetailClick());
    }
}
