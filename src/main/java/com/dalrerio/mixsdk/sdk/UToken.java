/*
 * Holds the signed-in user's id and cannot change once made. In the test, UToken(77) makes the
 * activation report's userid "77".
 */
package com.dalrerio.mixsdk.sdk;

/**
 * The signed-in user's token.
 */
public class UToken {
    private long userID;

    public UToken(long userID) {
        this.userID = userID;
    }

    public long getUserID() {
        return userID;
    }
}
