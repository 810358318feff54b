/*
 * Callback through which keyboard input arrives as a JSON object.
 */
package com.bilibili.lib.fasthybrid.ability.ui.game

import org.json.JSONObject

interface GameInputCallback {
    fun onKeyboardInput(json: JSONObject)
}
