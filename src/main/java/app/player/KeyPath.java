/*
 * Holds a path of keys that is matched level by level against a tree of named nodes. A "*" matches
 * any one level, "**" matches any number of levels, and "__container" matches at every depth. A
 * walker asks matches, partiallyMatches and shouldPropagate with the current key and depth, and
 * nextDepth gives the amount to advance. addKey and withResolver return copies and leave the
 * receiver unchanged.
 */
package app.player;

import android.support.annotation.CheckResult;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class KeyPath {
    private final List<String> keys;
    @Nullable
    private PickerCallback resolver;

    public KeyPath(String... keys) {
        this.keys = new ArrayList<>(Arrays.asList(keys));
    }

    /**
     * The copy gets its own key list, so adding a key to it does not change the source path; the
     * resolver reference is shared.
     */
    private KeyPath(KeyPath keyPath) {
        keys = new ArrayList<>(keyPath.keys);
        resolver = keyPath.resolver;
    }

    @CheckResult @RestrictTo(RestrictTo.Scope.LIBRARY)
    public KeyPath addKey(String key) {
        KeyPath newKeyPath = new KeyPath(this);
        newKeyPath.keys.add(key);
        return newKeyPath;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public KeyPath withResolver(PickerCallback resolver) {
        KeyPath keyPath = new KeyPath(this);
        keyPath.resolver = resolver;
        return keyPath;
    }

    @Nullable
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public PickerCallback getResolver() {
        return resolver;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean matches(String key, int depth) {
        // Containers match at any depth, even past the last key.
        if (isContainer(key)) {
            return true;
        } else if (depth >= keys.size()) {
            return false;
        }
        return keys.get(depth).equals(key)
                || keys.get(depth).equals("**")
                || keys.get(depth).equals("*");
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public int nextDepth(String key, int position) {
        if (isContainer(key)) {
            return 0;
        }
        if (!keys.get(position).equals("**")) {
            return 1;
        }
        // A trailing "**" never advances, so it keeps matching every deeper level.
        if (position == (keys.size() - 1)) {
            return 0;
        }
        if (keys.get(position + 1).equals(key)) {
            return 2;
        }
        return 0;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean partiallyMatches(String key, int position) {
        if (position >= keys.size()) {
            return false;
        }
        boolean lastElement = position == keys.size() - 1;
        String keyAtPosition = keys.get(position);
        if (!keyAtPosition.equals("**")) {
            boolean matches = (keyAtPosition.equals(key) || keyAtPosition.equals("*"));
            return (lastElement || (position == keys.size() - 2 && endsWithGlobstar())) && matches;
        }
        // A globstar followed by the key consumes both: for ["**","c"], position 0 with "c" is
        // true because position equals size - 2.
        boolean nextKeyMatches = !lastElement && keys.get(position + 1).equals(key);
        if (nextKeyMatches) {
            return position == keys.size() - 2
                    || (position == keys.size() - 3 && endsWithGlobstar());
        }
        if (lastElement) {
            return true;
        }
        // More than one key remains after the globstar, so this key cannot complete the path.
        if (position + 1 < keys.size() - 1) {
            return false;
        }
        return keys.get(position + 1).equals(key);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public boolean shouldPropagate(String key, int position) {
        if (!key.equals("__container")) {
            return position < keys.size() - 1 || keys.get(position).equals("**");
        }
        return true;
    }

    private boolean isContainer(String key) {
        return key.equals("__container");
    }

    private boolean endsWithGlobstar() {
        return keys.get(keys.size() - 1).equals("**");
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append("KeyPath{")
                .append("keys=")
                .append(keys)
                .append(",resolved=")
                .append(resolver != null)
                .append('}');
        return builder.toString();
    }
}
