/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): why a request failed.
 */
package com.kakao.network;

public class ErrorResult {
    private final String mErrorMessage;

    public ErrorResult(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + mErrorMessage + "}";
    }
}
