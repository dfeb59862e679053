// Stand-in for Firebase Auth's AuthCredential (here: a Google one, whose ID token is the account's e-mail
// address, or, as a subclass, a phone one).
package com.google.firebase.auth;

public class AuthCredential {
    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
