/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): keeps the app's adapter.
 */
package com.kakao.auth;

public class KakaoSDK {
    private static KakaoAdapter sAdapter = null;

    public static void init(KakaoAdapter adapter) {
        sAdapter = adapter;
    }

    public static KakaoAdapter getAdapter() {
        return sAdapter;
    }
}
