// Stand-in for Firebase Auth's AuthCredential (here: a Google ID-token credential or, as a subclass, a phone one).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String idToken;

    AuthCredential(String provider, String idToken) {
        this.provider = provider;
        this.idToken = idToken;
    }

    public String getProvider() {
        return provider;
    }
}
