package com.sylatix.mp.checkout;

import java.util.List;

/** Defines a {@link MvpView} for a wallet to be selected. */
interface WalletSelectionView extends MvpView<WalletSelection> {

  /**
   * Shows the list of wallets available.
   *
   * @param wallets List of wallet.
   */
  void renderWallets(List<WalletSelectionModel> wallets);

  /**
   * Displays a web widget for a wallet.
   *
   * @param walletName the name of the wallet to open on the web.
   */
  void navigateToWebWallet(String walletName);

  /**
   * Navigates to the {@link SignIn} view.
   *
   * @param signInViewModel the sign-in view model
   */
  void navigateToSignIn(SignIn signInViewModel);

  /**
   * Gets the MEX registration information.
   *
   * @return a {@link MexRegistrationInfo} with the MEX registration information.
   */
  MexRegistrationInfo getMexRegistrationInfo();
}
