/*
 * Bridges framework accessibility-provider calls to overridable methods on this compat class. The
 * no-argument constructor picks a framework adapter by SDK level. Each adapter forwards node
 * creation, text search and actions back to its owner, plus focus lookup from KitKat, unwrapping
 * compat nodes into framework nodes. The base methods return null or false, so a subclass
 * overrides them to expose virtual views, and getProvider hands the adapter to the framework.
 */
package app.player;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.ArrayList;
import java.util.List;

public class AccessibilityNodeProviderCompat {
    /**
     * Holds the framework-facing adapter: null below Jelly Bean, or whatever object the second
     * constructor received.
     */
    private final Object provider;

    public AccessibilityNodeProviderCompat() {
        // The newest level is tested first because KitKat also passes the Jelly Bean test;
        // reversing the order would drop the findFocus bridge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.provider = new AccessibilityNodeProviderApi19(this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.provider = new AccessibilityNodeProviderApi16(this);
        } else {
            this.provider = null;
        }
    }

    /**
     * Wraps an existing provider object as is with no type check, so getProvider returns exactly
     * this object.
     */
    public AccessibilityNodeProviderCompat(Object object) {
        this.provider = object;
    }

    public Object getProvider() {
        return this.provider;
    }

    @Nullable
    public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
        return null;
    }

    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
        return false;
    }

    @Nullable
    public List<AccessibilityNodeInfoCompat> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        return null;
    }

    @Nullable
    public AccessibilityNodeInfoCompat findFocus(int accessibilityFocusType) {
        return null;
    }

    @RequiresApi(16)
    static class AccessibilityNodeProviderApi16 extends AccessibilityNodeProvider {
        /**
         * The compat instance whose overridable methods receive every forwarded call.
         */
        final AccessibilityNodeProviderCompat owner;

        AccessibilityNodeProviderApi16(AccessibilityNodeProviderCompat owner) {
            this.owner = owner;
        }

        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
            // A null compat node stays null; otherwise the framework node inside it is returned.
            AccessibilityNodeInfoCompat node = this.owner.createAccessibilityNodeInfo(virtualViewId);
            return node == null ? null : node.unwrap();
        }

        @Override
        public List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
            // A null result passes through as null; otherwise each compat node is unwrapped into a
            // new framework list in the same order.
            List<AccessibilityNodeInfoCompat> result = this.owner.findAccessibilityNodeInfosByText(text, virtualViewId);
            if (result == null) {
                return null;
            }
            List<AccessibilityNodeInfo> output = new ArrayList<>();
            for (int i = 0; i < result.size(); i++) {
                output.add(result.get(i).unwrap());
            }
            return output;
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
            // Forwarded unchanged, so the owner's false default means no action is handled.
            return this.owner.performAction(virtualViewId, action, arguments);
        }
    }

    @RequiresApi(19)
    static class AccessibilityNodeProviderApi19 extends AccessibilityNodeProviderApi16 {
        AccessibilityNodeProviderApi19(AccessibilityNodeProviderCompat owner) {
            super(owner);
        }

        /**
         * The framework provider gained findFocus only in KitKat, which is why this override
         * exists only in the API 19 adapter.
         */
        @Override
        public AccessibilityNodeInfo findFocus(int focusType) {
            AccessibilityNodeInfoCompat node = this.owner.findFocus(focusType);
            return node == null ? null : node.unwrap();
        }
    }
}
