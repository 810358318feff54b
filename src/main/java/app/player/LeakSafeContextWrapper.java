/*
 * Context wrapper whose base context can be swapped at runtime through reflection on
 * ContextWrapper's mBase field. Each receiver registration and service binding records the base
 * context current at that moment, and the matching unregister or unbind is sent to that same
 * context, so a swap in between does not route the call to a context that never saw the
 * registration. hookBaseContext probes once whether the reflective swap works.
 */
package app.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * 注册广播和绑定服务时记录当时的 base context，注销广播和解绑服务时交回同一个 context 处理，
 * 这样通过 {@link #setBaseContext(Context)} 替换 base context 后仍能正确注销。
 */

public class LeakSafeContextWrapper extends ContextWrapper {

    /**
     * Keyed weakly by receiver or connection so the map alone does not keep them reachable; the
     * value is the base context that was current when they were registered.
     */
    private final WeakHashMap<Object, Context> contextByTarget = new WeakHashMap<>();
    private static volatile boolean initialized = false;
    private static volatile boolean hooked = false;
    /**
     * Set by a successful hookBaseContext probe and cleared on failure; setBaseContext reuses it
     * when present.
     */
    private static Field baseContextField;

    public LeakSafeContextWrapper(Context context) {
        super(context);
    }

    /**
     * Without a cached field the lookup is repeated for this call only; any reflection failure is
     * logged and reported as false, leaving the old base in place.
     */
    public boolean setBaseContext(Context base) {
        try {
            Field baseContextField = LeakSafeContextWrapper.baseContextField;
            if (baseContextField == null) {
                baseContextField = ContextWrapper.class.getDeclaredField("mBase");
                baseContextField.setAccessible(true);
            }
            baseContextField.set(this, base);
        } catch (Exception e) {
            ErrorLogger2.log(e);
            return false;
        }
        return true;
    }

    // 检测能否通过反射替换 mBase，只检测一次，之后返回缓存的结果
    public static boolean hookBaseContext() {
        if (!initialized) {
            initialized = true;
            try {
                // A throwaway wrapper is written to, so the probe proves the field can be set
                // without touching a real context.
                LeakSafeContextWrapper wrapper = new LeakSafeContextWrapper(new ContextWrapper(null));
                baseContextField = ContextWrapper.class.getDeclaredField("mBase");
                baseContextField.setAccessible(true);
                baseContextField.set(wrapper, wrapper);
                hooked = true;
            } catch (Exception e) {
                ErrorLogger2.log(e);
                baseContextField = null;
                hooked = false;
                return hooked;
            }
        } else {
            return hooked;
        }
        return hooked;
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        Context context = getBaseContext();
        if (context != null)
            contextByTarget.put(conn, context);
        return super.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Connections bound while no base context existed have no entry and fall through to the
        // current base.
        Context context = contextByTarget.get(conn);
        if (context != null) {
            context.unbindService(conn);
            contextByTarget.remove(conn);
        } else {
            super.unbindService(conn);
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = getBaseContext();
        if (context != null)
            contextByTarget.put(receiver, context);
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        Context context = getBaseContext();
        if (context != null)
            contextByTarget.put(receiver, context);
        return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        Context context = contextByTarget.get(receiver);
        if (context != null) {
            context.unregisterReceiver(receiver);
            contextByTarget.remove(receiver);
        } else {
            super.unregisterReceiver(receiver);
        }
    }
}
