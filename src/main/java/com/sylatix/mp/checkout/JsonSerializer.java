/*
 * Turns HTTP response bodies into model objects and model objects into request bodies. deserialize
 * picks a path by target type, then fromJson builds the instance and fills each field through
 * fromJsonValue, which recurses into lists, maps and nested models; serialize walks the other way
 * through toJson. fieldsOf and keyOf serve both directions, so a field has the same key when read
 * and when written. No state is kept between calls.
 */
package com.sylatix.mp.checkout;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON to the model classes and back by reflection over their fields. A field's key is its
 * SerializedName; in a class that names none of its fields, every field goes by its own name.
 * Static and transient fields are skipped. A missing key leaves the field at its default unless the
 * field is an Element with required = true, which fails the whole parse. Nulls are left out when
 * writing. A String target gets the body unchanged; a Bitmap target decodes the Base64 body the
 * HTTP handler makes of image/png responses. Every failure is a JSONException.
 */
class JsonSerializer implements Serializer {

    JsonSerializer() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T deserialize(Class<T> type, String json) throws JSONException {
        // Checked before the null test, so a null body asked for as String returns null instead of
        // throwing.
        if (type == String.class) {
            return (T) json;
        }
        if (json == null) {
            throw new JSONException("No content to deserialize into " + type.getSimpleName());
        }
        if (type == Bitmap.class) {
            return (T) decodeBitmap(json);
        }
        // The body must be a JSON object; a top-level array or bare value makes the JSONObject
        // constructor throw.
        return (T) fromJson(type, new JSONObject(json));
    }

    @Override
    public String serialize(Object object) throws JSONException {
        // A String argument comes back as its raw text without quotes, and serialize(null) gives
        // the text null, because toJson returns JSONObject.NULL for it.
        return String.valueOf(toJson(object));
    }

