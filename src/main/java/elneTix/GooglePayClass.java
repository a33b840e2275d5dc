/*
 * Drives a Google Play in-app purchase from the Lua side of a Cocos2d-x game and reports each
 * outcome back to Lua through the global function PayCall. StartGooglePay builds a billing client,
 * connects, looks up the requested product and opens the purchase screen. The billing library then
 * calls onPurchasesUpdated, which passes each purchase to handlePurchase to be consumed, or falls
 * back to queryHistory when the item is already owned. Results are strings split by "||":
 * "S||product||token||package" after a successful consume, or "F||" plus a code or text on
 * failure. The client and activity are static, so the latest StartGooglePay call and constructor
 * call decide what every callback uses.
 */
package elneTix;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;

/**
 * Acts as the purchases-updated listener of each client it builds, so the outcome of a launched
 * purchase arrives in onPurchasesUpdated.
 */
public class GooglePayClass implements PurchasesUpdatedListener {
    /**
     * Replaced on every StartGooglePay call; later consumes and history queries go through
     * whichever client was built last.
     */
    public static BillingClient mBillingClient;
    /**
     * Static but assigned from the constructor, so constructing another instance changes the
     * activity that every instance posts to and launches the billing flow from.
     */
    public static Cocos2dxActivity mActivity;
    /**
     * Holds the product id given to the latest StartGooglePay call.
     */
    public  String shanPinID = "";
    public GooglePayClass(Cocos2dxActivity mActivity){
        this.mActivity = mActivity;
    }

    /**
     * Builds and connects a new client on each call, and only looks up the product once setup
     * reports OK; gid must be an in-app product id.
     */
    public void StartGooglePay(final String gid) {
        shanPinID = gid;
        // enablePendingPurchases lets purchases in PENDING state reach handlePurchase, and
        // setListener(this) routes purchase results to onPurchasesUpdated.
        GooglePayClass.mBillingClient = BillingClient.newBuilder(GooglePayClass.mActivity).enablePendingPurchases().setListener(this).build();
        Log.i("GooglePay", "1");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult) {
                Log.i("GooglePay", "2");
                Log.i("GooglePayetResponseCode","" + billingResult.getResponseCode());
                Log.i("GooglePayetResponseCode","" + billingResult.getDebugMessage());
                // Copied into a final local so the UI-thread runnable below can report the setup
                // code.
                final int billingResultCode = billingResult.getResponseCode();
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    // The lookup asks for the single requested id only.
                    List< String > skuList = new ArrayList<>();
                    skuList.add(gid);
                    SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                    params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
                    mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List< SkuDetails > skuDetailsList) {
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                // Only a product whose id equals gid starts the flow; if none
                                // matches, no flow starts and nothing is sent to Lua.
                                for (SkuDetails skuDetails : skuDetailsList) {
                                    if (skuDetails.getSku().equals(gid)) {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                        // launchBillingFlow only opens the purchase screen, so its
                                        // code is just logged; the real result comes later through
                                        // onPurchasesUpdated.
                                        int ResponseCode = mBillingClient.launchBillingFlow(GooglePayClass.mActivity, billingFlowParams).getResponseCode();
                                        Log.i("GooglePayskuDetails", "onSkuDetailsResponse: "+ ResponseCode);
                                        break;
                                    }
                                }
                            }else {
                                // A failed product lookup is reported as "F||" followed by the
                                // lookup's response code.
                                GooglePayClass.mActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // 异步操作之后是界面操作，那么像下面这样
                                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||" + billingResult.getResponseCode());
                                    }
                                });
                            }
                        }
                    });
                } else 
                      {
                          GooglePayClass.mActivity.runOnUiThread(new Runnable()
                          {
                              @Override
                              public void run()
                              {
                                  Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||" + billingResultCode);
                              }
                          });
                      }
                }
            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection is reported with the fixed code -999, giving the string
                // "F||-999".
                GooglePayClass.mActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||" + -999);
                    }
                });
            }
        });
        }

    /**
     * Set by handlePurchase to the purchase it last received; the consume-failure path retries
     * with this value.
     */
    public Purchase purch;

    @Override
    public void onPurchasesUpdated(final BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            queryHistory();
        } else {
            final int code = billingResult.getResponseCode();
            GooglePayClass.mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 异步操作之后是界面操作，那么像下面这样
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||" + code);
                }
            });
        }
    }

    /**
     * Only PURCHASED purchases that are not yet acknowledged are consumed, so the product can be
     * bought again, and their token is reported to Lua only after the consume succeeds.
     */
    void handlePurchase(Purchase purchase) {
        purch = purchase;
        if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                    @Override
                    public void onConsumeResponse(BillingResult billingResult, String s) {
                        // Read from the purchase passed in, not from purch, so the success message
                        // describes the purchase this consume was started for.
                        final String package_name = purchase.getPackageName();
                        final String token = purchase.getPurchaseToken();
                        final String product_id = purchase.getSku();
                        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                            GooglePayClass.mActivity.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // 异步操作之后是界面操作，那么像下面这样
                                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "S||" + product_id + "||" + token + "||" + package_name);
                                }
                            });
                        } else {
                            // Runs handlePurchase again with purch, the purchase handlePurchase
                            // last received; retries repeat until a consume succeeds or that
                            // purchase no longer passes the state and acknowledgement checks.
                            handlePurchase(purch);
                        }
                    }
                });

            } else {
                // Acknowledged purchases are only logged, with no message to Lua.
                Log.e("物品处理", "已确认物品");
            }
        } else if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PENDING) {
            // A PENDING purchase sends a fixed text message without an "S||" or "F||" prefix.
            GooglePayClass.mActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // 异步操作之后是界面操作，那么像下面这样
                    Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "未完成支付");
                }
            });
        }
    }


    /**
     * Rebuilds a Purchase from each history record's JSON and signature and sends it through
     * handlePurchase, so the same consume-and-report path applies; a record whose JSON fails to
     * parse is skipped after its stack trace is printed.
     */
    private void queryHistory() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && list != null) {
                    for (PurchaseHistoryRecord purchase : list) {
                        try {
                            handlePurchase(new Purchase(purchase.getOriginalJson(), purchase.getSignature()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A failed response or a null list sends "F||" plus a fixed text message.
                    GooglePayClass.mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 异步操作之后是界面操作，那么像下面这样
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||补单失败");
                        }
                    });
                }
            }
        });
    }


    /**
     * Consumes the given token and, on success, posts two runnables to the UI thread in order: an
     * "S||" message built from the history record with a fixed package name, then an "F||" message
     * with fixed text.
     */
    private void consume2(String token,  PurchaseHistoryRecord purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    final String token = purchase.getPurchaseToken();
                    final String product_id = purchase.getSku();
                    GooglePayClass.mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 异步操作之后是界面操作，那么像下面这样
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "S||" + product_id + "||" + token + "||com.game.qipaiguoji");
                        }
                    });
                    GooglePayClass.mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 异步操作之后是界面操作，那么像下面这样
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||" + "成功补单");
                        }
                    });
                } else {
                    // On failure the message carries the response code followed by the value of
                    // the OK constant, so both can be compared in Lua.
                    final int code = billingResult.getResponseCode();
                    GooglePayClass.mActivity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("PayCall", "F||" + "补单失败" + code + "   ok:  " + BillingClient.BillingResponseCode.OK);
                        }
                    });

                }
            }
        });
    }
}
