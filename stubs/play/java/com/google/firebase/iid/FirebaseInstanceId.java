// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: this device's push token, made once.
package com.google.firebase.iid;

import java.util.UUID;

/**
 * Token is a local random UUID, not Firebase-issued.
 */
public class FirebaseInstanceId {
    private static FirebaseInstanceId instance;
    private String token;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public synchronized String getToken() {
        if (token == null)
            token = UUID.randomUUID().toString();
        return token;
    }
}
