/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): told when a session opens or fails to.
 */
package com.kakao.auth;

import com.kakao.util.exception.KakaoException;

public interface ISessionCallback {
    void onSessionOpened();

    void onSessionOpenFailed(KakaoException exception);
}
