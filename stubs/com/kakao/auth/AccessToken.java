/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): the open session's token.
 */
package com.kakao.auth;

public class AccessToken {
    private final String mAccessToken;

    AccessToken(String accessToken) {
        mAccessToken = accessToken;
    }

    public String getAccessToken() {
        return mAccessToken;
    }
}
