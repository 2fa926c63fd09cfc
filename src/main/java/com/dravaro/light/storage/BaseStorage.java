/*
 * Stores any Serializable object as a Base64 string in SharedPreferences and reads it back.
 * Subclasses must assign sp and editor before calling either helper.
 */
package com.dravaro.light.storage;

import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BaseStorage {
    protected SharedPreferences sp;
    protected SharedPreferences.Editor editor;

    /**
     * putString runs only after serialization succeeds, so on failure the error is logged and the
     * value already stored stays as it was.
     */
    protected void writeObject(String key, Object obj) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);

            String objBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            editor.putString(key, objBase64).commit();
        } catch (Exception e) {
            Log.e("test", "saveObject error", e);
        }
    }

    /**
     * Returns null for a missing or empty entry and for any decode or deserialize failure, so
     * callers cannot tell these cases apart and fall back to defaults.
     */
    protected Object readObject(String key) {
        try {
            Object obj = null;
            String preference = sp.getString(key, null);
            if (preference != null && !preference.isEmpty()) {
                byte[] objBytes = Base64.decode(preference, Base64.DEFAULT);
                ByteArrayInputStream bais = new ByteArrayInputStream(objBytes);
                ObjectInputStream ois = new ObjectInputStream(bais);
                obj = ois.readObject();
            }
            return obj;
        } catch (Exception e) {
            Log.e("DeviceStorage", "readObject error", e);
            return null;
        }
    }
}
