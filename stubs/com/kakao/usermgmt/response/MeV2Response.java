/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): the user, with the
 * account fields that were asked for.
 */
package com.kakao.usermgmt.response;

import android.os.Bundle;

import com.kakao.auth.Session;

import java.util.List;

public class MeV2Response {
    private final long mId;
    private final UserAccount mKakaoAccount;

    /**
     * Built from the session's extras, not, as in the real SDK, from the server's reply.
     */
    public MeV2Response(Bundle account, List<String> propertyKeys) {
        mId = account.getLong(Session.EXTRA_ID);
        mKakaoAccount = new UserAccount(
                propertyKeys.contains("kakao_account.email") ? account.getString(Session.EXTRA_EMAIL) : null,
                propertyKeys.contains("kakao_account.phone_number") ? account.getString(Session.EXTRA_PHONE_NUMBER) : null);
    }

    public long getId() {
        return mId;
    }

    public UserAccount getKakaoAccount() {
        return mKakaoAccount;
    }

    public static class UserAccount {
        private final String mEmail;
        private final String mPhoneNumber;

        UserAccount(String email, String phoneNumber) {
            mEmail = email;
            mPhoneNumber = phoneNumber;
        }

        public String getEmail() {
            return mEmail;
        }

        public String getPhoneNumber() {
            return mPhoneNumber;
        }
    }
}
