/*
 * Stands in for the device around AppActivity in tests. start must come first in every test: it
 * clears ShadowAppActivity's record, creates DownloadDisplayService, registers that service's
 * binder for an intent naming the service, and then brings the activity up. await lets background
 * work finish and post its results, logged inspects the Android log, handles makes intents
 * resolvable, and the sign-in helpers build the Intents that answer passes back to the activity as
 * a result.
 */
package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.kakao.auth.Session;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/**
 * What Android and the other apps do around AppActivity in a run: it starts the activity, binds
 * DownloadDisplayService as Android would (Robolectric runs no service for bindService), waits for
 * background work, and answers the sign-in screens as Google's and Kakao's do.
 */
public class Host {

    public static AppActivity start() {
        // Cleared before the activity exists, so native calls made during its setup count for this
        // run.
        ShadowAppActivity.reset();
        // create() runs the service's onCreate; onBind is then called directly with no intent to
        // get the binder handed to binders.
        ServiceController<DownloadDisplayService> service = Robolectric.buildService(DownloadDisplayService.class).create();
        ComponentName name = new ComponentName(RuntimeEnvironment.getApplication(), DownloadDisplayService.class);
        // Only an intent naming exactly this component gets the binder, so the connection
        // AppActivity receives is the one created above.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(name), name, service.get().onBind(null));
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** Runs the main looper until the condition holds, for at most a minute. */
    public static boolean await(BooleanSupplier condition) {
        // The deadline is 60000 ms from the first call.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            // Idling before the check runs tasks that background threads posted to the main
            // thread, so their effects count.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                // The 20 ms sleep gives background threads time between checks; on timeout the
                // method returns false instead of failing, so callers wrap it in an assertion.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Whether a log line ends with the text. */
    public static boolean logged(String text) {
        // Any tag and level match; only the message's ending is compared.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.endsWith(text));
    }

    /** Installs an app whose activity handles the intent. */
    public static void handles(String packageName, Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        // Once registered, package manager queries for an equal intent return this activity, so
        // the intent counts as handled by that package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** The result Google's sign-in screen returns for an account. */
    public static Intent googleAccount(String id, String email) throws Exception {
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"" + id + "\",\"email\":\"" + email
                + "\",\"expirationTime\":\"4102444800\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"" + id + "\"}");
        // The account and the status travel under the extras "googleSignInAccount" and
        // "googleSignInStatus".
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    /** The result Google's sign-in screen returns when the user backs out (SIGN_IN_CANCELLED). */
    public static Intent googleCancel() {
        return new Intent().putExtra("googleSignInStatus", new Status(12501));
    }

    /** The result Kakao's sign-in screen returns for an account. */
    public static Intent kakaoAccount(long id, String email, String phoneNumber, String accessToken) {
        // Each value goes under the matching Session extra key; the id is put as a long.
        return new Intent().putExtra(Session.EXTRA_ID, id).putExtra(Session.EXTRA_EMAIL, email)
                .putExtra(Session.EXTRA_PHONE_NUMBER, phoneNumber).putExtra(Session.EXTRA_ACCESS_TOKEN, accessToken);
    }

    /** Answers the screen the activity last started for a result. */
    public static void answer(Activity activity, int resultCode, Intent data) {
        // Pops the newest started-for-result intent and delivers the result with that intent's
        // request code; with nothing pending, the pop gives null and .intent throws.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }
}
