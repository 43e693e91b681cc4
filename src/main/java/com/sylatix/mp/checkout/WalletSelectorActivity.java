package com.sylatix.mp.checkout;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.sylatix.mp.checkout.merchant.R;

import java.util.List;

/**
 * Wallet Selector Activity. This activity is a container for the wallet and payment method selector fragments.
 */
public final class WalletSelectorActivity extends AppCompatActivity {

    private Fragment currentFragment;
    private ProgressDialog progressDialog;
    private boolean mexCheckoutInitiated;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Set before super.onCreate so the entry animation applies to this activity's opening
        // transition.
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_wallet_selector);
        progressDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        // Not cancelable: the dialog stays up until checkoutCallback dismisses it on success or
        // error, or this activity is destroyed.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Dims the content behind this window to 0.75; this only takes effect with
        // FLAG_DIM_BEHIND, added next.
        getWindow().getAttributes().dimAmount = 0.75f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // A tap on the container closes the selector, except in landscape orientation
        findViewById(R.id.activity_wallet_selector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    WalletSelectorActivity.this.finish();
                }
            }
        });

        if (WalletUtils.isLocaleSupported()) {
            // if no wallet is installed and the activity is not being recreated, start mex
            if (getInstalledWallets().isEmpty() && (savedInstanceState == null || !savedInstanceState.getBoolean("isRecreated", false))) {

                // Set before starting the flow so that onSuccess finishes this activity and
                // finishIfNotInitiated keeps it open.
                mexCheckoutInitiated = true;

                Bundle bundle = new Bundle();
                // The flag is carried into the bundle because startMexCheckout uses it to choose
                // the unrecognized flow.
                bundle.putBoolean("paymentMethod", getIntent().getBooleanExtra("paymentMethod", false));

                startMexCheckout(bundle);
                // Return early so no selector fragment is added while the MEX flow runs.
                return;
            }
        } else if (getInstalledWallets().isEmpty()) { // No wallets installed, fall back to web checkout
            // As above, a recreated activity does not start the flow a second time.
            if (savedInstanceState == null || !savedInstanceState.getBoolean("isRecreated", false)) {
                startWebCheckout();
            }
            return;
        }

        // Reuse an existing fragment, otherwise add the matching selector fragment
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored the earlier fragment; reusing
        // it avoids adding a second one.
        currentFragment = supportFragmentManager.findFragmentById(R.id.content);

        if (currentFragment == null) {
            if (getIntent().getBooleanExtra("paymentMethod", false)) {
                currentFragment = new PaymentMethodSelectorFragment();
                supportFragmentManager.beginTransaction().replace(R.id.content, currentFragment, PaymentMethodSelectorFragment.class.getSimpleName()).commit();
            } else {
                currentFragment = new MasterpassWalletSelectorFragment();
                // Arguments are null when the intent has no "cancelWalletError" extra.
                currentFragment.setArguments(getIntent().getBundleExtra("cancelWalletError"));
                supportFragmentManager.beginTransaction().replace(R.id.content, currentFragment, MasterpassWalletSelectorFragment.class.getSimpleName()).commit();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The fragment is removed only when the activity is finishing, not on an ordinary pause.
        if (isFinishing() && currentFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog's window belongs to this instance and goes with it.
        progressDialog.dismiss();
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read in onCreate so that a restored instance does not start MEX or web checkout a second
        // time.
        outState.putBoolean("isRecreated", true);
    }

    /**
     * Closes the selector with the back transition.
     */
    @Override
    public void onBackPressed() {
        this.finish();
        // Called after finish so the back animation replaces the default exit transition.
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    /**
     * Starts MEX checkout.
     *
     * @param bundle envelope of information
     */
    public void startMexCheckout(final Bundle bundle) {
        showProgress();

        final boolean isPaymentMethod = bundle.getBoolean("paymentMethod", false);
        // The recognized flow is used only when MEX is active and this is not a payment method
        // request.
        final String flow = MasterpassCheckout.getInstance().isMexActive() && !isPaymentMethod ? "MEX_RECOGNIZED_CHECKOUT"
                : "MEX_UNRECOGNIZED_CHECKOUT";

        MasterpassCheckout.getInstance().startFlow(flow, checkoutCallback, bundle);
    }

    /**
     * Sets the mex checkout initiated.
     *
     * @param mexCheckoutInitiated the mex checkout initiated
     */
    public void setMexCheckoutInitiated(final boolean mexCheckoutInitiated) {
        // Controls whether onSuccess and finishIfNotInitiated close this activity.
        this.mexCheckoutInitiated = mexCheckoutInitiated;
    }

    /**
     * Finishes the activity if MEX checkout was not initiated.
     */
    final void finishIfNotInitiated() {
        if (!mexCheckoutInitiated) {
            finish();
        }
    }

    /**
     * Starts WEB checkout.
     */
    public void startWebCheckout() {
        showProgress();

        final Bundle bundle = new Bundle();
        bundle.putString("walletName", "masterpass");
        bundle.putBoolean("isProgrammaticWebCheckout", true);

        MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", checkoutCallback, bundle);
    }

    /**
     * Shared by the MEX and WEB flows; after success only a MEX checkout closes the activity,
     * while an error always closes it.
     */
    private CheckoutCallback checkoutCallback = new CheckoutCallback() {
        @Override
        public void onSuccess() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (mexCheckoutInitiated) {
                finish();
            }
        }

        @Override
        public void onError(final MasterpassError error) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            /* If either MEX or WEB flow failed, report the error and exit the wallet */
            MasterpassCheckout.getInstance().checkoutCallback.onCheckoutError(error);
            finish();
        }
    };

    private List<Wallet> getInstalledWallets() {
        return PackageUtils.getInstalledWallets(this, getIntent().getStringArrayListExtra("installedWalletPackages"));
    }

    private void showProgress() {
        // Not shown once the activity is finishing.
        if (progressDialog != null && !isFinishing()) {
            progressDialog.show();
        }
    }
}
