/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): the SDK's failure.
 */
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
    public KakaoException(String message) {
        super(message);
    }
}
