/*
 * Binds a list row drawn as a virtual view to buyer edit and delete actions. On each data bind it
 * tints two child images to match the current theme and attaches a click listener to the edit
 * button. A long click on the row goes through onItemLongClick instead. Both paths read an id from
 * the clicked view's cached JSON and pass it to buyerListener, which the owner must set for
 * anything to happen.
 */
package app.player

import android.view.View
import com.mall.base.context.MallContext
import com.mall.ui.base.ViewTintUtils
import com.mall.ui.buyer.list.ItemActionListener
import org.json.JSONObject

class BuyerItemViewHolder : BaseVirtualHolder {

    constructor(view: View) : super(view) {

    }

    /**
     * Set from outside. While it is null, matching clicks and long clicks are still consumed, but
     * no select or delete callback is made.
     */
    var buyerListener: ItemActionListener? = null

    override fun onDataBound() {
        // Read on every bind, so a theme change since the last bind takes effect. A light theme
        // dims both icons; any other theme turns them grayscale.
        val isLightTheme = ThemePreferences.isLightTheme(MallContext.getInstance().getApplication())
        val iconDef = getVirtualView()?.getChild("icon_def")
        val editBtn = getVirtualView()?.getChild("edit_btn")
        if (iconDef is ScaledImageWrapper) {
            val drawable = iconDef.getNativeDrawable()
            if (isLightTheme) {
                ViewTintUtils.applyDimmed(drawable);
            } else {
                ViewTintUtils.applyGrayscale(drawable);
            }
        }
        if (editBtn is ScaledImageWrapper) {
            val drawable = editBtn.getNativeDrawable()
            if (isLightTheme) {
                ViewTintUtils.applyDimmed(drawable);
            } else {
                ViewTintUtils.applyGrayscale(drawable);
            }
        }
        // A fresh listener object is set on each bind. The id is read from the clicked view's
        // cache at click time, not captured at bind time.
        editBtn?.let {
            it.setListener(object : DefaultVirtualViewEventListener() {
                override fun onClick(clickData: ClickData?): Boolean {
                    return try {
                        clickData?.view?.dispatchClick()
                        val action = clickData?.view?.getAction()
                        // Returns true for the jumpEdit action even when no callback fires. If the
                        // cache is missing or the payload is not a JSONObject, the cast throws;
                        // the exception is reported and the result is false.
                        if ("jumpEdit" == action) {
                            val json = clickData?.view?.getCache()?.getData() as JSONObject
                            val id = json.optLong("id")
                            // optLong yields 0 for a missing or unparsable id, so 0 is treated as
                            // having no id.
                            if (id != 0L) {
                                buyerListener?.onSelect(id)
                            }
                            true
                        } else {
                            false
                        }
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                        false
                    }
                }
            })
        }
    }

    /**
     * Plain row clicks are never handled here; only the edit button and long clicks act.
     */
    override fun onItemClick(clickData: ClickData?): Boolean {
        return false
    }

    override fun onItemLongClick(clickData: ClickData?): Boolean {
        return try {
            val action = clickData?.view?.getAction()
            // Mirrors the edit path for the deleteBuyer action. Any other action returns false,
            // and a failed cast is reported and returns false.
            if ("deleteBuyer" == action) {
                val json = clickData?.view?.getCache()?.getData() as JSONObject
                val id = json.optLong("id")
                if (id != 0L) {
                    buyerListener?.onDelete(id)
                }
                true
            } else {
                false
            }
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            false
        }
    }
}
