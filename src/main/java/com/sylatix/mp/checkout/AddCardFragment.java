/*
 * Collects the card form (inputs inherited from WalletLookupFragment), builds a PaymentRequest and
 * sends it through the presenter's checkout service. The presenter then calls back into this
 * fragment to show errors, start 3-D Secure step-up or report the chosen card. The secure token
 * and wallet id travel from newInstance arguments, through onCreate, into getViewModel. The
 * paymentMethod extra decides whether the request carries an order amount. The cardSelected flag
 * decides whether onDestroy tells the target fragment the screen was cancelled.
 */
package com.sylatix.mp.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sylatix.mp.checkout.merchant.R;

public final class AddCardFragment extends WalletLookupFragment implements AddCardView<AddCardViewModel> {
    private static final String TAG = AddCardFragment.class.getSimpleName();
    private String secureToken;
    private String walletId;
    /**
     * The presenter is given this fragment as its view, so addCardPresenter.view in onClick and
     * onActivityResult calls back into this same instance.
     */
    private final AddCardPresenter addCardPresenter;
    /**
     * Set only by navigateToCardSelection; while it stays false, onDestroy reports RESULT_CANCELED
     * to the target fragment.
     */
    private boolean cardSelected;
    /**
     * Read from the host activity's intent in onCreate; when true, the add-card request omits the
     * amount, checkout id and cart id.
     */
    private boolean paymentMethod = false;

    /**
     * The presenter is built eagerly from the checkout singleton's merchant context, so sdkConfig
     * and its merchantConfiguration must be set before any instance exists, including one the
     * framework recreates through this no-argument constructor.
     */
    public AddCardFragment() {
        addCardPresenter = new AddCardPresenter(this,
                new CheckoutApiServiceImpl(new JsonSerializer()),
                new WalletDatabaseHelper(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext()),
                new PreferencesManager(KeyValueStoreFactory.create(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext())));
    }

