/*
 * Binds one producer item, a logo image inside a clickable frame, to a ProducerItemViewModel.
 * setHolder and invalidateAll set dirty bits and request a rebind. The logo and selected
 * observables are registered as local fields 0 and 1, and their changes set bits 1 and 2 through
 * onFieldChange. executeBindings clears the bits, re-reads only what they call for, loads the logo
 * into image and sets the frame's selected state. A frame click reaches onItemClick, which calls
 * the holder's onClick.
 */
package app.player;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.bilibili.bangumi.ui.page.entrance.holder.ProducerItemViewModel;
import com.bilibili.lib.image.ScalableImageView;

public class ImageSectionBinding extends ImageHolderBinding implements RankClickListener.ItemClickHandler {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = null;
    
    /**
     * Bits: 1 logo, 2 selected, 4 new holder, 8 full rebind. The constructor's invalidateAll
     * replaces the -1 start value with 8.
     */
    private long dirtyFlags = -1L;
    @NonNull
    private final FrameLayout rootFrame;
    @Nullable
    private final View.OnClickListener clickListener;
    
    public ImageSectionBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
    }
    
    private ImageSectionBinding(android.databinding.DataBindingComponent bindingComponent, View root, Object[] boundView) {
        // Reserves two local fields, for logo and selected. Slot 1 of the mapped views is the
        // image and slot 0 is the root frame, both found by tag because viewsWithIds is null.
        super(bindingComponent, root, 2, (ScalableImageView) boundView[1]);
        this.image.setTag(null);
        rootFrame = (FrameLayout) boundView[0];
        rootFrame.setTag(null);
        setRootTag(root);
        // The listener is only attached to rootFrame in executeBindings, under bit 8.
        clickListener = new RankClickListener(this, 1);
        invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask in executeBindings includes 8, so this forces the logo load, the listener
            // attach and the selected-state write.
            dirtyFlags = 8L;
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
            setHolder((ProducerItemViewModel) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setHolder(@Nullable ProducerItemViewModel holder) {
        // Bit 4 is in both read masks, so the logo and selected observables are re-read from the
        // new holder and re-registered. A null holder passes a null URL and a false selected
        // state.
        this.holder = holder;
        synchronized (this) {
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(BR.holder);
        super.requestRebind();
    }
    
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        boolean result;
        switch (localFieldId) {
            case 0:
                result = onTextChanged((ObservableField<String>) object, fieldId);
                break;
            case 1:
                result = onFlagChanged((ObservableBoolean) object, fieldId);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }
    
    private boolean onTextChanged(ObservableField<String> text, int fieldId) {
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    private boolean onFlagChanged(ObservableBoolean flag, int fieldId) {
        boolean result = true;
        if (fieldId == ViewVisibility.VISIBLE) {
            synchronized (this) {
                dirtyFlags |= 2L;
            }
        } else {
            result = false;
        }
        return result;
    }
    
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Clears the flags under the lock, so a change that arrives mid-rebind sets bits for the
        // next pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        ProducerItemViewModel holder = this.holder;
        String holderLogoString = null;
        ObservableField<String> holderLogo = null;
        boolean holderSelectedValue = false;
        ObservableBoolean holderSelected = null;
        // 15 covers all four bits. 13 (8, 4 and 1) gates the logo and 14 (8, 4 and 2) gates the
        // selected flag, so a change to selected alone never reloads the image.
        if ((dirtyFlags & 15L) != 0L) {
            if ((dirtyFlags & 13L) != 0L) {
                holderLogo = (holder != null) ? holder.getLogo() : null;
                // Registers the logo field as local field 0; with a null holder the earlier
                // registration is dropped.
                updateRegistration(0, holderLogo);
                
                holderLogoString = (holderLogo != null) ? holderLogo.get() : null;
            }
            if ((dirtyFlags & 14L) != 0L) {
                holderSelected = (holder != null) ? holder.getSelected()
                                                  : null;
                updateRegistration(1, holderSelected);
                
                holderSelectedValue = (holderSelected != null) ? holderSelected.get() : false;
            }
        }
        if ((dirtyFlags & 13L) != 0L) {
            ViewBindings.loadImageUrl(this.image, holderLogoString);
        }
        // Attached only on a full rebind. onItemClick reads the holder at click time, so swapping
        // the holder needs no new listener.
        if ((dirtyFlags & 8L) != 0L) {
            this.rootFrame.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 14L) != 0L) {
            ViewBindings.setSelectedState(this.rootFrame, holderSelectedValue);
        }
    }
    
    @Override
    public final void onItemClick(int position, View handlerView) {
        // A click with no holder does nothing; position and handlerView are ignored.
        ProducerItemViewModel holder = this.holder;
        boolean holderDividerMethodMySubscribeReportAndContest = false;
        // holder != null
        holderDividerMethodMySubscribeReportAndContest = (holder != null);
        if (holderDividerMethodMySubscribeReportAndContest) {
            // holder.onClick()
            holder.onClick();
        }
    }
}
