// Stand-in for the early kotlinx.serialization runtime's JSON: text to and from the tree that
// KInput and KOutput hold (parsed and written by fastjson). Non-strict: unknown keys are ignored.
package kotlinx.serialization.json

import com.alibaba.fastjson.serializer.SerializerFeature
import kotlinx.serialization.KInput
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialContext
import kotlinx.serialization.SerializationException
import kotlinx.serialization.saveTree
import kotlinx.serialization.serializer

class JSON private constructor() {
    val context: SerialContext? = null

    fun <T> parse(loader: KSerializer<T>, str: String): T {
        val tree = try {
            com.alibaba.fastjson.JSON.parse(str)
        } catch (e: RuntimeException) {
            throw SerializationException("Malformed JSON", e)
        }
        return loader.load(KInput(tree))
    }

    inline fun <reified T : Any> parse(str: String): T = parse(T::class.serializer(), str)

    fun <T> stringify(saver: KSerializer<T>, obj: T): String =
        com.alibaba.fastjson.JSON.toJSONString(saveTree(saver, obj), SerializerFeature.WriteMapNullValue)

    companion object {
        val nonstrict = JSON()
    }
}
