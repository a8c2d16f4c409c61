/*
 * Drives AppActivity's Google and Kakao sign-in and the Kakao channel chat link. Each test starts
 * the activity with Host.start, triggers a call, answers the sign-in screen with Host.answer, and
 * reads what reached the native side from ShadowAppActivity's record. last() returns the newest
 * result, so repeated sign-ins in one test are checked one at a time.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.kakao.auth.Session;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static String last(String method) {
        List<List<Object>> calls = ShadowAppActivity.received(method);
        // Null when the method was never called; otherwise the first argument of the latest call,
        // cast to String.
        return calls.isEmpty() ? null : (String) calls.get(calls.size() - 1).get(0);
    }

    @Test
    public void googleSignInSendsTheAccountOfTheScreensResult() throws Exception {
        AppActivity activity = Host.start();

        AppActivity.googleSignIn();
        // Google's screen is started with request code 9001; peek leaves it queued for Host.answer
        // to pop.
        assertEquals(9001, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Host.answer(activity, Activity.RESULT_OK, Host.googleAccount("1001", "kim@example.com"));
        assertEquals("{\"googleId\":\"1001\",\"email\":\"kim@example.com\"}", last("onGoogleSignInDoneAndroid"));

        // A second sign-in sends the second screen's account, so each result is read from that
        // screen's answer.
        AppActivity.googleSignIn();
        Host.answer(activity, Activity.RESULT_OK, Host.googleAccount("2002", "lee@example.com"));
        assertEquals("{\"googleId\":\"2002\",\"email\":\"lee@example.com\"}", last("onGoogleSignInDoneAndroid"));

        AppActivity.googleSignIn();
        Host.answer(activity, Activity.RESULT_CANCELED, Host.googleCancel());
        // A cancelled screen sends nothing: the count stays at the two earlier successes.
        assertEquals(2, ShadowAppActivity.received("onGoogleSignInDoneAndroid").size());
        AppActivity.googleSignOut();
        // Sign-out has to run without throwing; idling runs whatever it posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kakaoLoginShowsTheScreenOnlyWithoutASession() throws Exception {
        AppActivity activity = Host.start();
        // After the pop, peek below sees only the Kakao screen.
        shadowOf(activity).getNextStartedActivityForResult();  // the start's microphone request
        // Logging out first leaves no session from setup, so the screen has to be shown.
        AppActivity.kakaoLogout();

        AppActivity.kakaoLogin();
        assertEquals(Session.REQUEST_CODE, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Host.answer(activity, Activity.RESULT_OK, Host.kakaoAccount(11, "park@example.com", "+82 10-1111-2222", "token-a"));
        // The account arrives as JSON, with kakaoId as a number.
        JSONObject account = new JSONObject(last("onKakaoLoginDoneAndroid"));
        assertEquals(11, account.getLong("kakaoId"));
        assertEquals("park@example.com", account.getString("email"));
        assertEquals("+82 10-1111-2222", account.getString("phoneNumber"));
        assertEquals("token-a", account.getString("accessToken"));

        int sent = ShadowAppActivity.received("onKakaoLoginDoneAndroid").size();
        AppActivity.kakaoLogin();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        // With a session open, login starts no screen and sends the account again straight away:
        // exactly one more call.
        assertEquals(sent + 1, ShadowAppActivity.received("onKakaoLoginDoneAndroid").size());

        AppActivity.kakaoLogout();
        AppActivity.kakaoLogin();
        // A cancelled screen with no data sends nothing.
        Host.answer(activity, Activity.RESULT_CANCELED, null);
        assertEquals(sent + 1, ShadowAppActivity.received("onKakaoLoginDoneAndroid").size());

        AppActivity.kakaoLogin();
        Host.answer(activity, Activity.RESULT_OK, Host.kakaoAccount(22, "choi@example.com", "+82 10-3333-4444", "token-b"));
        // Keys come in the order kakaoId, email, phoneNumber, accessToken, and the id is unquoted.
        assertEquals("{\"kakaoId\":22,\"email\":\"choi@example.com\",\"phoneNumber\":\"+82 10-3333-4444\",\"accessToken\":\"token-b\"}",
                last("onKakaoLoginDoneAndroid"));
    }

    @Test
    public void channelChatOpensThePageOrToastsWhyItCannot() {
        AppActivity activity = Host.start();
        Uri page = Uri.parse("https://pf.kakao.com/YOUR_KAKAO_CHANNEL_ID/chat");

        AppActivity.openKakaoChannelTalk();
        // When no app resolves the page, the call shows a toast naming the page.
        assertEquals("nothing can open " + page, ShadowToast.getTextOfLatestToast());

        Host.handles("com.example.browser", new Intent(Intent.ACTION_VIEW, page));
        AppActivity.openKakaoChannelTalk();
        // Once an app resolves the page, a VIEW intent with the page as its data is started.
        assertEquals(page, shadowOf(activity).getNextStartedActivity().getData());
    }
}
