/*
 * Looks up category type metadata. It maps a child id to its parent type id by a linear scan, and
 * it returns a type's child list, caching each list it finds by type id in a SparseArray. mid is
 * stored but not read here.
 */
package app.player;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.bilibili.upper.api.bean.Child;
import com.bilibili.upper.api.bean.TypeMeta;

import java.util.List;

public class TypeMetaIndex {
    private final List<TypeMeta> types;
    private final long mid;
    private final SparseArray<List<Child>> childCache = new SparseArray<>();

    public TypeMetaIndex(@NonNull List<TypeMeta> types, long mid) {
        this.types = types;
        this.mid = mid;
    }

    //根据子类id 查找父类id
    public int findTypeIdByChild(int childId) {
        if (types != null) {
            for (TypeMeta meta : types) {
                if (meta.children != null) {
                    for (Child child : meta.children) {
                        if (childId == child.id) {
                            return meta.id;
                        }
                    }
                }
            }
        }
        // 0 is returned when no parent holds the child id; parents with null children are skipped.
        return 0;
    }

    public List<Child> getChildren(int typeId) {
        // A type whose children list is null is stored as null, which reads as not cached, so that
        // type is scanned again on every call.
        if (childCache.get(typeId) == null) {
            for (TypeMeta meta : types) {
                if (meta.id == typeId) {
                    childCache.put(typeId, meta.children);
                    return meta.children;
                }
            }
            // An unknown type id falls back to the first type's children without caching. An empty
            // types list throws IndexOutOfBoundsException here.
            return types.get(0).children;
        }
        return childCache.get(typeId);
    }


}
