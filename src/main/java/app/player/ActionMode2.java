package app.player;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

/**
 *
 * @see ActionMode
 */
public abstract class ActionMode2 {
    /**
     * Only stored and returned. Nothing else in this class reads it.
     */
    private boolean titleOptional;

    /**
     * Held by a strong reference, so the tagged object lives as long as the mode does.
     */
    private Object tag;

    /**
     * Set a tag object associated with this ActionMode.
     * <p/>
     * <p> Like the tag available to views, this allows applications to associate arbitrary
     * data with an ActionMode for later reference.
     *
     * @param tag Tag to associate with this ActionMode
     * @see #getTag()
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Retrieve the tag object associated with this ActionMode.
     * <p/>
     * <p> Like the tag available to views, this allows applications to associate arbitrary
     * data with an ActionMode for later reference.
     *
     * @return Tag associated with this ActionMode
     * @see #setTag(Object)
     */
    public Object getTag() {
        return tag;
    }

    /**
     * Set the title of the action mode. This method will have no visible effect if
     * a custom view has been set.
     *
     * @param resId Resource ID of the string resource containing the title.
     * @see #setSubtitle(CharSequence)
     * @see #setCustomView(View)
     */
    public abstract void setTitleResource(int resId);


    /**
     * Set the subtitle of the action mode. This method will have no visible effect if
     * a custom view has been set.
     *
     * @param resId Resource ID of the string resource containing the subtitle.
     * @see #setTitle(CharSequence)
     * @see #setCustomView(View)
     */
    public abstract void setSubtitleResource(int resId);

    /**
     * Set the action mode's custom view.
     * <p>Custom views are placed within the action mode's view hierarchy. They
     * may contain elements such as {@link EditText} for in-place editing of
     * action mode's contents.</p>
     *
     * @param view Custom view to use or null to remove the custom view
     */
    public abstract void setCustomView(View view);

    /**
     * Invalidate the action mode and refresh menu content.
     */
    public abstract void invalidate();

    /**
     * Finish and close this action mode. The action mode's action bar will be closed
     * and any UI presented as a result of its creation will be removed.
     */
    public abstract void finish();

    /**
     * Returns the menu of actions that this action mode presents.
     *
     * @return the menu of actions that this action mode presents
     */
    public abstract Menu getMenu();

    /**
     * Return the title of the action mode.
     *
     * @return Title of the action mode
     */
    public abstract CharSequence getTitle();

    /**
     * Set the title of the action mode.
     * <p/>
     * <p>The action mode is typically given a text title that may appear in its action bar.
     * This method can be called to set the title represented above.</p>
     * <p/>
     * <p>If a <code>subtitle</code> is also set it should be presented along with the title
     * if room allows. The title should be considered optional, however it should show up along
     * with the subtitle if screen real estate allows.</p>
     * <p/>
     * <p><em>Note:</em> If a custom view is provided using {@link #setCustomView(View)} that view
     * will replace any title and subtitle presented.</p>
     *
     * @param title Title to display in the action mode
     */
    public abstract void setTitle(CharSequence title);

    /**
     * Return the subtitle of the action mode.
     *
     * @return Subtitle of the action mode
     */
    public abstract CharSequence getSubtitle();

    /**
     * Set the subtitle of the action mode.
     * <p/>
     * <p>The action mode is typically given a text subtitle that may appear in its action bar.
     * This method can be called to set the subtitle represented above. If the title is also set
     * then the subtitle should be presented along with or in place of the title depending on
     * available room.</p>
     * <p/>
     * <p>If <code>title</code> is also set it should be presented along with the subtitle if
     * room allows. The title should be considered optional, however it should show up along with
     * the subtitle if screen real estate allows.</p>
     * <p/>
     * <p><em>Note:</em> If a custom view is provided using {@link #setCustomView(View)} that view
     * will replace any title and subtitle presented.</p>
     *
     * @param subtitle Subtitle to display in the action mode
     */
    public abstract void setSubtitle(CharSequence subtitle);

    /**
     * Return the content view provided by the application through
     * {@link #setCustomView(View)}, if any.
     *
     * @return The application's content view, or null
     */
    public abstract View getCustomView();

    /**
     * Return a MenuInflater that can be used to add actions to the menu returned
     * by {@link #getMenu()}.
     *
     * @return a MenuInflater specifically configured to this mode
     */
    public abstract MenuInflater getMenuInflater();

    /**
     * Set whether the title is optional.
     *
     * @param optional true to indicate that the title is optional, false otherwise
     */
    public void setTitleOptional(boolean optional) {
        titleOptional = optional;
    }

    /**
     * Returns true if the title is optional, false otherwise.
     *
     * @return true if the title is optional, false otherwise
     */
    public boolean isTitleOptional() {
        return titleOptional;
    }

    /**
     * Always false here. A subclass must override this to report a floating mode.
     */
    public boolean isFloating() {
        return false;
    }

    /**
     * Each method receives the mode it concerns, so one callback instance can serve several modes.
     */
    public interface Callback {
        boolean onCreateActionMode(ActionMode2 mode, Menu menu);

        boolean onActionItemClicked(ActionMode2 mode, MenuItem item);

        boolean onPrepareActionMode(ActionMode2 mode, Menu menu);

        void onDestroyActionMode(ActionMode2 mode);
    }
}
