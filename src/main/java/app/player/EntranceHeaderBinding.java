/*
 * Declares the five views and the MyFavorViewModel holder shared by a header layout binding. A
 * subclass supplies setHolder, and getHolder returns whatever that subclass stored in holder.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.bilibili.bangumi.ui.page.entrance.holder.MyFavorViewModel;
import com.bilibili.bangumi.ui.widget.FixedRecyclerView;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class EntranceHeaderBinding extends ViewDataBinding {
    @NonNull
    public final TintTextView mTitle;
    @NonNull
    public final TintImageView mIcon;
    @NonNull
    public final FixedRecyclerView mRecyclerView;
    @NonNull
    public final TintTextView mTagView;
    @NonNull
    public final TintTextView mActionView;
    /**
     * Null until a subclass assigns it; this class never writes it.
     */
    protected MyFavorViewModel holder;

    protected EntranceHeaderBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TintTextView mTitle
            , TintImageView mIcon
            , FixedRecyclerView mRecyclerView
            , TintTextView mTagView
            , TintTextView mActionView
    ) {
        // localFieldCount sizes the observable registration slots in ViewDataBinding, and the
        // views passed in are stored unchanged.
        super(bindingComponent, root, localFieldCount);
        this.mTitle = mTitle;
        this.mIcon = mIcon;
        this.mRecyclerView = mRecyclerView;
        this.mTagView = mTagView;
        this.mActionView = mActionView;
    }

    /**
     * Left to the subclass, which decides how setting a holder marks bindings for refresh.
     */
    public abstract void setHolder(@Nullable MyFavorViewModel holder);


    @Nullable

    public MyFavorViewModel getHolder() {

        return holder;

    }

}
