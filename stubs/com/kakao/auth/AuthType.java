/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): the ways a session may be opened.
 */
package com.kakao.auth;

public enum AuthType {
    /**
     * The Kakao SDK enum has more values.
     */
    KAKAO_LOGIN_ALL
}
