/*
 * Stand-in for Firebase Cloud Messaging (a push service that can't be had here): keeps the set of
 * subscribed topics. A topic name that is empty or holds characters other than letters, digits and
 * -_.~% gives a failed task.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (!isValid(topic)) {
            return invalid(topic);
        }
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        if (!isValid(topic)) {
            return invalid(topic);
        }
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    private static boolean isValid(String topic) {
        // No length limit here, unlike Firebase, which caps a topic name at 900 characters.
        return topic != null && topic.matches("[a-zA-Z0-9_.~%-]+");
    }

    private static Task<Void> invalid(String topic) {
        return Tasks.forException(new IllegalArgumentException("Invalid topic name: " + topic));
    }
}
