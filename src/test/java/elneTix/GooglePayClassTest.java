/*
 * Tests GooglePayClass by what it hands to the game's Lua, reading back the LuaBridge log lines
 * that the engine stub writes for each call. A buy through the stub billing client ends as
 * cancelled. For the paid cases, a test swaps GooglePayClass's static mBillingClient for a
 * PaidClient, which consumes successfully and serves a chosen history. It then calls
 * onPurchasesUpdated directly with made-up purchases and results.
 */
package elneTix;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GooglePayClassTest {
    private static final BillingResult OK = new BillingResult(BillingClient.BillingResponseCode.OK, "");
    private static final BillingResult OWNED = new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "");
    private GooglePayClass pay;

    /** A store that has been paid: it consumes what it is asked to and holds the given history. */
    private static class PaidClient extends BillingClient {
        private final BillingResult historyResult;
        private final List<PurchaseHistoryRecord> history;

        PaidClient(GooglePayClass pay, BillingResult historyResult, List<PurchaseHistoryRecord> history) {
            super(pay);
            this.historyResult = historyResult;
            this.history = history;
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
            // Answers OK with the same token, where the stub client answers ITEM_NOT_OWNED, so
            // purchases offered for consumption here go through.
            listener.onConsumeResponse(OK, params.getPurchaseToken());
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
            // Hands back whatever result and list the test chose, so one PaidClient can model
            // either a history that loads or one that fails.
            listener.onPurchaseHistoryResponse(historyResult, history);
        }
    }

    @Before
    public void setUp() {
        // setup() runs the activity through its lifecycle, giving GooglePayClass a live activity
        // before each test.
        pay = new GooglePayClass(Robolectric.buildActivity(Cocos2dxActivity.class).setup().get());
    }

    /**
     * json("gold_60", "t1", 1, false) yields
     * {"productId":"gold_60","purchaseToken":"t1","packageName":"pkg.gold_60","purchaseState":1,"acknowledged":false},
     * the keys the stub Purchase reads; the package is derived from the sku.
     */
    private static String json(String sku, String token, int state, boolean acknowledged) {
        return String.format("{\"productId\":\"%s\",\"purchaseToken\":\"%s\",\"packageName\":\"pkg.%s\","
                + "\"purchaseState\":%d,\"acknowledged\":%b}", sku, token, sku, state, acknowledged);
    }

    private static Purchase purchase(String sku, String token, int state, boolean acknowledged) throws JSONException {
        return new Purchase(json(sku, token, state, acknowledged), "signature");
    }

    /** What reached the game's Lua, as the engine stand-in logs it. */
    private static List<String> lua() {
        List<String> calls = new ArrayList<>();
        // Each entry is one bridge call, written as function(value), in the order GooglePayClass
        // made them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LuaBridge")) {
            calls.add(item.msg);
        }
        return calls;
    }

    @Test
    public void buyingAgainstTheUnpaidStoreReachesLuaAsCancelled() {
        pay.StartGooglePay("gold_60");
        // The 1 is the USER_CANCELED code that the stub launchBillingFlow reports back to the
        // listener.
        assertEquals(Collections.singletonList("PayCall(F||1)"), lua());
    }

    @Test
    public void paidPurchasesAreDeliveredPendingReportedAcknowledgedSkippedFailuresPassed() throws JSONException {
        // The history stays null here because no result in this test is ITEM_ALREADY_OWNED.
        GooglePayClass.mBillingClient = new PaidClient(pay, OK, null);
        pay.onPurchasesUpdated(OK, Arrays.asList(purchase("gold_60", "t1", Purchase.PurchaseState.PURCHASED, false),
                purchase("vip_month", "t2", Purchase.PurchaseState.PURCHASED, false),
                purchase("gem_10", "t3", Purchase.PurchaseState.PENDING, false),
                purchase("old", "t4", Purchase.PurchaseState.PURCHASED, true)));
        // A failed update with no purchases passes its raw response code, 6, into the F message.
        pay.onPurchasesUpdated(new BillingResult(6, "error"), null);
        // Lines follow the purchases' order. The pending one gives the fixed 未完成支付 message, and
        // the already acknowledged "old" adds nothing.
        assertEquals(Arrays.asList("PayCall(S||gold_60||t1||pkg.gold_60)", "PayCall(S||vip_month||t2||pkg.vip_month)",
                "PayCall(未完成支付)", "PayCall(F||6)"), lua());
    }

    @Test
    public void anOwnedItemIsRestoredFromHistoryAndAFailedHistoryReported() throws JSONException {
        List<PurchaseHistoryRecord> history = Collections.singletonList(
                new PurchaseHistoryRecord(json("gold_60", "t1", Purchase.PurchaseState.PURCHASED, false), "signature"));
        // With the history loading, ITEM_ALREADY_OWNED delivers the recorded gold_60 purchase just
        // as a fresh one would be delivered.
        GooglePayClass.mBillingClient = new PaidClient(pay, OK, history);
        pay.onPurchasesUpdated(OWNED, null);
        // The second round swaps in a client whose history query fails, which should give the 补单失败
        // failure.
        GooglePayClass.mBillingClient = new PaidClient(pay, new BillingResult(6, "error"), null);
        pay.onPurchasesUpdated(OWNED, null);
        assertEquals(Arrays.asList("PayCall(S||gold_60||t1||pkg.gold_60)", "PayCall(F||补单失败)"), lua());
    }
}
