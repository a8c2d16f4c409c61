/*
 * Checks, under Robolectric, that AppActivity's static download calls post, update and remove one
 * progress notification only after DownloadDisplayService is bound, that an error turns it into a
 * message, and that doInstall hands only a file inside the files folder to the installer. Each
 * test first calls Host.start, which clears the recorded native calls and registers the service's
 * binder. The first progress call only starts the bind, so bindByFirstCall idles the main looper
 * before later calls can show anything. shown() flattens the posted notifications into comparable
 * strings.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The shadow of the application's NotificationManager, which keeps every notification still
     * posted.
     */
    private static ShadowNotificationManager notifications() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class));
    }

    /**
     * Each notification reads "title / text / progress", e.g. 30 of 120 while downloading gives
     * "Pack 1 / Downloading 25% / 25". Progress is read with getInt, so a notification without it
     * shows 0.
     */
    private static List<String> shown() {
        return notifications().getAllNotifications().stream().map(n -> n.extras.get(Notification.EXTRA_TITLE) + " / "
                + n.extras.get(Notification.EXTRA_TEXT) + " / " + n.extras.getInt(Notification.EXTRA_PROGRESS)).toList();
    }

    /** The first call only binds the service; once bound, calls are shown. */
    private static void bindByFirstCall() {
        AppActivity.showDownloadProgressNotification("Pack 1", 0, 120);
        assertEquals(List.of(), shown());
        // Idling delivers the service connection, so the following calls find the service bound.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void progressIsShownWhileBoundAndGoesWhenCompleteOrCancelled() {
        Host.start();
        bindByFirstCall();

        AppActivity.showDownloadProgressNotification("Pack 1", 30, 120);
        assertEquals(List.of("Pack 1 / Downloading 25% / 25"), shown());
        // FLAG_ONGOING_EVENT keeps the progress from being swiped away while work runs.
        assertTrue((notifications().getAllNotifications().get(0).flags & Notification.FLAG_ONGOING_EVENT) != 0);
        AppActivity.showDecompressProgressNotification("Pack 1", 90, 120);
        // 90 of 120 is 75%, and the list still holds one entry, so the decompress call replaces
        // the download notification rather than adding one.
        assertEquals(List.of("Pack 1 / Decompressing 75% / 75"), shown());
        AppActivity.completeProgressNotification();
        assertEquals(List.of(), shown());
        // Completing also unbinds the service, so the next download must bind again through a
        // first call.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        bindByFirstCall();
        AppActivity.showDownloadProgressNotification("Pack 2", 60, 120);
        AppActivity.cancelProgressNotification();
        assertEquals(List.of(), shown());
    }

    @Test
    public void anErrorReplacesTheProgressWithAMessageThatCancelsWhenTouched() {
        Host.start();
        AppActivity.errorProgressNotification("Disk full");
        // Before any bind, an error shows nothing either.
        assertEquals(List.of(), shown());

        bindByFirstCall();
        AppActivity.showDownloadProgressNotification("Pack 1", 30, 120);
        AppActivity.errorProgressNotification("Disk full");

        // The error is read back under id 100, and a count of 1 shows it took the progress
        // notification's place.
        Notification error = notifications().getNotification(100);
        assertEquals("Disk full", error.extras.get(Notification.EXTRA_TITLE));
        // FLAG_AUTO_CANCEL removes the message when the user touches it.
        assertTrue((error.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(1, notifications().size());
    }

    @Test
    public void anApkInTheFilesFolderIsHandedToTheInstallerAndAnythingElseOnlyLogged() throws Exception {
        // One test for both: FileProvider keeps the files folder of its first use for the process.
        AppActivity activity = Host.start();
        // Drops intents started during setup, so the checks below see only doInstall's.
        shadowOf(activity).clearNextStartedActivities();

        // A path that climbs out of the files folder starts nothing and leaves the activity
        // running.
        AppActivity.doInstall("../../../etc/hosts");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        File apk = new File(activity.getFilesDir(), "update/app.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        AppActivity.doInstall("update/app.apk");

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The URI comes from the fileprovider authority, with "files" standing for the files
        // folder root.
        assertEquals(Uri.parse("content://com.enuma.todoyingyu.fileprovider/files/update/app.apk"), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The read grant lets the installer open the content URI it is given.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(activity.isFinishing());
    }
}
