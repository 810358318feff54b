package tv.danmaku.bili.widget.dropdownmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of menus, each named by its selected option (else its own name). Tapping a menu opens its
 * options in the bound DropDownMenuContent (tapping it again closes them); picking an option
 * selects it alone, names the menu after it and closes the options.
 */
public class DropDownMenuHead extends LinearLayout {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int menuIndex);
    }

    public interface OnSubMenuItemClickListener {
        void onSubMenuItemClick(int menuIndex, int index);
    }

    private DropDownMenuContent content;
    private List<DropDownMenuItem> menus;
    private OnMenuItemClickListener menuItemClickListener;
    private OnSubMenuItemClickListener subMenuItemClickListener;
    private DropDownMenuAdapter adapter;
    private int openMenu = -1;

    public DropDownMenuHead(Context context) {
        this(context, null);
    }

    public DropDownMenuHead(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void bindMenuContent(DropDownMenuContent content, List<DropDownMenuItem> menus) {
        this.content = content;
        this.menus = menus;
        removeAllViews();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        for (int i = 0; i < menus.size(); i++) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, padding, 0, padding);
            final int menuIndex = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClick(menuIndex);
                }
            });
            addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            showTitle(i);
        }
    }

    /** Binds the menus as bindMenuContent does; their options are shown by the adapter. */
    public void setup(DropDownMenuContent content, List<DropDownMenuItem> menus, DropDownMenuAdapter adapter) {
        this.adapter = adapter;
        bindMenuContent(content, menus);
    }

    /** The index of the open menu, -1 while none is open. */
    public int getCurrentMenu() {
        return openMenu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        menuItemClickListener = listener;
    }

    public void setOnSubMenuItemClickListener(OnSubMenuItemClickListener listener) {
        subMenuItemClickListener = listener;
    }

    public boolean isMenuShowing() {
        return openMenu >= 0;
    }

    public void hideMenu() {
        openMenu = -1;
        if (content != null) {
            content.hide();
        }
    }

    private void onMenuClick(final int menuIndex) {
        if (menuItemClickListener != null) {
            menuItemClickListener.onMenuItemClick(menuIndex);
        }
        List<DropDownMenuItem> options = menus.get(menuIndex).subItems;
        if (openMenu == menuIndex || options == null) {
            hideMenu();
            return;
        }
        openMenu = menuIndex;
        DropDownMenuContent.OnOptionClickListener optionClickListener = new DropDownMenuContent.OnOptionClickListener() {
            @Override
            public void onOptionClick(int index) {
                List<DropDownMenuItem> items = menus.get(menuIndex).subItems;
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).selected = i == index;
                }
                showTitle(menuIndex);
                hideMenu();
                if (subMenuItemClickListener != null) {
                    subMenuItemClickListener.onSubMenuItemClick(menuIndex, index);
                }
            }
        };
        if (adapter != null) {
            content.show(options, adapter, optionClickListener);
        } else {
            content.show(options, optionClickListener);
        }
    }

    private void showTitle(int menuIndex) {
        DropDownMenuItem menu = menus.get(menuIndex);
        String name = menu.text();
        if (menu.subItems != null) {
            for (DropDownMenuItem option : menu.subItems) {
                if (option.selected) {
                    name = option.text();
                }
            }
        }
        ((TextView) getChildAt(menuIndex)).setText(name);
    }
}
