/*
 * Adds a tappable "sign in here" phrase to the account lookup subtitle, relabels the account
 * button with the register text and reports a Register page view to analytics. Tapping the phrase
 * has two outcomes. If the merchant's country lists more than one available wallet, it opens the
 * wallet selection screen. Otherwise it builds a SignIn from the fixed wallet model and any
 * registration details in the activity's intent, then opens the sign-in screen. The click handler
 * reaches getMexRegistrationInfo and navigateToSignIn through the presenter's view field, and the
 * presenter was built with this fragment.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.List;

/**
 * Sign in Enabled version of register fragment.
 */

public final class SignInEnabledAccountLookupFragment extends AccountLookupFragment implements AccountLookupView {
    private static final String logTag = SignInEnabledAccountLookupFragment.class.getSimpleName();

    /**
     * Created during field initialisation, before onViewCreated runs, with this fragment passed
     * in; the click handler reads its view field for registration details and navigation.
     */
    AccountLookupPresenter lookupPresenter = new AccountLookupPresenter(this);

    public static SignInEnabledAccountLookupFragment newInstance() {
        return new SignInEnabledAccountLookupFragment();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = view.findViewById(R.id.subtitleText);

        // The sign-in phrase is formatted into the title, then passed again with the whole title
        // to both LayoutHelper calls below.
        String title = String.format(strings.getString(R.string.textTitle_sign_in_with_account_lookup), strings.getString(R.string.sign_in_here));

        SpannableString spannableString = new SpannableString(title);
        LayoutHelper.setClickableSpan(spannableString, strings.getString(R.string.sign_in_here), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Where the market offers more wallets than Masterpass, the shopper picks one first.
                List<AvailableWallets> marketWallets = WalletUtils.findCountry(WalletUtils.getCountries(), WalletUtils.getMerchantCountry()).availableWallets;
                // A null list, or one with zero or one entry, falls through to the direct sign-in
                // path; with two listed wallets the selection screen opens and no SignIn is built.
                if (marketWallets != null && marketWallets.size() > 1) {
                    navigateToWalletSelectionForMarket();
                    return;
                }
                // The fixed wallet model supplies the SignIn's name and id; cardUrl comes from the
                // forgot-password lookup for that id and description takes the model's sign-in
                // URL.
                WalletSelectionModel account = createMasterpassWallet();

                AccountLookupView lookupView = lookupPresenter.view;
                MexRegistrationInfo mexRegistrationInfo = lookupView.getMexRegistrationInfo();
                SignIn.Builder builder = new SignIn.Builder();
                builder.walletName = account.sortName;
                builder.walletId = account.walletId;
                builder.cardUrl = WalletUtils.getForgotPasswordUrl(account.walletId);
                builder.description = account.signInUrl;
                // registration details are only present when started from the registration flow
                if (mexRegistrationInfo != null) {
                    // With no registration bundle in the intent these fields, and the merchant
                    // name from the SDK configuration, stay unset, so only wallet fields reach the
                    // sign-in screen.
                    builder.emailAddress = mexRegistrationInfo.emailAddress;
                    builder.phoneNumber = mexRegistrationInfo.phoneNumber;
                    builder.countryCode = mexRegistrationInfo.countryCode;
                    builder.merchantName = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getMerchantName();
                    builder.locale = mexRegistrationInfo.locale;
                    builder.merchantData = mexRegistrationInfo.merchantData;
                    builder.checkoutId = mexRegistrationInfo.checkoutId;
                }
                // For this fragment the view call replaces the content container with the sign-in
                // screen and pushes it on the back stack.
                lookupView.navigateToSignIn(builder.build());
            }
        });

        // Styled after the click span is set; the span only reacts to taps once the TextView gets
        // LinkMovementMethod below.
        LayoutHelper.setColorAndUnderline(spannableString, strings.getString(R.string.sign_in_here), ContextCompat.getColor(getActivity(), R.color.color_control_highlight));
        textView.setText(spannableString);

        Button button_signin = view.findViewById(R.id.button_Account);
        // The account button on this screen carries the register text.
        button_signin.setText(strings.getString(R.string.text_register));
        // Without a link movement method the ClickableSpan would be drawn but touches on it would
        // be ignored.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        // Sent each time the view is created, so a view rebuilt on returning from the back stack
        // reports the page again.
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Register");
        tracker.analyticsManager.trackState(event);
    }


    @Override
    public void showProgress() {
        // Shown on the child fragment manager, while hiding uses a static dismiss that takes no
        // manager.
        ProgressDialogFragment.showProgress(getChildFragmentManager());
    }

    @Override
    public void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    /**
     * Replaces the activity's content container and adds the entry under that class's simple name,
     * so Back returns to this screen.
     */
    public void navigateToWalletSelectionForMarket() {
        Fragment fragment = MexFeatureWalletsFragment.newInstance();
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(MexFeatureWalletsFragment.class.getSimpleName())
                .commit();
    }

    @Override
    public MexRegistrationInfo getMexRegistrationInfo() {

        // Null when the launching intent has no extra under this key; the click handler checks for
        // that before copying registration fields.
        MexRegistrationInfo mexRegistrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");

        return mexRegistrationInfo;
    }

    @Override
    public void navigateToSignIn(SignIn signInInfo) {

        // The back stack entry added here has no name, unlike the one added for wallet selection.
        SignInFragment fragment = SignInFragment.newInstance(signInInfo);
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(null)
                .commit();

    }

    /**
     * Builds the selection model of the Masterpass wallet ("101").
     */
    private static WalletSelectionModel createMasterpassWallet() {
        // Each tap builds a new model for id "101", with the sign-in and forgot-password URLs
        // looked up by that same id.
        WalletSelectionModel.Builder builder = new WalletSelectionModel.Builder();
        builder.walletId = "101";
        builder.sortName = "masterpass";
        builder.signInUrl = WalletUtils.getSignInUrl("101");
        builder.forgotPasswordUrl = WalletUtils.getForgotPasswordUrl("101");
        return builder.build();
    }
}
