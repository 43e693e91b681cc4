/*
 * Fetches the featured wallets for the merchant's locale, shows them in a child selector fragment,
 * and routes a chosen wallet either to a sign-in screen or to web checkout. onActivityCreated
 * shows progress and sends a GET through the checkout API client, whose result reaches the
 * presenter through WalletSelectionCallback; the FeatureWalletsView methods here are how the
 * presenter drives the screen. The presenter holds this fragment as its view, and both the
 * selection listener and the register link reach back through presenter.view. Registration info,
 * when present, comes from the activity's intent and prefills the sign-in model.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.HashMap;
import java.util.List;

public final class MexFeatureWalletsFragment extends BaseFragment implements FeatureWalletsView {

    private final static String logTag = MexFeatureWalletsFragment.class.getSimpleName();

    /**
     * Created in the field initializer with this fragment as its view, so it exists before any
     * lifecycle method runs.
     */
    FeatureWalletsPresenter presenter = new FeatureWalletsPresenter(this);

    private TextCache stringProvider = TextCache.getInstance();

    /**
     * Passed to each selector fragment built in renderWalletList; every selection is tracked as a
     * routing event before the branch below.
     */
    private MexWalletSelectorFragment.WalletSelectionListener walletSelectionListener = new MexWalletSelectorFragment.WalletSelectionListener() {
        @Override
        public final void onWalletSelected(final WalletSelectionModel model) {
            FeatureWalletsPresenter featureWalletsPresenter = presenter;
            AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();
            AnalyticsEvent buttonClickEvent = new AnalyticsEvent("merchant.siteclick", null);
            buttonClickEvent.addValue("merchant.action.name", "Wallet Selected");
            buttonClickEvent.addValue("merchant.action.type", "Routing");
            walletAnalytics.analyticsManager.track(buttonClickEvent);
            // Wallets available per WalletUtils get an in-app sign-in built from the model; all
            // others open web checkout under their sortName.
            if (WalletUtils.isWalletAvailable(model.walletId)) {
                FeatureWalletsView featureWalletsView = featureWalletsPresenter.view;
                WalletSelectionModel selectedWallet = model;
                MexRegistrationInfo mexRegistrationInfo = featureWalletsPresenter.view.getMexRegistrationInfo();
                SignIn.Builder signInBuilder = new SignIn.Builder();
                // The builder's field names differ from their sources: description takes the
                // sign-in URL, cardUrl the forgot-password URL and issuer the logo URL.
                signInBuilder.description = selectedWallet.signInUrl;
                signInBuilder.walletId = selectedWallet.walletId;
                signInBuilder.cardUrl = WalletUtils.getForgotPasswordUrl(selectedWallet.walletId);
                signInBuilder.sortName = selectedWallet.sortName;
                signInBuilder.issuer = selectedWallet.logoUrl;
                signInBuilder.walletId = selectedWallet.walletId;
                // Without registration info from the intent, the sign-in model carries only wallet
                // data. With it, the email fills both username and email, and the country comes
                // from the merchant locale, e.g. a locale of en_US gives US.
                if (mexRegistrationInfo != null) {
                    signInBuilder.firstName = mexRegistrationInfo.firstName;
                    signInBuilder.lastName = mexRegistrationInfo.lastName;
                    signInBuilder.phone = mexRegistrationInfo.phone;
                    signInBuilder.countryCode = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().getCountry();
                    signInBuilder.username = mexRegistrationInfo.email;
                    signInBuilder.email = mexRegistrationInfo.email;
                    signInBuilder.zipCode = mexRegistrationInfo.zipCode;
                    signInBuilder.checkoutId = mexRegistrationInfo.checkoutId;
                }
                featureWalletsView.navigateToSignIn(signInBuilder.build());
            } else {
                featureWalletsPresenter.view.navigateToWebWallet(model.sortName);
            }
        }
    };

    public MexFeatureWalletsFragment() {
    }

    static MexFeatureWalletsFragment newInstance() {
        return new MexFeatureWalletsFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wallet_selection_per_market, container, false);
        TextView titleTv = (TextView) view.findViewById(R.id.tv_select_wallet_titleText);
        titleTv.setText(stringProvider.getString(R.string.title_sign_in));
        TextView subtitle = (TextView) view.findViewById(R.id.tv_select_wallet_subtitleText);
        // The register text is put into the subtitle format string, and that same substring is
        // then colored, underlined and made clickable within the span.
        String subtitleString = String.format(stringProvider.getString(R.string.textTitle_choose_wallet), stringProvider.getString(R.string.register_here));
        SpannableString signUpString = new SpannableString(subtitleString);
        int color = ContextCompat.getColor(getActivity(), R.color.color_accent);
        LayoutHelper.setColorAndUnderline(signUpString, stringProvider.getString(R.string.register_here), color);
        LayoutHelper.setClickableSpan(signUpString, stringProvider.getString(R.string.register_here), new ClickableSpan() {
            @Override
            public final void onClick(View widget) {
                final FeatureWalletsPresenter presenter1 = presenter;

                AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();
                AnalyticsEvent buttonClick = new AnalyticsEvent("merchant.siteclick", null);
                buttonClick.addValue("merchant.action.name", "Register Here");
                buttonClick.addValue("merchant.action.type", "Routing");
                walletAnalytics.analyticsManager.track(buttonClick);

                // navigateToRegistration pops the back stack, so this link returns to the previous
                // fragment.
                presenter1.view.navigateToRegistration();
            }
        });
        subtitle.setText(signUpString);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        subtitle.setMovementMethod(LinkMovementMethod.getInstance());
        return view;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FeatureWalletsPresenter featureWalletsPresenter = presenter;
        // Progress is shown before the request is sent.
        featureWalletsPresenter.view.showProgress();
        MasterpassCheckout masterpassCheckout = MasterpassCheckout.getInstance();
        WalletSelectionCallback callback = new WalletSelectionCallback(featureWalletsPresenter);
        CheckoutApiClient apiClient = masterpassCheckout.apiClient;
        String env = masterpassCheckout.sdkConfig.merchantConfiguration.getEnvironment();
        String localeString = masterpassCheckout.sdkConfig.merchantConfiguration.getLocale().toString();
        final String baseUrl = CheckoutApiClient.getBaseUrl(env);
        // The locale's underscore becomes a hyphen, e.g. en_US gives a path ending in
        // /routing/v1/featurewallets/en-US.
        String url = baseUrl + "/routing/v1/featurewallets/" + localeString.replace("_", "-");
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        HttpRequest.HttpRequestBuilder requestBuilder = new HttpRequest.HttpRequestBuilder();
        requestBuilder.method = "GET";
        requestBuilder.url = url;
        HttpRequest request = requestBuilder
                .setHeaders(headers)
                .build();
        // The response is parsed as a WalletList and passed through WalletCallbackAdapter to the
        // presenter's WalletSelectionCallback.
        apiClient.loader.execute(WalletList.class, request, true, new WalletCallbackAdapter(apiClient, callback));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Adjust-pan soft input mode is applied every time the fragment resumes.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = ((AppCompatActivity) (getActivity())).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(stringProvider.getString(R.string.title_choose_your_wallet));
        }
    }

    @Override
    public final void renderWalletList(List<WalletSelectionModel> walletList) {
        // Available wallets get their sign-in and forgot-password URLs filled in before the list,
        // changed in place, is passed to the selector; other wallets keep their values.
        for (int i = 0; i < walletList.size(); i++) {
            if (WalletUtils.isWalletAvailable(walletList.get(i).walletId)) {
                walletList.get(i).signInUrl = WalletUtils.getSignInUrl(walletList.get(i).walletId);
                walletList.get(i).forgotPasswordUrl = WalletUtils.getForgotPasswordUrl(walletList.get(i).walletId);
            }
        }
        MexWalletSelectorFragment selectorFragment = MexWalletSelectorFragment.newInstance(
                walletList,
                walletSelectionListener);
        // replace swaps out any earlier selector in the container, so a second render shows only
        // the new list.
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction().replace(R.id.wallets_container, selectorFragment);
        commitTransaction(transaction);
    }

    @Override
    public final void showProgress() {
        // Progress is shown through the fragment manager that holds this fragment, not through the
        // child manager that holds the selector.
        ProgressDialogFragment.showProgress(getFragmentManager());
    }

    @Override
    public final void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    public final void showError(String message) {
    }

    @Override
    public final void navigateToSignIn(SignIn signInModel) {
        SignInFragment signInFragment = SignInFragment.newInstance(signInModel);
        // Sign-in replaces the activity's whole content container and goes on the back stack, so
        // pressing back returns to this list.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, signInFragment).addToBackStack(null).commit();
    }

    @Override
    public final MexRegistrationInfo getMexRegistrationInfo() {
        // Returns null when the intent has no such extra; the selection listener checks for that
        // case.
        MexRegistrationInfo mexRegistrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        return mexRegistrationInfo;
    }

    @Override
    public final void navigateToRegistration() {
        getFragmentManager().popBackStack();
    }

    @Override
    public final void navigateToNext(Object activityInfo) {
    }

    @Override
    public final Object getViewModel() {
        return null;
    }

    @Override
    public final void navigateToWebWallet(String walletName) {
        // Web checkout is started as a separate flow with the wallet name and the programmatic
        // flag, not as a fragment in this activity.
        Bundle bundle = new Bundle();
        bundle.putString("walletName", walletName);
        bundle.putBoolean("isProgrammaticWebCheckout", true);
        MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, bundle);
    }
}
