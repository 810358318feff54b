package com.bilibili.lib.v8;

/** Stand-in for a JavaScript function of the V8 binding (see {@link V8Engine}): a Java handler, called directly. */
public class JNIV8Function extends JNIV8Object {
    public interface Handler {
        Object Callback(Object receiver, Object[] arguments);
    }

    private final Handler handler;

    private JNIV8Function(V8Engine engine, Handler handler) {
        super(engine, 0, null);
        this.handler = handler;
    }

    public static JNIV8Function Create(V8Engine engine, Handler handler) {
        return new JNIV8Function(engine, handler);
    }

    public Object callAsV8Function(Object... arguments) throws V8Exception {
        return handler == null ? JNIV8Undefined.getInstance() : handler.Callback(null, arguments);
    }
}
