/*
 * Makes the header of a rank pager card clickable and forwards clicks to a CardClickHandler. The
 * binding registers no observables, so no data change ever triggers a rebind. setHolder stores the
 * handler and sets bit 1, which executeBindings does not act on. A full rebind (bit 2) attaches
 * the RankClickListener to the header, and onItemClick calls the current holder's onCardClick.
 */
package app.player;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.CardClickHandler;
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager;
import com.bilibili.magicasakura.widgets.TintImageView;

public class RankPagerBinding extends RankPagerBaseBinding implements RankClickListener.ItemClickHandler {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    
    static {
        viewsWithIds.put(ResourceIds2.Id.rankVP, 2);
        viewsWithIds.put(ResourceIds2.Id.arrow, 3);
    }
    
    /**
     * Bits: 1 new holder, 2 full rebind. The constructor's invalidateAll replaces the -1 start
     * value with 2.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private final View.OnClickListener clickListener;
    
    public RankPagerBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
    }
    
    private RankPagerBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] boundView) {
        // Uses zero local fields because nothing is registered. The slots go to the base
        // constructor in its order: 3 arrow, 1 header, 2 pager, 0 container.
        super(bindingComponent, root, 0, (TintImageView) boundView[3], (LinearLayout) boundView[1],
              (WrapHeightViewPager) boundView[2], (LinearLayout) boundView[0]);
        headerLayout.setTag(null);
        containerLayout.setTag(null);
        setRootTag(root);
        // Passes this binding as the listener's ItemClickHandler, with id 1. The listener is
        // attached in executeBindings.
        clickListener = new RankClickListener(this, 1);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 2L;
        }
        requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            boolean result;
            if (dirtyFlags != 0L) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
    }
    
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (BR.holder == variableId) {
            setHolder((CardClickHandler) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setHolder(@Nullable CardClickHandler holder) {
        this.holder = holder;
        synchronized (this) {
            dirtyFlags |= 1L;
        }
        notifyPropertyChanged(BR.holder);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        CardClickHandler holder = this.holder;
        // Only bit 2, from invalidateAll, attaches the listener; bit 1 on its own leaves the views
        // as they are.
        if ((dirtyFlags & 2L) != 0L) {
            this.headerLayout.setOnClickListener(clickListener);
        }
    }
    
    @Override
    public final void onItemClick(int position, View handlerView) {
        // With a null holder the click does nothing; position and handlerView are ignored.
        CardClickHandler holder = this.holder;
        boolean holderDividerMethodMySubscribeReportAndContest = false;
        // holder != null
        holderDividerMethodMySubscribeReportAndContest = (holder != null);
        if (holderDividerMethodMySubscribeReportAndContest) {
            // holder.onCardClick()
            holder.onCardClick();
        }
    }
}
