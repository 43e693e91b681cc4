/*
 * Starts either a web checkout for a remembered wallet or a password checkout screen, depending on
 * a stored preference. The toolbar's home button acts as back, and the base context is wrapped for
 * locale. Results for request code 101 are forwarded as scanned-card intents to a lookup or
 * registration fragment shown in the content container.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.sylatix.mp.checkout.merchant.R;

public final class MexRecognizedActivity extends BackStackHost {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mex_recognized);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        PreferencesManager activityHelper = new PreferencesManager(KeyValueStoreFactory.create(getApplicationContext()));
        // When REMEMBER_PHW_CHECKOUT is set, web checkout starts with the stored wallet name and
        // no fragment is added here; otherwise the password fragment fills the content container.
        if (activityHelper.storage.getBoolean("REMEMBER_PHW_CHECKOUT")) {
            Bundle bundle = new Bundle();
            bundle.putString("walletName", activityHelper.getWalletName());
            bundle.putBoolean("isProgrammaticWebCheckout", true);
            MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, bundle);
        } else {
            CheckoutWithPasswordFragment checkoutWithPasswordFragment = CheckoutWithPasswordFragment.newInstance(false);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.replace(R.id.content, checkoutWithPasswordFragment).commit();
        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the locale wrapper is in place before any
        // resources are loaded.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        // Only request 101 is forwarded, and only when the fragment now in the content container
        // is one of the two types below; other results are dropped here.
        if (requestCode == 101) {
            if (fragment instanceof WalletLookupFragment) {
                ((WalletLookupFragment) fragment).setScannedCardIntent(data);
            } else if (fragment instanceof RegisterNewAccountFragment) {
                ((RegisterNewAccountFragment) fragment).setScannedCardIntent(data);
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated as back, and the item still goes on to the superclass.
                onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
