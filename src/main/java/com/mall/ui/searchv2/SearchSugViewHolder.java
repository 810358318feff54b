/*
 * Binds one suggestion row. It shows the name and a type-based tag label and recolors the row when
 * the theme preference reports a light theme. A click reports statistics and hands the bean to the
 * owning SearchFragmentV2 to open it.
 */
package com.mall.ui.searchv2;

import android.view.View;
import android.widget.TextView;

import app.player.ThemePreferences;
import app.player.R;
import app.player.StatisticsReporter;
import app.player.UiUtils;
import app.player.FormatUtils;
import com.mall.ui.base.BaseViewHolder;

import com.mall.base.context.MallContext;
import com.mall.domain.search.sug.SearchSugBean;
import com.mall.ui.base.MallBaseFragment;

import java.util.HashMap;
import java.util.Map;

public class SearchSugViewHolder extends BaseViewHolder {

    private TextView nameText;
    private TextView tagText;
    private View container;
    private View divider;
    private int position = -1;
    private MallBaseFragment fragment;

    public SearchSugViewHolder(View itemView, MallBaseFragment fragment) {
        super(itemView);
        this.fragment = fragment;
        container = itemView.findViewById(R.id.search_sug_item_container);
        nameText = (TextView) itemView.findViewById(R.id.sug_name);
        divider = itemView.findViewById(R.id.divider_line);
        tagText = (TextView) itemView.findViewById(R.id.mall_search_sug_tag);
    }

    /**
     * A null bean returns early and leaves whatever a recycled row showed before. Colors change
     * only in the light-theme case, and position stays -1 until the first bind.
     */
    public void bind(SearchSugBean bean, final int pos) {
        if (bean == null) {
            return;
        }
        position = pos;
        if (ThemePreferences.isLightTheme(MallContext.getInstance().getApplication())) {
            container.setBackgroundColor(UiUtils.getColor(R.color.gray_light_4));
            nameText.setTextColor(UiUtils.getColor(R.color.mall_home_search_text_night));
            divider.setBackgroundColor(UiUtils.getColor(R.color.mall_search_new_base_line));
            tagText.setTextColor(UiUtils.getColor(R.color.mall_home_search_text_night));
        }

        final String query = bean.name;
        final int type = bean.type;
        // Types 2 and 3 get a label. Other types clear the tag text, so a recycled row does not
        // keep an old label.
        if (bean.type == 2) {
            tagText.setText(FormatUtils.getStringById(R.string.mall_search_sug_tag_1));
        } else if (bean.type == 3) {
            tagText.setText(FormatUtils.getStringById(R.string.mall_search_sug_tag_2));
        } else {
            tagText.setText("");
        }
        nameText.setText(query);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>(4);
                params.put("type", type + "");
                StatisticsReporter.reportEvent(R.string.mall_statistics_search_content_click, params);
                //type=4 时改用独立任务栈的页面
                String url = bean.url;
                // For type 4, the mall web scheme prefix gains a "/singletask" segment before the
                // rest of the URL. openResult then sends it to the single-task web activity.
                if (bean.type == 4) {
                    url = url.replace("bilibili://mall/web", "bilibili://mall/web/singletask");
                }
                // Reporting and opening happen only when the owner is a SearchFragmentV2. The
                // index is pos + 1, so the first row reports "1".
                if (fragment instanceof SearchFragmentV2) {
                    //报点联想词点击
                    ((SearchFragmentV2) fragment).reportClick("sug", ((SearchFragmentV2) fragment).getPageSource(), pos + 1, ((SearchFragmentV2) fragment).getRequestCount(), bean.type + "");
                    ((SearchFragmentV2) fragment).openResult(url, bean);
                    ((SearchFragmentV2) fragment).hideKeyboard();
                }
            }
        });

    }

    public void showDivider() {
        divider.setVisibility(View.VISIBLE);
    }
}
