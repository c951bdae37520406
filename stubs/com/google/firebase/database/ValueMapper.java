// Part of the stand-in for Firebase Realtime Database, written for this app (not Firebase's code).
// Turns what callers write into the stored tree, and stored nodes back into plain values or models.
// Stored form: String, Long, Double, Boolean, or a non-empty TreeMap<String, Object> in key order
// (lists are stored as maps keyed "0", "1", ...). Stored maps are never changed after creation.
package com.google.firebase.database;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Converts caller values into the stored tree and stored nodes back into plain values or model
 * objects, but more loosely than Firebase's own mapper: several inputs that Firebase rejects with
 * an error are accepted and converted here.
 */
final class ValueMapper {

    /** Integer-like keys first, by number; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a);
        Integer ib = asIndex(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private static final int MAX_DEPTH = 64;

    private ValueMapper() {
    }

    static TreeMap<String, Object> newNode() {
        return new TreeMap<>(KEY_ORDER);
    }

    static String checkKey(String key) {
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                throw new DatabaseException("Invalid key '" + key + "': keys can't contain . # $ [ ] or control characters");
            }
        }
        return key;
    }

    private static Integer asIndex(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    // ---- writing ----

    static Object toStored(Object value) {
        return toStored(value, 0);
    }

    private static Object toStored(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new DatabaseException("Value nested too deeply (a cycle?)");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Characters are stored as one-letter strings here, whereas Firebase refuses to serialize
        // Characters and asks for Strings.
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte || value instanceof BigInteger) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        TreeMap<String, Object> node = newNode();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                // Map keys of any type become strings through String.valueOf, whereas Firebase
                // rejects maps whose keys are not strings.
                putChild(node, checkKey(String.valueOf(entry.getKey())), entry.getValue(), depth);
            }
        } else if (value instanceof Collection) {
            // Any Collection, sets included, and below it any array, is written as an index-keyed
            // node here; Firebase accepts only Lists and throws for other collections and for
            // arrays.
            int i = 0;
            for (Object item : (Collection<?>) value) {
                putChild(node, String.valueOf(i++), item, depth);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                putChild(node, String.valueOf(i), Array.get(value, i), depth);
            }
        } else {
            for (Map.Entry<String, Object> property : beanProperties(value).entrySet()) {
                putChild(node, property.getKey(), property.getValue(), depth);
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void putChild(TreeMap<String, Object> node, String key, Object value, int depth) {
        Object stored = toStored(value, depth + 1);
        if (stored != null) {
            node.put(key, stored);
        }
    }

    /** Public getters (getX, isX for booleans), then public fields not already covered. */
    private static Map<String, Object> beanProperties(Object bean) {
        // Annotations such as @Exclude and @PropertyName are not consulted, so every public getter
        // and field is written under its own name, while Firebase skips excluded members and
        // renames annotated ones.
        Map<String, Object> properties = new LinkedHashMap<>();
        Class<?> type = bean.getClass();
        for (Method method : type.getMethods()) {
            String name = method.getName();
            Class<?> returns = method.getReturnType();
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || isFrameworkType(method.getDeclaringClass()) || returns == void.class) {
                continue;
            }
            String property = null;
            if (name.startsWith("get") && name.length() > 3) {
                property = decapitalize(name.substring(3));
            } else if (name.startsWith("is") && name.length() > 2
                    && (returns == boolean.class || returns == Boolean.class)) {
                property = decapitalize(name.substring(2));
            }
            if (property != null && !properties.containsKey(property)) {
                properties.put(property, invoke(method, bean));
            }
        }
        for (Field field : type.getFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                    && !properties.containsKey(field.getName())) {
                try {
                    properties.put(field.getName(), field.get(bean));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't read field " + field, e);
                }
            }
        }
        return properties;
    }

    /** Getters from Object or framework interfaces (Parcelable.getStability) are not properties. */
    private static boolean isFrameworkType(Class<?> type) {
        String name = type.getName();
        return name.startsWith("java.") || name.startsWith("android.");
    }

    private static Object invoke(Method method, Object bean) {
        try {
            return method.invoke(bean);
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Can't read " + method, e);
        }
    }

    private static String decapitalize(String name) {
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    static Object fromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            String number = primitive.getAsNumber().toString();
            return number.matches("-?[0-9]{1,18}") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }
        TreeMap<String, Object> node = newNode();
        if (json.isJsonArray()) {
            for (int i = 0; i < json.getAsJsonArray().size(); i++) {
                Object child = fromJson(json.getAsJsonArray().get(i));
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
                Object child = fromJson(entry.getValue());
                if (child != null) {
                    node.put(checkKey(entry.getKey()), child);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    // ---- reading ----

    /** Maps become HashMaps, or ArrayLists when their keys are mostly 0..n-1 (as Firebase does). */
    static Object toPlain(Object stored) {
        if (!(stored instanceof Map)) {
            return stored;
        }
        Map<?, ?> node = (Map<?, ?>) stored;
        List<Object> list = asList(node);
        if (list != null) {
            List<Object> plain = new ArrayList<>();
            for (Object item : list) {
                plain.add(toPlain(item));
            }
            return plain;
        }
        Map<String, Object> plain = new HashMap<>();
        for (Map.Entry<?, ?> entry : node.entrySet()) {
            plain.put((String) entry.getKey(), toPlain(entry.getValue()));
        }
        return plain;
    }

    /** The node as a list with null gaps, or null if its keys are not list indexes. */
    private static List<Object> asList(Map<?, ?> node) {
        int max = -1;
        for (Object key : node.keySet()) {
            Integer index = asIndex((String) key);
            if (index == null || index < 0) {
                return null;
            }
            max = Math.max(max, index);
        }
        if (max >= 2 * node.size()) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i <= max; i++) {
            list.add(node.get(String.valueOf(i)));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    static <T> T toModel(Object stored, Class<T> type) {
        return (T) convert(stored, type);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object stored, Type type) {
        if (stored == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return toPlain(stored);
        }
        // Numbers and booleans are turned into their text here, whereas Firebase throws when a
        // non-string value is read as a String.
        if (raw == String.class) {
            if (stored instanceof Map) {
                throw cannotConvert(stored, raw);
            }
            return stored.toString();
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (stored instanceof Boolean) {
                return stored;
            }
            // The strings "true" and "false", in any case, are accepted here; Firebase converts
            // only stored booleans and throws for anything else.
            if ("true".equalsIgnoreCase(String.valueOf(stored)) || "false".equalsIgnoreCase(String.valueOf(stored))) {
                return Boolean.parseBoolean(stored.toString());
            }
            throw cannotConvert(stored, raw);
        }
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return toNumber(stored, raw);
        }
        if (raw == Character.class || raw == char.class) {
            String text = String.valueOf(stored);
            if (text.length() != 1) {
                throw cannotConvert(stored, raw);
            }
            return text.charAt(0);
        }
        if (raw.isEnum()) {
            return Enum.valueOf((Class<? extends Enum>) raw, String.valueOf(stored));
        }
        if (!(stored instanceof Map)) {
            throw cannotConvert(stored, raw);
        }
        Map<String, Object> node = (Map<String, Object>) stored;
        if (raw.isArray() || Collection.class.isAssignableFrom(raw)) {
            Type itemType = raw.isArray() ? componentType(type) : typeArgument(type, 0);
            List<Object> items = asList(node);
            if (items == null) {
                items = new ArrayList<>(node.values());
            }
            // Reading into an array works here, while Firebase refuses to convert to arrays and
            // asks for Lists.
            if (raw.isArray()) {
                Object array = Array.newInstance(raw.getComponentType(), items.size());
                for (int i = 0; i < items.size(); i++) {
                    Object item = convert(items.get(i), itemType);
                    if (item != null || !raw.getComponentType().isPrimitive()) {
                        Array.set(array, i, item);
                    }
                }
                return array;
            }
            Collection collection = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? (java.util.Set.class.isAssignableFrom(raw) ? new LinkedHashSet<>() : new ArrayList<>())
                    : (Collection) newInstance(raw);
            for (Object item : items) {
                collection.add(convert(item, itemType));
            }
            return collection;
        }
        if (Map.class.isAssignableFrom(raw)) {
            Map map = raw.isInterface() || Modifier.isAbstract(raw.getModifiers())
                    ? new HashMap<>() : (Map) newInstance(raw);
            Type valueType = typeArgument(type, 1);
            for (Map.Entry<String, Object> entry : node.entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), valueType));
            }
            return map;
        }
        Object bean = newInstance(raw);
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            setProperty(bean, entry.getKey(), entry.getValue());
        }
        return bean;
    }

    private static Object toNumber(Object stored, Class<?> raw) {
        BigDecimal number;
        try {
            // Numeric strings are parsed here, so "42" reads as an int; Firebase throws when a
            // string is read into a number type.
            number = stored instanceof Number ? new BigDecimal(stored.toString()) : new BigDecimal(((String) stored).trim());
        } catch (RuntimeException e) {
            throw cannotConvert(stored, raw);
        }
        if (raw == Integer.class || raw == int.class) {
            // intValue keeps only the low 32 bits, so 3000000000 reads as -1294967296; Firebase
            // instead throws for values outside the int range.
            return number.intValue();
        }
        if (raw == Long.class || raw == long.class) {
            return number.longValue();
        }
        if (raw == Double.class || raw == double.class) {
            return number.doubleValue();
        }
        if (raw == Float.class || raw == float.class) {
            return number.floatValue();
        }
        if (raw == Short.class || raw == short.class) {
            return number.shortValue();
        }
        if (raw == Byte.class || raw == byte.class) {
            return number.byteValue();
        }
        if (raw == BigDecimal.class || raw == Number.class) {
            return number;
        }
        if (raw == BigInteger.class) {
            return number.toBigInteger();
        }
        throw cannotConvert(stored, raw);
    }

    /** Through a public setter setX, else a field named x (any access), else ignored. */
    private static void setProperty(Object bean, String key, Object stored) {
        // Keys with no matching setter or field are skipped silently, while Firebase logs a
        // warning for them unless the class is annotated to ignore or to reject extra properties.
        String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
        for (Method method : bean.getClass().getMethods()) {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                Object value = convert(stored, method.getGenericParameterTypes()[0]);
                if (value != null || !method.getParameterTypes()[0].isPrimitive()) {
                    try {
                        method.invoke(bean, value);
                    } catch (ReflectiveOperationException e) {
                        throw new DatabaseException("Can't call " + method, e);
                    }
                }
                return;
            }
        }
        for (Class<?> type = bean.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            Field field;
            try {
                field = type.getDeclaredField(key);
            } catch (NoSuchFieldException e) {
                continue;
            }
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                return;
            }
            Object value = convert(stored, field.getGenericType());
            if (value != null || !field.getType().isPrimitive()) {
                try {
                    field.setAccessible(true);
                    field.set(bean, value);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    throw new DatabaseException("Can't set " + field, e);
                }
            }
            return;
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new DatabaseException("Class " + type.getName() + " needs a no-argument constructor", e);
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class; // type variables
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (index < arguments.length) {
                return arguments[index];
            }
        }
        return Object.class;
    }

    private static Type componentType(Type type) {
        if (type instanceof GenericArrayType) {
            return ((GenericArrayType) type).getGenericComponentType();
        }
        return ((Class<?>) type).getComponentType();
    }

    private static DatabaseException cannotConvert(Object stored, Class<?> type) {
        String what = stored instanceof Map ? "a node with children" : stored.getClass().getSimpleName() + " " + stored;
        return new DatabaseException("Can't convert " + what + " to " + type.getName());
    }
}
