/*
 * Checks AppActivity's store calls. Billing requests and purchase updates must reach the native
 * onQueryProduct, onPurchaseProduct and onRestorePurchase methods recorded by ShadowAppActivity.
 * Subscription hold and store links must open Play pages, and the in-app update flow must start
 * only when the update manager reports an update. The private fields mPurchasesUpdatedListener,
 * mAppUpdateInfo and mAppUpdateManager are reached through ReflectionHelpers, so renaming them
 * breaks these tests.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.enuma.todoyingyu";

    /**
     * The Purchase keeps this JSON and signature as given, and the checks compare them with
     * getOriginalJson and "signature-" + token.
     */
    private static Purchase purchase(String token, int state, boolean acknowledged) throws Exception {
        return new Purchase("{\"orderId\":\"GPA." + token + "\",\"packageName\":\"com.enuma.todoyingyu\",\"productId\":\"sub.monthly\","
                + "\"purchaseTime\":1700000000000,\"purchaseState\":" + state + ",\"purchaseToken\":\"" + token
                + "\",\"acknowledged\":" + acknowledged + "}", "signature-" + token);
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    @Test
    public void withoutTheStoreEachRequestFailsAtOnce() {
        Host.start();

        AppActivity.querySkuDetail("a#b");
        AppActivity.purchaseProduct("{\"productId\":\"a\"}");
        AppActivity.restorePurchase();

        // Each request calls back exactly once with (0, "", ""), without waiting on any store
        // reply.
        assertEquals(List.of(List.of(0, "", "")), ShadowAppActivity.received("onQueryProduct"));
        assertEquals(List.of(List.of(0, "", "")), ShadowAppActivity.received("onPurchaseProduct"));
        assertEquals(List.of(List.of(0, "", "")), ShadowAppActivity.received("onRestorePurchase"));
    }

    @Test
    public void purchaseResultsReachTheCppSide() throws Exception {
        AppActivity activity = Host.start();
        // The listener AppActivity hands to billing is read from its private field and called
        // directly, as the billing library would call it.
        PurchasesUpdatedListener listener = ReflectionHelpers.getField(activity, "mPurchasesUpdatedListener");
        Purchase acknowledged = purchase("t1", 0, true);
        Purchase unacknowledged = purchase("t2", 0, false);

        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(acknowledged, unacknowledged));
        // Idling runs what the listener posts to the main thread before the record is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Both purchases, acknowledged or not, are forwarded in order with result 1, their
        // original JSON and their signature.
        assertEquals(List.of(List.of(1, acknowledged.getOriginalJson(), "signature-t1"), List.of(1, unacknowledged.getOriginalJson(), "signature-t2")),
                ShadowAppActivity.received("onPurchaseProduct"));

        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), List.of(purchase("t3", 4, false)));
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null);
        listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE), null);
        shadowOf(Looper.getMainLooper()).idle();
        List<List<Object>> received = ShadowAppActivity.received("onPurchaseProduct");
        // The three updates add exactly two (0, "", "") calls; the check does not show which of
        // the three sent none.
        assertEquals(List.of(List.of(0, "", ""), List.of(0, "", "")), received.subList(2, received.size()));
    }

    @Test
    public void subscriptionHoldOpensTheSkusSubscriptionPage() {
        AppActivity activity = Host.start();

        AppActivity.restoreSubscriptionHold("sub.monthly");

        // The page carries the sku and the package as query parameters.
        assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions?sku=sub.monthly&package=com.enuma.todoyingyu"),
                shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void inAppUpdateStartsTheFlowOnlyWithAnAvailableUpdate() {
        AppActivity activity = Host.start();
        // With no cached update info, doInAppUpdate falls back to opening the store page.
        ReflectionHelpers.setStaticField(AppActivity.class, "mAppUpdateInfo", null);

        AppActivity.doInAppUpdate();
        assertEquals(Uri.parse(STORE_PAGE), shadowOf(activity).getNextStartedActivity().getData());

        FakeAppUpdateManager updates = new FakeAppUpdateManager(activity);
        updates.setUpdateAvailable(2, AppUpdateType.IMMEDIATE);
        // The fake reports an immediate update with version code 2 and replaces the manager
        // through the static field.
        ReflectionHelpers.setStaticField(AppActivity.class, "mAppUpdateManager", updates);
        // Resume and idling come before doInAppUpdate, so the update info is in place when it is
        // called.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Resuming alone starts no flow; only doInAppUpdate does.
        assertFalse(updates.isImmediateFlowVisible());
        AppActivity.doInAppUpdate();
        assertTrue(updates.isImmediateFlowVisible());
    }

    @Test
    public void marketStoreOpensThePlayStoreAppOrElseTheLink() {
        AppActivity activity = Host.start();
        // With checkActivities on, startActivity throws for any intent no registered app resolves,
        // so the Play Store intent can only succeed once that package handles it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE));
        Host.handles("com.example.browser", page);

        AppActivity.goMarketStore();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(STORE_PAGE), started.getData());
        // With only a browser installed, the link opens with no target package.
        assertEquals(null, started.getPackage());

        Host.handles("com.android.vending", new Intent(page).setPackage("com.android.vending"));
        AppActivity.goMarketStore();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(STORE_PAGE), started.getData());
        // Once the Play Store app handles the page, the intent is aimed at that package.
        assertEquals("com.android.vending", started.getPackage());
    }
}
