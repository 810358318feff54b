/*
 * Binds an IconTextMenuItem to a row with a left icon loaded from a URL, a text label and a tinted
 * right icon. Row clicks go to the listener along with the item that was bound last. Views are
 * looked up lazily on first access, and each bind overwrites the stored item, so a recycled row
 * reports its current entry.
 */
package com.bilibili.app.comm.list.widget.menu

import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.R
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView
import kotlin.LazyThreadSafetyMode

class IconTextMenuItemHolder(itemView: View,
    private val itemClickListener: OnMenuItemClickListener
) :BaseListMenuItemHolder<BaseListMenuItem>(itemView){
    private var menuItem:IconTextMenuItem?=null

    private val mMenuLeftIcon:StaticImageView by lazy(LazyThreadSafetyMode.NONE){
        itemView.findViewById<StaticImageView>(R.id.menu_left_icon)
    }
    private val mMenuText:TintTextView by lazy(LazyThreadSafetyMode.NONE){
        itemView.findViewById<TintTextView>(R.id.menu_text)
    }
    private val mMenuRightIcon:TintImageView by lazy(LazyThreadSafetyMode.NONE){
        itemView.findViewById<TintImageView>(R.id.menu_right_icon)
    }
     init {
        // Clicks before the first bind do nothing, because menuItem is still null.
        itemView.setOnClickListener { view ->
            this@IconTextMenuItemHolder.menuItem?.let { itemClickListener.onItemClick(view, it)
            }
        }
    }

    override fun bindItem(item: BaseListMenuItem) {
        // Any item that is not an IconTextMenuItem fails this cast with a ClassCastException.
        bindMenuItem(item as IconTextMenuItem)
    }
    fun bindMenuItem(data:IconTextMenuItem){
        this.menuItem=data
        mMenuText.text=data.text
        loadLeftIcon(data.leftIconUrl)
        setRightIcon(data.rightIcon)
    }
    fun loadLeftIcon(url:String?){
        // Null, empty or whitespace-only URLs hide the icon; for example, a URL of three spaces
        // takes the else branch.
        if(!url.isNullOrBlank()){
            ImageLoader.getInstance().loadImage(url,mMenuLeftIcon)
            mMenuLeftIcon.visibility=View.VISIBLE
        }else{
            ImageLoader.getInstance().loadImage(null,mMenuLeftIcon)
            ImageLoader.getInstance().setErrorPlaceholder(R.color.daynight_color_divider_line_for_white,mMenuLeftIcon)
            mMenuLeftIcon.visibility=View.GONE
        }
    }
    /**
     * bindMenuItem passes only the icon, so there the default tint always applies. An icon of 0
     * hides the view, and a tint of 0 leaves the current tint unchanged.
     */
    fun setRightIcon(@DrawableRes icon:Int= R.drawable.ic_vector_arrow_right, @ColorRes tint:Int= R.color.daynight_color_icon_tint_for_white_bg){
        if(icon!=0){
            mMenuRightIcon.setImageResource(icon)
            if(tint!=0){
                mMenuRightIcon.setImageTintList(tint)
            }
            mMenuRightIcon.visibility=View.VISIBLE
        }else{
            mMenuRightIcon.visibility=View.GONE
        }
    }
    companion object{
        fun create(parent: ViewGroup,itemClickListener: OnMenuItemClickListener):IconTextMenuItemHolder{
            // Inflates with attachToRoot set to false, since RecyclerView attaches the row itself.
            val view= LayoutInflater.from(parent.context).inflate(R.layout.bili_app_pegasus_menu_item_icon_text,parent,false)
            return IconTextMenuItemHolder(view,itemClickListener)
        }
    }
}
