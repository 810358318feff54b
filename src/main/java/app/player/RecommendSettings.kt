/*
 * Holds recommendation settings (an on/off flag, normal or follow mode, display texts and a top
 * bar title) in in-memory caches backed by two preference stores. Each getter fills its cache on
 * first use, and the setters update the cache and the storage together. Only setMode notifies the
 * observer list. reset clears the storage but only resets the mode and flag caches.
 */
package app.player

import com.bilibili.base.BiliContext
import com.bilibili.base.PreferenceStore

object RecommendSettings {

    private val observers = arrayListOf<RecommendModeObserver>()

    /**
     * -1 marks the mode as not loaded; a null openCache and an empty textCache mark the same for
     * theirs.
     */
    private var modeCache = -1
    private var openCache: Boolean? = null
    private var textCache = mutableMapOf<String, String?>()

    private var topBarTitleCache: String? = null

    @JvmStatic
    fun addObserver(observer: RecommendModeObserver) {
        observers.add(observer)
    }

    @JvmStatic
    fun removeObserver(observer: RecommendModeObserver) {
        val i = observers.indexOf(observer)
        if (i >= 0) {
            observers.removeAt(i)
        }
    }

    @JvmStatic
    fun isOpen(): Boolean {
        if (openCache == null) {
            openCache = settingsPrefs.getBoolean3(KEY_IS_OPEN, false)
        }
        return openCache ?: false
    }

    @JvmStatic
    fun setOpen(isOpen: Boolean) {
        openCache = isOpen
        settingsPrefs.putBoolean3(KEY_IS_OPEN, isOpen)
    }

    @JvmStatic
    fun isFollowMode(): Boolean {
        return getMode() == MODE_FOLLOW
    }

    @JvmStatic
    fun getMode(): Int {
        if (modeCache == -1) {
            modeCache = settingsPrefs.getInt2(KEY_MODE, MODE_NORMAL)
        }
        return modeCache
    }

    @JvmStatic
    fun setMode(mode: Int) {
        // The comparison is against the cache only, so before the first getMode any value counts
        // as a change and observers fire even if storage already held that mode.
        if (mode == modeCache) {
            return
        }
        modeCache = mode
        settingsPrefs.putInt2(KEY_MODE, mode)
        observers.forEach { it.onModeChanged(mode == MODE_FOLLOW) }
    }

    @JvmStatic
    fun getDisplayTexts(): Map<String, String?> {
        // Loading happens only while the map is empty, so a putText before the first call keeps
        // the four stored texts out and their lookups return null. The mutable cache itself is
        // returned, so later putText calls show through it.
        if (textCache.isEmpty()) {
            defaultPrefs.let {
                textCache[KEY_TITLE_NORMAL] = it.getString2(KEY_TITLE_NORMAL, "")
                textCache[KEY_DESC_NORMAL] = it.getString2(KEY_DESC_NORMAL, "")
                textCache[KEY_TITLE_FOLLOW] = it.getString2(KEY_TITLE_FOLLOW, "")
                textCache[KEY_DESC_FOLLOW] = it.getString2(KEY_DESC_FOLLOW, "")
            }
        }
        return textCache
    }

    /**
     * @param isLoad 为 true 时同时写入本地存储
     */
    @JvmStatic
    fun putText(key: String, value: String?, isLoad: Boolean = false) {
        textCache[key] = value
        if (isLoad) {
            defaultPrefs.putString2(key, value)
        }
    }

    /**
     * 将缓存的文案写入本地存储
     */
    @JvmStatic
    fun saveTexts() {
        // Writes every cached entry in one synchronous commit; nothing is written when the cache
        // is empty.
        if (textCache.isNotEmpty()) {
            val editor = defaultPrefs.edit()
            textCache.forEach { editor.putString(it.key, it.value) }
            editor.commit()
        }
    }

    @JvmStatic
    fun getNormalTitle(): String? {
        return getDisplayTexts()[KEY_TITLE_NORMAL]
    }

    @JvmStatic
    fun getFollowTitle(): String? {
        return getDisplayTexts()[KEY_TITLE_FOLLOW]
    }

    @JvmStatic
    fun getTopBarTitle(): String? {
        // A blank title is never kept, so a blank stored value is reread from storage on every
        // call.
        if (topBarTitleCache.isNullOrBlank()) {
            topBarTitleCache = defaultPrefs.getString2(KEY_TOP_BAR_TITLE, "")
        }
        return topBarTitleCache
    }

    @JvmStatic
    fun setTopBarTitle(title: String?) {
        topBarTitleCache = title
        defaultPrefs.putString2(KEY_TOP_BAR_TITLE, title)
    }

    @JvmStatic
    fun reset() {
        // The caches are set to the defaults the getters would read back, which avoids a reload.
        // The text and title caches keep their values, and observers are not told.
        modeCache = MODE_NORMAL
        openCache = false
        settingsPrefs.edit()
            .remove(KEY_IS_OPEN)
            .remove(KEY_MODE)
            .commit()
        defaultPrefs.edit()
            .remove(KEY_TOP_BAR_TITLE)
            .remove(KEY_TITLE_NORMAL)
            .remove(KEY_DESC_NORMAL)
            .remove(KEY_TITLE_FOLLOW)
            .remove(KEY_DESC_FOLLOW)
            .commit()
    }

    /**
     * Each access builds a new PreferenceStore over the application context; the two getters point
     * at different stores.
     */
    private val defaultPrefs: PreferenceStore
        get() = PreferenceStore(BiliContext.application)

    private val settingsPrefs: PreferenceStore
        get() = PreferenceStore(BiliContext.application, "bili_main_settings_preferences")

    // 普通模式
    const val MODE_NORMAL = 1
    // 优先关注模式
    const val MODE_FOLLOW = 2

    const val KEY_IS_OPEN = "pref_pegasus_recommend_setting_is_open"
    const val KEY_MODE = "pref_pegasus_recommend_setting_mode"

    const val KEY_TOP_BAR_TITLE = "recommend_pegasus_top_bar_title"

    const val KEY_TITLE_NORMAL = "recommend_pegasus_settint_key_title_normal"
    const val KEY_DESC_NORMAL = "recommend_pegasus_settint_key_desc_normal"
    const val KEY_TITLE_FOLLOW = "recommend_pegasus_settint_key_title_follow"
    const val KEY_DESC_FOLLOW = "recommend_pegasus_settint_key_desc_follow"
}
