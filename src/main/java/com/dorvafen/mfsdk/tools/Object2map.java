/*
 * Flattens an object's instance fields into a map by reflection. It walks from the object's own
 * class up to, but not including, Object.
 */
package com.dorvafen.mfsdk.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class Object2map {

    /**
     * The instance fields of the object and of its superclasses, by field name; null for null.
     */
    public static Map<String, Object> objectToMap(Object object) throws IllegalAccessException {
        if (object == null) return null;
        Map<String, Object> map = new HashMap<>();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static fields and synthetic fields, such as an inner class's reference to its
                // enclosing instance, are left out.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) continue;
                field.setAccessible(true);
                // Subclasses are visited first, and putIfAbsent keeps an existing non-null entry,
                // so a shadowed superclass field fills the name only when the subclass's field is
                // null.
                map.putIfAbsent(field.getName(), field.get(object));
            }
        }
        return map;
    }
}
