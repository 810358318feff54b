/*
 * Streams device orientation from the rotation-vector sensor to the hybrid page as
 * onDeviceMotionChange events, in degrees, while a page has asked for them. invokeSync handles the
 * start and stop calls and only sets the listening pair. The observer on that pair registers or
 * unregisters this object with the SensorManager. Each sensor update is then copied into
 * rotationVector and converted by sendOrientation. sendOrientation reuses one JsObject to push a
 * JSON-like string through jsCoreHandler.deliverToPage. release unregisters the sensor whatever
 * the current state.
 */
package app.player

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.JsObject
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import kotlin.properties.Delegates
import org.json.JSONObject

class DeviceMotionAbility(jsCoreCallHandler: MessageReceiver) : SensorEventListener, HybridAbility {

    companion object {
        /**
         * The only interval names startDeviceMotionListening accepts; any other value is rejected
         * before listening changes.
         */
        private val intervalModes = arrayOf("game", "normal", "ui")
    }

    private val jsCoreHandler = jsCoreCallHandler

    private val rotationVector = FloatArray(3)
    private val rotationMatrix = FloatArray(9)
    private val orientation = FloatArray(3)

    /**
     * The first value says whether the sensor should be registered and the second is the delay
     * mode. The observer acts only when the pair actually changes. Starting again with the same
     * mode does nothing, while starting with a new mode during listening re-registers at the new
     * rate.
     */
    private var listening: Pair<Boolean, String> by Delegates.observable(false to "normal") { _, oldValue, newValue ->
        if (oldValue != newValue) {
            if (newValue.first) {
                //start listen
                val sensorManager =
                    BiliContext.application()!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
                // Removes any earlier registration before registering, so a mode switch such as
                // normal to game does not leave the old rate active as well.
                sensorManager.unregisterListener(this, sensor)
                val flag = when (newValue.second) {
                    "game" -> {
                        SensorManager.SENSOR_DELAY_GAME
                    }
                    "normal" -> {
                        SensorManager.SENSOR_DELAY_NORMAL
                    }
                    "ui" -> {
                        SensorManager.SENSOR_DELAY_UI
                    }
                    else -> {
                        SensorManager.SENSOR_DELAY_GAME
                    }
                }
                sensorManager.registerListener(this, sensor, flag)
            } else {
                // stop listen
                unregisterSensor()
            }
        }
    }

    override fun getMethodNames(): Array<String> = arrayOf(
        "startDeviceMotionListening", "stopDeviceMotionListening"
    )

    private var enabledFlag = false

    override fun isEnabled(): Boolean = enabledFlag

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSensorChanged(event: SensorEvent) {
        when (event.sensor.type) {
            Sensor.TYPE_ROTATION_VECTOR -> {
                // Only x, y and z are copied; getRotationMatrixFromVector derives the scalar
                // component itself when given a 3-element vector.
                System.arraycopy(event.values, 0, rotationVector, 0, 3)
                sendOrientation()
            }
        }

    }

    private fun sendOrientation() {
        SensorManager.getRotationMatrixFromVector(rotationMatrix, rotationVector)
        SensorManager.getOrientation(rotationMatrix, orientation)
        // getOrientation yields azimuth, pitch and roll in radians. The clone is converted to
        // degrees, leaving orientation untouched for the next event.
        val degree = orientation.clone()
        for ((i, value) in degree.withIndex()) {
            degree[i] = Math.toDegrees(value.toDouble()).toFloat()
        }
        // keep alpha within 0..360
        if (degree[0] < 0) {
            // Azimuth in degrees lies in -180..180, so negatives are shifted: -90 becomes 270,
            // while 45 stays 45.
            degree[0] = 360 + degree[0]
        }
        // Roll is sent with its sign inverted as gamma.
        degree[2] = -degree[2];
        // The same JsObject is reused for every event; its string is overwritten before each
        // delivery.
        result.jsObjectString =
            "{type:'system',event:'onDeviceMotionChange',data:{alpha:${degree[0]},beta:${degree[1]},gamma:${degree[2]}}}"
        jsCoreHandler.deliverToPage(result, "")
    }


    override fun invokeSync(
        method: String,
        params: String?,
        style: String?,
        callback: CallMonitor
    ): String? {
        try {
            when (method) {
                "startDeviceMotionListening" -> {
                    val callArg: JSONObject =
                        BridgeArgs.parseJsonArg(method, params, style, callback)
                            ?: return null
                    val interval: String = BridgeArgs.readFastJsonParam(
                        callArg,
                        "interval",
                        "normal",
                        method,
                        style,
                        callback
                    ) ?: return null
                    if (!intervalModes.contains(interval)) {
                        BridgeArgs.reportMissingParams(method, style, callback, "interval")
                        return null
                    }
                    listening = true to interval
                }
                "stopDeviceMotionListening" -> {
                    // Keeps the current mode so only the on/off flag changes; stopping while
                    // already stopped leaves the pair equal and does nothing.
                    listening = false to listening.second
                }
            }
        } catch (e: Exception) {
            // Any exception from parsing or sensor registration ends the call with code 1500
            // instead of the success result.
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent("callNative", "device_motion", "", e.message)
            callback.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1500, ""), style)
            return null
        }
        // Also reached for a method name matching neither branch, which is reported as success
        // with no effect.
        callback.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject), style)
        return null
    }

    override fun release() {
        enabledFlag = true
        unregisterSensor()
        super.release()
    }

    /**
     * Looks the sensor manager up again rather than keeping one, and removes this listener from
     * the rotation-vector sensor.
     */
    private fun unregisterSensor() {
        val sensorManager =
            BiliContext.application()!!.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)
        sensorManager.unregisterListener(this, sensor)
    }

    private val result = JsObject("")

}
