/*
 * Holds the resolved library paths and loads the V8 and canvas native libraries at most once each
 * per process. loadSoPaths returns the stored paths once both are set, and otherwise hands off to
 * SoLoadSubscriber, which fills them in.
 */
package app.player

import com.bilibili.lib.v8.JNIV8Object
import java.util.concurrent.atomic.AtomicBoolean
import rx.Single

object V8SoLoader {
    internal var v8SoPath: String? = null

    internal var canvasSoPath: String? = null

    private val v8Loaded = AtomicBoolean(false)

    private val canvasLoaded = AtomicBoolean(false)

    /**
     * The shortcut applies only when both paths are non-null. If either is missing, the full
     * lookup runs again.
     */
    fun loadSoPaths(fetchFromRemote: Boolean): Single<Map<String, String>> {
        if (v8SoPath != null && canvasSoPath != null) {
            return Single.just(
                mapOf(
                    "libblv8.so" to v8SoPath!!,
                    "libbcanvas.so" to canvasSoPath!!
                )
            )
        } else {
            return Single.create(SoLoadSubscriber(fetchFromRemote))
        }
    }

    fun loadV8So(path: String?) {
        // compareAndSet lets only the first caller load the library. On a failure the flag is
        // cleared so a later call can retry, and the error is rethrown.
        if (v8Loaded.compareAndSet(false, true)) {
            try {
                if (path == "blv8") {
                    System.loadLibrary("blv8")
                } else {
                    System.load(path!!)
                }
                // The alias is registered only after the library has loaded, so its native side
                // already exists.
                JNIV8Object.registerAliasForPrimitive(Number::class.java, Double::class.javaPrimitiveType)
            } catch (t: Throwable) {
                v8Loaded.set(false)
                throw t
            }
        }
    }

    fun loadCanvasSo(path: String?) {
        // The same once-only guard applies here, and the bare name "bcanvas" selects
        // System.loadLibrary.
        if (canvasLoaded.compareAndSet(false, true)) {
            if (path == "bcanvas") {
                System.loadLibrary("bcanvas")
            } else {
                System.load(path!!)
            }
        }
    }
}
