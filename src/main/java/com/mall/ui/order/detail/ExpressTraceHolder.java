/*
 * Binds one row of an express tracking timeline: a content text, a time text, a dot image and the
 * connecting lines above and below the dot. The row's position in the list decides its styling.
 * The first row is pink with no line above, the last row is gray with no line below, and rows in
 * between are gray with both lines.
 */
package com.mall.ui.order.detail;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.FormatUtils;
import common.ResourceIds;
import app.player.UiUtils;

import com.mall.domain.order.detail.bean.OrderExpressDetail;
import com.mall.ui.base.BaseViewHolder;

public class ExpressTraceHolder extends BaseViewHolder {


    View topLine;

    View bottomLine;

    TextView contentView;

    TextView timeView;

    ImageView dotView;

    /**
     * Static, so every constructor call overwrites it with the density of the latest context for
     * all rows; bind never reads it.
     */
    private static float density;

    private Context context;

    public ExpressTraceHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        topLine = itemView.findViewById(ResourceIds.IdRes.top_line);
        bottomLine = itemView.findViewById(ResourceIds.IdRes.bottom_line);
        contentView = (TextView) itemView.findViewById(ResourceIds.IdRes.tv_content);
        timeView = (TextView) itemView.findViewById(ResourceIds.IdRes.tv_time);
        dotView = (ImageView) itemView.findViewById(ResourceIds.IdRes.dot);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * postion is zero-based and size is the list length. A null traceVo returns at once, so a
     * reused row keeps whatever text and styling it was bound with before.
     */
    public void bind(OrderExpressDetail traceVo, int postion, int size) {
        if (traceVo == null) {
            return;
        }
        contentView.setText(FormatUtils.nullToEmpty(traceVo.context));
        timeView.setText(FormatUtils.nullToEmpty(traceVo.time));
        // Position 0 is tested first, so a one-item list (size 1) takes this branch rather than
        // the last-row branch, and its bottom line is hidden by the size <= 1 check. Example, size
        // 3: row 0 is pink, row 1 takes the middle branch, and row 2 takes the last-row branch.
        if (postion == 0) {
            topLine.setVisibility(View.INVISIBLE);
            bottomLine.setVisibility(size <= 1 ? View.INVISIBLE : View.VISIBLE);
            contentView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.pink));
            dotView.setImageResource(ResourceIds.DrawableRes.mall_trace_dot);
            timeView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.pink));
        } else if (postion == size - 1) {
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
            contentView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.gray_dark));
            dotView.setImageResource(ResourceIds.DrawableRes.mall_trace_gray_dot);
            timeView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.gray_dark));
        } else {
            topLine.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.VISIBLE);
            contentView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.gray_dark));
            dotView.setImageResource(ResourceIds.DrawableRes.mall_trace_gray_dot);
            timeView.setTextColor(UiUtils.getColor(ResourceIds.ColorRes.gray_dark));
        }
    }


}
