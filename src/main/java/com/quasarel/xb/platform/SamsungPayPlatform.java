/*
 * Runs in-app purchases through the Samsung IAP helper and has the game server confirm each
 * purchase before the item is consumed. init stores the context and listener, sets the helper mode
 * and then scans owned items. Any owned purchase that still has a locally cached record is sent to
 * the server again as a recovery order. pay keeps the caller's WDPayParam in nowParam, fetches the
 * product group's details and starts a payment for each product returned. A successful payment
 * goes to handlePurchase, which caches the order JSON under the purchase id, posts it to the
 * server and calls consumePurchase on server success or after repeated failures.
 */
package com.quasarel.xb.platform;

import android.content.Context;

import com.samsung.android.sdk.iap.lib.helper.HelperDefine;
import com.samsung.android.sdk.iap.lib.helper.IapHelper;
import com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetOwnedListListener;
import com.samsung.android.sdk.iap.lib.listener.OnGetProductsDetailsListener;
import com.samsung.android.sdk.iap.lib.listener.OnPaymentListener;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;
import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo;
import com.samsung.android.sdk.iap.lib.vo.ProductVo;
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo;
import com.quasarel.proxy.framework.bean.WDPayParam;
import com.quasarel.proxy.framework.listener.WWTListener;
import com.quasarel.proxy.framework.plugin.WwtStatistics;
import com.quasarel.proxy.framework.util.UserDateCacheUtil;
import com.quasarel.proxy.framework.util.WWTHttpUtil;
import com.quasarel.proxy.openapi.WDSdk;
import com.quasarel.xb.utils.DcLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungPayPlatform {

    /**
     * Built lazily by getInstance and shared by all callers afterwards.
     */
    private static SamsungPayPlatform mInstance = null;
    /**
     * Passed with every new-purchase record that handlePurchase writes to the wallet cache.
     */
    public static final int SAMSUNGPAY_HASORDERID = 1;
    public static int paySuccessfulCode; //标示支付成功的code


    /**
     * Assigned only in init, and every request method dereferences it, so init must run before
     * pay.
     */
    IapHelper iapHelper;
    private Context mContext;
    /**
     * Applied to the helper in init, before any query is issued.
     */
    HelperDefine.OperationMode operationMode = HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION;
    /**
     * Parameters of the payment in progress: written by pay, used to build the new-order record
     * and sent with payment-failure reports; a second pay call replaces it.
     */
    private WDPayParam nowParam;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static SamsungPayPlatform getInstance() {
        if (mInstance == null) {
            synchronized (SamsungPayPlatform.class) {
                mInstance = new SamsungPayPlatform();
            }
        }

        return mInstance;
    }

    /**
     * The listener is stored and the mode set before queryPurchase, so recovery results can reach
     * the listener and run in the chosen mode.
     */
    public void init(Context context, SamsungPayListener listener) {
        mContext = context;
        iapHelper = IapHelper.getInstance(context);
        this.payListener = listener;
        iapHelper.setOperationMode(operationMode);
        queryPurchase();
    }

    /**
     * Asks for every owned item and passes each one to handlePurchase with isOldOrder true and
     * null order and product ids, so those values must come from the cached record.
     */
    private void queryPurchase() {
        iapHelper.getOwnedList("all", new OnGetOwnedListListener() {
            @Override
            public void onGetOwnedProducts(ErrorVo errorVO, ArrayList<OwnedProductVo> _ownedList) {

                // A null error object is taken as no result, and nothing further happens.
                if (errorVO == null) {
                    return;
                }
                //event_item: samsung_owned_products_event
                WWTHttpUtil.getEventLog("samsung_owned_products_event", null, null, null, null);
                // A nonzero code is only logged; no retry is made here.
                if (errorVO.getErrorCode() != 0) {
                    DcLogUtil.e(String.format("getOwnedProducts failed. code:%s, message:%s",
                            errorVO.getErrorCode(), errorVO.getErrorString()));
                } else {
                    if (_ownedList == null) {
                        return;
                    }
                    DcLogUtil.i("queryPurchase ownedList: " + _ownedList.toString());
                    DcLogUtil.i("queryPurchase ownedList.size: " + _ownedList.size());
                    for (OwnedProductVo _OwnedProductVO : _ownedList) {
                        DcLogUtil.i("queryPurchase price: " + _OwnedProductVO.getItemPrice().toString());
                        // Only the purchase id, currency and price string come from the helper; an
                        // item with no cached record under its purchase id ends at the payParam
                        // null check without being sent or consumed.
                        handlePurchase(_OwnedProductVO.getPurchaseId(), null, null, _OwnedProductVO.getCurrencyCode(), _OwnedProductVO.getItemPriceString(),true);
                    }
                }
            }
        });

        // Called right after the owned-list request is issued, without waiting for its listener.
        UserDateCacheUtil.CheckSamsungWallet(WDSdk.getInstance().getActivity());
    }

    /**
     * 调用支付
     *
     * @param productGroup
     * @param param
     */
    public void pay(String productGroup, WDPayParam param) {
        // Stored before the product query because the payment and server callbacks read nowParam
        // later.
        nowParam = param;
        // isPay true makes queryProduct start a payment for every product it gets back.
        queryProduct(productGroup, param, true);
    }

    /**
     * itemId is the product id from the details query, and orderId is the game's order id from the
     * pay parameters.
     */
    void startSamsungPayment(String itemId, String orderId) {
        iapHelper.startPayment(itemId, orderId, new OnPaymentListener() {
            @Override
            public void onPayment(ErrorVo errorVO, PurchaseVo _purchaseVO) {
                DcLogUtil.i("startSamsungPayment onPayment. _purchaseVO: " + _purchaseVO);
                if (errorVO == null) {
                    return;
                }
                // On failure the listener gets the helper's code and message together with the
                // current nowParam.
                if (errorVO.getErrorCode() != 0) {
                    DcLogUtil.e(String.format("startPayment failed. code: %s, error: %s",
                            errorVO.getErrorCode(), errorVO.getErrorString()));
                    if (payListener != null) {
                        payListener.result(errorVO.getErrorCode(), errorVO.getErrorString(), nowParam);
                    }
                } else {
                    // A success code without a purchase object ends silently, and no server
                    // request is made.
                    if (_purchaseVO == null) {
                        return;
                    }
                    DcLogUtil.i("startSamsungPayment _purchaseVO: " + _purchaseVO + ", price: " + _purchaseVO.getItemPrice());
                    WwtStatistics.getInstance().setPaymentStart("", itemId, _purchaseVO.getOrderId(), "samsung", _purchaseVO.getCurrencyCode(), _purchaseVO.getItemPriceString());
                    // isOldOrder false makes handlePurchase build and cache a fresh record from
                    // nowParam.
                    handlePurchase(_purchaseVO.getPurchaseId(), _purchaseVO.getOrderId(), itemId, _purchaseVO.getCurrencyCode(), _purchaseVO.getItemPriceString(),false);
                }
            }
        });
    }

    /**
     * @param purchaseId
     * @param productId
     * @param isOldOrder true 补单  false 支付订单
     */
    private void handlePurchase(final String purchaseId, final String orderId, final String productId,
                                final String currency_code, final String itemPrice,final boolean isOldOrder) {

        // Sets payParam and extent, the JSON order string sent to the server and later parsed for
        // orderNo and amount, in one of two ways depending on isOldOrder.
        WDPayParam payParam = null;
        String extent = null;
        String samsungOrderId = orderId;
        String itemId = productId;

        // Recovery path: "uid", "orderid" and "roleid" are required because getString throws when
        // they are absent; the server id is read from "server_id" first and falls back to
        // "serverid".
        if (isOldOrder) {
            Map<String, String> localOrderIds = UserDateCacheUtil.getSamsungWalletRecord(WDSdk.getInstance().getActivity());
            DcLogUtil.i("SamsungPayPlatform:handlePurchase localOrderIds: "+localOrderIds);
            if (localOrderIds.containsKey(purchaseId)) {
                String productInfo = localOrderIds.get(purchaseId);
                extent = productInfo;
                try {
                    JSONObject productInfoJsonObj = new JSONObject(productInfo);
                    payParam = new WDPayParam();
                    WWTHttpUtil.getEventLog("samsung_handle_old_purchase_start_event",
                            null, null, productInfoJsonObj.getString("orderid"), orderId);

                    payParam.setUid(productInfoJsonObj.getString("uid"));
                    payParam.setOrderID(productInfoJsonObj.getString("orderid"));
                    if (productInfoJsonObj.has("server_id")) {
                        payParam.setServerId(productInfoJsonObj.getString("server_id"));
                    } else if (productInfoJsonObj.has("serverid")) {
                        payParam.setServerId(productInfoJsonObj.getString("serverid"));
                    }

                    // Cached values replace the null order and product ids that queryPurchase
                    // passes in.
                    if (productInfoJsonObj.has("samsungOrderId")) {
                        samsungOrderId = productInfoJsonObj.getString("samsungOrderId");
                    }
                    if (productInfoJsonObj.has("productId")) {
                        itemId = productInfoJsonObj.getString("productId");
                    }
                    if (productInfoJsonObj.has("product_id")) {
                        payParam.setProductId(productInfoJsonObj.getString("product_id"));
                    }
                    payParam.setRoleId(productInfoJsonObj.getString("roleid"));
                } catch (JSONException e) {
                    // A malformed record or a missing required key becomes an unchecked exception
                    // thrown inside the owned-list callback.
                    throw new RuntimeException(e);
                }
            }
        } else {
            // New purchase path: the same product id is stored under both "productId" and
            // "product_id", so a later recovery fills both itemId and payParam's product id.
            JSONObject order = new JSONObject();
            String gameOrderId = nowParam.getOrderID();
            WWTHttpUtil.getEventLog("samsung_handle_new_purchase_start_event",
                    null, null, gameOrderId, orderId);
            try {
                order.put("uid", nowParam.getUid());
                order.put("samsungOrderId", orderId);
                order.put("orderid", nowParam.getOrderID());
                order.put("productId", productId);
                order.put("product_id", productId);
                order.put("serverid", nowParam.getServerId());
                order.put("roleid", nowParam.getRoleId());
                order.put("partner", nowParam.getPayChannel());
                order.put("walletname", nowParam.getPayWalletName());
                order.put("productname", nowParam.getProductName());
                order.put("price", nowParam.getPrice());
                order.put("gameid", nowParam.getGameId());
                order.put("gamekey", nowParam.getGameKey());
                // The purchase id is stored with the record, which is also cached under that same
                // id.
                order.put("purchaseId", purchaseId);
                extent = order.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            payParam = nowParam;
            // Cached before the server call, so if the request fails or the app exits the next
            // init can find the purchase by its id and resend it.
            UserDateCacheUtil.AddSamsungWalletRecord(WDSdk.getInstance().getActivity(), purchaseId, extent, SAMSUNGPAY_HASORDERID);

        }

        // Only the recovery path can reach this with null, when the purchase id had no cached
        // record.
        if (payParam == null) {
            DcLogUtil.e("samsung pay failed. payParam is null");
            return;
        }

        DcLogUtil.d(String.format("SamsungPayPlatform, handlePurchase. isOldOrder: %s param: %s\nmExtent: %s",
                isOldOrder, payParam, extent));
        // Final copies so the anonymous server listener can read these values.
        final WDPayParam wdPayParam = payParam;
        final String mmExtent = extent;
        final String mProductId = itemId;
        final String platformOrderId = samsungOrderId;
        // The server answers with a code; 1 counts as confirmed and any other value counts as
        // failed.
        WWTHttpUtil.getSamsungPay(payParam.getUid(), payParam.getOrderID(), platformOrderId, payParam.getServerId(), mContext.getPackageName(), mProductId, purchaseId, extent, new WWTListener.onSamsungPayListener() {
            @Override
            public void onFinished(int code, JSONObject result) {
                //event_item: samsung_handle_purchase_finish_event
                WWTHttpUtil.getEventLog("samsung_handle_purchase_finish_event",
                        null, null, wdPayParam.getOrderID(), platformOrderId);
                DcLogUtil.d("SamsungPayPlatform handlePurchase getSamsungPay finished. code is: "+code);
                String orderNo = "";
                String amount = "";
                try {
                    // optString returns an empty string for a missing key, so orderNo and amount
                    // are never null.
                    JSONObject mExtentJson = new JSONObject(mmExtent);
                    orderNo = mExtentJson.optString("orderid");
                    amount = mExtentJson.optString("price");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WWTHttpUtil.showTips(code);
                // On failure AddPayRecord returns a count for this game order; when it returns 3
                // or more the purchase is consumed anyway, so a third failed confirmation stops
                // further recovery, and the game still receives result code 11.
                if (code != 1) {
                    int count = UserDateCacheUtil.AddPayRecord(WDSdk.getInstance().getActivity(), orderNo);
                    if (count >= 3) {
                        consumePurchase(purchaseId, mProductId, wdPayParam, isOldOrder);
                    }
                    JSONObject orderJson = new JSONObject();
                    try {
                        // uid and account are added only when user data is present, while orderNo
                        // and amount are always added.
                        if(WDSdk.getInstance().getUserData() != null) {
                            orderJson.put("uid", WDSdk.getInstance().getUserData().getUid());
                            orderJson.put("account", WDSdk.getInstance().getUserData().getPassport());
                        }
                        orderJson.put("orderNo", orderNo);
                        orderJson.put("amount", amount);
                        WDSdk.getInstance().getResultCallback().onResult(11, orderJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // On a confirmed purchase the item is consumed first, and then the payment
                    // statistics are recorded.
                    consumePurchase(purchaseId, mProductId, wdPayParam, isOldOrder);
                    Map<String, Object> paychannelOther = new HashMap<String, Object>();
                    paychannelOther.put("uid", wdPayParam.getUid());
                    paychannelOther.put("gameOrderId", orderNo);
                    paychannelOther.put("platformOrderId", platformOrderId);
                    paychannelOther.put("dollar", wdPayParam.getPrice());

                    WwtStatistics.getInstance().setPayment("", mProductId, orderNo, "samsung", currency_code, itemPrice, paychannelOther);
                    // itemPrice is parsed as a float here, so the helper's price string must be
                    // plain numeric text or this line throws.
                    FirebaseAnalyzePlatform.getInstance(mContext).sendFirstPayEvent(mProductId,wdPayParam.getProductName(), orderNo, "samsung", currency_code, Float.parseFloat(itemPrice), wdPayParam.getUid(), wdPayParam.getRoleId());

                    WDSdk.getInstance().reportPaySuc();

                    JSONObject orderJson = new JSONObject();
                    try {
                        if(WDSdk.getInstance().getUserData() != null) {
                            orderJson.put("uid", WDSdk.getInstance().getUserData().getUid());
                            orderJson.put("account", WDSdk.getInstance().getUserData().getPassport());
                        }
                        orderJson.put("orderNo", orderNo);
                        orderJson.put("amount", amount);
                        WDSdk.getInstance().reportPaySuc();
                        // Result code 9 tells the game the payment succeeded, while the failure
                        // branch sends 11.
                        WDSdk.getInstance().getResultCallback().onResult(9, orderJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Consumes the purchase and reports the outcome to payListener with the given payParam.
     */
    private void consumePurchase(String purchaseId, final String productId, final WDPayParam payParam, final boolean isOldOrder) {
        iapHelper.consumePurchasedItems(purchaseId, new OnConsumePurchasedItemsListener() {
            @Override
            public void onConsumePurchasedItems(ErrorVo errorVO, ArrayList<ConsumeVo> _consumeList) {
                if (errorVO == null) {
                    return;
                }
                // When consumption fails the cached record is kept, so the purchase remains
                // available for a later recovery pass.
                if (errorVO.getErrorCode() != 0) {
                    DcLogUtil.e(String.format("SamsungPayPlatform:consumePurchasedItems failed. code: %s, error: %s, extra: %s",
                            errorVO.getErrorCode(), errorVO.getErrorString(), errorVO.getExtraString()));

                    if (payListener != null) {
                        payListener.result(errorVO.getErrorCode(),errorVO.getErrorString(), payParam);
                    }
                } else {
                    // A success with a null list tells the listener nothing and leaves the cached
                    // record in place.
                    if (_consumeList == null) {
                        return;
                    }

                    if (payListener != null) {
                        // The code reported here is always 0, because this branch runs only when
                        // the error code is 0.
                        payListener.result( errorVO.getErrorCode(),"success",payParam);
                    }
                    // Clearing the record by purchase id keeps queryPurchase from sending this
                    // purchase again.
                    UserDateCacheUtil.clearSamsungWallet(WDSdk.getInstance().getActivity(), purchaseId);
                    DcLogUtil.i("handlePurchase _consumeList: " + _consumeList);
                    for (ConsumeVo consumeVo : _consumeList) {
                        //event_item: samsung_consume_response_event
                        WWTHttpUtil.getEventLog("samsung_consume_response_event",
                                null, null, payParam.getOrderID(), consumeVo.getPurchaseId());
                    }
                    // Only the log text differs between recovery orders and new payments.
                    if (isOldOrder) {
                        DcLogUtil.d("补单成功：productId：" + productId);
                    } else {
                        DcLogUtil.d("支付成功：productId：" + productId);
                    }
                }
            }
        });
    }

    /**
     * 查询商品信息
     *
     * @param productGroup
     * @param param
     * @param isPay
     */
    private void queryProduct(String productGroup, final WDPayParam param, final boolean isPay) {
        // Fetches the details of every product in productGroup; pay is the only caller shown, and
        // it passes isPay true.
        iapHelper.getProductsDetails(productGroup, new OnGetProductsDetailsListener() {
            @Override
            public void onGetProducts(ErrorVo errorVO, ArrayList<ProductVo> _productList) {
                DcLogUtil.i("handlePurchase:onGetProducts result: " + _productList);
                if (errorVO == null) {
                    return;
                }
                if (errorVO.getErrorCode() != 0) {
                    DcLogUtil.e(String.format("queryProduct failed. code: %s, error: %s, extra: %s",
                            errorVO.getErrorCode(), errorVO.getErrorString(), errorVO.getExtraString()));

                    // Without isPay a failure is only logged; with it the listener receives a null
                    // payParam because no payment was started.
                    if (!isPay) {
                        return;
                    }

                    if (payListener != null) {
                        payListener.result(errorVO.getErrorCode(),errorVO.getErrorString(),null);
                    }
                } else {
                    if (_productList == null) {
                        return;
                    }
                    DcLogUtil.i("handlePurchase _productList: " + _productList);
                    // Each returned product starts its own payment with the same game order id, so
                    // a group that yields three products triggers three payment flows.
                    for (ProductVo productVo : _productList) {
                        // 根据支付或补单，进行生成的商品信息中取商品Id进行相应的操作
                        if (isPay) {
                            DcLogUtil.i("handlePurchase productVo: " + productVo);
                            DcLogUtil.i("handlePurchase productVo.getItemId(): " + productVo.getItemId());
                            startSamsungPayment(productVo.getItemId(), param.getOrderID());
                        }
                    }
                }
            }
        });
    }


    /**
     * Set in init, and every report path checks it for null first.
     */
    SamsungPayListener payListener;

    /**
     * 支付消息回调监听
     */
    public interface SamsungPayListener {
        /**
         * resultCode is the helper's error code, with msg set to "success" when consumption
         * succeeds; payParam is null when the product query fails.
         */
        void result(int resultCode, String msg,WDPayParam payParam);
    }
}
