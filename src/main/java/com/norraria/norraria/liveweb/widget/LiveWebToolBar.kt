/*
 * Turns a web page's title-bar description into a toolbar with a back button, a close button, a
 * title and up to two right-hand menu buttons. Clicks are passed to ToolBarMenuListener along with
 * the item's tag name and the callback id from the description. setMenuListener must run first,
 * because it looks up the child views; until then the title and button setters do nothing and
 * there are no menu buttons. webMenuItems and webMenuItemSlots record which item went into which
 * slot, so that setMenuBadge can later find a button by its tag name.
 */
package com.norraria.norraria.liveweb.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.LiveWebResources
import app.player.ThemeUtils
import com.bilibili.magicasakura.widgets.TintToolbar
import com.norraria.norraria.liveweb.callhandler.TitleBarEntity
import com.norraria.norraria.liveweb.callhandler.TitleBarMenu
import com.norraria.norraria.liveweb.callhandler.TitleBarMenuBadge
import com.norraria.norraria.liveweb.callhandler.TitleBarStyle
import com.norraria.norraria.liveweb.callhandler.WebMenuItem
import tv.danmaku.android.log.BLog

@Suppress("DEPRECATION")
class LiveWebToolBar : TintToolbar {

    companion object {
        private const val TAG = "LiveWebToolBar"
    }

    /**
     * These stay null until initViews finds them by id, so setTitle and the button setup are
     * skipped silently before setMenuListener.
     */
    private var backButton: ImageView? = null
    private var closeButton: ImageView? = null
    private var titleView: TextView? = null

    private var titleTextAppearance: Int = 0
    /**
     * Kept so that a color set before the title view exists is still applied, for example one set
     * from a styled attribute during construction. initTitleView applies it.
     */
    private var titleColor: Int = 0
    /**
     * The theme's icon color, resolved at construction. getColorInt receives it as the fallback
     * tint for items.
     */
    private var iconColor: Int = 0

    private var menuListener: LiveWebToolBar.ToolBarMenuListener? = null

    /**
     * Filled by initMenuButtons in the order toolbar_menu_1, toolbar_menu_2. A button's index here
     * is the slot number used in webMenuItemSlots.
     */
    private var menuButtons: ArrayList<LiveToolBarMenuButton> = ArrayList()
    /**
     * Only items whose tag name is a key here, or text menus, get a button.
     */
    private val menuIcons = HashMap<String, Int>()

    /**
     * Holds only the items actually bound to a button, in binding order. Skipped items are not
     * recorded.
     */
    private var webMenuItems: ArrayList<WebMenuItem> = arrayListOf()
    // The menu button slot of each entry of webMenuItems, at the same index.
    private val webMenuItemSlots = ArrayList<Int>()

    /**
     * Interface definition for a callback 【TItleBarStyle--动态配置标题栏】.
     */
    interface ToolBarMenuListener {
        /**
         * Called when the back button is clicked.
         */
        fun onBackClick()

        /**
         * Called when the close button is clicked.
         */
        fun onCloseClick()

        /**
         * Called when the a menu item is clicked.
         * @param callbackId The callback Id which send to Item
         * @param tagName Unique identifier in API
         */
        fun onMenuItemClick(callbackId: Int, tagName: String)
    }

    /**
     * The one- and two-argument constructors use the theme's toolbarStyle attribute as the default
     * style. The three-argument one uses the caller's attribute instead.
     */
    constructor(context: Context) : super(context) {
        applyStyledAttributes(null, LiveWebResources.Attr.toolbarStyle)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyStyledAttributes(attrs, LiveWebResources.Attr.toolbarStyle)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStyledAttributes(attrs, defStyleAttr)
    }

    private fun applyStyledAttributes(attrs: AttributeSet?, defStyle: Int) {
        val a = context.obtainStyledAttributes(attrs, LiveWebResources.Styleable.Toolbar, defStyle, 0)
        if (a != null) {
            titleTextAppearance = a.getResourceId(LiveWebResources.Styleable.Toolbar_titleTextAppearance, 0)
            // The color is only set when the attribute is present. Otherwise titleColor stays 0
            // until setupMenus or a caller sets it.
            if (a.hasValue(LiveWebResources.Styleable.Toolbar_titleTextColor)) {
                setTitleTextColor(a.getColor(LiveWebResources.Styleable.Toolbar_titleTextColor, -0x1))
            }
            a.recycle()
        }
        iconColor = ThemeUtils.resolveColor(context, LiveWebResources.ThemeColor.theme_color_primary_tr_icon)
    }

