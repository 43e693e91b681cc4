/*
 * View contract that navigates to sign-in and supplies MexRegistrationInfo.
 */
package com.sylatix.mp.checkout;

interface AccountLookupView extends BaseView {

    void navigateToSignIn(SignIn signInData);

    MexRegistrationInfo getMexRegistrationInfo();
}
