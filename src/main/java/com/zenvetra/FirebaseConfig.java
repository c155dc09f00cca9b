/*
 * Wraps the shared remoteConfig object and reads values from it under the namespace
 * "configns:firebase". When remoteConfig is null each getter returns a fallback instead: "" for
 * getString, 0 for getLong, false for getBoolean, and the caller's default for the OrDefault
 * variants, which use that default only in this null case.
 */
package com.zenvetra;

final class FirebaseConfig {
    FirebaseConfig() {
        this.remoteConfig = null;
        this.ready = false;
    }

    final long getLongOrDefault(String key, long default_v) {
        com.google.firebase.e.a_2 remote_config = this.remoteConfig;
        if (remote_config == null) {
            return default_v;
        }

        return remote_config.a(key, "configns:firebase");
    }

    final String getString(String key) {
        com.google.firebase.e.a_2 remote_config = this.remoteConfig;
        if (remote_config == null) {
            return "";
        }

        return remote_config.b(key, "configns:firebase");
    }

    final String getStringOrDefault(String key, String default_s) {
        com.google.firebase.e.a_2 remote_config = this.remoteConfig;
        if (remote_config == null) {
            return default_s;
        }

        return remote_config.b(key, "configns:firebase");
    }

    final long getLong(String key) {
        com.google.firebase.e.a_2 remote_config = this.remoteConfig;
        if (remote_config == null) {
            return 0;
        }

        return remote_config.a(key, "configns:firebase");
    }

    final boolean getBoolean(String key) {
        com.google.firebase.e.a_2 remote_config = this.remoteConfig;
        if (remote_config == null) {
            return false;
        }

        return remote_config.c(key, "configns:firebase");
    }

    /**
     * FetchCompleteListener sets this to null after a failure; each getter copies it to a local
     * first, so its check and its call use one reference.
     */
    com.google.firebase.e.a_2 remoteConfig;
    boolean ready;
}
