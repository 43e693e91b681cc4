/*
 * Single-method callback interface; implementers react whenever onChangeAccountSelected is
 * invoked.
 */
package com.sylatix.mp.checkout;

interface AccountChangeListener {
    void onChangeAccountSelected();
}
