/*
 * Runs an ActionMode2 on an ActionBarContextView. Title, subtitle and custom view are written to
 * that view and read back from it, and a MenuBuilder on the view's context holds the mode's items.
 * The mode is the menu's callback, so item selections reach the ActionMode2.Callback as action
 * clicks. Title and subtitle resource ids are resolved through the context given to the
 * constructor.
 */
package app.player;

import android.support.v7.view.SupportMenuInflater;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionBarContextView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ToolbarActionMode extends ActionMode2 implements MenuBuilder.Callback {

    private Context context;
    private ActionBarContextView contextView;
    private MenuBuilder menu;
    private ActionMode2.Callback callback;

    private boolean finished;
    private boolean titleOptional2;
    private WeakReference<View> customViewRef;

    public ToolbarActionMode(Context context, ActionBarContextView contextView, Callback callback, boolean isFloating) {
        this.context = context;
        this.contextView = contextView;
        this.callback = callback;
        // Items default to SHOW_AS_ACTION_IF_ROOM, so they sit in the bar while space allows and
        // go to overflow otherwise.
        menu = new MenuBuilder(contextView.getContext()).setDefaultShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.setCallback(this);
        titleOptional2 = isFloating;
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override
    public void setTitleResource(int resId) {
        setTitle(context.getString(resId));
    }

    @Override
    public void setSubtitleResource(int resId) {
        setSubtitle(context.getString(resId));
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        // Sets the flag on both the base class and the view; isFloating reads it back from the
        // view.
        super.setTitleOptional(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }

    @Override
    public boolean isFloating() {
        return contextView.isTitleOptional();
    }

    @Override
    public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Held weakly, so getCustomView returns null once nothing else references the view;
        // passing null clears it.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override
    public void finish() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override
    public void invalidate() {
        // The flag lets the accessibility event and the destroy callback fire at most once,
        // however many times this is called.
        if (!finished) {
            finished = true;
            contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
            callback.onDestroyActionMode(this);
        }
    }

    @Override
    public Menu getMenu() {
        return menu;
    }

    @Override
    public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override
    public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override
    public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater on each call, bound to the context view's context.
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        return callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        finish();
        contextView.showOverflowMenu();
    }
}
