/*
 * Binds one wallet service bean to a grid cell: title, a logo with day or night treatment, and a
 * click that opens the bean's link through MineWalletActivity and sends a click report. It works
 * like the category cells, but without a value line.
 */
package com.bilibili.lib.biliwallet.ui.walletv2;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import app.player.ImageHelper;
import app.player.ItemViewHolder;
import app.NightModeHelper;
import app.R;

import com.alibaba.fastjson.JSON;
import app.player.ThemeManager;
import com.bilibili.lib.bilipay.utils.ReportUtils;
import com.bilibili.lib.biliwallet.domain.bean.walletv2.MineWalletServicesBean;
import com.bilibili.lib.image.ScalableImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 「服务 Holder」
 *
 */
public class MineWalletServiceHolder extends ItemViewHolder
{
    private View                                    rootView;
    private Context                                 context;
    private TextView                                nameText;
    private ScalableImageView                       icon;

    public MineWalletServiceHolder(@NonNull Context context, @NonNull View rootView)
    {
        super(rootView);
        this.rootView = rootView;
        this.context = context;
        icon = (ScalableImageView)this.rootView.findViewById(R.id.wallet_service_img);
        nameText = (TextView)this.rootView.findViewById(R.id.wallet_service_name);
    }

    public void bind(MineWalletServicesBean bean)
    {
        // A null bean leaves the cell as a previous bind left it.
        if (bean != null)
        {
            boolean nightMode = ThemeManager.isNightMode();
            nameText.setText(bean.title);
            ImageHelper.loadImage(bean.logo, icon);
            // The theme check is made on every bind, so a reused cell matches the current mode.
            if (nightMode)
            {
                NightModeHelper.getInstance().applyNight(icon);
            }
            else
            {
                NightModeHelper.getInstance().applyDay(icon);
            }
            // Each bind replaces the listener, so the captured bean is always the one bound last.
            rootView.setOnClickListener((View v)-> {
                // Any context other than MineWalletActivity skips navigation; the report is still
                // sent with the link, which may be null.
                if (context instanceof MineWalletActivity)
                {
                    ((MineWalletActivity) context).openSchema(bean.link);
                }
                Map<String, String> map = new HashMap<>(1);
                map.put("url", bean.link);
                ReportUtils.reportClick("app_mine_wallet_service", JSON.toJSONString(map));
            });
        }
    }
}
