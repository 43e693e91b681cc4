package com.sylatix.mp.checkout;

/**
 * Result of a call that can answer with a success body, an error body or not at all.
 */
interface NewServiceCallback<R, E> {
    void onResponse(R response);

    void onErrorResponse(E errorResponse);

    void onFail(MasterpassError error);
}
