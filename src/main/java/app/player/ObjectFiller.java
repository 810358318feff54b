/*
 * Fills a model object in place by reflection so that its public instance fields hold no nulls.
 * Numbers, strings and enums are returned unchanged, and each element of a list is filled. For any
 * other object, each public non-static field is visited: non-null values are filled recursively,
 * and null ones get a default chosen by declared type, such as an empty list or map, zero, false,
 * an empty array, or a new instance that is itself filled. Field arrays are cached per class name
 * in a static map that empties once it passes 100 entries.
 */
package app.player;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectFiller<T> extends LoggableBase {
    // 所有类的成员变量
    private static final HashMap<String, Field[]> fieldsCache = new HashMap<String, Field[]>();
    T target;
    private static final Boolean DEFAULT_BOOLEAN = false;
    private static final Integer DEFAULT_INTEGER = 0;
    private static final Long DEFAULT_LONG = 0L;
    private static final Double DEFAULT_DOUBLE = 0D;
    private static final Float DEFAULT_FLOAT = 0F;

    public ObjectFiller(T target) {
        this.target = target;
    }

    public T build() {
        // Returns the same target object. An exception is reported and ends the pass, so fields
        // after the failing one stay unfilled.
        return (T) fillObject(target);
    }

    /**
     * Picks a default for a declared field type. List, String[], the boxed numbers, Number and
     * Boolean get fixed values. Any other type tries a public no-argument constructor; for
     * example, String yields "". When that throws, as it does for primitives, interfaces or types
     * without such a constructor, ObjectFactory creates the value instead.
     */
    private Object defaultValueOf(Class cls) throws Exception {
        Object obj = null;
        try {
            if (cls.equals(List.class)) {
                obj = new ArrayList<Object>();
            } else if (cls.equals(String[].class)) {
                obj = new String[0];
            } else if (cls.equals(Long.class)) {
                obj = DEFAULT_LONG;
            } else if (cls.equals(Double.class)) {
                obj = DEFAULT_DOUBLE;
            } else if (cls.equals(Float.class)) {
                obj = DEFAULT_FLOAT;
            } else if (cls.equals(Integer.class)) {
                obj = DEFAULT_INTEGER;
            } else if (cls.equals(Boolean.class)) {
                obj = DEFAULT_BOOLEAN;
            } else if (cls.equals(Number.class)) {
                obj = DEFAULT_INTEGER;
            } else {
                Constructor ctor = cls.getConstructor();
                ctor.setAccessible(true);
                obj = ctor.newInstance();
            }
        } catch (Exception e) {
            obj = ObjectFactory.getInstance().create(cls);
        }
        return obj;
    }

    private Object fillObject(Object obj) {
        if (obj == null) {
            return obj;
        }
        try {
            // Leaf values need no filling and are returned as given.
            if (isPrimitiveLike(obj)) {
                return obj;
            }
            if (obj instanceof List) {
                // 如果是数组类，递归填充其所有成员
                List<?> lst = (List<?>) obj;
                // Elements are filled in place and the list itself is not replaced; null elements
                // return at once.
                for (Object object : lst) {
                    fillObject(object);
                }
                return obj;
            }
            Field[] fields = null;
            Class<?> classType = obj.getClass();
            String key = classType.getName();
            if (fieldsCache.containsKey(key)) {
                fields = fieldsCache.get(key);
            } else {
                fields = classType.getFields();
                fields = removeStaticFields(fields);
                fieldsCache.put(key, fields);
                // The clear runs right after the put, so adding the 101st class name empties the
                // map and every class is read again on its next visit.
                if (fieldsCache.size() > 100) {
                    fieldsCache.clear();
                }
            }
            Object defaultValue = null;
            for (int i = 0; i < fields.length; i++) {
                fields[i].setAccessible(true);
                Object targetObj = fields[i].get(obj);
                if ((fields[i].getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
                    continue;
                }
                // skip fields whose type name appears in the owner's class name
                if (key.contains("." + fields[i].getType().getSimpleName())) {
                    continue;
                }
                // fillObject fills the value in place and returns the same object, so the field
                // needs no reassignment.
                if (targetObj != null) {
                    targetObj = fillObject(targetObj);
                    continue;
                }

                defaultValue = defaultValueOf(fields[i].getType());
                // A String field's default from String() is "", so it is set to the empty string
                // here.
                if (defaultValue instanceof String) {
                    fields[i].set(obj, "");
                }

                if (obj instanceof Enum) {
                    continue;
                }

                if (defaultValue instanceof Boolean) {
                    fields[i].set(obj, DEFAULT_BOOLEAN);
                } else if (defaultValue instanceof List) {
                    fields[i].set(obj, new ArrayList<Object>());
                } else if (defaultValue instanceof String[]) {
                    fields[i].set(obj, defaultValue);
                } else if (defaultValue instanceof HashMap || defaultValue instanceof Map) {
                    fields[i].set(obj, new HashMap<String, Object>());
                } else {
                    // A field whose type is the owner's own class stays null. Other defaults are
                    // filled before assignment; for example, a null Address field gets a new
                    // Address whose own fields are filled too.
                    if (!fields[i].getType().equals(classType)) {
                        targetObj = fillObject(defaultValue);
                        fields[i].set(obj, targetObj);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            ErrorReporter2.report(e);
        } catch (IllegalAccessException e) {
            ErrorReporter2.report(e);
        } catch (InstantiationException e) {
            ErrorReporter2.report(e);
        } catch (Exception e) {
            ErrorReporter2.report(e);
        }
        return obj;
    }

    /**
     * Returns a new array holding only the instance fields, in their original order.
     */
    private Field[] removeStaticFields(Field[] fields) {
        List<Field> list = new ArrayList<Field>(Arrays.asList(fields));
        List<Field> toDeleles = new ArrayList<Field>();
        for (Field field : list) {
            if ((field.getModifiers() & Modifier.STATIC) == Modifier.STATIC) {
                toDeleles.add(field);
            }
        }
        list.removeAll(toDeleles);
        return list.toArray(new Field[list.size()]);
    }

    /**
     * Any Number subclass, such as BigDecimal, counts as a leaf alongside Boolean, String and
     * Enum.
     */
    private boolean isPrimitiveLike(Object obj) {
        return obj instanceof Boolean
                || obj instanceof Long
                || obj instanceof Byte
                || obj instanceof Integer
                || obj instanceof Double
                || obj instanceof Float
                || obj instanceof String
                || obj instanceof Enum
                || obj instanceof Number;
    }
}
