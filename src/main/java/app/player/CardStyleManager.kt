/*
 * Keeps a card style number cached for the whole process and persisted in AppPreferences, loading
 * it lazily and migrating a value from an older key on first read. getCardStyle drives the load.
 * The is* helpers sort a number into two overlapping groups. setCardStyle persists a change and
 * notifies the shared observer list.
 */
package app.player

import android.content.Context
import com.bilibili.base.AppPreferences
import java.util.Collections

object CardStyleManager {
    private val observers = Collections.synchronizedList(ArrayList<CardStyleObserver>())
    /**
     * -1 means not loaded yet; getCardStyle loads on any negative value.
     */
    private var currentStyle = -1

    @JvmStatic
    fun isCardStyleActive(context: Context?): Boolean {
        return when (context) {
            null -> false
            else -> {
                val n = CardStyleManager.getCardStyle(context)
                isStyleActive(n)
            }
        }
    }

    @JvmStatic
    fun isStyleActive(style: Int): Boolean {
        return style == 1 || style == 3
    }

    @JvmStatic
    fun isStyleAlternate(context: Context?): Boolean {
        return when (context) {
            null -> false
            else -> {
                val n = CardStyleManager.getCardStyle(context)
                isStyleAlternate(n)
            }
        }
    }

    @JvmStatic
    fun isStyleAlternate(style: Int): Boolean {
        return style == 3 || style == 4
    }

    @JvmStatic
    fun getCardStyle(context: Context?): Int {
        return when (context) {
            null -> 0
            else -> {
                // After the load the value is written back, so even a default of 0 ends up stored
                // under the new key.
                if (this@CardStyleManager.currentStyle < 0) {
                    CardStyleManager.loadCardStyle(context)
                    AppPreferences.getInstance(context).putInt2("main.promo.index.card_style_new", this@CardStyleManager.currentStyle)
                }
                this@CardStyleManager.currentStyle
            }
        }
    }

    private fun loadCardStyle(context: Context?) {
        if (context != null) {
            this@CardStyleManager.currentStyle = AppPreferences.getInstance(context).getInt2("main.promo.index.card_style_new", 0)
            // A 0 under the new key triggers migration: an old value above 0 is shifted up by 2,
            // so old 1 becomes 3 and old 2 becomes 4, while an old 0 stays 0.
            if (this@CardStyleManager.currentStyle == 0) {
                //将旧的卡片样式preference修改为新的样式
                CardStyleManager.currentStyle = AppPreferences.getInstance(context).getInt2("main.promo.index.card_style", 0)
                if (CardStyleManager.currentStyle > 0) {
                    this@CardStyleManager.currentStyle += 2
                    AppPreferences.getInstance(context).putInt2("main.promo.index.card_style_new", this@CardStyleManager.currentStyle)
                }
            }
        }
    }

    @JvmStatic
    @JvmOverloads
    fun setCardStyle(context: Context?, style: Int, notify: Boolean = true) {
        // A style is accepted only if it is non-negative and either is alternate itself or the
        // current style is not. For example, with current style 3, setting 1 is ignored and
        // setting 4 applies. Reading the current style here may trigger the lazy load.
        if (context != null && style >= 0 && (CardStyleManager.isStyleAlternate(style) || !CardStyleManager.isStyleAlternate(context))) {
            this@CardStyleManager.currentStyle = style
            AppPreferences.getInstance(context).putInt2("main.promo.index.card_style_new", style)
            if (notify) {
                // Observers run on a copy taken under the list's lock, so an observer may add or
                // remove observers during its callback.
                val snapshot = synchronized(this@CardStyleManager.observers) { ArrayList(this@CardStyleManager.observers) }
                for (observer in snapshot) {
                    observer.onCardStyleChanged()
                }
            }
        }
    }

    @JvmStatic
    fun addObserver(observer: CardStyleObserver) {
        // There is no duplicate check, so an observer added twice is notified twice and needs two
        // removals.
        CardStyleManager.observers.add(observer)
    }

    @JvmStatic
    fun removeObserver(observer: CardStyleObserver) {
        if (CardStyleManager.observers.contains(observer)) {
            CardStyleManager.observers.remove(observer)
        }
    }

    interface CardStyleObserver {
        fun onCardStyleChanged()
    }
}
