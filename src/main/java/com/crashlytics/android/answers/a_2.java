/*
 * Gathers attributes in a concurrent map and renders them as a JSON object string; the adders
 * store an entry only when the helper's checks on key and value both return false, using the key
 * as returned by the helper's c.
 */
package com.crashlytics.android.answers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

class a_2 {
    final Map<String, Object> b;
    final b_2 a;

    public a_2(b_2 validator) {
        this.b = new ConcurrentHashMap<>();
        this.a = validator;
    }

    // Stores a numeric attribute when key and value pass validation
    void a(String key, Number value) {
        if (!this.a.b(key, "key") && !this.a.b(value, "value")) {
            String cleanKey = this.a.c(key);
            c(cleanKey, value);
        }
    }

    // Stores a string attribute when key and value pass validation
    void b(String key, String value) {
        if (!this.a.b(key, "key") && !this.a.b(value, "value")) {
            String cleanKey = this.a.c(key);
            String cleanValue = this.a.c(value);
            c(cleanKey, cleanValue);
        }
    }

    void c(String cleanKey, Object value) {
        if (!this.a.a(this.b, cleanKey)) {
            // ConcurrentHashMap throws NullPointerException on a null key or value, so callers of
            // c must pass non-null ones.
            this.b.put(cleanKey, value);
        }
    }

    @Override
    public String toString() {
        return new JSONObject(this.b).toString();
    }
}
