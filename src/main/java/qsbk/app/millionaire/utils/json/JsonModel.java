/*
 * Copies values between a JSON object and the model's fields by reflection. Each public field of
 * the runtime class, inherited ones included, takes part when it is not static, not final, and is
 * an int, long, double, float, boolean or String. The JSON key is the field's name. Reading and
 * writing both use isSimple, so the same fields take part in each direction.
 */
package qsbk.app.millionaire.utils.json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the JSON models: public instance fields of simple types are read from and written to
 * JSON keys of the same name.
 */
public class JsonModel implements Serializable {

    /**
     * A null object leaves the model unchanged. For example, {"coins":3} sets an int field coins
     * to 3, while {"coins":null} or a missing key keeps its current value.
     */
    public void parseFromJSONObject(JSONObject json) {
        if (json == null) {
            return;
        }
        for (Field field : getClass().getFields()) {
            String name = field.getName();
            // A key that is absent or explicitly null is skipped rather than reset, so fields keep
            // their defaults or earlier values.
            if (!isSimple(field) || !json.has(name) || json.isNull(name)) {
                continue;
            }
            try {
                Class<?> type = field.getType();
                if (type == int.class) {
                    field.setInt(this, json.optInt(name));
                } else if (type == long.class) {
                    field.setLong(this, json.optLong(name));
                } else if (type == double.class) {
                    field.setDouble(this, json.optDouble(name));
                } else if (type == float.class) {
                    field.setFloat(this, (float) json.optDouble(name));
                } else if (type == boolean.class) {
                    field.setBoolean(this, json.optBoolean(name));
                } else {
                    // Only String fields reach this branch, because isSimple admits no other
                    // reference type.
                    field.set(this, json.optString(name));
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONObject encodeToJsonObject() {
        JSONObject json = new JSONObject();
        for (Field field : getClass().getFields()) {
            if (!isSimple(field)) {
                continue;
            }
            try {
                // Primitives are boxed. A null String goes to put as null, which in org.json
                // removes the key, so a null field is left out of the output.
                json.put(field.getName(), field.get(this));
            } catch (IllegalAccessException | JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    private static boolean isSimple(Field field) {
        int modifiers = field.getModifiers();
        Class<?> type = field.getType();
        return !Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                && (type == int.class || type == long.class || type == double.class || type == float.class
                || type == boolean.class || type == String.class);
    }
}
