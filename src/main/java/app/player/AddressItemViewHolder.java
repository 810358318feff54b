/*
 * Binds one saved address to a list row and turns taps into AddressActionListener calls: the edit
 * icon calls onEditRequested, a tap on the whole row calls onAddressChanged, and a long press
 * calls confirmDelete. bind must run before any tap carries an item. The listener is set
 * separately by the adapter, and each callback is skipped while it is null. The check icon marks
 * the row whose id equals the selectedId passed to bind.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import app.player.MallResources.ColorRes2;
import app.player.MallResources.DrawableRes;
import app.player.MallResources.IdRes2;

import com.mall.base.context.MallContext;
import com.mall.domain.create.submit.address.AddressItemBean;
import com.mall.ui.base.BaseViewHolder;
import com.mall.ui.base.ViewTintUtils;

/**
 * FEATURE 地址
 */

public class AddressItemViewHolder extends BaseViewHolder implements View.OnClickListener { // 地址 ViewHolder

    private View rootView; // 地址容器

    private ImageView editButton; // 编辑按钮
    private ImageView defaultIcon; // 已选地址符号
    private TextView cityAreaText; // 城市区域信息
    private TextView nameText; // 收货人名字、手机号码信息
    private TextView detailText; // 详细地址
    private View headSplit; // 头部分割线

    private AddressActionListener listener; // 事件监听
    private AddressItemBean item; // 地址数据

    public AddressItemViewHolder(View view) {
        super(view);
        rootView = view;

        editButton = (ImageView) view.findViewById(IdRes2.submit_addr_edit);
        defaultIcon = (ImageView) view.findViewById(IdRes2.submit_addr_default);
        cityAreaText = (TextView) view.findViewById(IdRes2.submit_addr_city_area);
        nameText = (TextView) view.findViewById(IdRes2.submit_addr_name_iphone);
        detailText = (TextView) view.findViewById(IdRes2.submit_addr_detail);
        headSplit = view.findViewById(IdRes2.submit_addr_head_split);
    }

    public void bind(AddressItemBean item, long selectedId) { // 绑定地址
        // A null item returns early, so the row keeps the text, item and handlers from its
        // previous bind.
        if (item == null) {
            return;
        }

        this.item = item;

        String name = FormatUtils.nullToEmpty(item.name);
        name += " " + FormatUtils.nullToEmpty(item.phone);
        nameText.setText(name); // 名字、手机号码

        // The detail is passed as null, so the city line reads "prov city area " with a trailing
        // space.
        cityAreaText.setText(AddressFormatter.joinAddress(item.prov, item.city, item.area, null)); // 地址

        detailText.setText(item.addr); // 详情地址

        // Ids are compared as longs. Only the row whose id equals selectedId shows as selected.
        defaultIcon.setSelected(item.id == selectedId);

        // When def is 1, the default-address drawable goes on the left of the city line. Otherwise
        // the drawable is cleared, so a row bound again does not keep one from an earlier item.
        if (item.def == 1) {
            Drawable mDrawabletop = ContextCompat.getDrawable(MallContext.getInstance().getApplication(), DrawableRes.mall_address_default);
            cityAreaText.setCompoundDrawablesWithIntrinsicBounds(mDrawabletop, null, null, null);
        } else {
            cityAreaText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // The icon's existing drawable is tinted pink in place and then set back on the button.
        Drawable drawable = editButton.getDrawable();
        ViewTintUtils.INSTANCE.applyTintRes(drawable, ColorRes2.pink);
        editButton.setImageDrawable(drawable);

        editButton.setOnClickListener(this); // 绑定编辑按钮点击事件

        itemView.setOnClickListener(this); // 绑定地址整个 item 点击事件
        // A long press asks to delete the row's current item. Returning true consumes the event.
        itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                // Passes the field as it stands when the press happens, so it is the item from the
                // latest bind.
                listener.confirmDelete(this.item);
            }
            return true;
        });
    }

    public void hideHeadSplit() {
        headSplit.setVisibility(View.INVISIBLE);
    }

    public void setListener(AddressActionListener listener) { // 设置事件监听
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == editButton) { // 编辑按钮
            if (listener != null) {
                listener.onEditRequested(item);
            }
        } else if (view == rootView) { // 地址整个 item
            if (listener != null) {
                listener.onAddressChanged(item);
            }
            // Only this row's icon is marked at once. Other rows keep their old state until they
            // are bound again.
            defaultIcon.setSelected(true);
        }
    }
}
