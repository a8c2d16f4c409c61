/*
 * Gives the Kakao SDK the application context, taken from the running AppActivity through its
 * static getContext().
 */
package org.cocos2dx.cpp;

import android.content.Context;

import com.kakao.auth.KakaoAdapter;

/**
 * The app's adapter for KakaoSDK.init: the SDK works within this application.
 */
public class KakaoSDKAdapter extends KakaoAdapter {

    @Override
    public Context getApplicationContext() {
        return AppActivity.getContext().getApplicationContext();
    }
}
