/*
 * Lets a web page list subscription products, buy one and acknowledge it through the shared
 * BillingManager. Page calls arrive on the JavaScript interface methods, while purchase outcomes
 * arrive later as EventBus events and are sent back to the page as JSON through
 * "handlePurchaseState". Each purchase that is reported is stored under its token, so
 * acknowledgeSubscription can find it again from the "receipt" value the page was given. Events
 * are forwarded only when accountId matches the item currently visible in the activity's
 * NavigationViewModel. The bridge registers with EventBus when it is built, and release() must be
 * called to unregister it.
 */
package com.wellazo.webwrapper.bridges

import android.app.Activity
import android.text.TextUtils
import android.webkit.JavascriptInterface
import androidx.fragment.app.activityViewModels
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.Purchase
import com.wellazo.webwrapper.billing.BillingManager
import events.PurchaseErrorEvent
import events.PurchaseUpdatedEvent
import app.bridgesupport.BridgeHost
import app.navigation.NavigationViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

class InAppPurchaseBridge(cvp: BridgeHost, private val accountId: String) : Bridge(cvp) {

    /**
     * BillingManager.instance must already be set when this bridge is built, or construction
     * throws.
     */
    private val billingManager: BillingManager =
        BillingManager.instance!!
    /**
     * Filled only by onPurchasesUpdated, so only purchases reported while this bridge was
     * registered and its account was visible can be acknowledged.
     */
    private val purchasesByToken = LinkedHashMap<String, Purchase>()
    private val productDetailsCallback: (String?) -> Unit
    override fun getBridgeName(): String = "SaInAppPurchase"

    @JavascriptInterface
    fun acknowledgeSubscription(json: String?) {
        if (json != null) {
            val jsonObject = JSONObject(json)
            // getString throws JSONException when "receipt" is missing; an unknown token simply
            // does nothing.
            val receipt = jsonObject.getString("receipt")
            val purchases = purchasesByToken[receipt]
            purchases?.let {
                // Purchases that are already acknowledged are skipped, and the empty result
                // callback means a failed acknowledgement is never reported to the page.
                if (!it.isAcknowledged) {
                    val params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(it.purchaseToken)
                        .build()
                    billingManager.billingClient?.acknowledgePurchase(params) { }
                }
            }
        }
    }

    @JavascriptInterface
    fun purchaseSubscription(json: String?) {
        if (json != null) {
            val jsonObject = JSONObject(json)
            val activityContext = getCvp()?.getFragment()?.context
            // A detached fragment, or a context that is not an Activity, makes this cast throw.
            val activity = activityContext as Activity
            val productId = jsonObject.getString("productId")
            val offerToken = jsonObject.getString("offerToken")

            // Product details are fetched first when they are not cached yet
            if (billingManager.productDetails[productId] == null) {
                // The callback's argument is ignored, and the flow starts only if the query put
                // details for productId into the cache, so an unknown id does nothing.
                billingManager.querySubscriptions(listOf(productId)) { _ ->
                    billingManager.productDetails[productId]?.let {
                        billingManager.launchBillingFlow(activity, it, offerToken)
                    }
                }
            } else {
                val productDetails = billingManager.productDetails[productId]
                if (productDetails != null) {
                    billingManager.runWhenReady {
                        billingManager.launchBillingFlow(activity, productDetails, offerToken)
                    }
                }
            }
        }
    }

    @JavascriptInterface
    fun requestProductInfo(json: String?) {
        if (json != null) {
            val jsonObject = JSONObject(json)

            // A request without "productIDs" is ignored, and nothing is emitted.
            if(jsonObject.has("productIDs")) {
                val productIDs: JSONArray = jsonObject.getJSONArray("productIDs")

                val productIdsListString = ArrayList<String>()
                for (i in 0 until productIDs.length()) {
                    productIdsListString.add(productIDs.getString(i))
                }

                // The shared callback emits the delivered string as "handleInAppProducts"; a null
                // result emits nothing.
                billingManager.querySubscriptions(productIdsListString, productDetailsCallback)
            }
        }
    }

    override fun release() {
        EventBus.getDefault().unregister(this)
    }
    init {
        productDetailsCallback = { json ->
            json?.let {
                emit("handleInAppProducts", it, null)
            }
        }

        // Every constructed bridge receives purchase events from here on, until release()
        // unregisters it.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onPurchasesUpdated(event: PurchaseUpdatedEvent) {
        val host = getCvp()
        if (host != null) {
            val fragment = host.getFragment()
            if (fragment != null) {
                // Scoped to the hosting activity, so every bridge in that activity reads the same
                // visible item.
                val navigationViewModel: NavigationViewModel by fragment.activityViewModels { NavigationViewModel.Factory() }
                // Several bridges can listen at once, and only the one whose accountId matches the
                // visible item caches and reports the purchase.
                if (accountId == navigationViewModel.getVisibleItemId()) {
                    purchasesByToken[event.purchase.purchaseToken] = event.purchase

                    val purchaseJson = JSONObject(event.purchase.originalJson)
                    val result = JSONObject().apply {
                        put("packageName", purchaseJson.optString("packageName"))
                        put("receipt", event.purchase.purchaseToken)
                        val orderID = purchaseJson.optString("orderId")
                        // Putting null removes the key, so an empty orderId leaves "order_id" out
                        // of the result.
                        put("order_id", if(TextUtils.isEmpty(orderID)) null else orderID)
                        val productsArray = JSONArray()
                        val purchase = event.purchase
                        val products = mutableListOf<String>()
                        // A "productIds" array is used first, and a single "productId" only as a
                        // fallback. For example, {"productId":"gold"} gives ["gold"]. With neither
                        // key, "productIDs" is an empty array.
                        if (purchaseJson.has("productIds")) {
                            val progList = purchaseJson.optJSONArray("productIds")
                            if (progList != null) {
                                for (i in 0 until progList.length()) {
                                    products.add(progList.optString(i))
                                }
                            }
                        } else if (purchaseJson.has("productId")) {
                            products.add(purchaseJson.optString("productId"))
                        }

                        progList@ for (product in products) {
                            productsArray.put(product)
                        }

                        put("productIDs", productsArray)
                    }
                    // The page receives {"packageName", "receipt" (the purchase token),
                    // "order_id", "productIDs"}; the receipt is the token that
                    // acknowledgeSubscription expects.
                    emit("handlePurchaseState", result.toString(), null)
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    fun onPurchaseError(event: PurchaseErrorEvent) {
        val host = getCvp()
        if (host != null) {
            val fragment = host.getFragment()
            if (fragment != null) {
                val navigationViewModel: NavigationViewModel by fragment.activityViewModels { NavigationViewModel.Factory() }
                if (accountId == navigationViewModel.getVisibleItemId()) {
                    val code = event.code
                    val description = event.description
                    val error = JSONObject()
                    // Errors go to the same "handlePurchaseState" handler, wrapped as
                    // {"error":{"code","description"}}, so the page tells them apart from
                    // purchases by the "error" key.
                    error.put("code", code)
                    error.put("description", description)
                    val result = JSONObject()
                    result.put("error", error)
                    emit("handlePurchaseState", result.toString(), null)
                }
            }
        }
    }

}
