// Stand-in for the early kotlinx.serialization runtime: the serializers of primitives, strings,
// lists, arrays, sets and maps, over the JSON tree that KInput and KOutput hold.
package kotlinx.serialization.internal

import kotlinx.serialization.KInput
import kotlinx.serialization.KOutput
import kotlinx.serialization.KSerialClassDesc
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerializationException
import kotlinx.serialization.saveTree

/** A primitive or string; a null kind passes the node on as it is. */
internal open class PrimitiveSerializer(private val kind: PrimitiveKind?) : KSerializer<Any?> {
    override val serialClassDesc: KSerialClassDesc = SerialClassDescImpl(kind?.name ?: "Any")
    override fun load(input: KInput): Any? = kind?.convert(input.node) ?: input.node
    override fun save(output: KOutput, obj: Any?) {
        output.result = obj
    }
}

@Suppress("UNCHECKED_CAST")
object StringSerializer : KSerializer<String> by (PrimitiveSerializer(PrimitiveKind.STRING) as KSerializer<String>)

internal class ListSerializer(
    private val element: KSerializer<Any>,
    private val arrayOf: Class<*>? = null,
    private val set: Boolean = false
) : KSerializer<Any> {
    override val serialClassDesc: KSerialClassDesc = SerialClassDescImpl("List")

    override fun load(input: KInput): Any {
        val node = input.node as? List<*> ?: throw SerializationException("Expected an array, got ${input.node}")
        val items = node.map { it?.let { element.load(KInput(it)) } }
        if (arrayOf != null) {
            val array = java.lang.reflect.Array.newInstance(arrayOf, items.size)
            items.forEachIndexed { i, v -> java.lang.reflect.Array.set(array, i, v) }
            return array
        }
        return if (set) LinkedHashSet(items) else ArrayList(items)
    }

    override fun save(output: KOutput, obj: Any) {
        val items: Iterable<*> = if (obj is Iterable<*>) obj
            else (0 until java.lang.reflect.Array.getLength(obj)).map { java.lang.reflect.Array.get(obj, it) }
        output.result = items.map { it?.let { saveTree(element, it) } }
    }
}

/** A map; JSON keys are strings, converted by the key serializer. */
@Suppress("UNCHECKED_CAST")
internal class MapSerializer<K, V>(
    private val key: KSerializer<K>,
    private val value: KSerializer<V>
) : KSerializer<Map<K, V>> {
    override val serialClassDesc: KSerialClassDesc = SerialClassDescImpl("Map")

    override fun load(input: KInput): Map<K, V> {
        val node = input.node as? Map<*, *> ?: throw SerializationException("Expected an object, got ${input.node}")
        val map = LinkedHashMap<K, V>()
        node.forEach { (k, v) -> map[key.load(KInput(k))] = v?.let { value.load(KInput(it)) } as V }
        return map
    }

    override fun save(output: KOutput, obj: Map<K, V>) {
        output.result = obj.entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) ->
            saveTree(key, k).toString() to v?.let { saveTree(value, it) }
        }
    }
}
