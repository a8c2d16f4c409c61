/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): answers from the open session.
 */
package com.kakao.usermgmt;

import android.os.Bundle;

import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

import java.util.List;

public class UserManagement {
    private static final UserManagement sInstance = new UserManagement();

    public static UserManagement getInstance() {
        return sInstance;
    }

    /**
     * Answers at once from the session, unlike the real SDK, which asks the server and answers
     * later.
     */
    public void me(List<String> propertyKeys, MeV2ResponseCallback callback) {
        Bundle account = Session.getCurrentSession().getAccount();
        if (account == null) {
            callback.onSessionClosed(new ErrorResult("no open session"));
        } else {
            callback.onSuccess(new MeV2Response(account, propertyKeys));
        }
    }

    public void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }
}
