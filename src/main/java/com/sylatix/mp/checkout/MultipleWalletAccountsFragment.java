/*
 * Lists the wallets linked to a detected shopper account and sends the chosen one either to a
 * native sign-in screen or to web checkout. The arguments bundle carries the preference list,
 * account and type, and onActivityCreated reads them before anything else. getViewModel then turns
 * each preference into a WalletSelectionModel, and renderWallets hosts a MexWalletSelectorFragment
 * with walletSelectionListener in a child container. That listener builds a SignIn and pushes
 * SignInFragment onto the activity's back stack, or starts the WEB_CHECKOUT flow. getViewModel
 * loops over preferences, so it must only run after the arguments have been read.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.List;

public final class MultipleWalletAccountsFragment extends BaseFragment<WalletSelection> implements WalletSelectionView {
  private static final String TAG = MultipleWalletAccountsFragment.class.getSimpleName();
  private ArrayList<Preference> preferences;
  private String account;
  private String type;
  private PresenterBinding presenter;
  private TextCache textCache;

  /**
   * Handle the wallet selection in this fragment.
   */
  MexWalletSelectorFragment.WalletSelectionListener walletSelectionListener =
      new MexWalletSelectorFragment.WalletSelectionListener() {
        @Override
        public void onWalletSelected(final WalletSelectionModel walletSelection) {
          // Only wallets that WalletUtils reports as having a native sign-in get a SignIn model;
          // every other wallet falls through to web checkout, keyed by sortName, which
          // getViewModel fills from the preference name.
          if (WalletUtils.isWalletAvailable(walletSelection.walletId)) {
            final WalletSelectionView view = presenter.view;
            final MexRegistrationInfo mexRegistrationInfo = presenter.view.getMexRegistrationInfo();
            final SignIn.Builder builder = new SignIn.Builder();
            // The sign-in URL goes into oauthToken, the same field MexUnrecognizedActivity fills
            // for its Mastercard sign-in.
            builder.oauthToken = walletSelection.signInUrl;
            builder.walletId = walletSelection.walletId;
            // Each getViewModel call rebuilds the whole wallet list from preferences; only the
            // account and account type are taken from it here.
            builder.accountNumber = presenter.view.getViewModel().account;
            builder.accountType = presenter.view.getViewModel().accountType;
            builder.sortId = walletSelection.sortName;
            builder.cardUrl = walletSelection.forgotPasswordUrl;
            // The registration info comes from the host activity's intent. When it is absent, the
            // contact fields and serviceUrl stay unset on the builder.
            if (mexRegistrationInfo != null) {
              builder.phoneNumber1 = mexRegistrationInfo.phoneNumber;
              builder.emailAddress = mexRegistrationInfo.email;
              builder.consumerWalletId = mexRegistrationInfo.customerWalletId;
              builder.serviceUrl = MasterpassCheckout.getInstance().sdkConfig.serviceUrl;
              builder.growthProvider = mexRegistrationInfo.growthProvider;
            }
            view.navigateToSignIn(builder.build());
            // Returning here keeps a natively signed-in wallet from also launching web checkout.
            return;
          }
          presenter.view.navigateToWebWallet(walletSelection.sortName);
        }
      };

  /**
   * The presenter is bound in the constructor, so the listener and lifecycle callbacks can reach
   * presenter.view before onActivityCreated runs.
   */
  public MultipleWalletAccountsFragment() {
    presenter = new PresenterBinding(this, new CheckoutApiServiceImpl(new JsonSerializer()));
    textCache = TextCache.getInstance();
  }

  public static MultipleWalletAccountsFragment newInstance(
      final List<Preference> preferenceList,
      final String accNumber,
      final String type) {
    final MultipleWalletAccountsFragment fragment = new MultipleWalletAccountsFragment();
    final Bundle args = new Bundle();
    // The cast needs the caller to pass an ArrayList; any other List implementation throws
    // ClassCastException here.
    args.putParcelableArrayList("WALLET_LISTS", (ArrayList<? extends android.os.Parcelable>)
        preferenceList);
    args.putString("ACCOUNT", accNumber);
    args.putString("TYPE", type);
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public View onCreateView(final LayoutInflater inflater,
                           final ViewGroup container,
                           final Bundle savedInstanceState) {
    // The header and subtitle come from TextCache, so they follow the cached strings rather than
    // the layout's static text.
    final View view = inflater.inflate(R.layout.fragment_wallet_selection_per_market,
        container, false);
    final TextView title = view.findViewById(R.id.tv_select_wallet_titleText);
    title.setText(textCache.getString(R.string.multiple_mex_wallet_header));
    final TextView subText = view.findViewById(R.id.tv_select_wallet_subtitleText);
    subText.setText(textCache.getString(R.string.multiple_mex_wallet_text));
    return view;
  }

  @Override
  public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  /**
   * Render wallet selection list in this fragment.
   */
  @Override
  public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // These fields must be filled before the next line, because getViewModel loops over
    // preferences.
    if (getArguments() != null) {
      preferences = getArguments().getParcelableArrayList("WALLET_LISTS");
      account = getArguments().getString("ACCOUNT");
      type = getArguments().getString("TYPE");
    }
    // Rendering is delegated to a child MexWalletSelectorFragment, which adds and reorders the
    // Mastercard entry itself.
    presenter.view.renderWallets(presenter.view.getViewModel().wallets);

    final AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();
    // A page view is recorded each time the host activity is created, including re-creation.
    final AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
    event.addValue("merchant.pagename", "Account Detected Multiple");
    walletAnalytics.analyticsManager.trackState(event);
  }

  /**
   * Builds the view model from the wallet preferences passed to this fragment.
   *
   * @return WalletSelection(account, type, wallets)
   */
  @Override
  public WalletSelection getViewModel() {
    // Wallets keep the order of the preference list; none are filtered out at this step.
    final List<WalletSelectionModel> wallets = new ArrayList<>();
    // Some builder fields receive preference values under different names. For example, token
    // holds checkoutUrl and sortName holds name.
    for (final Preference preference : preferences) {
      final WalletSelectionModel.Builder builder = new WalletSelectionModel.Builder();
      builder.walletId = preference.walletId;
      builder.displayName = preference.walletType;
      builder.selected = preference.preferred;
      builder.registrationUrl = preference.registrationUrl;
      builder.signInUrl = preference.signInUrl;
      builder.token = preference.checkoutUrl;
      builder.provider = preference.pairingUrl;
      builder.accountNumber = preference.logoutUrl;
      builder.expiry = preference.stepUpFailedUrl;
      builder.logoUrl = preference.logo;
      builder.country = preference.walletTypeCode;
      builder.enabled = preference.connectEnabled;
      builder.sortName = preference.name;
      builder.status = preference.walletPartnerName;
      builder.position = preference.rank;
      final WalletSelectionModel model = builder.build();

      // Fill in default URLs for wallets with a native sign in
      if (WalletUtils.isWalletAvailable(preference.walletId)) {
        // Null URLs on native wallets fall back to WalletUtils defaults. For example, a native
        // wallet whose preference has a null signInUrl gets getSignInUrl(walletId), while a given
        // URL is kept unchanged. Non-native wallets keep a null forgotPasswordUrl.
        model.signInUrl = preference.signInUrl != null ? preference.signInUrl
                : WalletUtils.getSignInUrl(preference.walletId);
        model.forgotPasswordUrl = preference.forgotPasswordUrl != null
                ? preference.forgotPasswordUrl
                : WalletUtils.getForgotPasswordUrl(preference.walletId);
      }
      wallets.add(model);
    }
    return new WalletSelection(account, type, wallets);
  }

  @Override
  public void navigateToNext(final WalletSelection viewModel) {

  }

  @Override
  public void showError(final String errorMessage) {

  }

  @Override
  public void onResume() {
    super.onResume();
    // The soft-input mode belongs to the shared activity window, so it is set again on every
    // resume in case another screen changed it.
    getActivity().getWindow()
        .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    // This cast needs the host to be an AppCompatActivity.
    final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    if (actionBar != null) {
      actionBar.setTitle(textCache.getString(R.string.multiple_mex_wallet_title));
    }
  }

  /**
   * Launch the WebWallet as mex flow.
   *
   * @param walletName Wallet name
   */
  @Override
  public void navigateToWebWallet(final String walletName) {
    final Bundle args = new Bundle();
    args.putString("walletName", walletName);
    args.putBoolean("isProgrammaticWebCheckout", true);
    MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, args);
  }

  /**
   * Render wallets on the list to user.
   *
   * @param wallets List of available wallets
   */
  @Override
  public void renderWallets(final List<WalletSelectionModel> wallets) {
    final MexWalletSelectorFragment fragment = MexWalletSelectorFragment.newInstance(wallets,
        walletSelectionListener);
    final FragmentManager fm = getChildFragmentManager();
    // Using replace in the child manager means a repeated render swaps the selector instead of
    // stacking a second copy.
    fm.beginTransaction().replace(R.id.wallets_container, fragment).commit();
  }

  /**
   * Launch the sign in screen for the wallet user selected from list.
   *
   * @param signIn Sign in model
   */
  @Override
  public void navigateToSignIn(final SignIn signIn) {
    SignInFragment fragment = SignInFragment.newInstance(signIn);
    // Adding to the back stack lets Back return from sign-in to this wallet list.
    getActivity().getSupportFragmentManager().beginTransaction()
            .replace(R.id.content, fragment)
            .addToBackStack(null)
            .commit();
  }

  @Override
  public MexRegistrationInfo getMexRegistrationInfo() {
    MexRegistrationInfo  registrationInfo;
    // The extra is read again on every call; it is null when the activity was started without it.
    registrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
    return registrationInfo;
  }

  /**
   * Show loading spinner indicator.
   */
  @Override
  public void showProgress() {
    // The dialog goes into the manager that hosts this fragment, not into the child manager used
    // for the wallet grid.
    ProgressDialogFragment.showProgress(getFragmentManager());
  }

  /**
   * Hide loading spinner indicator.
   */
  @Override
  public void hideProgress() {
    ProgressDialogFragment.dismissProgress();
  }
}
