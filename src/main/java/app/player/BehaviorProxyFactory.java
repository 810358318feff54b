package app.player;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Wraps a plugin's behavior in a proxy that forwards every call to it. The proxy implements the
 * given interface and every interface of the behavior's class and its superclasses, so it can be
 * cast to the behavior type that the plugin declares.
 */
final class BehaviorProxyFactory {

    private BehaviorProxyFactory() {
    }

    static Object create(Class<?> type, final Object behavior) {
        Set<Class<?>> interfaces = new LinkedHashSet<>();
        interfaces.add(type);
        for (Class<?> cls = behavior.getClass(); cls != null; cls = cls.getSuperclass()) {
            for (Class<?> implemented : cls.getInterfaces()) {
                interfaces.add(implemented);
            }
        }
        InvocationHandler handler = (proxy, method, args) -> {
            try {
                return method.invoke(behavior, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        return Proxy.newProxyInstance(type.getClassLoader(), interfaces.toArray(new Class<?>[0]), handler);
    }
}
