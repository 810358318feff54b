/*
 * Binds one buyer to a list row. A status of 1 marks a valid buyer: the text is gray, the masked
 * ID number appears under the name, and a tap on the row selects the buyer. Any other status shows
 * lighter text with validText as the tip, and row taps are ignored. The icon image follows the
 * buyer's def flag. Taps go to the BuyerActionListener: the edit icon calls onEditClick, a tap on
 * a valid row calls onSelect, and a long press calls onDelete.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.MallResources.ColorRes2;
import app.player.MallResources.DrawableRes;
import app.player.MallResources.IdRes2;

import com.mall.domain.buyer.BuyerItemBean;
import com.mall.ui.base.BaseViewHolder;

/**
 * FEATURE 购买人
 */

public class BuyerViewHolder extends BaseViewHolder implements View.OnClickListener { // 购买人 ViewHolder

    private View rootView; // 购买人容器

    private ImageView editButton; // 编辑按钮
    private ImageView defaultIcon; // 默认购买人符号
    private TextView nameText; // 购买人名字
    private TextView tipsText; // 提示信息
    private View divider; // 分割线

    private BuyerActionListener listener; // 事件监听
    private BuyerItemBean buyer; // 购买人数据

    public BuyerViewHolder(View view) {
        super(view);
        rootView = view;

        editButton = (ImageView) view.findViewById(IdRes2.submit_customer_edit);
        defaultIcon = (ImageView) view.findViewById(IdRes2.submit_customer_default);
        nameText = (TextView) view.findViewById(IdRes2.submit_customer_name_id);
        tipsText = (TextView) view.findViewById(IdRes2.submit_customer_tips);
        divider = view.findViewById(IdRes2.submit_customer_divideLine);
    }

    public void bind(BuyerItemBean buyer, long selectedId) { // 绑定购买人
        // A null buyer returns early, so the row keeps its earlier content, buyer and handlers.
        if (buyer == null) {
            return;
        }

        this.buyer = buyer;
        defaultIcon.setImageResource(buyer.def == 1 ? DrawableRes.ic_compoundbutton_selected_style2 : DrawableRes.ic_compoundbutton_unselected_style2);
        // Full alpha 255 for valid buyers. Other buyers get 77, about 30% of 255, so their icon
        // looks dimmed.
        defaultIcon.setAlpha((buyer.status == 1) ? 255 : 77);

        editButton.setOnClickListener(this); // 绑定编辑按钮点击事件
        itemView.setOnClickListener(this); // 绑定购买人整个 item 点击事件

        // Null name and ID fields become "" so that the text views never receive null.
        String name = buyer.name == null ? "" : buyer.name;
        String idNum = buyer.idCard == null ? "" : buyer.idCard;
        if (buyer.status == 1) { // 有效购买人
            nameText.setTextColor(UiUtils.getColor(ColorRes2.color_gray));
            tipsText.setText(FormatUtils.maskPhoneNumber(idNum)); // 脱敏
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setTextColor(UiUtils.getColor(ColorRes2.color_gray));
        } else {
            nameText.setTextColor(UiUtils.getColor(ColorRes2.color_light_gray));
            tipsText.setText(buyer.validText); // 无效提示
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setTextColor(UiUtils.getColor(ColorRes2.color_light_gray));
        }
        nameText.setText(name);

        // A long press requests deletion. Returning true consumes the event.
        itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onDelete(this.buyer);
            }
            return true;
        });
    }

    public void hideDivider() {
        divider.setVisibility(View.INVISIBLE);
    }

    public void setListener(BuyerActionListener listener) { // 设置事件监听
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == editButton) { // 编辑按钮
            if (listener != null) {
                // Edit is forwarded for any status, and before the first bind it passes a null
                // buyer.
                listener.onEditClick(buyer);
            }
        } else if (view == rootView) { // 购买人整个 item
            // Taps on invalid buyers and on unbound rows do nothing. For a valid buyer the icon is
            // marked before the listener hears of it.
            if (buyer != null && buyer.status == 1) { // 有效
                defaultIcon.setSelected(true);
                if (listener != null) {
                    listener.onSelect(buyer);
                }
            }
        }
    }
}
