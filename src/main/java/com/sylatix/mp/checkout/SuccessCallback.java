/*
 * One-method callback for a completion that carries no result.
 */
package com.sylatix.mp.checkout;

interface SuccessCallback {
    void onSuccess();
}
