/*
 * Wraps Google Play Billing for one-time in-app products. initialize connects a BillingClient, and
 * once setup succeeds queryPurchases restores owned purchases so leftover items get consumed.
 * launchPurchase looks up the product and opens the billing flow tagged with the viewer id.
 * Completed purchases arrive in onPurchasesUpdated, pass through consumePurchase for account and
 * state checks, and reach doConsumeAsync. doConsumeAsync records each token in AppBillingManager's
 * retry list before consuming and removes it on a final answer, so a later history query can
 * re-issue consumes that never got a reply. Results go back to the game through
 * AppBillingUtil.myStoreCallback on the UI thread, and mSetupDone gates the calls that need a live
 * connection.
 */
package com.valvirio.Android_dqmsuperlight;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver$$Lambda$10;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the client's purchase-update listener and the callback for purchase-history
 * queries, so one instance handles results from both paths.
 */
public class MyBillingHandler implements
        PurchasesUpdatedListener, PurchasesResponseListener {

    // デバッグ用 / Debugging
    static final String TAG = "MyBillingHandler";

    // The helper object
    private BillingClient billingClient;

    // The context of the activity that created the instance.
    private Activity mActivity;

    // True if billing setup completed.
    private boolean mSetupDone = false;

    // 保留中アイテムの一時保管用
    private String pendingDataList = null;

    // ********* ********* ********* ********* ********* *********
    // パブリックメソッド
    // *********

    // BillingClientを作成して接続を開始する
    public void initialize(Activity ctx) {

        // A second call is refused once setup has succeeded, because it would replace the client
        // and its listener; after a failed setup or a disconnect mSetupDone is false again, so
        // initialize may run again.
        if (mSetupDone) {
            throw new IllegalStateException("MyBillingHandler is already set up.");
        }

        // The activity is kept for launching the billing flow and for posting each result callback
        // onto its UI thread.
        mActivity = ctx;

        // PurchasesUpdatedListenerを登録
        billingClient = BillingClient.newBuilder(mActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // 接続開始
        billingClient.startConnection(new BillingClientStateListener() {
            // Runs when the connection attempt ends; only an OK result marks setup done and starts
            // the purchase restore, and any other code leaves the handler unusable until
            // initialize runs again.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The BillingClient is ready. You can query purchases here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    mSetupDone = true;
                } else {
                    mSetupDone = false;
                    return;
                }

                // 購入済み情報を復元して未消化アイテムをなくす
                queryPurchases();
            }

            // Clearing the flag makes consumePurchase and queryPurchases throw until a new setup
            // succeeds; no reconnect is attempted here.
            @Override
            public void onBillingServiceDisconnected() {
                mSetupDone = false;
            }
        });
    }

    // Clean up resources. Call it before disposing of the helper.
    public void dispose() {
        // Guards against dispose being called before initialize, when no client exists yet.
        if (billingClient != null) {
            billingClient.endConnection() ;
        }
    }

    // 購入フロー開始
    public void launchPurchase(String productId, final String viewerId) {

        // Queries details for the single product id as a one-time (INAPP) product, because
        // launchBillingFlow takes a SkuDetails object rather than a bare id.
        List<String> skuList = new ArrayList<> ();
        skuList.add(productId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        final int responseCode = billingResult.getResponseCode();
                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                        .setSkuDetails(skuDetails)
                                        .setObfuscatedAccountId(viewerId)
                                        .build();
                                billingClient.launchBillingFlow(mActivity, flowParams);
                            }
                        } else {
                            // ERROR
                            mActivity.runOnUiThread(new Runnable() {
                                // A failed lookup is reported with the billing response code and
                                // an empty payload, so the game learns the purchase never started.
                                @Override
                                public void run() {
                                    AppBillingUtil.myStoreCallback(responseCode, "");
                                }
                            });
                        }

                    }
                });
    }

    // Purchases after this is complete.
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {

        // An OK result with a null list carries nothing to process, so it is dropped without any
        // callback.
        final int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK &&
                purchases == null) {
            return;
        }

        if (responseCode == BillingClient.BillingResponseCode.OK &&
                purchases != null) {

            // Each purchase, whatever its state, goes to consumePurchase, which decides whether to
            // report it as pending, consume it, or leave it alone.
            for (Purchase purchase : purchases) {
                // 消化に行く
                consumePurchase(purchase);
            }
        } else {
            // Every non-OK code, including a user cancel, is passed straight to the game with an
            // empty payload.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppBillingUtil.myStoreCallback(responseCode, "");
                }
            });
        }
    }

    // 履歴を取得して未消化アイテムを潰していく
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult,
                                         List<Purchase> purchases) {

        // Reset on each query result, so the list reflects only the latest restore; before the
        // first result arrives the getter returns null.
        pendingDataList = "";
        if (!purchases.isEmpty()) {

            // Pending purchases are both handed to consumePurchase, which reports them, and
            // appended here; entries are joined with '___', so two pending purchases give
            // json1___json2.
            for (Purchase purchase : purchases) {
                // 消化に行く
                consumePurchase(purchase);

                // ペンディング状態
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                    if (!pendingDataList.isEmpty()) {
                        pendingDataList += "___";
                    }
                    pendingDataList += purchase.getOriginalJson();
                }
            }
        }

        // retryリストに残っていない(Googleで管理されている)ものは
        // 毎回復元されてくるので、retryにあるものをみてもう一度要求を出す。
        ArrayList<AppRetryPurchaseData> retryList = new ArrayList<>();
        // Fills retryList with the consumes that were started earlier but never confirmed, as
        // stored by AppBillingManager.
        AppBillingManager.getRetryList(retryList);

        // 並んでいるリストのアイテム数繰り返す
        for (int idx = 0 ; idx < retryList.size() ; idx ++) {
            // 未消化のSKUアイテムデータを取得
            AppRetryPurchaseData data = retryList.get(idx);
            String purchaseOriginalJsonData = data.getPurchase();

            // あるか無いかチェック
            boolean exists = false;
            // A retry entry whose JSON matches a purchase just returned was already sent to
            // consumePurchase above, so only entries missing from Play's list are re-issued below.
            for (Purchase purchase : purchases) {
                // 直接置き換わるのでequalsでOKのはず
                if (data.getPurchase().equals(purchase.getOriginalJson())) {
                    exists = true;
                    break;
                }
            }

            // 無ければ再要求！
            if (!exists) {
                // Re-sends the consume for a token Play no longer reports, using the stored JSON,
                // signature and token.
                doConsumeAsync(data.getPurchase(), data.getSignature(), data.getToken());
            }
        }

    }

    // 保留中のアイテムリスト取得
    public String getPendingDataList() {
        // Returns the '___'-joined JSON of the pending purchases from the last history query, or
        // an empty string if there were none.
        return pendingDataList;
    }

    // 購入で戻ってきた後の処理
    public void consumePurchase(final Purchase purchase) {

        purchase.getPurchaseToken();

        // Consuming needs a connected client, so calling this before setup succeeds or after a
        // disconnect throws.
        if (!mSetupDone) {
            throw new IllegalStateException("MyBillingHandler is not set up.");
        }

        // アカウントチェック
        String pv = purchase.getAccountIdentifiers().getObfuscatedAccountId();
        // Compares the account id set at launch with the current viewer; the purchase is skipped
        // only when both are non-empty and differ, so purchases without an account id are still
        // processed.
        String v = AppBillingUtil.getViewerId();

        // 過去ログで記録できるようにする
        AppBillingManager.setLogText(String.format("pv:%s v:%s sku:%s a:%b",
                pv, v,
                (purchase.getSkus().size() > 0 ? purchase.getSkus().get(0) : ""),
                purchase.isAcknowledged()));

        // 別アカウントのデータは無視する
        if (pv != null && (!pv.isEmpty() && !v.isEmpty() && !v.equals(pv))) {
            // 別アカウントのデータはそのまま残す
            return;
        }

        // These values are captured before the asynchronous consume, because the callbacks below
        // need the JSON and signature after this method returns.
        String token = purchase.getPurchaseToken();
        final String originalJson = purchase.getOriginalJson();
        final String signature = purchase.getSignature();

        AppBillingManager.setLogText(String.format("ps:%d",
                purchase.getPurchaseState()));

        // Pending purchases are reported with code 1001 and their JSON and are not consumed here;
        // only a later update or query showing them as PURCHASED leads to a consume.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

            // 保留状態をコールバックで返す
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppBillingUtil.myStoreCallback(1001, originalJson);
                }
            });
            return;

        } else if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {

            // 購入済み以外は何もしない
            return;
        }

        // 消化要求を行う
        doConsumeAsync(originalJson, signature, token);
    }

    // 消化要求
    public void doConsumeAsync(final String originalJson, final String signature, final String token) {

        // 重複チェック
        if (AppBillingManager.isIgnoreData(token)) {
            // 既に済んでいるインアップは無視しておく
            AppBillingManager.setLogText("ignore " + token);
            // Tokens that AppBillingManager has marked as ignored are dropped before any consume
            // request, so a consume that already completed is not sent again.
            return;
        }

        // リトライセットされてないものはリトライにセットするようにする
        if (!AppBillingManager.isRetryData(token)) {
            // Recording the token before calling consumeAsync lets onQueryPurchasesResponse
            // re-issue the consume if no answer ever arrives; the isRetryData check keeps repeated
            // calls from adding duplicate entries.
            AppRetryPurchaseData retryData = new AppRetryPurchaseData();
            retryData.setData(originalJson, signature, token);
            AppBillingManager.addRetryData(retryData);
        }

        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(token)
                .build();

        // The response arrives asynchronously, and each branch below either clears the retry
        // entry, re-sends the consume, or reports the error while leaving the entry in place.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult consumeResult, String resultToken) {

                String msg = consumeResult.getDebugMessage();

                // 結果コード
                final int res = consumeResult.getResponseCode();
                // ログを残す
                AppBillingManager.setLogText(String.format("res:%d json:%s message:%s", res, originalJson, consumeResult.getDebugMessage()));

                String str = String.format("res:%d %s", res, originalJson);

                // Counts as success on OK, or on the response code held in A when the token is
                // still in the retry list.
                boolean consumeRes = (res == BillingClient.BillingResponseCode.OK ||
                        (res == AlarmManagerSchedulerBroadcastReceiver$$Lambda$10.A &&
                                AppBillingManager.isRetryData(token)));


                if (consumeRes) {

                    // 結果データを作成
                    Intent data = new Intent();
                    // The purchase JSON and signature are packed into an Intent under these keys
                    // and handed to AppBillingManager.setRequestData with request code 10001; a
                    // false return is only logged.
                    data.putExtra("INAPP_PURCHASE_DATA", originalJson);
                    data.putExtra("INAPP_DATA_SIGNATURE", signature);
                    {
                        String param_purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA"); //Receive the purchase data
                        String param_dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE"); //Receive the purchase data's signature hash

                        if (!AppBillingManager.setRequestData(10001,
                                AlarmManagerSchedulerBroadcastReceiver$$Lambda$10.z, data)) {
                            // ログに残す
                            AppBillingManager.setLogText("setRequestData Error");
                        }
                    }

                    // 成功の場合は、からを送る。
                    mActivity.runOnUiThread(new Runnable() {
                        // The game is told of success with the value z and an empty payload, not
                        // with the purchase JSON.
                        @Override
                        public void run() {
                            AppBillingUtil.myStoreCallback(AlarmManagerSchedulerBroadcastReceiver$$Lambda$10.z, "");
                        }
                    });

                    // リトライからも消しておく。
                    AppBillingManager.removeRetryData(resultToken);

                    // 重複チェックがOKでIgnoreOKということなので、このトークンは今後は無視する。
                    if (res == AlarmManagerSchedulerBroadcastReceiver$$Lambda$10.A) {
                        // For code A the token also goes on the ignore list, so any later
                        // doConsumeAsync for it returns at the first check.
                        AppBillingManager.addIgnoreData(token);
                    }

                } else {

                    String codeStr = Integer.valueOf(res).toString();
                    // Only a timeout or a lost service connection is retried, with isCanRetry and
                    // addRetryCount bounding how often; once that allowance is used up the error
                    // is reported and the retry entry stays for the next history query.
                    if (res == BillingClient.BillingResponseCode.SERVICE_TIMEOUT ||
                            res == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        // 通信エラーは消化要求をリトライする
                        AppBillingManager.setLogText(String.format("retry:%d %s", res, originalJson));
                        if (AppBillingManager.isCanRetry(token)) {
                            // リトライ回数を加算
                            AppBillingManager.addRetryCount(token);

                            // そのままリトライをする。
                            doConsumeAsync(originalJson, signature, resultToken);
                            // Returning here keeps the error callback below from firing for an
                            // attempt that is being retried.
                            return;
                        }

                        // エラーとするだけ
                        // 結果
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reports the final network error code with the purchase JSON; the
                                // retry entry is kept in this branch.
                                AppBillingUtil.myStoreCallback(res, originalJson);
                            }
                        });
                    } else {
                        // リトライから削除
                        AppBillingManager.removeRetryData(resultToken);

                        // 結果
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Other errors are reported the same way, but only after the retry
                                // entry was removed, so the next history query does not re-send
                                // this consume.
                                AppBillingUtil.myStoreCallback(res, originalJson);
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Asks Play for owned one-time purchases, with the result delivered to
     * onQueryPurchasesResponse on this object; it throws unless setup has succeeded.
     */
    public void queryPurchases() {
        if (!mSetupDone) {
            throw new IllegalStateException("MyBillingHandler is not set up.");
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
    }

}
