/*
 * Callback pair through which every payment channel reports one order's outcome: success with an
 * order id, or failure with an id and reason text.
 */
package com.seltedor.simplesdk.pay;

public interface PayListener {

    void onSuccess(String orderId);
    void onFail(String orderId, String reason);

}
