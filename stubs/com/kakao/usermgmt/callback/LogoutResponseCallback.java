/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): told when logout is done.
 */
package com.kakao.usermgmt.callback;

public abstract class LogoutResponseCallback {
    public abstract void onCompleteLogout();
}
