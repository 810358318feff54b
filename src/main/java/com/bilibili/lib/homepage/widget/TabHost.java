/*
 * Tab bar widget: a horizontal LinearLayout inflated into this themed frame holds one equal-width
 * child view per TabItem, and a shared click listener plus selectTab move the selection between
 * them. Selection state lives in currentIndex and selectedTabId, and every change goes through
 * setTabSelected, which flips the selected flag on the tab, its text and its icon and redraws the
 * icon for that state. Icons are either a local drawable tinted with a selector or, when both URLs
 * are set, a remote WebP image loaded into a SimpleDraweeView. Only the selected tab id is saved
 * in instance state, and restoring maps it back to an index by comparing child view ids.
 */
package com.bilibili.lib.homepage.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.HomepageResources;
import app.player.ImageUrlProcessor;
import app.player.ThemeUtils;
import app.player.UrlBuilder;

import com.bilibili.magicasakura.widgets.TintFrameLayout;
import com.bilibili.magicasakura.widgets.Tintable;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TabHost extends TintFrameLayout implements Tintable {

    /**
     * Holds the tab views in the same order as tabs; getItemCount and getTabAt read from this
     * container, not from the list.
     */
    private LinearLayout tabContainer;
    private List<TabItem> tabs = new ArrayList<>();
    /**
     * Id of the selected tab view, either TabItem.id or its index when that id is 0; it is the
     * only value kept in saved instance state.
     */
    private int selectedTabId = 0;
    private int currentIndex = 0;

    private OnTabSelectListener selectListener;
    private OnTabShowListener tabShowListener;

    /**
     * Shared by every tab view. A click on another tab deselects the old one, selects the clicked
     * one and reports onTabSelected; a click on the selected tab only reports onTabReselected.
     */
    private View.OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The index is recomputed from the container on each click, so it stays right after
            // setTabs adds or removes children.
            int index = tabContainer.indexOfChild(v);
            if (currentIndex != index) {
                // The old tab must be deselected first because activateTab only marks the new tab
                // and does not clear any other.
                setTabSelected(tabContainer.getChildAt(currentIndex), false);

                activateTab(v, index);

                if (selectListener != null) {
                    selectListener.onTabSelected(index, v);
                }
            } else {
                // reset on current position
                currentIndex = index;
                selectedTabId = v.getId();

                if (selectListener != null) {
                    selectListener.onTabReselected(index, v);
                }
            }
        }
    };

    public TabHost(Context context) {
        this(context, null);
    }

    public TabHost(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabHost(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext())
                .inflate(HomepageResources.LayoutResources.bili_app_layout_tab_host, this, true);
        tabContainer = (LinearLayout) findViewById(HomepageResources.IdResources.container);
    }

    /**
     * Appends one tab; the first tab added becomes selected, and later ones leave the current
     * selection alone.
     */
    public void addTab(TabItem item) {
        tabs.add(item);
        View view = inflateTabView(tabContainer);
        tabContainer.addView(view);
        bindTab(tabs.size() - 1, view);

        if (tabs.size() <= 1) {
            activateTab(view, 0);
        }
    }

    /**
     * Replaces the tab list while reusing existing child views. For example, going from 5 tabs to
     * 3 removes the last 2 children, rebinds children 0 to 2 and, if currentIndex was 4, selects
     * index 0 instead. A null list is ignored; an empty list removes every child and selects
     * nothing.
     */
    public void setTabs(List<TabItem> tabs) {
        if (tabs != null) {
            for (int count = this.tabs.size() - tabs.size(); count > 0; count--) {
                tabContainer.removeViewAt(tabContainer.getChildCount() - 1);
            }
            this.tabs.clear();
            this.tabs.addAll(tabs);

            if (!this.tabs.isEmpty()) {
                int size = this.tabs.size();
                for (int i = 0; i < size; i++) {
                    View view = tabContainer.getChildAt(i);
                    if (view == null) {
                        view = inflateTabView(tabContainer);
                        tabContainer.addView(view);
                    }
                    bindTab(i, view);
                }

                // Keeps the previous position when it still exists, otherwise falls back to the
                // first tab.
                int index = currentIndex < this.tabs.size() ? currentIndex : 0;
                activateTab(tabContainer.getChildAt(index), index);
            }
        }
    }


    private View inflateTabView(ViewGroup parent) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(getContext())
                .inflate(HomepageResources.LayoutResources.bili_app_list_item_tab_host, parent, false);
        // Width 0 with weight 1 shares the container width equally among all tabs.
        view.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return view;
    }

    private void bindTab(int index, View view) {
        TabItem item = tabs.get(index);
        // An id of 0 falls back to the position so saved state can still match the view; two tabs
        // with the same id would both be selected by restoreSelection.
        view.setId(item.id != 0 ? item.id : index);
        view.setOnClickListener(tabClickListener);
        ((TextView) view.findViewById(HomepageResources.IdResources.tab_text)).setText(item.title);
        SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(HomepageResources.IdResources.tab_icon);
        // The TabItem is stored as the icon's tag so setTabSelected and tint can rebuild the icon
        // later without looking up the list.
        imageView.setTag(item);

        updateTabIcon(imageView, item, false);

        // Called on each bind, so setTabs fires it again for every reused tab.
        if (tabShowListener != null) {
            tabShowListener.onTabShown(index);
        }
    }

    /**
     * Uses the remote images only when both URLs are non-empty; otherwise the tinted local icon is
     * shown. In remote mode the loaded image is recoloured with SRC_IN to the theme secondary
     * colour when selected or a secondary text colour when not, the local icon serves as
     * placeholder and failure image, and a fade of 0 swaps the image at once.
     */
    private void updateTabIcon(SimpleDraweeView imageView, TabItem item, boolean selected) {
        Drawable placeholderIcon = tintDrawable(item.icon);
        if (TextUtils.isEmpty(item.iconUrl) || TextUtils.isEmpty(item.selectedIconUrl)) {
            imageView.setImageDrawable(placeholderIcon);
        } else {
            int color = ThemeUtils.getColor(getContext(),
                    selected ?
                            HomepageResources.ColorResources.theme_color_secondary :
                            HomepageResources.ColorResources.daynight_color_text_body_secondary_light);

            imageView.setHierarchy(GenericDraweeHierarchyBuilder.newInstance(getResources())
                    .setActualImageColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
                    .setPlaceholderImage(placeholderIcon)
                    .setFailureImage(placeholderIcon)
                    .setFadeDuration(0)
                    .build());
            // Picks the URL matching the selection state, so every selection change sets a new URI
            // on that tab's icon.
            imageView.setImageURI(buildImageUrl(selected ? item.selectedIconUrl : item.iconUrl));
        }
    }


    private String buildImageUrl(String iconUrl) {
        // Converts the raw icon URL into the processed WebP form used for loading.
        UrlBuilder.UrlParams params = UrlBuilder.UrlParams.createWebp(iconUrl, 0, 0, false);
        return ImageUrlProcessor.getInstance().buildUrl(params);
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    public void setCurrentItem(int index) {
        selectTab(index, true);
    }

    /**
     * Moves the selection to index without a click. Indexes at or above the item count are
     * ignored, selecting the current tab does nothing, and the listener hears onTabSelected only
     * when fromJump is true; setCurrentItem always passes true.
     */
    public void selectTab(int index, boolean fromJump) {
        if (tabs == null || index >= getItemCount()) {
            return;
        }
        View view = getTabAt(index);
        if (currentIndex != index) {
            // Deselecting must use the old currentIndex before it is overwritten below.
            setTabSelected(tabContainer.getChildAt(currentIndex), false);
            setTabSelected(tabContainer.getChildAt(index), true);
            currentIndex = index;
            selectedTabId = view.getId();


            if (fromJump) {
                if (selectListener != null) {
                    selectListener.onTabSelected(index, view);
                }
            }
        }
    }

    /**
     * Records index and id and marks the view selected; it never clears the previous tab, so
     * callers deselect first when needed.
     */
    private void activateTab(View view, int index) {
        currentIndex = index;
        selectedTabId = view.getId();
        setTabSelected(view, true);
    }


    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedTabId = selectedTabId;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the SavedState produced by onSaveInstanceState.
        SavedState savedState = (SavedState) state;
        selectedTabId = savedState.selectedTabId;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Selection is reapplied after the superclass restores, matching the saved id against the
        // current child ids.
        restoreSelection(selectedTabId);
    }

    public int getItemCount() {
        return tabContainer.getChildCount();
    }

    public ViewGroup getTabAt(int index) {
        return (ViewGroup) tabContainer.getChildAt(index);
    }

    /**
     * Walks every tab, selecting those whose view id equals the saved id and deselecting the rest.
     * If no view matches, every tab ends up deselected and currentIndex keeps its old value.
     */
    private void restoreSelection(int selectedTabId) {
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            View view = tabContainer.getChildAt(i);
            if (selectedTabId == view.getId()) {
                this.selectedTabId = selectedTabId;
                currentIndex = i;
                setTabSelected(view, true);
            } else {
                setTabSelected(view, false);
            }
        }
    }

    private void setTabSelected(View view, boolean select) {
        if (view != null) {
            view.setSelected(select);

            // Text and icon are marked too so their own state-based colours and the tint selector
            // follow the tab.
            TextView textView = (TextView) view.findViewById(HomepageResources.IdResources.tab_text);
            if (textView != null) {
                textView.setSelected(select);
            }

            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(HomepageResources.IdResources.tab_icon);
            if (imageView != null) {
                imageView.setSelected(select);
                // A null tag means the view was never bound, so its icon is left as it is.
                TabItem item = (TabItem) imageView.getTag();
                if (item != null) {
                    updateTabIcon(imageView, item, select);
                }
            }
        }
    }

    /**
     * Reapplies theme colours after a theme change. A StateListDrawable icon is re-tinted with the
     * current selector; any other drawable is rebuilt through updateTabIcon using the view's
     * current selected flag.
     */
    @Override
    public void tint() {
        super.tint();
        int count = getItemCount();
        for (int i = 0; i < count; i++) {
            View view = getTabAt(i);
            SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(HomepageResources.IdResources.tab_icon);
            Drawable icon = imageView.getDrawable();
            if (icon != null) {
                if (icon instanceof StateListDrawable) {
                    imageView.setImageDrawable(tintDrawable(icon));
                } else {
                    TabItem item = (TabItem) imageView.getTag();
                    updateTabIcon(imageView, item, imageView.isSelected());
                }
            }
        }
    }

    @Nullable // because icon could be missed
    private Drawable tintDrawable(@Nullable Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Drawable.ConstantState constantState = drawable.getConstantState();
        // Copying through the constant state keeps the tint off the drawable held by the TabItem,
        // and mutate keeps this copy's tint from reaching other drawables that share its state.
        drawable = DrawableCompat.wrap(constantState == null ? drawable : constantState.newDrawable()).mutate();
        // The selector tint list lets the icon's colour follow the view's selected state.
        DrawableCompat.setTintList(drawable, ThemeUtils.getColorStateList(getContext(), HomepageResources.ColorResources.selector_tab_item));
        return drawable;
    }

    public void setOnSelectChangedListener(OnTabSelectListener listener) {
        selectListener = listener;
    }

    public void setTabShowListener(OnTabShowListener listener) {
        tabShowListener = listener;
    }

    public interface OnTabSelectListener {
        void onTabSelected(int index, View handler);
        void onTabReselected(int index, View handler);
    }

    public interface OnTabShowListener {
        void onTabShown(int index);
    }

    public static class TabItem {
        public int id;
        public String title;
        public Drawable icon;
        @Nullable
        public String iconUrl;
        @Nullable
        public String selectedIconUrl;
    }

    /**
     * Persists only selectedTabId on top of the superclass state; the read in the Parcel
     * constructor must stay in the same order as the write.
     */
    static class SavedState extends BaseSavedState {
        int selectedTabId;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedTabId = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(selectedTabId);
        }

        /**
         * Used by the framework to rebuild SavedState from a Parcel.
         */
        public static final Creator<SavedState>     CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
