// Stand-in for the early kotlinx.serialization runtime: serializers, and the KInput and KOutput
// that read and write a parsed JSON tree (maps, lists, strings, numbers, booleans, null).
package kotlinx.serialization

import kotlinx.serialization.internal.MapSerializer
import kotlinx.serialization.internal.StringSerializer
import kotlin.reflect.KClass

interface KSerialClassDesc {
    val name: String
    val associatedFieldsCount: Int
    fun getElementName(index: Int): String
    fun getElementIndex(name: String): Int
}

interface KSerializer<T> {
    val serialClassDesc: KSerialClassDesc
    fun load(input: KInput): T
    fun update(input: KInput, old: T): T = load(input)
    fun save(output: KOutput, obj: T)
}

/** Reads one node of a JSON tree; readBegin enters an object. */
open class KInput(val node: Any?) {
    private var pending: Iterator<Int>? = null

    fun readBegin(desc: KSerialClassDesc, vararg typeParams: KSerializer<*>): KInput {
        if (node !is Map<*, *>) throw SerializationException("Expected an object for ${desc.name}, got $node")
        return KInput(node)
    }

    /** The index of the next element of desc that the object holds, or READ_DONE. */
    fun readElement(desc: KSerialClassDesc): Int {
        val map = node as Map<*, *>
        val it = pending ?: (0 until desc.associatedFieldsCount)
            .filter { map.containsKey(desc.getElementName(it)) }.iterator().also { pending = it }
        return if (it.hasNext()) it.next() else READ_DONE
    }

    fun readIntElementValue(desc: KSerialClassDesc, index: Int): Int =
        PrimitiveKind.INT.convert(element(desc, index)) as Int

    fun <T> readNullableSerializableElementValue(desc: KSerialClassDesc, index: Int, loader: KSerializer<T>): T? =
        element(desc, index)?.let { loader.load(KInput(it)) }

    fun readEnd(desc: KSerialClassDesc) {}

    private fun element(desc: KSerialClassDesc, index: Int): Any? = (node as Map<*, *>)[desc.getElementName(index)]

    companion object {
        const val READ_DONE = -1
        const val READ_ALL = -2
    }
}

/** Builds one node of a JSON tree; writeBegin starts an object. */
open class KOutput {
    var result: Any? = null
    private var map: MutableMap<String, Any?>? = null

    fun writeBegin(desc: KSerialClassDesc, vararg typeParams: KSerializer<*>): KOutput {
        val out = KOutput()
        out.map = LinkedHashMap<String, Any?>().also { result = it; out.result = it }
        return out
    }

    fun writeIntElementValue(desc: KSerialClassDesc, index: Int, value: Int) {
        map!![desc.getElementName(index)] = value
    }

    fun writeStringElementValue(desc: KSerialClassDesc, index: Int, value: String?) {
        map!![desc.getElementName(index)] = value
    }

    fun <T> writeSerializableElementValue(desc: KSerialClassDesc, index: Int, saver: KSerializer<T>, value: T?) {
        map!![desc.getElementName(index)] = value?.let { saveTree(saver, it) }
    }

    fun <T> writeNullableSerializableElementValue(desc: KSerialClassDesc, index: Int, saver: KSerializer<T>, value: T?) =
        writeSerializableElementValue(desc, index, saver, value)

    fun writeEnd(desc: KSerialClassDesc) {}
}

internal fun <T> saveTree(saver: KSerializer<T>, value: T): Any? = KOutput().also { saver.save(it, value) }.result

internal enum class PrimitiveKind(val type: Class<*>, val boxed: Class<*>) {
    STRING(String::class.java, String::class.java),
    INT(Int::class.javaPrimitiveType!!, Int::class.javaObjectType),
    LONG(Long::class.javaPrimitiveType!!, Long::class.javaObjectType),
    BOOLEAN(Boolean::class.javaPrimitiveType!!, Boolean::class.javaObjectType),
    DOUBLE(Double::class.javaPrimitiveType!!, Double::class.javaObjectType),
    FLOAT(Float::class.javaPrimitiveType!!, Float::class.javaObjectType),
    SHORT(Short::class.javaPrimitiveType!!, Short::class.javaObjectType),
    BYTE(Byte::class.javaPrimitiveType!!, Byte::class.javaObjectType);

    fun convert(v: Any?): Any? {
        if (v == null) return null
        if (this == STRING) return v.toString()
        if (this == BOOLEAN) return if (v is Boolean) v else v.toString().toBoolean()
        val n: Number = v as? Number ?: v.toString().let {
            it.toBigDecimalOrNull() ?: throw SerializationException("Not a number: $it")
        }
        return when (this) {
            INT -> n.toInt()
            LONG -> n.toLong()
            DOUBLE -> n.toDouble()
            FLOAT -> n.toFloat()
            SHORT -> n.toShort()
            else -> n.toByte()
        }
    }

    /** The value a primitive takes when its property is left to its default. */
    fun zero(): Any? = if (type.isPrimitive) convert(if (this == BOOLEAN) false else 0) else null

    companion object {
        fun of(c: Class<*>): PrimitiveKind? = values().firstOrNull { it.type == c || it.boxed == c }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : Any> KClass<T>.serializer(): KSerializer<T> = serializerByTypeToken(java) as KSerializer<T>

fun String.Companion.serializer(): KSerializer<String> = StringSerializer

val <K, V> Pair<KSerializer<K>, KSerializer<V>>.map: KSerializer<Map<K, V>>
    get() = MapSerializer(first, second)

fun <T : Any> SerialContext?.klassSerializer(klass: KClass<T>): KSerializer<T> = klass.serializer()
