/*
 * Runs once per process before any activity starts: it stores the application context in a static
 * field, initializes Firebase, activates fetched Remote Config values, then starts AppMetrica with
 * automatic activity tracking and initializes the Facebook SDK.
 */
package com.company.trn;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApplication extends MultiDexApplication {
    /**
     * Assigned in onCreate; anything reading it before then sees null.
     */
    public  static  Context context;
    @Override
    public void onCreate() {
        super.onCreate();
        MyApplication.context = getApplicationContext();
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseRemoteConfig.getInstance().activate();


        // Статистика
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder("YOUR_APPMETRICA_API_KEY")
                .withAppVersion("1.2.1.2").build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);

        FacebookSdk.sdkInitialize(this);
    }
}
