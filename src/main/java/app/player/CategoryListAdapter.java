/*
 * Supplies the text shown for each category tag: the category's name.
 */
package app.player;

import com.bilibili.column.api.response.Column;
import com.bilibili.column.ui.base.TagAdapter;

public class CategoryListAdapter extends TagAdapter<Column.Category> {

    @Override
    protected String getLabel(Column.Category data) {
        return data.name;
    }
}
