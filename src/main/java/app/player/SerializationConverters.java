/*
 * Builds Retrofit converters backed by kotlinx.serialization when that library is on the classpath
 * and the target type carries @Serializable. Otherwise it returns null, so callers such as
 * GeneralResponseConverter4 fall back to another converter. isSerializableType decides eligibility
 * and caches each verdict. forType wraps the element serializer in GeneralResponseSerializer,
 * which reads and writes the code, message and data envelope. JsonBodyConverter then parses the
 * whole body text with that serializer.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.bilibili.api.base.util.TypeUtils;
import com.bilibili.okretro.GeneralResponse;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.IdentityHashMap;
import java.util.Map;

import kotlinx.serialization.KInput;
import kotlinx.serialization.KOutput;
import kotlinx.serialization.KSerialClassDesc;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.ResolvingKt;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.SerializationException;
import kotlinx.serialization.internal.SerialClassDescImpl;
import kotlinx.serialization.internal.StringSerializer;
import kotlinx.serialization.json.JSON;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Converter;

@RestrictTo(RestrictTo.Scope.LIBRARY)
final class SerializationConverters {

    /**
     * Resolved once at class initialization; forType and isSerializationAvailable read this flag.
     */
    private static boolean serializationAvailable = detectKotlinSerialization();

    private static boolean detectKotlinSerialization() {
        boolean ret = false;
        try {
            // Loading the annotation class by name probes for the library. Any Throwable, not only
            // ClassNotFoundException, leaves the result false.
            Class.forName("kotlinx.serialization.Serializable");
            ret = true;
        } catch (ClassNotFoundException ignore) {
        } catch (Throwable e) {
        }
        return ret;
    }

    private static final Object LOCK = new Object();

    /**
     * Uses identity keys, so two equal but distinct Type objects, such as separately built
     * ParameterizedTypes, get separate entries. Guarded by LOCK.
     */
    private static final Map<Type, Boolean> serializableTypeCache = new IdentityHashMap<>(1024);

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static boolean isSerializationAvailable() {
        return serializationAvailable;
    }

    static <T> Converter<ResponseBody, GeneralResponse<T>> forType(Type type) {
        // Returns null when the library is absent or the type is not serializable. The serializer
        // is looked up from the type token and cast unchecked to KSerializer<T>.
        return (serializationAvailable && isSerializableType(type))
                ? new JsonBodyConverter<>(new GeneralResponseSerializer<T>((KSerializer<T>) ResolvingKt.serializerByTypeToken(type)))
                : null;
    }

    private static boolean isSerializableType(Type type) {
        Boolean serializable;
        // The lock covers only the lookup and the store, not the recursive check. Two threads may
        // therefore both compute a type and store the same verdict.
        synchronized (LOCK) {
            serializable = serializableTypeCache.get(type);
        }
        if (serializable == null) {
            if (type instanceof Class) {
                final Class clazz = (Class) type;
                // Arrays defer to their component type: String[][] checks String[] and then
                // String, caching each level.
                if (clazz.isArray()) {
                    Class<?> elemType = clazz.getComponentType();
                    serializable = isSerializableType(elemType);
                } else {
                    serializable = clazz.isAnnotationPresent(Serializable.class);
                }
            } else if (type instanceof ParameterizedType) {
                // Only the first type argument decides, after TypeUtils.resolve. For List<Foo> the
                // verdict is Foo's and the raw type is ignored. Wildcards, type variables and
                // generic arrays reach the final branch and are false.
                final Type argument = TypeUtils.resolve(((ParameterizedType) type).getActualTypeArguments()[0]);
                serializable = isSerializableType(argument);
            } else {
                serializable = false;
            }
            synchronized (LOCK) {
                serializableTypeCache.put(type, serializable);
            }
        }
        return serializable;
    }

    static Converter<ResponseBody, ?> forClassAndType(Class<?> clazz, Type type) {
        // Either the class or the full type being serializable is enough, but the serializer
        // always comes from the full type.
        return (!isSerializableType(clazz) && !isSerializableType(type))
                ? null
                : new JsonBodyConverter<>(ResolvingKt.serializerByTypeToken(type));
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static class GeneralResponseSerializer<T> implements KSerializer<GeneralResponse<T>> {

        /**
         * Element indices shared by read and write: 0 is code, 1 is message, 2 is data.
         */
        private static final SerialClassDescImpl classDesc;
        static {
            classDesc = new SerialClassDescImpl(GeneralResponse.class.getName());
            classDesc.addElement("code");
            classDesc.addElement("message");
            classDesc.addElement("data");
        }

        private KSerializer<T> elementSerializer;

        public GeneralResponseSerializer(KSerializer<T> elementSerializer) {
            this.elementSerializer = elementSerializer;
        }

        @NotNull
        @Override
        public KSerialClassDesc getSerialClassDesc() {
            return classDesc;
        }

        @Override
        public GeneralResponse<T> load(KInput input) {
            return readResponse(input);
        }

        @Override
        public GeneralResponse<T> update(KInput input, GeneralResponse<T> old) {
            return updateResponse(input, old);
        }

        @Override
        public void save(KOutput output, GeneralResponse<T> obj) {
            writeResponse(output, obj);
        }

        public GeneralResponse<T> readResponse(KInput input) {
            KInput dec = input.readBegin(classDesc, elementSerializer);
            // Fields absent from the input keep these defaults. With
            // ResponseHelper.getGeneralBody, a missing code therefore reads as success.
            int code = 0;
            String message = null;
            T data = null;
            boolean readAll = false;
            loopMe:
            while (true) {
                // READ_ALL means the decoder supplies every element in order, so the cases fall
                // through 0, 1 and 2 and then leave the loop. Otherwise each returned index reads
                // one element and the loop asks again until READ_DONE. Any other index throws.
                switch (dec.readElement(classDesc)) {
                    case KInput.READ_ALL:
                        readAll = true;
                        // falls through to read every element in order
                    case 0:
                        code = dec.readIntElementValue(classDesc, 0);
                        if (!readAll) {
                            break;
                        }
                    case 1:
                        message = (String) dec.readNullableSerializableElementValue(classDesc, 1, StringSerializer.INSTANCE);
                        if (!readAll) {
                            break;
                        }
                    case 2:
                        data = dec.readNullableSerializableElementValue(classDesc, 2, elementSerializer);
                        if (readAll) {
                            break loopMe;
                        }
                        break;
                    case KInput.READ_DONE:
                        break loopMe;
                    default:
                        throw new SerializationException("invalid index");
                }
            }
            dec.readEnd(classDesc);
            GeneralResponse<T> response = new GeneralResponse<>();
            response.code = code;
            response.message = message;
            response.data = data;
            return response;
        }

        public GeneralResponse<T> updateResponse(KInput input, GeneralResponse<T> old) {
            // Relies on the KSerializer default update instead of merging into old here.
            return KSerializer.DefaultImpls.update(this, input, old);
        }

        public void writeResponse(KOutput output, GeneralResponse<T> obj) {
            // Writes all three elements in index order. message goes through the nullable writer
            // and data through the non-nullable one.
            KOutput enc = output.writeBegin(classDesc, elementSerializer);
            enc.writeIntElementValue(classDesc, 0, obj.code);
            enc.writeNullableSerializableElementValue(classDesc, 1, StringSerializer.INSTANCE, obj.message);
            enc.writeSerializableElementValue(classDesc, 2, elementSerializer, obj.data);
            enc.writeEnd(classDesc);
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    static class JsonBodyConverter<T> implements Converter<ResponseBody, T> {

        private KSerializer<T> serializer;

        JsonBodyConverter(@NonNull KSerializer<T> serializer) {
            this.serializer = serializer;
        }

        @Override
        public T convert(@NonNull ResponseBody value) throws IOException {
            // Reads the entire body into one string before parsing it with the non-strict JSON
            // instance.
            final String data = value.string();
            return JSON.Companion.getNonstrict().parse(serializer, data);
        }
    }

}
