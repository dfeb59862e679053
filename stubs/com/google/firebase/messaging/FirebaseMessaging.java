// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the device's topic subscriptions, kept in memory.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.TreeSet;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new TreeSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /** Tests: forgets every subscription. */
    public static synchronized void resetForTests() {
        instance = null;
    }

    public Task<Void> subscribeToTopic(String topic) {
        return change(topic, true);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        return change(topic, false);
    }

    private Task<Void> change(String topic, boolean subscribe) {
        synchronized (topics) {
            if (subscribe) topics.add(topic);
            else topics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    /** Tests and the push host: the topics this device is subscribed to. */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return new TreeSet<>(topics);
        }
    }
}
