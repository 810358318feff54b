// Stand-in for the early kotlinx.serialization runtime (the API of JSON, KInput and KOutput),
// which no registry serves. Only the members the app calls; without the compiler plugin, classes
// marked @Serializable are read and written by reflection over their primary constructor's
// properties (see internal/ClassSerializer.kt).
package kotlinx.serialization

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Serializable

/** The JSON key of a constructor property. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class SerialName(val value: String)

/** Marks a property that is not serialized (only constructor properties are, here). */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Transient

class SerializationException @JvmOverloads constructor(message: String, cause: Throwable? = null) : IllegalArgumentException(message, cause)

class SerialContext

fun String.toUtf8Bytes(): ByteArray = toByteArray(Charsets.UTF_8)
