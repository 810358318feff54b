package app.player;

import com.google.gson.internal.UnsafeAllocator;

/**
 * Makes an object of a class without running any of its constructors (for classes with none that
 * takes no arguments); Gson's allocator does the work.
 */
public final class ObjectFactory {
    private static final ObjectFactory INSTANCE = new ObjectFactory();

    private final UnsafeAllocator allocator = UnsafeAllocator.create();

    public static ObjectFactory getInstance() {
        return INSTANCE;
    }

    public <T> T create(Class<T> cls) throws Exception {
        return allocator.newInstance(cls);
    }
}
