package com.sylatix.mp.checkout;

/**
 * Host of the sign in screens: a back stack host that learns when the user changes the account.
 */
abstract class CheckoutBaseActivity extends BackStackHost implements AccountChangeListener {
}
