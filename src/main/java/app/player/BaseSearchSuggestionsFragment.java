/*
 * Runs a full-screen, frameless search dialog: a search bar above a list of suggestions from an
 * adapter built on the activity's searchable info. It opens and closes with a circular reveal
 * centred on the search button or, when that is turned off, closes by collapsing the list height.
 * showWithQuery stores the query and adds the fragment under a per-activity tag. onViewCreated
 * binds views and listeners, and onActivityCreated builds the adapter and runs the first filter;
 * after the first layout it attaches the query listener and plays the opening before showing the
 * keyboard. Typed text goes through onQueryTextChange and onQueryTextFilter to the adapter filter,
 * whose result in onFilterComplete adds or removes the clear-history footer. Submits and picked
 * suggestions go to the SearchQueryListener methods a subclass implements, while dismissInProgress
 * and clickLocked block repeated input during a close.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.player.RevealAnimator.AnimationCallback;

import tv.danmaku.bili.widget.SearchView;
import com.bilibili.norraria.videoliveplayer.ui.widget.SearchSuggestionsAdapter;
import com.bilibili.norraria.videoliveplayer.utils.FragmentStateReflector;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.tencent.bugly.crashreport.BuglyLog;

import java.lang.reflect.Field;

/**
 * One instance serves as the listener for its own clicks, list touches, scrolling, item clicks,
 * filter results, query text and the pre-IME back key. Subclasses must supply getQueryHint and
 * both SearchQueryListener methods.
 */
