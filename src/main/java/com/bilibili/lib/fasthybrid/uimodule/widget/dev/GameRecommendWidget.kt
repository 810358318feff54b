package com.bilibili.lib.fasthybrid.uimodule.widget.dev

import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.ability.ui.game.GameRecommendDialog
import com.bilibili.lib.fasthybrid.biz.game.GameRecommendBean
import com.bilibili.lib.fasthybrid.container.GameHybridContext
import com.bilibili.lib.fasthybrid.files.ReturnValue
import java.lang.ref.WeakReference

/**
 * A game's "more games" button over its canvas: a tap opens the recommended games' dialog for the
 * game's page; what the user does there goes to the bound callback.
 */
class GameRecommendWidget(context: Context) : FrameLayout(context) {

    private var bean: GameRecommendBean? = null
    private var hybridContextRef: WeakReference<GameHybridContext>? = null
    private var callback: ((ReturnValue<Any>) -> Unit)? = null

    init {
        addView(TextView(context).apply {
            setText(R.string.small_app_game_recommend)
            gravity = Gravity.CENTER
        }, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        setOnClickListener {
            val data = bean ?: return@setOnClickListener
            val hybridContext = hybridContextRef?.get() ?: return@setOnClickListener
            // a result's data is never read, only its code and message
            @Suppress("UNCHECKED_CAST")
            GameRecommendDialog.show(hybridContext, context, data) { callback?.invoke(it as ReturnValue<Any>) }
        }
    }

    fun bind(bean: GameRecommendBean, hybridContext: GameHybridContext, callback: (ReturnValue<Any>) -> Unit) {
        this.bean = bean
        this.hybridContextRef = WeakReference(hybridContext)
        this.callback = callback
    }

    /** Places the button at (x, y) px in its parent once laid out; a negative place keeps it where it is. */
    fun positionAfterLayout(x: Int, y: Int) {
        post {
            if (x >= 0) translationX = x.toFloat()
            if (y >= 0) translationY = y.toFloat()
        }
    }
}
