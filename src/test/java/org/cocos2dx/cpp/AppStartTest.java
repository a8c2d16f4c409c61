/*
 * Checks that starting AppActivity asks for the microphone and that billing and the update check
 * both begin.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startAsksForTheMicrophoneAndTriesBillingAndTheUpdateCheck() {
        AppActivity activity = Host.start();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the microphone is asked for, under request code 1. The log lines show that billing
        // is not yet ready and that the update info was requested.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        assertTrue(Host.logged("#mbReadyBillingClient = false"));
        assertTrue(Host.logged("#AppUpdateInfo : request info"));
    }
}
