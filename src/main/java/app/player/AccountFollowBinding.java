/*
 * Declares the binding surface for a follow screen: subclasses receive views the caller has
 * already located through the constructor and implement the two setters, which store a title and a
 * view model in the protected fields and schedule the views to refresh from them.
 */
package app.player;

import android.databinding.DataBindingComponent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.biligame.viewmodel.AccountFollowViewModel;

public abstract class AccountFollowBinding extends LiveDataBinding {
    @NonNull
    public final ImageView backIcon;
    @NonNull
    public final Toolbar toolbar;
    @NonNull
    public final TextView followButton;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final ViewPager viewPager;
    protected String title;
    protected AccountFollowViewModel viewModel;

    /**
     * The views are looked up before this call and fixed here, and localFieldCount is passed to
     * the base class unchanged.
     */
    protected AccountFollowBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView backIcon, Toolbar toolbar, TextView followButton, TextView titleView, ViewPager viewPager) {
        super(bindingComponent, root, localFieldCount);
        this.backIcon = backIcon;
        this.toolbar = toolbar;
        this.followButton = followButton;
        this.titleView = titleView;
        this.viewPager = viewPager;
    }

    public abstract void setTitle(@Nullable String title);

    public abstract void setViewModel(@Nullable AccountFollowViewModel viewModel);
}
