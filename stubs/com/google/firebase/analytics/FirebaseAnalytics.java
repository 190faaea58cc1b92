/*
 * Stand-in for Firebase Analytics (not served here). It keeps this app instance's analytics data
 * in memory: its id, its user properties and the events logged while collection is on.
 */
package com.google.firebase.analytics;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAnalytics {

    public static final String ALLOW_AD_PERSONALIZATION = "allow_personalized_ads";

    private static FirebaseAnalytics instance;

    public boolean collectionEnabled = true;
    public final Map<String, String> userProperties = new HashMap<>();
    public final List<String> events = new ArrayList<>();
    private String appInstanceId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** The task that gives this app instance's id. */
    public synchronized Task<String> getAppInstanceId() {
        if (appInstanceId == null) {
            appInstanceId = UUID.randomUUID().toString();
        }
        return Tasks.forResult(appInstanceId);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name) {
        if (collectionEnabled) {
            events.add(name);
        }
    }

    /** Deletes the data of the given app instance; the next id asked for is a new one. */
    public synchronized void deleteUserData(String id) {
        if (id.equals(appInstanceId)) {
            userProperties.clear();
            events.clear();
            appInstanceId = null;
        }
    }
}
