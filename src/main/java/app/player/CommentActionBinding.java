/*
 * Declares the contract for a row binding with a title, a popup anchor and an action label, all
 * driven by one SortMenuItemViewModel kept in comment; a subclass hands the three views to the
 * constructor and implements setComment.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bilibili.app.comm.comment2.widget.FixedPopupAnchor;
import com.bilibili.magicasakura.widgets.TintTextView;

public abstract class CommentActionBinding extends ViewDataBinding {


    /**
     * Bound model; null is allowed, and it is only read when the subclass rebinds.
     */
    protected SortMenuItemViewModel comment;

    protected CommentActionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, TextView titleView, FixedPopupAnchor popupAnchor, TintTextView actionView) {
        super(bindingComponent, root, localFieldCount);
        this.titleView = titleView;
        this.popupAnchor = popupAnchor;
        this.actionView = actionView;
    }
    @NonNull
    public final TextView titleView;
    @NonNull
    public final FixedPopupAnchor popupAnchor;
    @NonNull
    public final TintTextView actionView;
    public abstract void setComment(@Nullable SortMenuItemViewModel comment);
}
