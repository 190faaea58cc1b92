/*
 * Stand-in for Firebase Remote Config (not served here). With no server to fetch from, it is
 * never fetched: its fetch time stays 0 and it holds no values.
 */
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    public static class Value {
        private final String value;

        Value(String value) {
            this.value = value;
        }

        public String asString() {
            return value;
        }
    }

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    private final Map<String, String> values = new HashMap<>();
    private long fetchTimeMillis;

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public long getFetchTimeMillis() {
        return fetchTimeMillis;
    }

    public Value getValue(String key) {
        return new Value(values.getOrDefault(key, ""));
    }
}
