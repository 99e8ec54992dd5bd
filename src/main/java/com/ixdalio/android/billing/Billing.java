/*
 * Tracks whether the user has bought an ad-free purchase and reports the result to a Billable
 * host. The constructor builds a BillingService with the host's licence key and registers a
 * listener whose inventory, purchase and consume callbacks set the paid state through savePaid,
 * calling removeAds when paid. isReady turns true only after a successful inventory query. The
 * host forwards activity results to handleActivityResult and calls dispose when finished, which
 * clears the service, host and activity references. The static hasInappBilling check can be used
 * before any instance exists.
 */
package com.ixdalio.android.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixdalio.android.util.AppUtil;

public class Billing {

    public static final String SKU_ONETIME = "otadsfree";
    public static final String SKU_SUBSCRIBE = "subadsfree";
    public static final String TAG = "IDMOBILE";
    public static boolean LOG = false;
    private BillingService m_billingService;
    private Billable billable = null;
    private Activity activity = null;

    /**
     * Only a successful inventory query sets this, and dispose resets it, so it stays false after
     * a failed query.
     */
    private boolean isReady = false;

    public Billing(final Activity activity, final Billable billable) {
        this.activity = activity;
        this.billable = billable;
        setupBillingListener();
    }

    private void setupBillingListener() {
        if (LOG) {
            Log.i(TAG, "Billing.setupBillingListener: licenceKey=" +
                    billable.getLicenceKey());
        }

        // The licence key is read from the host here, so the Billable passed to the constructor
        // must already be able to supply it.
        m_billingService = new BillingService(activity,
                billable.getLicenceKey());
        m_billingService.setBillingEventListener(new OnBillingEventListener() {

            @Override
            public void onQueryInventoryFinished(boolean boughtOneYear,
                                                 boolean boughtSubscription,
                                                 boolean successfullRequest) {

                if (LOG) {
                    Log.e(TAG,
                            "Billing.OnQueryInventoryFinished: successfullRequest="
                                    + successfullRequest + " boughtOneYear="
                                    + boughtOneYear
                                    + " boughtSubscription=" +
                                    boughtSubscription);
                }

                // A failed query leaves both the saved paid state and isReady unchanged, so
                // whatever savePaid last stored stays in effect.
                if (!successfullRequest) {
                    return;
                }

                // Owning either product counts as paid; owning neither calls savePaid(false),
                // which can revoke a paid state saved earlier.
                if (boughtOneYear || boughtSubscription) {

                    if (LOG) {
                        Log.i(TAG, "Billing.onQueryInventoryFinished: paid");
                    }

                    billable.savePaid(true);
                    billable.removeAds();
                } else {
                    if (LOG) {
                        Log.i(TAG,
                                "Billing.onQueryInventoryFinished: not paid");
                    }
                    billable.savePaid(false);
                }

                isReady = true;
            }

            @Override
            public void onPurchase(String itemId, boolean successfull) {
                if (LOG) {
                    Log.i(TAG, "Billing.onPurchase: success=" + successfull +
                            " sku=" + itemId);
                }
                if (successfull) {
                    // A successful purchase of any other SKU is ignored and changes nothing.
                    if (SKU_ONETIME.equals(itemId) || SKU_SUBSCRIBE.equals(itemId)) {
                        if (LOG) {
                            Log.i(TAG, "Billing.onPurchase: paid");
                        }
                        billable.savePaid(true);
                        billable.removeAds();
                    }
                }
            }

            @Override
            public void onConsumeFinished(String sku, boolean successfull) {
                if (LOG) {
                    Log.i(TAG, "Billing.onConsumeFinished: success=" + successfull +
                            " sku=" + sku);
                }
                if (successfull) {
                    // Only consuming the one-time SKU clears the paid state; consuming the
                    // subscription SKU leaves it as it is.
                    if (SKU_ONETIME.equals(sku)) {
                        if (LOG) {
                            Log.i(TAG, "Billing.onConsumeFinished: not paid");
                        }
                        billable.savePaid(false);
                    }
                }
            }
        });
    }

    public static boolean hasInappBilling(final Context context,
                                          final Billable billble,
                                          final int store) {
        if (LOG) {
            Log.i(TAG, "Billing.hasInappBilling: store=" + store);
        }

        // For example, store 1 returns false without reading the key, while store 0 with key "abc"
        // returns the result of the BILLING permission check.
        boolean hasInappBilling = false;

        // in-app billing is only available on store 0
        if (store == 0) {
            String key = billble.getLicenceKey();
            if (LOG) {
                Log.i(TAG, "Billing.hasInappBilling: key=" + key);
            }
            if (key != null && !"".equals(key)) {
                hasInappBilling = AppUtil.hasPermission(context,
                        "com.android.vending.BILLING");
            }
        }

        return hasInappBilling;
    }

    public boolean userPaid() {
        return billable.userPaid();
    }

    public boolean userPaid(String sku) {
        return billable.userPaid(sku);
    }

    public void dispose() {
        // Once the service is set to null, further calls do nothing.
        if (m_billingService != null) {
            if (LOG) {
                Log.i(TAG, "Billing.onDestroy: dispose for billing service");
            }
            m_billingService.dispose();
            m_billingService = null;
            billable = null;
            activity = null;
            isReady = false;
        }
    }

    public boolean handleActivityResult(final int requestCode,
                                        final int resultCode, final Intent data) {
        // After dispose this returns false, so the caller should treat the result as not handled.
        if (m_billingService == null) {
            return false;
        } else {
            // An IllegalStateException from the service is also reported as not handled, returning
            // false instead of propagating.
            try {
                return m_billingService.handleActivityResult(requestCode,
                        resultCode, data);
            } catch (IllegalStateException ise) {
                if (LOG) {
                    Log.i(TAG,
                            "Billing.handleActivityResult: IllegalStateException handling ActivityResult");
                }
                return false;
            }
        }
    }

    public void subscribe() {
        // This must be called before dispose, because dispose sets the service to null; the same
        // holds for buyApplicationForOneYear.
        m_billingService.subscribe();
    }

    public void buyApplicationForOneYear() {
        m_billingService.buyApplicationForOneYear();
    }

    public boolean isReady() {
        return isReady;
    }

    /**
     * The host implements these callbacks. The listener may call savePaid and removeAds more than
     * once, once for each inventory query or purchase.
     */
    public interface Billable {

        public boolean userPaid();

        public boolean userPaid(String sku);

        public void savePaid(boolean paid);

        public void removeAds();

        public String getLicenceKey();
    }
}
