/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): what the app hands to KakaoSDK.init.
 */
package com.kakao.auth;

import android.content.Context;

public abstract class KakaoAdapter {
    /** The application whose package serves the sign-in screen. */
    public abstract Context getApplicationContext();
}
