/*
 * Supplies two home-menu entries in a fixed order: a feedback entry built from a local icon and
 * URL, then a ticket entry read from the router's "ticketEntry" config.
 */
package app.player;

import com.alibaba.fastjson.JSON;
import com.mall.base.context.MallContext;
import com.mall.domain.show.bean.ShowHomeMenuBean;

import java.util.ArrayList;
import java.util.List;

public class ShowMenuProvider implements ShowHomeMenuSource {

    private String[] feedbackUrls = new String[]{
            "https://show.mall.example/m/platform/feedback.html?noTitleBar=1"
    };
    private int[] iconResIds = new int[]{
            MallR.drawable.mall_ic_global_feedback
    };

    @Override
    public List<ShowHomeMenuBean> getMenus() {
        List<ShowHomeMenuBean> list = new ArrayList<>();
        ShowHomeMenuBean bean = (ShowHomeMenuBean) MallContext.getInstance().createRouter().getConfig()
                .getConfig("ticketEntry", ShowHomeMenuBean.class);
        // When the config has no such entry, a built-in JSON default with an image and jump URL is
        // parsed instead, so the list still holds two items.
        if (bean == null){
            bean = JSON.parseObject("{\n" +
                    "\"imgUrl\": \"//img.mall.example/bfs/mall/mall/b9/e5/b9e527bc2386ccf2991fda544c5aa9e6.png\",\n" +
                    "\"nightImgUrl\": null,\n" +
                    "\"jumpUrl\": \"https://show.mall.example/m/platform/search.html?noTitleBar=1\"\n" +
                    "}",ShowHomeMenuBean.class);
        }
        ShowHomeMenuBean feedbackBean = new ShowHomeMenuBean();
        feedbackBean.resId = iconResIds[0];
        feedbackBean.jumpUrl = feedbackUrls[0];
        list.add(feedbackBean);
        list.add(bean);
        return list;
    }
}
