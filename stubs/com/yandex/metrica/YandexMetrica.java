// Stand-in for Yandex AppMetrica: keeps the reported events in memory for tests.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class YandexMetrica {
    private static final List<String> events = new ArrayList<>();

    private YandexMetrica() {
    }

    public static void activate(Context context, YandexMetricaConfig config) {
    }

    public static void enableActivityAutoTracking(Application application) {
    }

    public static synchronized void reportEvent(String eventName) {
        events.add(eventName);
    }

    public static void reportError(String message, Throwable error) {
    }

    /** Tests: the event names reported so far, in order. */
    public static synchronized List<String> getReportedEvents() {
        return new ArrayList<>(events);
    }

    /** Tests: clears the events. */
    public static synchronized void resetForTests() {
        events.clear();
    }
}
