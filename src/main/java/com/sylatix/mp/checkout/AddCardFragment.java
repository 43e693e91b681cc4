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
    private final AddCardPresenter presenter2;
    private boolean cardSelected;
    private boolean paymentMethod = false;

    public AddCardFragment() {
        presenter2 = new AddCardPresenter(this,
                new CheckoutServiceImpl(new JsonSerializer()),
                new WalletDatabaseHelper(MasterpassCheckoutInternal.getInstance().sdkConfig.host.getContext()),
                new ActivityHelper(KeyValueStoreFactory.create(this.getActivity())));
    }

    static AddCardFragment newInstance2(String secureToken, String walletId) {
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
            AddCardPresenter presenter = presenter2;
            presenter.view.showProgress();
            AddCardViewModel viewModel = presenter.view.getViewModel();
            String cardholderName = viewModel.firstName + " " + viewModel.lastName;
            BillingAddress billingAddress = new BillingAddress(viewModel.addressLine1, viewModel.addressLine2,
                    viewModel.city, viewModel.state, viewModel.postalCode, viewModel.country, cardholderName);
            AddCardRequest addCardRequest;
            if (!presenter.view.isPaymentMethod()) {
                MasterpassCheckoutRequest checkoutRequest = MasterpassCheckoutInternal.getInstance().sdkConfig.checkoutRequest;
                // the request total is kept in minor currency units
                double total = checkoutRequest.getAmount().getTotal() / 100.0;
                TransactionAmount transactionAmount = new TransactionAmount(checkoutRequest.getAmount().getCurrencyCode(), total);
                addCardRequest = new AddCardRequest(billingAddress, MasterpassCheckoutInternal.getInstance().sdkConfig.checkoutId,
                        viewModel.card, viewModel.walletId, viewModel.securityCode, transactionAmount,
                        viewModel.merchantName, checkoutRequest.getCartId());
            } else {
                addCardRequest = new AddCardRequest(billingAddress, MasterpassCheckoutInternal.getInstance().sdkConfig.checkoutId,
                        viewModel.card, viewModel.walletId, viewModel.securityCode, null, null, null);
            }
            presenter.checkoutService.addCard(addCardRequest, new AddCardPresenter.AddCardCallback(presenter));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            secureToken = getArguments().getString("SECURE_TOKEN");
            walletId = getArguments().getString("WALLET_ID");
        }
        paymentMethod = getActivity().getIntent().getBooleanExtra("paymentMethod", false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHeaderText(R.string.add_card_fragment_title, R.string.add_card_fragment_subtitle, R.string.add_card_button_text);

        WalletAnalytics walletAnalytics = WalletAnalytics.getInstance();
        AnalyticsEvent analyticsEvent = new AnalyticsEvent("merchant.pageview", null);
        analyticsEvent.addValue("merchant.pagename", "Add Card");
        walletAnalytics.analyticsManager.trackState(analyticsEvent);
    }

    @Override
    public final AddCardViewModel getViewModel() {
        AddCardViewModel.Builder builder = new AddCardViewModel.Builder(super.getViewModel());
        builder.secureToken = secureToken;
        builder.walletId = walletId;
        return builder.build();
    }

    @Override
    public final void navigateToCardSelection(CardSelectionCallback cardSelectionCallback) {
        getActivity().getSupportFragmentManager().popBackStack();

        Intent intent = new Intent(getActivity(), CheckoutWithTokenFragment.class);
        intent.putExtra("CARD_ACCOUNT_NUMBER", cardSelectionCallback.card.getMaskedAccountNumber());
        intent.putExtra("CARD_NAME", cardSelectionCallback.card.getNetworkDetails().name);
        intent.putExtra("CARD_BRAND_CODE", cardSelectionCallback.card.getNetworkDetails().brandCode);
        intent.putExtra("CARD_ID", cardSelectionCallback.card.getId());
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        cardSelected = true;
    }

    @Override
    public final void navigateForStepUpAuthentication(String url) {
        Fragment stepUp3DSFragment = StepUp3DSFragment.newInstance(url);
        stepUp3DSFragment.setTargetFragment(this, 901);

        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, stepUp3DSFragment)
                .addToBackStack(StepUp3DSFragment.class.getSimpleName())
                .commit();

        cardNumberInput.getText().clear();
        expiryDateInput.getText().clear();
        cvcInput.getText().clear();
        postalCodeInput.getText().clear();
        firstNameInput.getText().clear();
        lastNameInput.getText().clear();
        countrySpinner.setSelection(0);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                presenter2.completeStepUp(presenter2.selectedCard);
                presenter2.view.navigateToCardSelection(presenter2.selectedCard);
            } else if (resultCode == 501) {
                DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext(), "mexErrorDialog");
                builder.title = CheckoutHolder.getString(R.string.error_dialog_title);
                builder.message = CheckoutHolder.getString(R.string.step_up_failed_message);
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
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext(), "mexErrorDialog");
        builder.title = CheckoutHolder.getString(R.string.error_dialog_title);
        builder.message = reasonCode;
        builder.listener = new NoOpCallbacks() {
            @Override
            public void onCancel() {
                String tag = AddCardFragment.TAG;
            }

            @Override
            public void onConfirm() {
                ((BackStackHost) AddCardFragment.this.getActivity()).clearBackStack();
            }
        };
        builder.build().show();
    }

    @Override
    public final void showDuplicateCardErrorDialog() {
        DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext(), "vanillaDialog");
        builder.title = CheckoutHolder.getString(R.string.duplicate_card_dialog_title);
        builder.message = CheckoutHolder.getString(R.string.duplicate_card_dialog_message);
        builder.doneLabel = CheckoutHolder.getString(R.string.add_card_error_dialog_okay);
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (!cardSelected) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public final boolean isPaymentMethod() {
        return paymentMethod;
    }
}
