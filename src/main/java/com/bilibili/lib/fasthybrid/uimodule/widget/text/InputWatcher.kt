/*
 * Turns edits in an Android text field into throttled "input" event JSON passed to the callback.
 * afterTextChanged pushes the new text into a subject, but only while an action is set and the
 * text differs from the action's options.value. The subject's pipeline keeps the latest value in
 * each 100 ms window and builds a JSON object from the action's type, name and id plus the text.
 * Set action before edits arrive for events to flow, and call complete() to end the stream.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget.text

import android.text.Editable
import android.text.TextWatcher
import com.bilibili.lib.fasthybrid.uimodule.bean.TextOption
import com.bilibili.lib.fasthybrid.uimodule.bean.WidgetAction
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class InputWatcher(private val callback: (JSONObject) -> Unit) : TextWatcher {
    /**
     * This is the only path from edits to the callback, and once it completes no further text gets
     * through.
     */
    private val textSubject = PublishSubject.create<String>()

    /**
     * Read both when an edit comes in and when a throttled value is emitted, so a null at either
     * point drops that value.
     */
    var action: WidgetAction<TextOption>? = null

    init {
        // throttleLast example: edits at 10, 40 and 90 ms fall in one window, so one callback
        // fires, carrying the 90 ms text.
        textSubject.asObservable()
            .throttleLast(100, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .subscribeLogged("fastHybrid") { text ->
                this.action?.let {
                    callback.invoke(
                        JSONObject(
                            mapOf(
                                "type" to it.type,
                                "name" to it.name,
                                "id" to it.id,
                                "event" to mapOf(
                                    "type" to "input",
                                    "detail" to mapOf("value" to text)
                                )
                            )
                        )
                    )
                }
            }
    }

    fun complete() {
        textSubject.onCompleted()
    }

    override fun afterTextChanged(s: Editable?) {
        this.action?.let { notNullAction ->

            @Suppress("ReplaceCallWithBinaryOperator")
            val text = s?.toString() ?: ""

            // Text equal to the action's options.value emits nothing, so only values that differ
            // from it reach the callback.
            if (text != notNullAction.options.value) {
                textSubject.onNext(text)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
