/*
 * Binds one wallet category bean to a grid cell: title, secondary value, a logo with day or night
 * treatment, and a click that opens the bean's link through MineWalletActivity and sends a click
 * report.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.player.ImageHelper;
import app.player.ItemViewHolder;
import app.NightModeHelper;
import app.R;

import com.alibaba.fastjson.JSON;
import app.player.ThemeManager;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.MineWalletCategoryBean;
import com.bilibili.lib.image.ScalableImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 「分类 Holder」
 *
 */
public class MineWalletCategoryHolder extends ItemViewHolder
{
    private View                                    rootView;
    private Context                                 context;
    private TextView                                nameText;
    private TextView                                valueText;
    private ScalableImageView                       icon;

    public MineWalletCategoryHolder(@NonNull Context context, @NonNull View rootView)
    {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
        icon = (ScalableImageView)this.rootView.findViewById(R.id.wallet_category_img);
        nameText = (TextView)this.rootView.findViewById(R.id.wallet_category_name);
        valueText = (TextView)this.rootView.findViewById(R.id.wallet_category_value);
    }

    public void bind(MineWalletCategoryBean bean)
    {
        // A null bean leaves the cell as a previous bind left it, including its click listener.
        if (bean != null)
        {
            boolean nightMode = ThemeManager.isNightMode();
            nameText.setText(bean.title);
            // An empty or null title2 shows a dash, so a recycled cell never keeps another
            // category's value.
            if (!TextUtils.isEmpty(bean.title2))
            {
                valueText.setText(bean.title2);
            }
            else
            {
                valueText.setText("-");
            }
            ImageHelper.loadImage(bean.logo, icon);
            // The theme check is made on every bind, so a reused icon follows the current mode.
            if (nightMode)
            {
                NightModeHelper.getInstance().applyNight(icon);
            }
            else
            {
                NightModeHelper.getInstance().applyDay(icon);
            }
            // Setting the listener on each bind replaces the previous one, so a click always uses
            // the bean bound last.
            rootView.setOnClickListener((View v)-> {
                // The adapter is built with the activity as context; any other context skips
                // navigation but still sends the report.
                if (context instanceof MineWalletActivity)
                {
                    ((MineWalletActivity) context).openSchema(bean.link);
                }
                Map<String, String> map = new HashMap<>(1);
                map.put("url", bean.link);
                ReportUtils.reportClick("app_mine_wallet_category", JSON.toJSONString(map));
            });
        }
    }
}
