// Stand-in for Yandex AppMetrica: keeps the reported events and errors in memory for tests.
package com.yandex.metrica;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class YandexMetrica {
    private static final List<String> events = new ArrayList<>();
    private static final List<String> errors = new ArrayList<>();
    private static YandexMetricaConfig config;

    private YandexMetrica() {
    }

    public static synchronized void activate(Context context, YandexMetricaConfig config) {
        YandexMetrica.config = config;
    }

    public static synchronized void enableActivityAutoTracking(Application application) {
    }

    public static synchronized void reportEvent(String eventName) {
        events.add(eventName);
    }

    public static synchronized void reportError(String message, Throwable error) {
        errors.add(message);
    }

    /** Tests: the event names reported so far, in order. */
    public static synchronized List<String> getReportedEvents() {
        return new ArrayList<>(events);
    }

    /** Tests: the error messages reported so far, in order. */
    public static synchronized List<String> getReportedErrors() {
        return new ArrayList<>(errors);
    }

    /** Tests: the config given to activate(), null before it. */
    public static synchronized YandexMetricaConfig getConfig() {
        return config;
    }

    /** Tests: clears events, errors and activation. */
    public static synchronized void resetForTests() {
        events.clear();
        errors.clear();
        config = null;
    }
}
