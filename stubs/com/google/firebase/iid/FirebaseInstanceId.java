// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (no served Firebase version
// has the instance-id API the code calls). No Firebase server can be reached from here, so no
// token is ever issued: getToken answers null, as the real one does before it has a token.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