    /**
     * initViews runs on every call and hides both menu buttons again. Click lambdas read
     * menuListener when clicked, so setting it after initViews still takes effect.
     */
    fun setMenuListener(listener: ToolBarMenuListener) {
        initViews()
        this.menuListener = listener
    }

    private fun initViews() {
        initBackButton()
        initCloseButton()
        initTitleView()
        initMenuButtons()
        initMenuIcons()
    }

    private fun initBackButton() {
        val button = findViewById<ImageView>(LiveWebResources.Id.toolbar_back)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            menuListener?.onBackClick()
        }
        backButton = button
    }

    private fun initCloseButton() {
        val button = findViewById<ImageView>(LiveWebResources.Id.toolbar_close)
        button.visibility = View.VISIBLE
        button.setOnClickListener {
            menuListener?.onCloseClick()
        }
        closeButton = button
    }

    private fun initTitleView() {
        val view = findViewById<TextView>(LiveWebResources.Id.toolbar_title)
        view.setSingleLine()
        view.ellipsize = TextUtils.TruncateAt.END
        // Applies whatever color was stored before this view was found.
        view.setTextColor(titleColor)
        titleView = view
    }

    private fun initMenuButtons() {
        val btn1 = findViewById<LiveToolBarMenuButton>(LiveWebResources.Id.toolbar_menu_1)
        val btn2 = findViewById<LiveToolBarMenuButton>(LiveWebResources.Id.toolbar_menu_2)
        btn1.visibility = View.GONE
        btn2.visibility = View.GONE
        // Clearing first keeps exactly two entries when initViews runs more than once.
        menuButtons.clear()
        menuButtons.add(btn1)
        menuButtons.add(btn2)
    }

    private fun initMenuIcons() {
        menuIcons.put("help", LiveWebResources.Drawable2.ic_live_hybird_help_outline_white_24dp)
        menuIcons.put("share", LiveWebResources.Drawable2.ic_live_hybrid_share_white_24dp)
        menuIcons.put("more", LiveWebResources.Drawable2.ic_live_hybrid_more_vert_white_24dp)
        menuIcons.put("notice", LiveWebResources.Drawable2.ic_live_hybrid_notice)
    }

    override fun setTitle(resId: Int) {
        titleView?.setText(resId)
    }

    override fun setTitle(title: CharSequence?) {
        titleView?.text = title
    }

    override fun setTitleTextColor(color: Int) {
        titleColor = color
        titleView?.setTextColor(color)
    }

    override fun setTitleTextAppearance(context: Context?, resId: Int) {
        titleTextAppearance = resId
        titleView?.setTextAppearance(context, resId)
    }

    /**
     * Style is applied before content. The background changes only when the style supplies one;
     * otherwise the previous background remains. Back and close are driven by items tagged "back"
     * and "close". Every button reports the same successCallbackId.
     */
    fun setupMenus(titleBarEntity: TitleBarEntity) {
        setTitleTextColor(resolveTitleColor(titleBarEntity.style))
        resolveBackgroundColor(titleBarEntity.style)?.let {
            setBackgroundColor(it)
        }
        setupBackButton(titleBarEntity.getMenuItem("back"), titleBarEntity.successCallbackId)
        setupCloseButton(titleBarEntity.getMenuItem("close"), titleBarEntity.successCallbackId)
        setTitle(titleBarEntity.title)
        setupMenuButtons2(titleBarEntity.rightWebMenuItems, titleBarEntity.successCallbackId)
    }

    /**
     * The style's title color wins. Otherwise the theme's title color is used.
     */
    private fun resolveTitleColor(style: TitleBarStyle?): Int {
        style?.titleColorCompat?.let {
            return it
        }
        return ThemeUtils.resolveColor(context, LiveWebResources.ThemeColor.theme_color_primary_tr_title)
    }

    private fun resolveBackgroundColor(style: TitleBarStyle?): Int? {
        return style?.backgroundColorCompat
    }

    private fun setupBackButton(item: WebMenuItem?, callbackId: Int) {
        backButton?.let {
            bindIconButton(it, item, callbackId)
        }
    }

    private fun setupCloseButton(item: WebMenuItem?, callbackId: Int) {
        closeButton?.let {
            bindIconButton(it, item, callbackId)
        }
    }

    /**
     * A missing item hides the button and drops its listener. Otherwise the button is tinted with
     * the item's color, falling back to iconColor, and its click reports the item's tag name.
     */
    private fun bindIconButton(button: ImageView, item: WebMenuItem?, callbackId: Int) {
        if (item == null) {
            button.visibility = View.GONE
            button.setOnClickListener(null)
        } else {
            button.visibility = View.VISIBLE
            button.setColorFilter(item.getColorInt(iconColor))
            button.setOnClickListener {
                menuListener?.onMenuItemClick(callbackId, item.tagname)
            }
        }
    }

    /**
     * Every call resets all buttons and records first, so the result reflects only this list. Null
     * or empty input leaves the right-hand area blank.
     */
    private fun setupMenuButtons2(items: List<WebMenuItem>?, callbackId: Int) {
        resetMenuButtons()
        clearWebMenuItems()
        if (items.isNullOrEmpty()) {
            BLog.i(TAG, "setupMenuButtons() -> empty menus")
            return
        }

        // Items beyond the button count are dropped, and a skipped item leaves its slot hidden
        // rather than shifting later items. For example, with two buttons, [share, unknownTag,
        // help] gives btnCount 2: slot 0 shows share, slot 1 stays hidden, and help is never
        // reached.
        val btnCount = Math.min(menuButtons.size, items.size)
        for (i in 0 until btnCount) {
            val item = items[i]
            if (!isDisplayable(item)) {
                BLog.i(TAG, "setupMenuButtons -> continue, tagName${item.tagname}")
                continue
            }
            val button = menuButtons[i]
            bindMenuButton(button, item, callbackId)
            addWebMenuItem(item, i)
        }
    }

    private fun resetMenuButtons() {
        for (button in menuButtons) {
            button.visibility = View.GONE
            button.setOnClickListener(null)
        }
    }

    private fun clearWebMenuItems() {
        webMenuItems.clear()
        webMenuItemSlots.clear()
    }

    private fun isDisplayable(item: WebMenuItem): Boolean {
        return item.isTextMenu || menuIcons.containsKey(item.tagname)
    }

    private fun bindMenuButton(button: LiveToolBarMenuButton, item: WebMenuItem, callbackId: Int) {
        button.visibility = View.VISIBLE
        applyMenuItemContent(button, item)
        applyBadge(button, item)
        button.setOnClickListener {
            menuListener?.onMenuItemClick(callbackId, item.tagname)
        }
    }

    /**
     * Text menus show their text. Icon menus use the drawable mapped to their tag name.
     */
    private fun applyMenuItemContent(button: LiveToolBarMenuButton, item: WebMenuItem) {
        if (item.isTextMenu) {
            button.showText(item.text, item.getColorInt(iconColor))
        } else {
            menuIcons[item.tagname]?.let { icon ->
                button.showImage(icon, item.getColorInt(iconColor))
            }
        }
    }

    // 2: solid badge, 3: bubble badge, 1: no badge
    private fun applyBadge(button: LiveToolBarMenuButton, item: WebMenuItem) {
        // A solid badge wins when both checks hold. Buttons are reused, so the else branch must
        // reset any badge left from an earlier item.
        when {
            item.shouldShowSolidBadge() -> button.setBadge(2)
            item.shouldShowBubbleBadge() -> button.setBadge(3, item.badge)
            else -> button.setBadge(1)
        }
    }

    /**
     * Both lists are appended and cleared together, so an index in webMenuItems gives that item's
     * slot in webMenuItemSlots.
     */
    private fun addWebMenuItem(item: WebMenuItem, slot: Int) {
        webMenuItems.add(item)
        webMenuItemSlots.add(slot)
    }

    ///////////// TitleBarMenuCall /////////////
    fun setMenu(menu: TitleBarMenu) {
        // Replaces only the right-hand menus. The title, back button, close button and colors are
        // left as they are.
        setupMenuButtons2(menu.menus, menu.successCallbackId)
    }

    /**
     * True only for items that were bound to a button, not for items that were skipped or dropped.
     */
    fun hasMenuItem(tagName: String) = indexOfMenuItem(tagName) >= 0

    /**
     * Finds the first recorded item with this tag name and updates the badge on its slot's button,
     * passing menuBadge itself as the item. An unknown tag name changes nothing.
     */
    fun setMenuBadge(menuBadge: TitleBarMenuBadge) {
        indexOfMenuItem(menuBadge.tagname).takeIf { it >= 0 }?.let {
            getMenuButton(webMenuItemSlots[it])?.let { button ->
                applyBadge(button, menuBadge)
            }
        }
    }

    private fun indexOfMenuItem(tagName: String): Int {
        return webMenuItems.indexOfFirst { it.tagname == tagName }
    }

    private fun getMenuButton(menuIndex: Int): LiveToolBarMenuButton? {
        // Returns null when the index is outside menuButtons, for example when it holds no
        // buttons.
        return menuButtons.takeIf { menuIndex in 0 until it.size }?.get(menuIndex)
    }
}
