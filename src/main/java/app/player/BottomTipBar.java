/*
 * Wraps a BaseTransientBottomBar around a content view that a subclass inflates, and shows it as a
 * snackbar-style bar. The constructor first walks up from the given view to a parent to host the
 * bar. It then asks the subclass for its content and builds the bar with a callback that fades
 * that content in and out. The public methods delegate to the wrapped bar, so they only work after
 * the constructor has succeeded.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

abstract class BottomTipBar {
    protected BaseTransientBottomBar snackbar;
    protected View contentView;
    protected View.OnClickListener actionClickListener;
    /**
     * Runs the content's fade in step with the bar's own show and hide animations, using the delay
     * and duration the bar passes in.
     */
    private BaseTransientBottomBar.ContentViewCallback callback = new BaseTransientBottomBar.ContentViewCallback() {
        public void animateContentIn(int delay, int duration) {
            ViewCompat.setAlpha(BottomTipBar.this.contentView, 0.0F);
            ViewCompat.animate(BottomTipBar.this.contentView).alpha(1.0F).setDuration(duration).setStartDelay(delay).start();
        }

        public void animateContentOut(int delay, int duration) {
            ViewCompat.setAlpha(BottomTipBar.this.contentView, 1.0F);
            ViewCompat.animate(BottomTipBar.this.contentView).alpha(0.0F).setDuration(duration).setStartDelay(delay).start();
        }
    };

    public BottomTipBar(@NonNull View view, int duration) {
        ViewGroup suitableParent = findSuitableParent(view);
        if(suitableParent == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        } else {
            // Called from this constructor, so a subclass's createContentView runs before that
            // subclass's own constructor body and field initializers.
            this.contentView = this.createContentView(LayoutInflater.from(suitableParent.getContext()), suitableParent);
            // The empty anonymous subclass is needed because BaseTransientBottomBar is abstract
            // and its constructor is protected.
            this.snackbar = new BaseTransientBottomBar(suitableParent, this.contentView, this.callback) {
            };
            this.snackbar.setDuration(duration);
        }
    }

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup parent);

    public void show() {
        this.snackbar.show();
    }

    public void dismiss() {
        this.snackbar.dismiss();
    }

    public boolean isShowing() {
        return this.snackbar.isShown();
    }

    /**
     * Only stored here; subclasses decide when to call it.
     */
    public void setActionClickListener(View.OnClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    public void addCallback(BaseTransientBottomBar.BaseCallback callback) {
        this.snackbar.addCallback(callback);
    }

    public void setBackgroundColor2(int color) {
        // Colors the bar's outer view, not the content view from createContentView.
        this.snackbar.getView().setBackgroundColor(color);
    }

    // walks up to a CoordinatorLayout or the content frame, falling back to the outermost FrameLayout
    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        View current = view;

        do {
            if(current instanceof CoordinatorLayout) {
                return (ViewGroup)current;
            }

            if(current instanceof FrameLayout) {
                if(current.getId() == 16908290) {
                    return (ViewGroup)current;
                }

                // Each FrameLayout found overwrites the fallback, so the one kept is the outermost
                // FrameLayout on the way up.
                fallback = (ViewGroup)current;
            }

            if(current != null) {
                ViewParent parent = current.getParent();
                current = parent instanceof View?(View)parent:null;
            }
        } while(current != null);

        // Null when the walk finds neither kind of parent, which makes the constructor throw
        // IllegalArgumentException.
        return fallback;
    }
}
