/*
 * Generic callback that delivers either a typed result or an error.
 */
package com.sylatix.mp.checkout;

interface ResultCallback<R> {

    void onSuccess(R result);

    void onError(MasterpassError error);

}
