/*
 * Runs AppActivity's static bridge methods against Robolectric fakes. It checks what they return
 * and what reaches the C++ side through ShadowAppActivity.received, which lists the arguments of
 * each call. Each test starts the activity with Host.start() before calling the methods.
 * Text-to-speech readiness is driven by hand through engineReady, and work queued on the main
 * looper runs only when a test idles the looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /** The engine tells the activity it is ready, as a device's engine does once bound. */
    private static TextToSpeech engineReady() {
        // Only the most recently created engine is readied, so this must be called after the call
        // that creates the engine.
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return engine;
    }

    private static void installEngine(String packageName) {
        // Registers a fake engine under both the plain TTS service intent and the same intent
        // narrowed to its package, so a lookup either way finds it.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = packageName;
        info.serviceInfo.name = packageName + ".Engine";
        Intent engine = new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(engine, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(engine).setPackage(packageName), info);
    }

    @Test
    public void textIsSpokenInTheInitialisedLanguageAndEachUtteranceReported() {
        Host.start();
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));

        AppActivity.initTTS("en-US");
        TextToSpeech engine = engineReady();
        AppActivity.speech("Hello");
        AppActivity.speech("Apple");
        // Idling the main looper lets work queued there run before the results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        // There is one onTTSInit call, with 0 for success. Each utterance reports its own id,
        // numbered in speaking order from MessageId0.
        assertEquals(List.of(List.of(0)), ShadowAppActivity.received("onTTSInit"));
        // The region of "en-US" is dropped, and the engine is set to plain English.
        assertEquals(Locale.ENGLISH, shadowOf(engine).getCurrentLanguage());
        assertEquals(List.of("Hello", "Apple"), shadowOf(engine).getSpokenTextList());
        assertEquals(List.of(List.of("MessageId0"), List.of("MessageId1")), ShadowAppActivity.received("onSpeechDone"));
        AppActivity.stopSpeech();
        assertTrue(shadowOf(engine).isStopped());
        AppActivity.shutdown();
        assertTrue(shadowOf(engine).isShutdown());
    }

    @Test
    public void aMissingLanguageIsTriedOnAnotherEngine() {
        Host.start();
        installEngine("com.example.tts.a");
        installEngine("com.example.tts.b");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH, "com.example.tts.a");

        AppActivity.initTTS("ko-KR");
        engineReady();
        // The default engine a lacks Korean, so the activity reports -1 and asks for the other
        // installed engine, b, as the new TextToSpeech's requested engine shows.
        assertEquals("com.example.tts.b", ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mRequestedEngine"));
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ko"));
        engineReady();

        // -1 is the failure on engine a, then 0 comes once engine b is ready with Korean
        // available.
        assertEquals(List.of(List.of(-1), List.of(0)), ShadowAppActivity.received("onTTSInit"));
    }

    @Test
    public void microphonePermissionAndItsPopup() {
        AppActivity activity = Host.start();
        // Robolectric grants no permission by default, and no rationale is due until the package
        // manager says so.
        assertFalse(AppActivity.isPermissionGranted());
        assertFalse(AppActivity.isNeedRequestPermissionRationale());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        assertTrue(AppActivity.isNeedRequestPermissionRationale());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(AppActivity.isPermissionGranted());

        AppActivity.showPopupForPermission();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.enuma.todoyingyu.R.string.All_App_Onboarding_CheckMic_Popup_1), shadowOf(popup).getTitle());
        assertEquals(activity.getString(com.enuma.todoyingyu.R.string.All_App_Onboarding_CheckMic_Popup_2), shadowOf(popup).getMessage());
        assertEquals(activity.getString(com.enuma.todoyingyu.R.string.All_App_Onboarding_CheckMic_Popup_4),
                popup.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertEquals(activity.getString(com.enuma.todoyingyu.R.string.All_App_Onboarding_CheckMic_Popup_3),
                popup.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        // The positive button opens this app's own details page in the system settings.
        popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:com.enuma.todoyingyu"), settings.getData());
    }

    @Test
    public void appAndDeviceFactsAreTheDevicesOwn() {
        AppActivity activity = Host.start();
        ContentResolver resolver = activity.getContentResolver();
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991N");
        ShadowBuild.setBoard("exynos2100");
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setDevice("o1s");
        ShadowBuild.setProduct("o1sks");
        Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Locale.setDefault(Locale.KOREA);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        // The three counts are total, free and available blocks. The storage check below expects
        // 1000000 blocks of 4096 bytes in whole mebibytes: 4096 × 1000000 / 1024 / 1024 = 3906.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000000, 1500000, 1000000);

        assertEquals("1.0", AppActivity.getAppVersion());
        assertEquals(1, AppActivity.getAppCode());
        assertEquals("com.enuma.todoyingyu", AppActivity.getBundleIdentifier());
        // Both this line and the next expect the tests to run at API level 35.
        assertEquals("Android SDK: 35 (" + Build.VERSION.RELEASE + ")", AppActivity.getOSVersion());
        assertEquals(35, AppActivity.getOSVersionCode());
        // The manufacturer's first letter is capitalized and the manufacturer is put before the
        // model.
        assertEquals("Samsung SM-G991N", AppActivity.getDeviceName());
        ShadowBuild.setModel("samsung galaxy-tab");
        // A model that already starts with the manufacturer is used alone, with only its first
        // letter capitalized.
        assertEquals("Samsung Galaxy-tab", AppActivity.getDeviceName());
        assertEquals("KR", AppActivity.getCountry());
        // Seoul is 9 hours ahead, so the offset is 9 × 3600 × 1000 = 32400000 ms.
        assertEquals(9 * 3600 * 1000, AppActivity.getTimeOffset());
        assertEquals(4096L * 1000000 / 1024 / 1024, AppActivity.getRemainStorageSize());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), AppActivity.getExternalStorageDirectory());
        assertEquals("9774d56d682e549c", AppActivity.getDeviceID());
        String shortId = "35" + 0 + 7 + Build.CPU_ABI.length() % 10 + 3 + 7 + 8 + 5;
        // The expected id puts this digit string's hash in the UUID's high half and Build.SERIAL's
        // hash in its low half.
        assertEquals(new UUID(shortId.hashCode(), Build.SERIAL.hashCode()).toString(), AppActivity.getUniquePsuedoID());
        // Two calls must give different values, and the second must parse as a UUID.
        assertNotEquals(AppActivity.getRandomUUID(), UUID.fromString(AppActivity.getRandomUUID()).toString());
        assertTrue(AppActivity.hasResource());
        assertSame(activity, AppActivity.getActivity());
    }

    @Test
    public void networkStateIsTheActiveNetworks() {
        AppActivity activity = Host.start();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);

        // Wi-Fi counts as both connected and Wi-Fi, mobile counts only as connected, and no active
        // network counts as neither.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppActivity.isInternetEnable());
        assertTrue(AppActivity.isConnectedWifi());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(AppActivity.isInternetEnable());
        assertFalse(AppActivity.isConnectedWifi());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(AppActivity.isInternetEnable());
        assertFalse(AppActivity.isConnectedWifi());
    }

    @Test
    public void crashLogLinesCarryTheSupportKey() {
        Host.start();

        AppActivity.setSupportKeyForCrashlytics("user-7");
        AppActivity.addLogForCrashlytics("stage 3 cleared");

        // Each crash log line is prefixed with the support key in brackets.
        assertTrue(Host.logged("[user-7] stage 3 cleared"));
    }
}
