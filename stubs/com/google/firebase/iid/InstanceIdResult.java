// Stand-in for the Firebase Instance ID result; no Firebase here.
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
