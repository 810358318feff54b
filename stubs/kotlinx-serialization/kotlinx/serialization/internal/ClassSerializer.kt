// Stand-in for the serializers that the kotlinx.serialization compiler plugin writes: a class is
// read and written through its primary constructor's properties (their fields, in declaration
// order), each under its @SerialName or its own name. A key that the input lacks leaves the
// property to its default (through Kotlin's default-arguments constructor).
package kotlinx.serialization.internal

import kotlinx.serialization.KInput
import kotlinx.serialization.KOutput
import kotlinx.serialization.KSerialClassDesc
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PrimitiveKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.SerializationException
import kotlinx.serialization.saveTree
import kotlinx.serialization.serializerByTypeToken
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Modifier

internal class ClassSerializer<T>(private val type: Class<T>) : KSerializer<T> {
    private val withDefaults: Constructor<*>? = type.declaredConstructors.firstOrNull {
        it.isSynthetic && it.parameterTypes.lastOrNull()?.name == "kotlin.jvm.internal.DefaultConstructorMarker"
    }
    private val constructor: Constructor<*> = withDefaults
        ?: type.declaredConstructors.filter { !it.isSynthetic }.maxByOrNull { it.parameterCount }
        ?: throw SerializationException("No constructor in $type")
    private val fields: List<Field> = type.declaredFields
        .filter { !Modifier.isStatic(it.modifiers) }
        .take(if (withDefaults != null) constructor.parameterCount - 2 else constructor.parameterCount)
        .onEach { it.isAccessible = true; constructor.isAccessible = true }

    override val serialClassDesc: KSerialClassDesc = SerialClassDescImpl(type.name).apply {
        fields.forEach { addElement(it.getAnnotation(SerialName::class.java)?.value ?: it.name) }
    }

    private val serializers: List<KSerializer<Any>> by lazy { fields.map { serializerByTypeToken(it.genericType) } }

    @Suppress("UNCHECKED_CAST")
    override fun load(input: KInput): T {
        val node = input.node as? Map<*, *> ?: throw SerializationException("Expected an object for ${type.name}, got ${input.node}")
        var mask = 0
        val args = ArrayList<Any?>()
        fields.forEachIndexed { i, field ->
            val name = serialClassDesc.getElementName(i)
            if (node.containsKey(name)) {
                args.add(node[name]?.let { serializers[i].load(KInput(it)) })
            } else {
                if (withDefaults == null) throw SerializationException("Field '$name' is required in ${type.name}")
                mask = mask or (1 shl i)
                args.add(PrimitiveKind.of(field.type)?.zero())
            }
        }
        if (withDefaults != null) {
            args.add(mask)
            args.add(null)
        }
        return try {
            constructor.newInstance(*args.toTypedArray()) as T
        } catch (e: InvocationTargetException) {
            throw SerializationException("Can't build ${type.name} from $node", e.targetException)
        }
    }

    override fun save(output: KOutput, obj: T) {
        output.result = LinkedHashMap<String, Any?>().also { map ->
            fields.forEachIndexed { i, field ->
                map[serialClassDesc.getElementName(i)] = field.get(obj)?.let { saveTree(serializers[i], it) }
            }
        }
    }
}
