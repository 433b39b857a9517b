/*
 * Static helpers that read typed values from org.json objects with fallbacks, load a JSON object
 * from a file or stream, convert between string arrays and JSONArray, and deep-copy JSON trees.
 * Most readers swallow lookup or parse errors and return the caller's default instead of throwing.
 * getJsonArray is the exception: it throws JSONException when the key is missing, and
 * getJsonArrayOrDefault wraps it to supply the default.
 */
package com.evlerio.reader.common;

import com.evlerio.core.io.FileCopier;
import com.evlerio.core.io.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for JSONObject and JSONArray.
 */
public class JsonUtils {
    public static JSONArray getJsonArray(JSONObject from, String key) throws JSONException {
        Object value = from.get(key);
        // An explicit JSON null yields a new empty array instead of null or an exception.
        if (value != JSONObject.NULL) {
            return (JSONArray) value;
        }
        return new JSONArray();
    }

    public static JSONArray getJsonArrayOrDefault(JSONObject from, String key, JSONArray def) {
        JSONArray value;
        try {
            value = getJsonArray(from, key);
        } catch (JSONException e) {
            // Only a JSONException, such as a missing key, falls back to def; an explicit null
            // still gives an empty array.
            value = def;
        }
        return value;
    }

    public static String getStringOrEmpty(JSONObject from, String key) {
        return getStringOrDefault(from, key, "");
    }

    public static String getStringOrDefault(JSONObject from, String key, String def) {
        Object value;
        try {
            // Any failure of the lookup, such as a missing key, returns def.
            value = from.get(key);
        } catch (Exception e) {
            return def;
        }
        // Values that are not strings are turned into text; 42 becomes "42" and a nested object
        // becomes its JSON text. An explicit null returns def.
        return (value != JSONObject.NULL) ? String.valueOf(value) : def;
    }

    public static JSONObject readJsonFile(File file, JSONObject def) {
        if (file == null || !file.exists())
            return def;
        FileInputStream fis = FileCopier.openInputStream(file);
        // A null stream means the file could not be opened, so def is returned.
        if (fis == null)
            return def;
        JSONObject json = readJsonStream(fis, def);
        // The stream is closed after parsing whether or not parsing succeeded, because
        // readJsonStream returns def instead of throwing.
        StreamUtils.closeQuietly(fis);
        return json;
    }

    public static JSONObject readJsonStream(InputStream stream, JSONObject def) {
        return readJsonStreamWithCharset(stream, "UTF-8", def);
    }

    public static JSONObject readJsonStreamWithCharset(InputStream stream, String charset, JSONObject def) {
        JSONObject json;
        try {
            byte[] b = StreamUtils.readBytes(stream);
            json = new JSONObject(new String(b, charset));
        } catch (Throwable e) {
            return def;
        }
        return json;
    }

    public static String[] getStringArray(JSONObject object, String key) {
        JSONArray jsonArray = object.optJSONArray(key);
        // optJSONArray gives null for a missing key or a value that is not an array, and both
        // cases map to a zero-length result.
        if (jsonArray == null) {
            return new String[0];
        } else {
            String[] stringArray = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements that are not strings, such as the number 7, are converted to their
                // text, here "7".
                stringArray[i] = jsonArray.optString(i, "");
            }
            return stringArray;
        }
    }

    public static JSONArray toJsonArray(String[] array) {
        JSONArray jsonArray = new JSONArray();
        // A null input gives an empty JSONArray, not null.
        if (array != null) {
            for (String s : array) {
                jsonArray.put(s);
            }
        }
        return jsonArray;
    }

    /**
     * Recurses into nested objects and arrays so the copy shares no JSONObject or JSONArray with
     * the source. Leaf values such as strings and numbers are put as the same references.
     */
    public static JSONObject deepCopyJsonObject(JSONObject from) {
        if (from == null) {
            return null;
        }
        JSONObject to = new JSONObject();
        try {
            JSONArray names = from.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    String name = names.getString(i);
                    Object value = from.get(name);
                    if (value instanceof JSONObject) {
                        to.put(name, JsonUtils.deepCopyJsonObject((JSONObject) value));
                    } else if (value instanceof JSONArray) {
                        to.put(name, JsonUtils.deepCopyJsonArray((JSONArray) value));
                    } else {
                        to.put(name, value);
                    }
                }
            }
        } catch (JSONException e) {
            //ignore
        }
        // If a JSONException occurs midway, the copy returned holds only the keys copied before
        // it.
        return to;
    }

    public static JSONArray deepCopyJsonArray(JSONArray from) {
        if (from == null) {
            return null;
        }
        JSONArray to = new JSONArray();
        try {
            for (int i = 0; i < from.length(); i++) {
                Object value = from.get(i);
                if (value instanceof JSONObject) {
                    to.put(JsonUtils.deepCopyJsonObject((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    to.put(JsonUtils.deepCopyJsonArray((JSONArray) value));
                } else {
                    // Values that are not containers, including JSONObject.NULL, are appended as
                    // they are.
                    to.put(value);
                }
            }
        } catch (JSONException e) {
            //ignore
        }
        return to;
    }

    public static String[] parseStringArray(String json, String[] def) {
        try {
            // Text that does not parse as a JSON array returns def, and so does an empty array.
            return toStringArrayOrDefault(new JSONArray(json), def);
        } catch (JSONException e) {
            return def;
        }
    }

    public static String[] toStringArrayOrDefault(JSONArray array, String[] def) {
        // An empty array returns def here, whereas getStringArray returns a zero-length array.
        if (array == null || array.length() == 0) {
            return def;
        }
        String[] arr = new String[array.length()];
        for (int i = 0; i < array.length(); ++i) {
            arr[i] = array.optString(i);
        }
        return arr;
    }
}
