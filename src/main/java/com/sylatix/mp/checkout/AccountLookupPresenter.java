package com.sylatix.mp.checkout;

/**
 * Holds only the view it navigates through.
 */
final class AccountLookupPresenter {

    AccountLookupView navigator;

    AccountLookupPresenter(AccountLookupView navigator) {

        this.navigator = navigator;

    }

}
