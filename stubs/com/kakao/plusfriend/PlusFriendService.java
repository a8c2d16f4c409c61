/*
 * Stand-in for the Kakao SDK (a sign-in service that is not rebuilt here): opens a channel's chat page.
 */
package com.kakao.plusfriend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.util.exception.KakaoException;

public class PlusFriendService {
    private static final PlusFriendService sInstance = new PlusFriendService();

    public static PlusFriendService getInstance() {
        return sInstance;
    }

    public void chat(Context context, String channelId) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://pf.kakao.com/" + channelId + "/chat"));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            throw new KakaoException("nothing can open " + intent.getData());
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
