package com.tencent.imsdk.tool.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's JSON objects. The JSON of an object holds every @JsonProp field of its class
 * and of its superclasses under the annotation's name; a List field becomes an array of its
 * elements' own JSON objects, and a null field is left out. The String and JSONObject constructors
 * read the same fields back by name and ignore unknown keys; a @JsonList field builds each element
 * with the (JSONObject) constructor of the class it names.
 * The fields are filled inside this constructor, before the subclass's field initializers run, so
 * a subclass must not give its @JsonProp fields initial values.
 */
public class JsonSerializable {

    public JsonSerializable() {
    }

    public JsonSerializable(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field field : jsonFields(getClass())) {
            String name = field.getAnnotation(JsonProp.class).name();
            if (!json.has(name) || json.isNull(name)) {
                continue;
            }
            try {
                field.set(this, readValue(field, json, name));
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new JSONException("read " + name + " error : " + e);
            }
        }
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject json = new JSONObject();
        for (Field field : jsonFields(getClass())) {
            Object value;
            try {
                value = field.get(this);
            } catch (IllegalAccessException e) {
                throw new JSONException("write " + field.getName() + " error : " + e);
            }
            if (value instanceof List) {
                JSONArray array = new JSONArray();
                for (Object item : (List<?>) value) {
                    array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJSONObject() : item);
                }
                value = array;
            }
            // put with a null value leaves the key out
            json.put(field.getAnnotation(JsonProp.class).name(), value);
        }
        return json;
    }

    public String toJSONString() throws JSONException {
        return toJSONObject().toString();
    }

    /**
     * The text sent to Unity: the same JSON as toJSONString.
     */
    public String toUnityString() throws JSONException {
        return toJSONString();
    }

    private static Object readValue(Field field, JSONObject json, String name)
            throws JSONException, ReflectiveOperationException {
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (type == String.class) {
            return json.getString(name);
        } else if (List.class.isAssignableFrom(type)) {
            JsonList listType = field.getAnnotation(JsonList.class);
            Class<?> itemClass = listType == null ? null : Class.forName(listType.type());
            JSONArray array = json.getJSONArray(name);
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                Object item = array.get(i);
                if (itemClass != null && item instanceof JSONObject) {
                    item = itemClass.getConstructor(JSONObject.class).newInstance(item);
                }
                list.add(item);
            }
            return list;
        }
        return json.get(name);
    }

    /**
     * The @JsonProp fields of the class and its superclasses, superclass fields first.
     */
    private static List<Field> jsonFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != JsonSerializable.class; c = c.getSuperclass()) {
            List<Field> own = new ArrayList<Field>();
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonProp.class) && !Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    own.add(field);
                }
            }
            fields.addAll(0, own);
        }
        return fields;
    }
}
