/*
 * Presenter that only keeps the account lookup view it is given.
 */
package com.sylatix.mp.checkout;

final class AccountLookupPresenter {

    AccountLookupView view;

    AccountLookupPresenter(AccountLookupView view) {

        this.view = view;

    }

}
