package tv.danmaku.bili.widget.dropdownmenu;

import java.util.List;

/** A menu of a DropDownMenuHead (its name and its options) or one of its options. */
public class DropDownMenuItem {
    public String name;
    /** The name as music's menus set it; shown where no name is given. */
    public String title;
    public boolean selected;
    public List<DropDownMenuItem> subItems;

    String text() {
        return name != null ? name : title;
    }
}
