package app;

import app.player.FilterCategory;

/** The filter panel's own category of picture adjustments (brightness...), first in its tabs. */
public class SpecialFilterCategory extends FilterCategory {
    public SpecialFilterCategory(String name) {
        this.name = name;
        this.id = -1;
        this.rank = -1;
    }
}
