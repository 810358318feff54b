// Stand-in for the early kotlinx.serialization runtime: the serializer of a Java type.
package kotlinx.serialization

import kotlinx.serialization.internal.ClassSerializer
import kotlinx.serialization.internal.ListSerializer
import kotlinx.serialization.internal.MapSerializer
import kotlinx.serialization.internal.PrimitiveSerializer
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.WildcardType

@Suppress("UNCHECKED_CAST")
fun serializerByTypeToken(type: Type): KSerializer<Any> = when (type) {
    is WildcardType -> serializerByTypeToken(type.upperBounds[0])
    is ParameterizedType -> {
        val raw = type.rawType as Class<*>
        val args = type.actualTypeArguments
        when {
            Map::class.java.isAssignableFrom(raw) -> MapSerializer(serializerByTypeToken(args[0]), serializerByTypeToken(args[1]))
            Collection::class.java.isAssignableFrom(raw) ->
                ListSerializer(serializerByTypeToken(args[0]), null, Set::class.java.isAssignableFrom(raw))
            else -> serializerByTypeToken(raw)
        }
    }
    is Class<*> -> {
        val kind = PrimitiveKind.of(type)
        when {
            kind != null -> PrimitiveSerializer(kind)
            type.isArray -> ListSerializer(serializerByTypeToken(type.componentType), type.componentType)
            Map::class.java.isAssignableFrom(type) -> MapSerializer(serializerByTypeToken(String::class.java), serializerByTypeToken(Any::class.java))
            Collection::class.java.isAssignableFrom(type) -> ListSerializer(serializerByTypeToken(Any::class.java), null, Set::class.java.isAssignableFrom(type))
            type == Any::class.java -> PrimitiveSerializer(null)
            else -> ClassSerializer(type)
        }
    }
    else -> throw SerializationException("Unsupported type $type")
} as KSerializer<Any>
