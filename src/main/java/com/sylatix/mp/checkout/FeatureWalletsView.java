/*
 * Featured-wallets screen contract: it supplies MEX registration info, renders the wallet list and
 * navigates to web wallet, registration or sign-in.
 */
package com.sylatix.mp.checkout;

import java.util.List;

interface FeatureWalletsView extends BaseView {
    MexRegistrationInfo getMexRegistrationInfo();
    void renderWalletList(List<WalletSelectionModel> walletSelectionModels);
    void navigateToWebWallet(String name);
    void navigateToRegistration();
    void navigateToSignIn(SignIn signIn);
}
