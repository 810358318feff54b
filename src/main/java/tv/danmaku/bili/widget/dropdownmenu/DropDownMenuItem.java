package tv.danmaku.bili.widget.dropdownmenu;

import java.util.List;

/** A menu of a DropDownMenuHead (its name and its options) or one of its options. */
public class DropDownMenuItem {
    public String name;
    public boolean selected;
    public List<DropDownMenuItem> subItems;
}