    /**
     * These argument keys must match the ones onCreate reads back.
     */
    static AddCardFragment newInstance(String secureToken, String walletId) {
        AddCardFragment fragment = new AddCardFragment();
        Bundle args = new Bundle();
        args.putString("SECURE_TOKEN", secureToken);
        args.putString("WALLET_ID", walletId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == R.id.button_continue) {
            addCardPresenter.view.showProgress();
            AddCardViewModel viewModel = addCardPresenter.view.getViewModel();
            // First and last name are joined with one space, so "Ana" and "Ruiz" give "Ana Ruiz";
            // an empty part still leaves the space.
            String cardholderName = viewModel.firstName + " " + viewModel.lastName;
            CardDetails billingAddress = new CardDetails(viewModel.cardNumber, viewModel.expiryMonth,
                    viewModel.expiryYear, viewModel.securityCode, viewModel.postalCode, viewModel.country, cardholderName);
            PaymentRequest addCardRequest;
            if (!addCardPresenter.view.isPaymentMethod()) {
                MasterpassCheckoutRequest checkoutRequest = MasterpassCheckout.getInstance().sdkConfig.checkoutRequest;
                // the request total is kept in minor currency units
                double total = checkoutRequest.getAmount().getTotal() / 100.0;
                Amount transactionAmount = new Amount(checkoutRequest.getAmount().getCurrencyCode(), total);
                addCardRequest = new PaymentRequest(billingAddress, MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId,
                        MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString(), viewModel.walletId, viewModel.secureToken, transactionAmount,
                        checkoutRequest.getCheckoutId(), checkoutRequest.getCartId());
            } else {
                // Payment-method mode: only card, app, locale and wallet data are sent; amount,
                // checkout id and cart id are null.
                addCardRequest = new PaymentRequest(billingAddress, MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId,
                        MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString(), viewModel.walletId, viewModel.secureToken, null, null, null);
            }
            // The reply is handled asynchronously by AddCardCallback, which holds the presenter
            // and drives the view methods below.
            addCardPresenter.checkoutService.addCard(addCardRequest, new AddCardPresenter.AddCardCallback(addCardPresenter));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (fragment built directly), secureToken and walletId stay null and are
        // sent as null.
        if (getArguments() != null) {
            secureToken = getArguments().getString("SECURE_TOKEN");
            walletId = getArguments().getString("WALLET_ID");
        }
        // A missing extra defaults to false, meaning full checkout mode with an amount attached.
        paymentMethod = getActivity().getIntent().getBooleanExtra("paymentMethod", false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.add_card_fragment_title, R.string.add_card_fragment_subtitle, R.string.add_card_button_text);

        AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("merchant.pageview", null);
        analyticsEvent.addValue("merchant.pagename", "Add Card");
        walletAnalytics.analyticsManager.trackState(analyticsEvent);
    }

    @Override
    public final AddCardViewModel getViewModel() {
        // Starts from the base class's model of the form fields and sets the token and wallet id
        // from this fragment's arguments, which onClick then copies into the request.
        AddCardViewModel.Builder builder = new AddCardViewModel.Builder(super.getViewModel());
        builder.secureToken = secureToken;
        builder.walletId = walletId;
        return builder.build();
    }

    @Override
    public final void navigateToCardSelection(PaymentCardsStepUp cardSelectionCallback) {
        // Removes the top back-stack entry before the result is delivered to the target fragment.
        getActivity().getSupportFragmentManager().popBackStack();

        // The Intent only carries data into the target's onActivityResult below; it is never
        // started.
        Intent intent = new Intent(getActivity(), CheckoutWithTokenFragment.class);
        intent.putExtra("CARD_ACCOUNT_NUMBER", cardSelectionCallback.paymentCardsDetails.getMaskedAccountNumber());
        intent.putExtra("CARD_NAME", cardSelectionCallback.paymentCardsDetails.getNetworkDetails().name);
        intent.putExtra("CARD_BRAND_CODE", cardSelectionCallback.paymentCardsDetails.getNetworkDetails().code);
        intent.putExtra("CARD_ID", cardSelectionCallback.paymentCardsDetails.getId());
        // Requires whoever shows this fragment to have set a target fragment and request code.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        // Prevents onDestroy from also sending a cancellation after a card was delivered.
        cardSelected = true;
    }

    @Override
    public final void navigateForStepUpAuthentication(String url) {
        Fragment stepUp3DSFragment = StepUp3DSFragment.newInstance(url);
        // Request code 901 is the one onActivityResult checks for the step-up outcome.
        stepUp3DSFragment.setTargetFragment(this, 901);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, stepUp3DSFragment)
                .addToBackStack(StepUp3DSFragment.class.getSimpleName())
                .commit();

        // Card data is cleared once step-up starts, so the form is empty when the user returns;
        // the country resets to its first entry.
        cardNumberInput.getText().clear();
        expiryInput.getText().clear();
        cvcInput.getText().clear();
        zipInput.getText().clear();
        firstNameInput.getText().clear();
        lastNameInput.getText().clear();
        countrySpinner.setSelection(0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK completes step-up for the presenter's selected card and delivers it; 501 shows
        // a failure dialog; any other code, such as RESULT_CANCELED, does nothing.
        if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                addCardPresenter.completeStepUp(addCardPresenter.selectedCard);
                addCardPresenter.view.navigateToCardSelection(addCardPresenter.selectedCard);
            } else if (resultCode == 501) {
                MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
                builder.title = strings.getString(R.string.error_dialog_title);
                builder.message = strings.getString(R.string.step_up_failed_message);
                builder.listener = new NoOpCallbacks();
                builder.build().show();
            }
        }
    }

    @Override
    public final void showErrorWithReasonCode(String reasonCode) {
        showErrorDialog(reasonCode);
    }

    @Override
    public final void showErrorAndNavigateToSignIn(String reasonCode) {
        // The reason code itself is shown as the dialog message.
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = strings.getString(R.string.error_dialog_title);
        builder.message = reasonCode;
        builder.listener = new NoOpCallbacks() {
            @Override
            public void onCancel() {
                String tag = AddCardFragment.TAG;
            }

            // Confirming clears the host's back stack, so the host activity must implement
            // BackStackHost.
            @Override
            public void onConfirm() {
                ((BackStackHost) AddCardFragment.this.getActivity()).clearBackStack();
            }
        };
        builder.build().show();
    }

    @Override
    public final void showDuplicateCardErrorDialog() {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = strings.getString(R.string.duplicate_card_dialog_title);
        builder.message = strings.getString(R.string.duplicate_card_dialog_message);
        builder.doneLabel = strings.getString(R.string.add_card_error_dialog_okay);
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Leaving without choosing a card gives the target RESULT_CANCELED with null data.
        if (!cardSelected) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public final boolean isPaymentMethod() {
        return paymentMethod;
    }
}
