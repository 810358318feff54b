package app.player;

import com.bilibili.okretro.ServiceGenerator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Creates the business modules' API services (the app's Retrofit services, each handed the module's
 * monitor or environment) and keeps the resolvers that turn a module's failed response bodies into a
 * code and a message.
 */
public final class ServiceFactory {
    private static final List<KeyValueResolver> RESOLVERS = new CopyOnWriteArrayList<>();

    private ServiceFactory() {
    }

    public static <T> T create(Class<T> service, Object monitor) {
        return ServiceGenerator.createService(service);
    }

    public static void register(KeyValueResolver resolver) {
        RESOLVERS.add(resolver);
    }
}
