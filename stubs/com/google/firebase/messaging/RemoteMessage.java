// Stand-in for Firebase Cloud Messaging's RemoteMessage. Built from the FCM intent extras ("from",
// "gcm.notification.title", "gcm.notification.body", other keys = data) or from its parts.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps every FCM extra in one Bundle and reads it on demand; unlike the public class, which
 * builds messages through RemoteMessage.Builder, it also has a constructor taking sender, title,
 * body and data.
 */
public class RemoteMessage {
    private final Bundle bundle;

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    /** The push host: a message from a sender or "/topics/NAME" with a notification and data. */
    public RemoteMessage(String from, String title, String body, Map<String, String> data) {
        bundle = new Bundle();
        bundle.putString("from", from);
        if (title != null) bundle.putString("gcm.notification.title", title);
        if (body != null) bundle.putString("gcm.notification.body", body);
        if (data != null) for (Map.Entry<String, String> e : data.entrySet()) bundle.putString(e.getKey(), e.getValue());
    }

    public Bundle toBundle() {
        return new Bundle(bundle);
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title");
        String body = bundle.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            if (key.equals("from") || key.startsWith("gcm.") || key.startsWith("google.")) continue;
            Object v = bundle.get(key);
            if (v instanceof String) data.put(key, (String) v);
        }
        return data;
    }
}