abstract public class BaseSearchSuggestionsFragment extends DialogFragment
        implements View.OnClickListener,
        View.OnTouchListener,
        AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        Filter.FilterListener,
        SearchQueryListener,
        SearchView.OnKeyPreImeListener,
        SearchView.OnQueryTextListener {

    /**
     * Set by showWithQuery from tagFor and used to avoid adding a second instance to the same
     * activity.
     */
    String fragmentTag;
    /**
     * Last query seen by the fragment. It starts empty, can become null through setQuery(null),
     * and onActivityCreated turns null back into "" before filtering.
     */
    String query = "";
    /**
     * Told of every text change before any filtering happens; onDestroyView sets it to null.
     */
    QueryCallback queryCallback;
    /**
     * True between onPause and onResume; the non-reveal opening skips showing the keyboard while
     * it is set.
     */
    boolean paused;
    /**
     * Set in onDestroyView and cleared in onViewCreated; setQuery and onQueryTextFilter leave the
     * views alone while it is true.
     */
    boolean viewDestroyed;
    /**
     * True selects the reveal opening and closing; false gives no opening animation and closes by
     * collapsing the list height. Opening reads it once, on the first layout.
     */
    boolean circularRevealEnabled = true;
    /**
     * Makes a tap on the shadow start only one dismiss. It is released when the shadow fade ends,
     * when the list is touched, on detach and on view creation.
     */
    boolean clickLocked = false;
    /**
     * Set as soon as a close animation starts. While it is true, submits and suggestion picks are
     * ignored and isSuggestionsVisible reports false.
     */
    boolean dismissInProgress = false;
    private SearchSuggestionsAdapter suggestionAdapter;
    private SearchView searchView;
    private View backButton;
    private View scanButton;
    private View searchButton;
    private ListView listView;
    private View shadowView;
    private TintTextView clearHistoryView;
    private View suggestionContent;
    private LinearLayout topLayout;
    /**
     * Whether the clear-history footer is attached to the list; onItemTracked also receives it as
     * its flag.
     */
    private boolean clearFooterShown;
    /**
     * When true, resetSearch also empties the search text, not just its focus.
     */
    boolean clearQueryOnReset = false;

    public void setClearQueryOnReset(boolean clearQueryOnReset) {
        this.clearQueryOnReset = clearQueryOnReset;
    }

    /**
     * Sends the system back press through the fragment's animated dismiss instead of the dialog's
     * immediate cancel.
     */
    class SuggestionDialog extends Dialog {
        public SuggestionDialog(Context context, int themeResId) {
            super(context, themeResId);
        }

        @Override
        public void onBackPressed() {
            BaseSearchSuggestionsFragment.this.dismiss();
        }
    }

    /**
     * Fades the overlay from opaque to clear over 250 ms. The end callback releases clickLocked so
     * that a later shadow tap can dismiss again.
     */
    private void hideShadow() {
        if (shadowView != null) {
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(250);
            shadowView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    clickLocked = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Makes the overlay visible and fades it in over 250 ms; it runs once, after the first layout.
     */
    private void showShadow() {
        if (shadowView != null) {
            shadowView.setVisibility(View.VISIBLE);
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            animation.setDuration(250);
            shadowView.startAnimation(animation);
        }
    }

    /**
     * Passes a null query, which onActivityCreated later treats as "".
     */
    public void showInActivity(FragmentActivity owner) {
        showWithQuery(owner, null);
    }

    /**
     * Stops at once if the DialogFragment's private shown flag, read by reflection, is already
     * true; if reflection fails, the error is logged and the show goes on.
     */
    public void showWithQuery(FragmentActivity owner, String query) {
        fragmentTag = tagFor(owner);
        try {
            Field f_mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            f_mShownByMe.setAccessible(true);
            Boolean shownByMe = (Boolean) f_mShownByMe.getBoolean(this);

            if (shownByMe != null && shownByMe)
                return;
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }

        if (owner != null) {
            // The query is stored even when the show is skipped below, so a running instance
            // sharing this object still gets it.
            setQuery(query);
            FragmentManager fm = owner.getSupportFragmentManager();
            // show commits a transaction, and a commit after the manager has saved its state
            // throws, so this case only logs the activity's state.
            if (FragmentStateReflector.isStateSaved(fm)) {
                BuglyLog.d("Activity", FragmentStateReflector.dumpState(owner));
            } else if (fm.findFragmentByTag(fragmentTag) == null) {
                show(fm, fragmentTag);
            }
        }
    }

    /**
     * Hint text placed on the search bar in onViewCreated.
     */
    abstract protected CharSequence getQueryHint();

    @NonNull
    public static String tagFor(FragmentActivity activity) {
        return "SearchSuggestions:" + activity.getComponentName().getShortClassName();
    }

    /**
     * Does nothing when the fragment is not attached. Otherwise it marks the close, fades the
     * shadow and shrinks the reveal, and the callback is driven by that animation. If the content
     * has not been laid out, collapseReveal starts nothing and the callback never runs.
     */
    void dismissCircular(final AnimationCallback callback) {
        if (isInvalidState()) {
            return;
        }

        dismissInProgress = true;
        hideShadow();
        collapseReveal(callback);
    }

    /**
     * Hides the keyboard before the reveal shrinks. At the end it hides the content and removes
     * the fragment with state loss allowed, but skips that if the activity is gone or the manager
     * has already saved state.
     */
    void dismissRevealed() {
        hideKeyboard();
        dismissCircular(new AnimationCallback() {
            @Override
            public void onAnimationStart() {
                if (listView != null) {
                    searchView.clearFocus();
                }
            }

            @Override
            public void onAnimationEnd() {
                if (getActivity() == null) {
                    return;
                }
                // The reflection check stops a removal while the manager is saving state; if the
                // check fails it returns false and the removal goes ahead.
                if (!isManagerStateSaved()) {
                    suggestionContent.setVisibility(View.GONE);
                    BaseSearchSuggestionsFragment.super.dismissAllowingStateLoss();
                }
            }
        });
    }

    /**
     * Non-reveal close: the list collapses first, then the fragment is removed through the
     * superclass.
     */
    void dismissWithFade() {
        dismissWithListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isManagerStateSaved()) {
                    // super.dismiss is needed here because this class's dismiss starts another
                    // animation, which would close again instead of removing.
                    BaseSearchSuggestionsFragment.super.dismiss();
                }
            }
        });
    }

    /**
     * Marks the close, hides keyboard and shadow, and shrinks the list to height 0 over 250 ms.
     * The caller's listener is added to that animator, so its end logic runs after the collapse.
     */
    void dismissWithListener(final AnimatorListenerAdapter listener) {
        if (isInvalidState() || getActivity() == null) {
            return;
        }
        dismissInProgress = true;
        hideKeyboard();
        hideShadow();
        collapseList(listener);
    }

    /**
     * Checked first by every animated path so that no animation starts on a fragment that has no
     * usable activity.
     */
    private boolean isInvalidState() {
        return (!isAdded() || isDetached() || isRemoving() || getActivity() == null);
    }

    public boolean isDismissInProgress() {
        return dismissInProgress;
    }

    /**
     * A dialog that is still on screen but closing counts as not visible.
     */
    public boolean isSuggestionsVisible() {
        return getDialog() != null && getDialog().isShowing() && !isDismissInProgress();
    }

    /**
     * Replaces the immediate dismiss with an animated one chosen by circularRevealEnabled; the
     * real removal happens in the animation's end callback.
     */
    @Override
    public void dismiss() {
        if (isInvalidState()) return;

        if (circularRevealEnabled) {
            dismissRevealed();
        } else {
            dismissWithFade();
        }
    }

    /**
     * Always stores the query. The view gets it directly only when it exists and is not destroyed;
     * otherwise the first-layout callback in onActivityCreated pushes the stored value in.
     */
    public void setQuery(String query) {
        this.query = query;
        if (searchView != null && !viewDestroyed) {
            searchView.setQuery(query);
        }
    }

    /**
     * Reads the manager's private saved-state flag by reflection. Any failure, including a null
     * manager throwing inside the try, is logged and gives false, so callers go on with removal.
     */
    boolean isManagerStateSaved() {
        boolean state = false;
        FragmentManager mManager = getFragmentManager();
        try {
            Field mgr_f_mStateSaved = mManager.getClass().getDeclaredField("mStateSaved");
            mgr_f_mStateSaved.setAccessible(true);
            state = mgr_f_mStateSaved.getBoolean(mManager);
        } catch (Exception e) {
            ErrorLogger2.log(e);
        }
        return state;
    }

    /**
     * Clears both guards so a later show of the same instance starts unlocked.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        clickLocked = false;
        dismissInProgress = false;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A transparent background and zero dim leave the dimming to the layout's own shadow view,
        // which can fade.
        Dialog dialog = new SuggestionDialog(getActivity(), getTheme());
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setDimAmount(0);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set before onCreateDialog builds the dialog, which is why it is set
        // here.
        setStyle(DialogFragment.STYLE_NO_FRAME, ResourceIds6.Style.Live_AppTheme_Dialog_SearchDialog);
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            StatusBarUtils.setStatusBarForActivity(getActivity(), window);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds6.Layout2.bili_live_fragment_search_suggestions, container, false);
    }

    /**
     * Resets all three guards because a retained instance can get a new view after the old one was
     * destroyed. The search, scan, back and shadow views all report to onClick, and list touches
     * go to onTouch.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        clickLocked = false;
        viewDestroyed = false;
        dismissInProgress = false;
        listView = (ListView) view.findViewById(android.R.id.list);
        searchView = (SearchView) view.findViewById(ResourceIds6.Id.search_bar);
        searchView.setQueryHint(getQueryHint());
        backButton = view.findViewById(ResourceIds6.Id.back);
        scanButton = view.findViewById(ResourceIds6.Id.scan);
        // Subclasses can override isScanEnabled to remove the scan button from the layout.
        scanButton.setVisibility(isScanEnabled() ? View.VISIBLE : View.GONE);
        searchButton = view.findViewById(ResourceIds6.Id.search);
        searchButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        suggestionContent = view.findViewById(ResourceIds6.Id.search_suggestion_content);
        PaintDrawable background = new PaintDrawable();
        background.setCornerRadius(view.getResources().getDimensionPixelSize(ResourceIds6.Dimen.corner_radius));
        background.getPaint().setColor(view.getContext().getResources().getColor(ResourceIds6.Color2.theme_color_view_background));
        suggestionContent.setBackgroundDrawable(background);
        topLayout = (LinearLayout) view.findViewById(ResourceIds6.Id.search_top_layout);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
        shadowView = view.findViewById(ResourceIds6.Id.shadow);
        shadowView.setOnClickListener(this);
        listView.setOnTouchListener(this);
        searchView.setOnKeyPreImeListener(this);
        // Gives the query field a custom text-selection action mode.
        searchView.getQueryTextView().setCustomSelectionActionModeCallback(
                tv.danmaku.bili.widget.PopupMenuWrapper.getActionModeCallback()
        );
        tintIcons(getActivity());
    }

    /**
     * Default keeps the scan button; an override returning false hides it in onViewCreated.
     */
    protected boolean isScanEnabled() {
        return true;
    }

    /**
     * Grays the back and scan icons, but only in night mode.
     */
    private void tintIcons(Context context) {
        if (ThemeManager.isNightMode()) {
            ThemeUtils.tint(((ImageButton) backButton).getDrawable(), getResources().getColor(ResourceIds6.Color2.gray));
            ThemeUtils.tint(((ImageButton) scanButton).getDrawable(), getResources().getColor(ResourceIds6.Color2.gray));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
        suggestionAdapter = new SearchSuggestionsAdapter(getActivity(), searchView, searchableInfo);
        clearFooterShown = false;
        if (query == null) {
            query = "";
        }
        // Before KitKat a ListView only accepts a footer added before setAdapter, so the footer
        // goes in first; the first filter result then keeps or removes it.
        showClearFooter();
        listView.setAdapter(suggestionAdapter);
        // The first results arrive in onFilterComplete, which sets the footer for the stored
        // query.
        suggestionAdapter.getFilter().filter(query, this);
        searchView.setFocusable(false);
        suggestionContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself so the opening runs once and not on every later layout.
                suggestionContent.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The query listener is attached only now, so the setQuery on the next line is the
                // first change it sees.
                searchView.setOnQueryTextListener(BaseSearchSuggestionsFragment.this);
                searchView.setQuery(query);
                // Pins the search bar's width to its first laid-out width in pixels, replacing the
                // width rule from the layout.
                ViewGroup.LayoutParams params = searchView.getLayoutParams();
                int searchWidth = searchView.getWidth();
                params.width = searchWidth;
                searchView.requestLayout();
                showShadow();
                if (circularRevealEnabled) {
                    expandReveal(new AnimationCallback() {
                        @Override
                        public void onAnimationStart() {
                            // The list is hidden while the reveal grows and shown at its end; the
                            // keyboard follows 100 ms later.
                            listView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationEnd() {
                            listView.setVisibility(View.VISIBLE);
                            searchView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showKeyboard();
                                }
                            }, 100);
                        }
                    });
                } else {
                    View view = getView();
                    // While the fragment is paused, no keyboard is requested on this path.
                    if (view != null && !paused) {
                        view.setVisibility(View.GONE);
                        showKeyboard();
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Focus was turned off in onActivityCreated and in hideKeyboard, so it is turned back on
     * before the request.
     */
    private void showKeyboard() {
        searchView.setFocusable(true);
        searchView.requestFocus();
        if (getActivity() != null) {
            KeyboardUtils.showSoftInput(getActivity(), searchView.getQueryTextView(), 2);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The footer is the adapter's last position, and the view check confirms the row really is
        // the clear-history view. Clicking it clears the suggestions, detaches the footer and
        // calls the hook, while any other row goes to handleSuggestion and then onItemSelected.
        if (position == adapterView.getCount() - 1 && view == clearHistoryView) {
            suggestionAdapter.clearSuggestions();
            listView.removeFooterView(clearHistoryView);
            clearFooterShown = false;
            onClearHistory();
        } else {
            handleSuggestion(adapterView, position);
            onItemSelected();
        }
    }

    /**
     * Hook for subclasses, called after any suggestion row has been handled.
     */
    protected void onItemSelected() {

    }

    /**
     * Hook for subclasses, called after the suggestions are cleared and the footer removed.
     */
    protected void onClearHistory() {

    }

    /**
     * Closes with the active animation, then posts the action to the search bar's handler so it
     * runs on a later main-thread pass. The action is posted even when the removal is skipped
     * because the manager's state is saved.
     */
    protected void dismissAndRun(final Runnable action) {
        if (!circularRevealEnabled) {
            dismissWithListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    searchView.post(action);
                    if (!isManagerStateSaved()) {
                        BaseSearchSuggestionsFragment.super.dismiss();
                    }
                }
            });
        } else {
            dismissCircular(new AnimationCallback() {
                @Override
                public void onAnimationEnd() {
                    super.onAnimationEnd();
                    searchView.post(action);
                    if (!isManagerStateSaved()) {
                        suggestionContent.setVisibility(View.GONE);
                        BaseSearchSuggestionsFragment.super.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Ignored while closing. The clicked row's cursor gives the query text and an optional data
     * URI. With a URI, the query is stored and onSuggestionUriSelected is called; without one, the
     * row counts as a typed submit.
     */
    private void handleSuggestion(AdapterView<?> adapterView, int position) {
        if (isDismissInProgress())
            return;
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
        String query = suggestionAdapter.getQueryText(cursor);
        Uri dataUri = suggestionAdapter.getDataUri(cursor);
        searchView.setQuery(query);
        if (dataUri != null) {
            BaseSearchSuggestionsFragment.this.query = query;
            onSuggestionUriSelected(query, dataUri);
        } else {
            onQueryTextSubmit(query);
        }
        // track position
        onItemTracked(adapterView.getContext(), clearFooterShown, cursor.getPosition());
    }

    /**
     * Hook for subclasses, given the context, the footer flag and the clicked row's cursor
     * position.
     */
    protected void onItemTracked(Context context, boolean isSuggestion, int position){

    }

    /**
     * Always clears the search bar's focus; it empties the text only when clearQueryOnReset is
     * set.
     */
    protected void resetSearch() {
        if (searchView != null) {
            if (clearQueryOnReset) {
                searchView.setQuery(null);
            }
            searchView.clearFocus();
        }
    }

    @Override
    public void onDestroyView() {
        // Set first so that setQuery and onQueryTextFilter stop touching the views before they are
        // released.
        viewDestroyed = true;
        queryCallback = null;
        searchView.setFocusable(false);
        // Detaches the adapter from the list; the adapter itself stays open until onDestroy.
        listView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes the adapter created in onActivityCreated.
        suggestionAdapter.close();
        super.onDestroy();
    }

    /**
     * Opens from radius 0 to the content width. Before KitKat it fades the top layout from 0 to 1
     * instead. Nothing happens unless ViewCompat.isLaidOut(content) is true.
     */
    void expandReveal(final AnimationCallback callback) {
        if (isInvalidState()) {
            return;
        }

        View content = suggestionContent;
        if (ViewCompat.isLaidOut(content)) {
            int radius = content.getWidth();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RevealAnimator animator = createRevealAnimator(0, radius);
                animator.setCallback(callback);
                animator.setDuration(250);
                animator.setInterpolator(new ShakeInterpolator());
                animator.start();
            } else {
                ValueAnimator animator = alphaAnimator(0f, 1f);
                bindCallback(animator, callback);
                animator.setDuration(250);
                animator.setInterpolator(new ShakeInterpolator());
                animator.start();
            }
        }
    }

    /**
     * Mirrors expandReveal: the radius shrinks from the content width to 0. Before KitKat it fades
     * the top layout from 1 to 0 and hides the list when the fade starts. Nothing happens when the
     * content has not been laid out.
     */
    void collapseReveal(final AnimationCallback callback) {
        if (isInvalidState()) {
            return;
        }

        View content = suggestionContent;
        if (ViewCompat.isLaidOut(content)) {
            int radius = content.getWidth();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                RevealAnimator animator = createRevealAnimator(radius, 0);
                animator.setCallback(callback);
                animator.setDuration(250);
                animator.setInterpolator(new ShakeInterpolator());
                animator.start();
            } else {
                ObjectAnimator animator = alphaAnimator(1f, 0f);
                bindCallback(animator, callback);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (listView != null) {
                            listView.setVisibility(View.GONE);
                        }
                    }
                });
                animator.setDuration(250);
                animator.setInterpolator(new ShakeInterpolator());
                animator.start();
            }
        }
    }

    /**
     * Passes each Animator event on to the matching AnimationCallback method; a null callback adds
     * no listener.
     */
    void bindCallback(Animator animator, final AnimationCallback callback) {
        if (callback != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    callback.onAnimationStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    callback.onAnimationEnd();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    callback.onAnimationCancel();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                    super.onAnimationRepeat(animation);
                    callback.onAnimationRepeat();
                }
            });
        }
    }

    /**
     * Animates the top layout's alpha, not the suggestion content.
     */
    ObjectAnimator alphaAnimator(float start, float end) {
        return ObjectAnimator.ofFloat(topLayout, "alpha", start, end);
    }

    /**
     * The centre x is the top layout's right edge minus half the search button's width. For
     * example, right 1080 and button 144 give x 1008, and a top layout 112 high gives y 56.
     */
    RevealAnimator createRevealAnimator(int start, int end) {
        int x = topLayout.getRight() - searchButton.getWidth() / 2;
        int y = topLayout.getHeight() / 2;
        // on API 19-20 the reveal centre is shifted down by the activity's top inset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && getActivity() != null) {
            y += StatusBarUtils.getStatusBarHeight(getActivity());
        }
        return CircularRevealAnimators.createCircularReveal(suggestionContent, x, y, start, end);
    }

    /**
     * Shrinks the list from its current height to 0. The caller's listener is added after
     * heightAnimator's own listeners.
     */
    void collapseList(AnimatorListenerAdapter listener) {
        ValueAnimator collapse = heightAnimator(listView.getHeight(), 0);
        collapse.addListener(listener);
        collapse.start();
    }

    /**
     * On each frame, writes the animated value into the list's layout params and asks for a new
     * layout. When the animation ends with a positive target, it restores WRAP_CONTENT; a target
     * of 0 leaves the height at 0.
     */
    ValueAnimator heightAnimator(int start, final int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        final ViewGroup.LayoutParams params = listView.getLayoutParams();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                params.height = (Integer) animation.getAnimatedValue();
                listView.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animation.removeAllListeners();
                if (end > 0) {
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    listView.requestLayout();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                animation.removeListener(this);
            }
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(250).setTarget(listView);
        return animator;
    }

    /**
     * Needs the dialog because the focused view comes from the dialog's window. It then drops
     * focus and makes the search bar unfocusable, so focus cannot come back until showKeyboard
     * turns it on again.
     */
    void hideKeyboard() {
        if (getActivity() != null && getDialog() != null) {
            KeyboardUtils.hideSoftInput(getActivity(), getDialog().getCurrentFocus(), 2);
            if (searchView != null) {
                searchView.clearFocus();
                searchView.setFocusable(false);
            }
        }
    }

    /**
     * The footer is shown only for an empty search box with results. For example, an empty box
     * with 3 rows adds it, and typing "a" or getting 0 rows removes it.
     */
    @Override
    public void onFilterComplete(int count) {
        if (searchView.hasQuery()) {
            listView.removeFooterView(clearHistoryView);
            clearFooterShown = false;
        } else if (count == 0) {
            listView.removeFooterView(clearHistoryView);
            clearFooterShown = false;
        } else if (clearHistoryView == null || !clearFooterShown) {
            showClearFooter();
        }
    }

    /**
     * Builds the footer row once and reuses it, re-tinting it on later shows. It is added as
     * selectable so that clicks reach onItemClick.
     */
    private void showClearFooter() {
        if (clearHistoryView == null) {
            clearHistoryView = new TintTextView(listView.getContext(), null, ResourceIds6.Attr.titleTextStyle);
            clearHistoryView.setBackgroundResource(ResourceIds6.Color2.theme_color_view_background);
            clearHistoryView.setTextColor(clearHistoryView.getResources().getColor(ResourceIds6.Color2.gray_dark));
            int px = listView.getContext().getResources().getDimensionPixelSize(ResourceIds6.Dimen.item_spacing);
            clearHistoryView.setPadding(px, px, px, px);
            clearHistoryView.setText(ResourceIds6.LiveStringIds.search_clear);
            clearHistoryView.setGravity(Gravity.CENTER);
        } else {
            clearHistoryView.tint();
        }
        listView.addFooterView(clearHistoryView, null, true);
        clearFooterShown = true;
    }

    /**
     * Ignored while closing. The query is stored even when empty, but only non-empty text reaches
     * onQuerySubmitted, and true is returned only in that case.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        boolean handled = false;
        if (isDismissInProgress())
            return handled;
        this.query = query;
        if (!TextUtils.isEmpty(query)) {
            onQuerySubmitted(query);
            handled = true;
        }
        return handled;
    }

    /**
     * Always tells queryCallback first. A non-empty query equal to the stored one skips
     * refiltering: pushing "abc" again over "abc" returns true with no filter. Empty text always
     * refilters, because "" fails the emptiness test.
     */
    @Override
    public boolean onQueryTextChange(String query) {
        if (queryCallback != null) {
            queryCallback.onQueryTextChanged(query);
        }
        boolean handled = false;
        if (!TextUtils.isEmpty(this.query) && this.query.equals(query)) {
            handled = true;
        } else {
            this.query = query;
            handled = onQueryTextFilter(query);
        }
        return handled;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            searchView.clearFocus();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Filters only while the view is alive, and only when the bar shows text or the new text is
     * empty. It always returns true, and the results reach onFilterComplete.
     */
    @Override
    public boolean onQueryTextFilter(String newText) {
        if (!viewDestroyed) {
            if (searchView.hasQuery() || TextUtils.isEmpty(newText)) {
                suggestionAdapter.getFilter().filter(newText, this);
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds6.Id.scan) {
            hideKeyboard();
            new Intent();
        } else if (id == ResourceIds6.Id.search) {
            // Submits the text currently in the field, which may differ from the stored query.
            onQueryTextSubmit(searchView.getQueryTextView().getText().toString());
        } else if (id == ResourceIds6.Id.back) {
            dismiss();
        } else if (id == ResourceIds6.Id.shadow) {
            // The first tap on the shadow locks further taps until the shadow fade ends or the
            // list is touched.
            if (!clickLocked) {
                clickLocked = true;
                dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2001, a RESULT_OK result closes the dialog with the list collapse,
        // whatever circularRevealEnabled says.
        switch (requestCode) {
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    dismissWithFade();
                }
                break;
        }

    }

    /**
     * Releases the shadow lock and hides the keyboard on any list touch; it returns false so the
     * list still handles the touch.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        clickLocked = false;
        hideKeyboard();
        return false;
    }

    /**
     * Closes only on the back key's release. It returns true for every key, including keys it does
     * nothing with.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (circularRevealEnabled) {
                dismissRevealed();
            } else {
                dismiss();
            }
        }
        return true;
    }

    /**
     * Read once at opening and again by each dismiss, so changing it while the dialog is open
     * affects only the close.
     */
    public void setCircularRevealEnabled(boolean circularRevealEnabled) {
        this.circularRevealEnabled = circularRevealEnabled;
    }

    /**
     * Receives every raw text change, including changes that are not refiltered.
     */
    public interface QueryCallback {
        void onQueryTextChanged(String query);
    }
}
