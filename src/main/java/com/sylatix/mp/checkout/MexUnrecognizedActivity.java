package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.Toast;

import com.sylatix.mp.checkout.merchant.R;

/**
 * Container Activity for the Mex flow of the SDK. This class hosts the sign in screens and is
 * responsible for navigation between them.
 */
public final class MexUnrecognizedActivity extends CheckoutBaseActivity implements NavigationListener {

  /**
   * Both fields are set in onCreate and read later, so they are non-null only after onCreate has
   * run.
   */
  private TextCache textCache;
  private MexRegistrationInfo registrationInfo;

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize base configuration
    setContentView(R.layout.activity_mex);
    // The first screen is opened through the session's navigation listener rather than by calling
    // navigateToMixedMarket here directly.
    final CheckoutContext checkoutSession = new
      CheckoutContext(this, MasterpassCheckout.getInstance().sdkConfig);
    textCache = TextCache.getInstance();

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    // getSupportActionBar() can return null, so the up-arrow setup is guarded.
    if (getSupportActionBar() != null) {
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // Store MexRegistrationInfo
    registrationInfo = getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");

    // The intent must carry "REGISTRATION_BUNDLE_EXTRA". Without it this line throws, and
    // navigateToMixedMarket also reads registrationInfo.
    final String oauth2Token = registrationInfo.oauthToken;
    // A market that matches shoppers to their wallets starts with the account lookup instead.
    if ("WALLET-MATCHING".equals(WalletUtils.findCountry(WalletUtils.getCountries(), WalletUtils.getMerchantCountry()).marketProperty)) {
      navigateToMatchingMarket();
    } else {
      checkoutSession.host.navigateToMixedMarket();
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // The toolbar up arrow behaves like the system Back button. The result of super is still
    // returned.
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void attachBaseContext(final Context newBase) {
    // Every resource lookup in this activity goes through the context returned by
    // LocaleContextWrapper.wrap.
    super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
  }

  /**
   * Callback function when another activity has returned a result to the activity.
   *
   * @param requestCode Request code that was set to launch the corresponding activity.
   * @param resultCode Result code to determine whether the activity was completed successfully.
   * @param data Intent data received back from the activity.
   */
  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only the fragment currently shown in R.id.content gets the scanned-card result for request
    // code 101. The data may be null and is passed on unchanged.
    final Fragment currentFragment = getSupportFragmentManager()
        .findFragmentById(R.id.content);

    if (requestCode == 101) {
      if (currentFragment instanceof WalletLookupFragment) {
        ((WalletLookupFragment) currentFragment).setScannedCardIntent(data);
      } else if (currentFragment instanceof RegisterNewAccountFragment) {
        ((RegisterNewAccountFragment) currentFragment).setScannedCardIntent(data);
      }
    }
  }

  /**
   * Callback function when user has successfully changed accounts on Sign In screen.
   */
  @Override
  public void onChangeAccountSelected() {
    AnalyticsTracker.getInstance().trackChangeNumber();
    // The back stack is cleared so Back does not return to screens built for the previous account.
    clearBackStack();
    Toast.makeText(this, "Account changed successfully", Toast.LENGTH_SHORT).show();
  }

  /**
   * Shows the sign in screen for the MasterCard wallet.
   */
  @Override
  public void navigateToMixedMarket() {
    final FragmentManager fm = getSupportFragmentManager();

    // The model is built for wallet id "101". oauthToken holds its default sign-in URL and cardUrl
    // its default forgot-password URL.
    final SignIn.Builder builder = new SignIn.Builder();
    builder.oauthToken = WalletUtils.getSignInUrl("101");
    builder.serviceUrl = MasterpassCheckout.getInstance().sdkConfig.serviceUrl;
    builder.consumerWalletId = registrationInfo.customerWalletId;
    builder.phoneNumber1 = registrationInfo.phoneNumber;
    builder.emailAddress = registrationInfo.email;
    builder.walletId = "101";
    builder.checkoutId = registrationInfo.checkoutId;
    builder.country = registrationInfo.countryCode;
    builder.walletPartnerAccountId = null;
    builder.sortId = "MasterCard";
    builder.growthProvider = registrationInfo.growthProvider;
    builder.cardUrl = WalletUtils.getForgotPasswordUrl("101");
    final SignIn model = builder.build();

    SignInFragment signInFragment = SignInFragment.newInstance(model);
    // There is no addToBackStack, so Back leaves the activity instead of returning to an earlier
    // screen.
    fm.beginTransaction().replace(R.id.content, signInFragment).commit();
  }

  public void navigateToMatchingMarket() {
    SignInEnabledAccountLookupFragment registerNewAccountFragment = SignInEnabledAccountLookupFragment.newInstance();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.content, registerNewAccountFragment).commit();
  }

  /**
   * Display error dialog after encountering a checkout error.
   *
   * @param message Error message
   */
  public void showError(final String message) {
    // The title and body are fixed resource strings.
    final MasterpassDialog.Builder builder = new MasterpassDialog.Builder(this, "mexErrorDialog");
    builder.title = textCache.getString(R.string.error_dialog_title);
    builder.message = textCache.getString(R.string.error_dialog_message);
    builder.listener = new NoOpDialogCallbacks();
    final MasterpassDialog dialog = builder.build();

    dialog.show();
  }
}
