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
   * @param consumerWalletSettingsUrl a {@link String} with the consumer wallet settings URL.
   */
  void navigateToWebWallet(String consumerWalletSettingsUrl);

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
