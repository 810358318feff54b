package com.bilibili.commons;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Java serialization of an object to and from a stream; the stream is closed afterwards.
 */
public final class SerializationUtils {
    private SerializationUtils() {
    }

    public static void serialize(Serializable object, OutputStream out) {
        try (ObjectOutputStream oos = new ObjectOutputStream(out)) {
            oos.writeObject(object);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Object deserialize(InputStream in) {
        try (ObjectInputStream ois = new ObjectInputStream(in)) {
            return ois.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
