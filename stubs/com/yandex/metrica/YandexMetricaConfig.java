// Stand-in for Yandex AppMetrica's YandexMetricaConfig.
package com.yandex.metrica;

/**
 * The API key and app version are discarded.
 */
public class YandexMetricaConfig {
    public static Builder newConfigBuilder(String apiKey) {
        return new Builder();
    }

    public static class Builder {
        public Builder withAppVersion(String appVersion) {
            return this;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig();
        }
    }
}