    private static Bitmap decodeBitmap(String base64) throws JSONException {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // decodeByteArray returns null rather than throwing when it cannot decode the bytes as
            // an image.
            if (bitmap == null) {
                throw new JSONException("Body is not an image");
            }
            return bitmap;
        } catch (IllegalArgumentException e) {
            throw new JSONException("Body is not Base64: " + e.getMessage());
        }
    }

    /**
     * The fields that take part in (de)serialization, the class's own and its superclasses'.
     */
    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> all = new ArrayList<>();
        // Checked across the whole hierarchy: one annotated field in a superclass drops every
        // unannotated field of its subclasses too. Example: field a with SerializedName and field
        // b without give only a.
        boolean named = false;
        // Stops at the first java., javax. or android. class, so fields of Object or of a platform
        // superclass are never read.
        for (Class<?> c = type; c != null && !isPlatformClass(c); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)
                        || field.isSynthetic()) {
                    continue;
                }
                named |= field.isAnnotationPresent(SerializedName.class);
                all.add(field);
            }
        }
        if (!named) {
            return all;
        }
        List<Field> fields = new ArrayList<>();
        for (Field field : all) {
            if (field.isAnnotationPresent(SerializedName.class)) {
                fields.add(field);
            }
        }
        return fields;
    }

    private static boolean isPlatformClass(Class<?> c) {
        String name = c.getName();
        return name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("android.");
    }

    private static String keyOf(Field field) {
        SerializedName serializedName = field.getAnnotation(SerializedName.class);
        return serializedName != null ? serializedName.name() : field.getName();
    }

    private static Object fromJson(Class<?> type, JSONObject json) throws JSONException {
        Object instance;
        try {
            // Needs a no-argument constructor, private ones allowed through setAccessible; a
            // non-static inner class has none and fails here.
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            instance = constructor.newInstance();
        } catch (Exception e) {
            throw new JSONException("Cannot create " + type.getName() + ": " + e);
        }
        for (Field field : fieldsOf(type)) {
            String key = keyOf(field);
            Element element = field.getAnnotation(Element.class);
            // isNull is true both for an absent key and for an explicit JSON null, so a required
            // field sent as null also fails the parse.
            if (json.isNull(key)) {
                if (element != null && element.required()) {
                    throw new JSONException("Required field missing: " + key);
                }
                continue;
            }
            Object value = fromJsonValue(field.getGenericType(), json.get(key));
            try {
                field.setAccessible(true);
                field.set(instance, value);
            } catch (Exception e) {
                throw new JSONException("Cannot set " + key + ": " + e);
            }
        }
        return instance;
    }

    private static Object fromJsonValue(Type type, Object value) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        Class<?> raw = rawClass(type);
        // Fields typed Object, and type variables or wildcards that rawClass maps to Object, keep
        // the JSON shape as plain maps, lists and values.
        if (raw == Object.class) {
            return plain(value);
        }
        if (raw == String.class) {
            // Other JSON values are stringified, so the number 42 becomes the text 42.
            return value instanceof String ? value : String.valueOf(value);
        }
        if (raw == boolean.class || raw == Boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            // Strings are accepted case-insensitively: TRUE gives true, while yes or the number 1
            // throws.
            if ("true".equalsIgnoreCase(String.valueOf(value))
                    || "false".equalsIgnoreCase(String.valueOf(value))) {
                return Boolean.valueOf(String.valueOf(value));
            }
            throw new JSONException("Not a boolean: " + value);
        }
        // Only the six numeric primitives and their boxes convert; a char field or another Number
        // class such as BigDecimal ends at the Unsupported exception in number.
        if (raw.isPrimitive() || Number.class.isAssignableFrom(raw)) {
            return number(raw, value);
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (!(value instanceof JSONArray)) {
                throw new JSONException("Not an array: " + value);
            }
            // A raw or unparameterized collection gets Object elements, which plain reads.
            Type elementType = typeArgument(type, 0);
            JSONArray array = (JSONArray) value;
            // The result is always an ArrayList, so it fits fields typed List or Collection; a Set
            // field makes field.set fail, reported as Cannot set.
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(elementType, array.get(i)));
            }
            return list;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (!(value instanceof JSONObject)) {
                throw new JSONException("Not an object: " + value);
            }
            Type valueType = typeArgument(type, 1);
            JSONObject object = (JSONObject) value;
            // LinkedHashMap keeps the order in which the JSONObject yields its keys; only the
            // value type, argument 1, is used, since JSON keys are always strings.
            Map<String, Object> map = new LinkedHashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJsonValue(valueType, object.get(key)));
            }
            return map;
        }
        if (!(value instanceof JSONObject)) {
            throw new JSONException("Not an object for " + raw.getSimpleName() + ": " + value);
        }
        // Anything else is a nested model, built by the same reflection as the top level.
        return fromJson(raw, (JSONObject) value);
    }

    private static Object number(Class<?> raw, Object value) throws JSONException {
        try {
            // Narrowing truncates, so 12.7 read into an int gives 12. Text is parsed as a double
            // first, so a long sent as a string above 2 to the 53 loses precision.
            Number number = value instanceof Number ? (Number) value
                    : Double.valueOf(String.valueOf(value));
            if (raw == int.class || raw == Integer.class) {
                return number.intValue();
            } else if (raw == long.class || raw == Long.class) {
                return number.longValue();
            } else if (raw == double.class || raw == Double.class) {
                return number.doubleValue();
            } else if (raw == float.class || raw == Float.class) {
                return number.floatValue();
            } else if (raw == short.class || raw == Short.class) {
                return number.shortValue();
            } else if (raw == byte.class || raw == Byte.class) {
                return number.byteValue();
            }
        } catch (NumberFormatException e) {
            throw new JSONException("Not a number: " + value);
        }
        throw new JSONException("Unsupported type " + raw.getName());
    }

    /**
     * For Object-typed values: objects become maps, arrays lists, JSON null null.
     */
    private static Object plain(Object value) throws JSONException {
        if (value instanceof JSONObject || value instanceof JSONArray) {
            // Passing the raw Map or List class makes typeArgument answer Object, so nested
            // content stays plain at every depth.
            return fromJsonValue(value instanceof JSONObject ? Map.class : List.class, value);
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        // Type variables, wildcards and generic array types all fall back to Object.
        return Object.class;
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

    private static Object toJson(Object value) throws JSONException {
        if (value == null) {
            // Maps and fields skip null values before recursing, so this case is reached for a
            // null top-level argument or a null collection item.
            return JSONObject.NULL;
        }
        if (value instanceof String || value instanceof Boolean || value instanceof Number
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        // Enums are written by toString, which is the constant name unless the enum overrides it.
        if (value instanceof Character || value instanceof Enum) {
            return value.toString();
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (entry.getValue() != null) {
                    object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
                }
            }
            return object;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Collection items keep their nulls, written as JSON null, unlike map entries and
                // fields.
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        for (Field field : fieldsOf(value.getClass())) {
            Object fieldValue;
            try {
                field.setAccessible(true);
                fieldValue = field.get(value);
            } catch (Exception e) {
                throw new JSONException("Cannot read " + field.getName() + ": " + e);
            }
            if (fieldValue != null) {
                object.put(keyOf(field), toJson(fieldValue));
            }
        }
        return object;
    }
}
