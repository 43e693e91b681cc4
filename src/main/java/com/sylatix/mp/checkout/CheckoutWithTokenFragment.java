/*
 * Shows a signed-in user's saved payment cards and lets them pick one, add a card, turn express
 * checkout on or off, or sign out. Each choice is handed to a CheckoutWithTokenPresenter that is
 * built when the fragment is constructed. The view model arrives as a Parcelable argument in
 * onCreate and supplies the card list and any preselected card id; it is rebuilt whenever a card
 * is added, and getViewModel gives the presenter a snapshot with the current selection and switch
 * state. Screens opened from here report back through onActivityResult, with request code 100 for
 * adding a card and 901 for step-up authentication. A successful step-up ends in
 * checkoutCompleted, which passes the ids to the shared checkout callback and finishes the
 * activity. Shared configuration read from the checkout singleton decides card network filtering,
 * express checkout visibility and whether fingerprint enrollment is offered.
 */
package com.sylatix.mp.checkout;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylatix.mc.utils.DeviceFingerprintInfoProviderImpl;
import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.List;

public final class CheckoutWithTokenFragment extends BaseFragment<CheckoutWithTokenViewModel>
        implements View.OnClickListener,
        CheckoutWithTokenView,
        CardListAdapter.CardSelectionListener {

    /**
     * Used as the back stack entry name when the add-card screen is pushed.
     */
    private static final String logTag = CheckoutWithTokenFragment.class.getSimpleName();
    private RecyclerView cardRecyclerView;
    private TextView titleTextView;
    private TextView cardSelectionInfoTextView;
    private TextView cardSelectionTitleTextView;
    private TextView signOutTextView;
    private TextView addCardTextView;
    private TextView expressTitleInfoTextView;
    private TextView expressCheckoutMessageTextView;
    private View expressCheckoutLayout;
    private SwitchCompat expressCheckoutSwitch;
    private ImageButton infoButton;
    private Button continueButton;
    /**
     * Holds the same list reference as viewModel.paymentCards after onCreate, so cards appended in
     * onActivityResult are added to that list; stays null when no view model was passed.
     */
    private List<PaymentCard> paymentCards;
    /**
     * Replaced by a rebuilt copy when a card is added; getViewModel layers the live selection on
     * top of it.
     */
    private CheckoutWithTokenViewModel viewModel;
    /**
     * Created only when there are cards to show, or lazily after the first card is added; stays
     * null otherwise, which onResume and getViewModel both check for.
     */
    private CardListAdapter cardAdapter;
    private View emptyCardView;
    /**
     * Makes sure the invalid-card or empty-wallet dialog is shown at most once per fragment
     * instance.
     */
    private boolean dialogShown;
    /**
     * Read from the activity intent in onCreate; it is what isPaymentMethodFlow returns.
     */
    private boolean paymentAdded = false;

    /**
     * Built as a field initializer, so the checkout singleton's sdkConfig and its
     * merchantConfiguration must already be set when the fragment is constructed; otherwise
     * dereferencing them throws before onCreate runs.
     */
    CheckoutWithTokenPresenter presenter = new CheckoutWithTokenPresenter(
            this,
            new CheckoutApiServiceImpl(new JsonSerializer()),
            new WalletDatabaseHelper(
                    MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext()),
            new PreferencesManager(
                    KeyValueStoreFactory.create(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext())
            ),
            MasterpassCheckout.getInstance().sdkConfig.checkoutRequest,
            new FingerprintChecker(new DeviceFingerprintInfoProviderImpl(),
                    MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext())
    );

    /**
     * Stores the view model under the same key that onCreate reads, so it survives fragment
     * recreation through the arguments bundle.
     */
    static CheckoutWithTokenFragment newInstance(CheckoutWithTokenViewModel model) {
        CheckoutWithTokenFragment fragment = new CheckoutWithTokenFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("CHECKOUT_WITH_TOKEN_KEY", model);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "paymentMethod" extra defaults to false, which selects the checkout flow
        // rather than the payment-method flow.
        paymentAdded = getActivity().getIntent().getBooleanExtra("paymentMethod", false);
        Bundle arguments = getArguments();
        // With no arguments or a null parcel, both viewModel and paymentCards stay null, and
        // onViewCreated takes the empty-wallet branch.
        if (arguments != null) {
            viewModel = arguments.getParcelable("CHECKOUT_WITH_TOKEN_KEY");
            if (viewModel != null) {
                paymentCards = viewModel.paymentCards;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflatedView = inflater.inflate(R.layout.fragment_checkout_with_token, container, false);
        cardRecyclerView = (RecyclerView) inflatedView.findViewById(R.id.card_selection_view);
        titleTextView = (TextView) inflatedView.findViewById(R.id.title);
        cardSelectionInfoTextView = (TextView) inflatedView.findViewById(R.id.card_selection_info);
        cardSelectionTitleTextView = (TextView) inflatedView.findViewById(R.id.cardSelectionTitle);
        signOutTextView = (TextView) inflatedView.findViewById(R.id.textview_sign_out);
        addCardTextView = (TextView) inflatedView.findViewById(R.id.add_card_text_view);
        expressCheckoutLayout = inflatedView.findViewById(R.id.express_checkout_layout);
        expressTitleInfoTextView = (TextView) inflatedView.findViewById(R.id.express_title_info);
        expressCheckoutMessageTextView = (TextView) inflatedView.findViewById(R.id.express_checkout_message);
        expressCheckoutSwitch = (SwitchCompat) inflatedView.findViewById(R.id.expressCheckoutSwitch);
        infoButton = (ImageButton) inflatedView.findViewById(R.id.infoBtn);
        continueButton = (Button) inflatedView.findViewById(R.id.button_continue);
        emptyCardView = inflatedView.findViewById(R.id.empty_card_view);
        // Both taps are routed to onClick, which tells them apart by view id.
        addCardTextView.setOnClickListener(this);
        signOutTextView.setOnClickListener(this);
        ViewGroup mainContainer = (ViewGroup) inflatedView.findViewById(R.id.token_checkout_main_container);
        // getLayoutTransition returns null unless the container layout declares animated layout
        // changes, so that layout must keep it. Enabling CHANGING animates size changes when the
        // add-card link or the empty view is shown or hidden.
        mainContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        return inflatedView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All visible strings come from TextCache rather than directly from resources.
        signOutTextView.setText(TextCache.getInstance().getString(R.string.text_SignOut));
        titleTextView.setText(TextCache.getInstance().getString(R.string.select_card_title));
        cardSelectionInfoTextView.setText(TextCache.getInstance().getString(R.string.select_card_info));
        cardSelectionTitleTextView.setText(TextCache.getInstance().getString(R.string.card_selection_title));
        LayoutHelper.setUnderlinedText(addCardTextView, TextCache.getInstance().getString(R.string.add_card_text));
        expressTitleInfoTextView.setText(TextCache.getInstance().getString(R.string.express_checkout));
        expressCheckoutMessageTextView.
                setText(TextCache.getInstance().getString(R.string.register_new_wallet_card_express_checkout_text));
        continueButton.setText(TextCache.getInstance().getString(R.string.textHint_button_continue));
        // With express checkout disabled, the whole row is hidden. Otherwise the switch starts
        // from the stored pairing preference, and getViewModel later reads it as rememberCard.
        if (!MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
            expressCheckoutLayout.setVisibility(View.GONE);
            expressCheckoutSwitch.setVisibility(View.GONE);
            infoButton.setVisibility(View.GONE);
        } else {
            expressCheckoutSwitch.setChecked(WalletUtils.isExpressPairingEnabled());
        }
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info dialog is only informational, so both of its actions are empty.
                MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                builder.title = TextCache.getInstance().getString(R.string.express_checkout_title);
                builder.message = TextCache.getInstance().getString(R.string.express_checkout_info);
                builder.doneLabel = TextCache.getInstance().getString(R.string.button_done);
                builder.listener = new MasterpassDialog.DialogActions() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {
                    }
                };
                builder.build().show();
            }
        });
        // Takes the application context for the layout manager, so it does not hold the activity.
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(getContext().getApplicationContext());
        cardRecyclerView.setLayoutManager(layoutManager);
        cardRecyclerView.setItemAnimator(new SlideItemAnimator(
                new AccelerateDecelerateInterpolator()));
        // Add and remove animations both take 200 ms; while they run, isTransitionRunning reports
        // true.
        cardRecyclerView.getItemAnimator().setAddDuration(200);
        cardRecyclerView.getItemAnimator().setRemoveDuration(200);
        // The continue button is enabled or disabled only in onResume, based on the card filter.
        continueButton.setOnClickListener(this);
        // There are three outcomes: cards exist but none pass the filter, which prompts for a new
        // card; at least one passes, which shows the list; or there are no cards at all, which
        // shows the empty view and prompts.
        if (paymentCards != null && !paymentCards.isEmpty()) {
            setUpCardList();
            // setUpCardList has just assigned cardAdapter, so it is non-null here.
            if (cardAdapter.cardFilter.isEmpty()) {
                // The prompt is skipped when the fragment is recreated from saved state, so a
                // rotation does not show it again.
                if (savedInstanceState == null) {
                    if (!dialogShown) {
                        dialogShown = true;
                        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                        builder.title = TextCache.getInstance().getString(R.string.invalid_card_dialog_title);
                        builder.message = TextCache.getInstance().getString(R.string.invalid_card_dialog_message);
                        builder.cancelLabel = TextCache.getInstance().getString(R.string.add_card_error_dialog_cancel);
                        builder.doneLabel = TextCache.getInstance().getString(R.string.no_card_in_wallet_add_card_button);
                        builder.listener = new MasterpassDialog.DialogActions() {
                            @Override
                            public void onConfirm() {
                                // Here confirming opens the add-card screen directly, while the
                                // empty-wallet dialog below goes through presenter.addCard.
                                navigateToAddCard();
                            }

                            @Override
                            public void onCancel() {
                            }
                        };
                        builder.build().show();
                    }
                }
            } else {
                emptyCardView.setVisibility(View.GONE);
                cardRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // With no cards, the adapter is never created, so onResume leaves the continue button
            // disabled.
            showAddCard();
            emptyCardView.setVisibility(View.VISIBLE);
            cardRecyclerView.setVisibility(View.GONE);
            if (savedInstanceState == null) {
                if (!dialogShown) {
                    dialogShown = true;
                    MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                    builder.title = TextCache.getInstance().getString(R.string.no_card_in_wallet_dialog_title);
                    builder.message = TextCache.getInstance().getString(R.string.no_card_in_wallet_dialog_message);
                    builder.cancelLabel = TextCache.getInstance().getString(R.string.add_card_error_dialog_cancel);
                    builder.doneLabel = TextCache.getInstance().getString(R.string.no_card_in_wallet_add_card_button);
                    builder.listener = new MasterpassDialog.DialogActions() {
                        @Override
                        public void onConfirm() {
                            // Asks the presenter to start adding a card; this path skips the
                            // 20-card limit check that onClick applies.
                            presenter.addCard();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    builder.build().show();
                }
            }
        }
        // Records a page view on every view creation, including recreation after rotation.
        CheckoutWithTokenPresenter.trackPageView();
    }

    @Override
    public void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {
        // Clearing the enrollment data and the enrolled flag means
        // hasUserSelectedAuthenticationPreference returns false again for any later checkout in
        // the same process.
        MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrollmentData = null;
        MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrolled = false;
        Bundle bundle = new Bundle();
        bundle.putString("TransactionId", transactionId);
        bundle.putString("CheckoutResourceUrl", checkoutResourceUrl);
        bundle.putString("PairingTransactionId", pairingTransactionId);
        // The callback is called before the activity finishes, so the merchant receives the three
        // ids while this screen still exists.
        MasterpassCheckout.getInstance().checkoutCallback.onCheckoutComplete(bundle);
        getActivity().finish();
    }

    /**
     * The allowed card networks come from the payment-method request in the payment-method flow
     * and from the checkout request otherwise. The adapter receives the full card list along with
     * the filter.
     */
    private void setUpCardList() {
        CardFilter cardFilter;
        if (isPaymentMethodFlow()) {
            cardFilter = new CardFilter(paymentCards,
                    MasterpassCheckout.getInstance().sdkConfig.paymentMethodRequest.getAllowedNetworkTypes());
        } else {
            cardFilter = new CardFilter(paymentCards,
                    MasterpassCheckout.getInstance().sdkConfig.checkoutRequest.getAllowedNetworkTypes());
        }
        cardAdapter = new CardListAdapter(
                getContext(),
                paymentCards,
                this,
                cardFilter
        );
        // Stable ids require the adapter's getItemId to return the same id for the same card
        // across updates; RecyclerView uses them to keep item views and animations matched to the
        // right cards.
        cardAdapter.setHasStableIds(true);
        cardRecyclerView.setAdapter(cardAdapter);
        // viewModel is dereferenced here without a null check; onViewCreated only reaches this
        // when paymentCards, and so viewModel, is set.
        if (viewModel.selectedCardId != null) {
            // Preselect the card whose id the view model remembers, or none if it is gone
            String selectedCardId = viewModel.selectedCardId;
            PaymentCard selectedCard = null;
            for (PaymentCard card : paymentCards) {
                if (selectedCardId.equals(card.getId())) {
                    selectedCard = card;
                    break;
                }
            }
            // If no card matches the remembered id, selectCard receives null.
            cardAdapter.selectCard(selectedCard);
            cardAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens; the keyboard
        // is then hidden at the end of onResume.
        getActivity().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TextCache.getInstance().getString(R.string.select_payment_card_title));
        }
        // With no adapter, or when the filter reports empty, the button is disabled. For example,
        // two saved cards whose networks are all outside the allowed types leave continue
        // disabled.
        continueButton.setEnabled(cardAdapter != null ? !cardAdapter.cardFilter.isEmpty() : false);
        KeyboardUtils.hideKeyboard(continueButton);
    }

    @Override
    public void hideAddCard() {
        addCardTextView.setVisibility(View.GONE);
    }

    @Override
    public void showAddCard() {
        addCardTextView.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollRecyclerViewTo0Position() {
        cardRecyclerView.scrollToPosition(0);
    }

    @Override
    public void invalidCardText() {
        showAddCard();
        cardSelectionTitleTextView.setText(TextCache.getInstance().getString(R.string.all_cards_invalid_text));
    }

    @Override
    public boolean isTransitionRunning() {
        // Returns false when no item animator is set, as well as when one is set but idle.
        if (cardRecyclerView.getItemAnimator() != null && cardRecyclerView.getItemAnimator().isRunning()) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.add_card_text_view) {
            // The limit is checked with >=, so 19 saved cards still go to presenter.addCard while
            // 20 or more show the card-limit dialog instead. A null list counts as room for more.
            if (paymentCards != null && paymentCards.size() >= 20) {
                MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                builder.title = TextCache.getInstance().getString(R.string.max_card_limit_dialog_title);
                builder.message = TextCache.getInstance().getString(R.string.max_card_limit_dialog_message);
                builder.doneLabel = TextCache.getInstance().getString(R.string.add_card_error_dialog_okay);
                builder.listener = new MasterpassDialog.DialogActions() {
                    @Override
                    public void onConfirm() {
                    }

                    @Override
                    public void onCancel() {

                    }
                };
                builder.build().show();
            } else {
                presenter.addCard();
            }
        } else if (v.getId() == R.id.button_continue) {
            // The button is made unclickable before anything else, to block repeated taps. Only a
            // cancelled fingerprint enrollment dialog turns it back on here.
            presenter.navigator.setCheckoutButtonClickable(false);
            AnalyticsTracker analyticsHelper = AnalyticsTracker.getInstance();
            AnalyticsEvent event = new AnalyticsEvent("merchant.siteclick", null);
            event.addValue("merchant.action.name", "Select Payment");
            event.addValue("merchant.action.type", "Select Payment");
            // The analytics event is sent before either branch, so it is recorded whether or not
            // enrollment is offered.
            analyticsHelper.analyticsManager.track(event);
            // Offer fingerprint enrollment first when no authentication preference has been chosen yet
            if (presenter.fingerprintChecker.isFingerprintAvailable()
                    && !presenter.navigator.hasUserSelectedAuthenticationPreference()
                    && !presenter.navigator.isPaymentMethodFlow()
                    && !MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
                // All four conditions must hold: a fingerprint is available, no enrollment flag is
                // set, this is not the payment-method flow, and express checkout is disabled. Any
                // one failing goes straight to presenter.checkout.
                presenter.navigator.showDialogToEnrollFingerPrint();
            } else {
                presenter.checkout();
            }
        } else if (v.getId() == R.id.textview_sign_out) {
            // The session is signed out using the wallet id of the current view model, then
            // the user is sent to sign in again, in the merchant's country.
            MasterpassCheckout.getInstance().resetSession(
                    presenter.navigator.getViewModel().walletId);
            // The wallet id and both URLs all use the same fixed literal. The user name is left
            // null, so the sign-in screen starts empty.
            SignIn.Builder builder = new SignIn.Builder();
            builder.walletUrl = WalletUtils.getForgotPasswordUrl("101");
            builder.merchantCheckoutId = presenter.navigator.getViewModel().checkoutId;
            builder.country = WalletUtils.getMerchantCountry();
            builder.walletId = "101";
            builder.userName = null;
            builder.walletName = "MasterCard";
            builder.signInUrl = WalletUtils.getSignInUrl("101");
            // navigateToSignIn fills in the access token and related data from the activity's
            // registration extra before showing the sign-in screen.
            presenter.navigator.navigateToSignIn(builder.build());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the target set in navigateToAddCard. The new card is built from
        // the result intent's extras and is not marked as the default.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (paymentCards == null) {
                paymentCards = new ArrayList<>();
            }
            String cardAccountNumber = data.getStringExtra("CARD_ACCOUNT_NUMBER");
            String cardId = data.getStringExtra("CARD_ID");
            String networkCardName = data.getStringExtra("CARD_NAME");
            String brandCode = data.getStringExtra("CARD_BRAND_CODE");
            final PaymentCard.NetworkDetails cardNetwork = new PaymentCard.NetworkDetails(networkCardName,
                    brandCode);
            final PaymentCard newlyAddedCard = new PaymentCard(
                    cardId,
                    cardAccountNumber,
                    cardNetwork,
                    false);
            paymentCards.add(newlyAddedCard);
            // When the wallet had no cards, the adapter never existed, so it is created now;
            // setUpCardList reads viewModel, which must be non-null.
            if (cardAdapter == null) {
                setUpCardList();
            }
            cardAdapter.selectCard(newlyAddedCard);
            cardAdapter.notifyDataSetChanged();
            CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(viewModel);
            builder.paymentCards = paymentCards;
            builder.selectedCardId = newlyAddedCard.getId();
            // The view model is rebuilt with the grown list and the new card's id, so later
            // snapshots and any list rebuild preselect the card just added.
            viewModel = builder.build();
        } else if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.onCheckoutCompleted();
                presenter.navigator.checkoutCompleted(presenter.transactionId, presenter.checkoutResourceUrl,
                        presenter.pairingTransactionId);
            } else if (resultCode == 501) {
                ((BackStackHost) getActivity()).clearBackStack();
                showCheckoutWithPassword(true);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                ((BackStackHost) getActivity()).clearBackStack();
                showCheckoutWithPassword(false);
            }
        }
    }

    @Override
    public void navigateToSignIn(SignIn signIn) {
        ((BackStackHost) getActivity()).clearBackStack();
        MexRegistrationInfo bundle = getActivity().getIntent()
                .getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        SignIn.Builder builder = new SignIn.Builder(signIn);
        builder.accessToken = bundle.accessToken;
        builder.shippingLocationProfile = bundle.shippingLocationProfile;
        builder.validationData = bundle.validationData;
        SignIn updatedSignIn = builder.build();
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content,
                        SignInFragment.newInstance(updatedSignIn));
        commitTransaction(transaction);
    }

    /**
     * Replaces the content area without a back stack entry; the flag is passed straight through to
     * CheckoutWithPasswordFragment.newInstance.
     */
    private void showCheckoutWithPassword(boolean clear) {
        Fragment fragment = CheckoutWithPasswordFragment.
                newInstance(clear);
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment);
        commitTransaction(transaction);
    }

    @Override
    public void showDialogToEnrollFingerPrint() {
        // Enrolling and declining both continue to checkout, so the dialog only delays payment.
        // Cancelling makes the continue button clickable again, because onClick disabled it.
        FingerPrintEnrollFragment fingerPrintEnrollFragment =
                FingerPrintEnrollFragment.newInstance(new FingerPrintEnrollFragment.Callback() {
                    @Override
                    public void onEnrolled(String publicKey) {
                        presenter.checkout();
                    }

                    @Override
                    public void onDeclined() {
                        presenter.checkout();
                    }

                    @Override
                    public void onCancelled() {
                        setCheckoutButtonClickable(true);
                    }
                });
        fingerPrintEnrollFragment.show(getFragmentManager(),
                FingerPrintEnrollFragment.class.getSimpleName());
    }

    @Override
    public boolean hasUserSelectedAuthenticationPreference() {
        // Reads a flag that checkoutCompleted resets to false, so the answer covers only the
        // current checkout.
        return MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrolled;
    }

    @Override
    public String getPublicKeyForBiometricOptIn() {
        return MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrollmentData;
    }

    @Override
    public void setCheckoutButtonClickable(boolean clickable) {
        // Changes clickability only, not the enabled state, so the enabled state from onResume
        // still controls how the button looks.
        continueButton.setClickable(clickable);
    }

    @Override
    public void showResetPassword() {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        // Shown when the account is locked; Back does nothing, and reset opens the forgot-password
        // page.
        builder.title = TextCache.getInstance().getString(R.string.error_dialog_account_locked);
        builder.message = TextCache.getInstance().getString(R.string.error_auth_account_locked);
        builder.cancelLabel = TextCache.getInstance()
                .getString(R.string.dialog_button_back);
        builder.doneLabel = TextCache.getInstance()
                .getString(R.string.dialog_button_reset_password);
        builder.listener = new MasterpassDialog.DialogActions() {
            @Override
            public void onConfirm() {
                AnalyticsTracker.getInstance().trackForgotPassword();
                // The forgot-password url is read from the stored wallet data and opened in an
                // ACTION_VIEW activity.
                WalletRegistrationDetails forgotPasswordInfo = presenter.configStore.getWallet(
                        viewModel.walletId);
                // Both a null value and the literal text "null", in any letter case, are treated
                // as missing.
                String forgotUrl = forgotPasswordInfo.forgotPasswordUrl;
                // As in CheckoutWithPasswordPresenter: a missing or "null" value falls back to the environment default.
                if (forgotUrl == null || "null".equalsIgnoreCase(forgotUrl)) {
                    forgotUrl = WalletUtils.getForgotPasswordUrl(forgotPasswordInfo.walletId);
                }
                presenter.navigator.navigateToForgotPassword(forgotUrl);
            }

            @Override
            public void onCancel() {

            }
        };
        builder.build().show();
    }

    @Override
    public void navigateToForgotPassword(String url) {
        // Hands the URL to whichever activity handles ACTION_VIEW for it, usually a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(intent);
    }

    @Override
    public CheckoutWithTokenViewModel getViewModel() {
        // Builds a new snapshot on each call, so the stored viewModel is left unchanged. Without
        // an adapter, the selected card stays whatever the stored model held, and only
        // rememberCard is updated from the switch.
        if (cardAdapter != null) {
            CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(viewModel);
            builder.selectedCard = cardAdapter.selectedCard;
            builder.rememberCard = expressCheckoutSwitch.isChecked();
            return builder.build();
        } else {
            CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder(viewModel);
            builder.rememberCard = expressCheckoutSwitch.isChecked();
            return builder.build();
        }
    }

    @Override
    public void navigateToNext(CheckoutWithTokenViewModel viewModel) {
        getActivity().finish();
    }

    @Override
    public void showError(final String errorMessage) {
        // The dialog always shows the generic error text from TextCache, and both of its actions
        // do nothing.
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = TextCache.getInstance().getString(R.string.error_dialog_title);
        builder.message = TextCache.getInstance().getString(R.string.error_dialog_message);
        builder.listener = new MasterpassDialog.DialogActions() {
            @Override
            public void onConfirm() {
            }

            @Override
            public void onCancel() {
            }
        };
        builder.build().show();
    }

    @Override
    public void showProgress() {
        // Progress is shown through the fragment manager and dismissed through a static call, so
        // hideProgress needs no reference to the dialog.
        ProgressDialogFragment.showProgress(getFragmentManager());
    }

    @Override
    public void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    public void showSessionExpiredAndNavigateUserBack(String message) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = TextCache.getInstance().getString(R.string.error_dialog_title);
        // Unlike showError, this dialog shows the message the caller passed in. Confirming clears
        // the activity's back stack.
        builder.message = message;
        builder.listener = new MasterpassDialog.DialogActions() {
            @Override
            public void onConfirm() {
                ((BackStackHost) getActivity()).clearBackStack();
            }

            @Override
            public void onCancel() {

            }
        };
        builder.build().show();
    }

    @Override
    public void navigateToAddCard() {
        // viewModel must be non-null here. Its secure token and wallet id are handed
        // to the add-card screen.
        AddCardFragment addCardFragment = AddCardFragment.newInstance(viewModel.secureToken, viewModel.walletId);
        // Request code 100 routes the added card back to onActivityResult. The transaction is
        // pushed under logTag, so Back returns to this list.
        addCardFragment.setTargetFragment(this, 100);
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, addCardFragment)
                .addToBackStack(logTag);
        commitTransaction(transaction);
    }


    @Override
    public void navigateForStepUpAuthentication(String authenticateUrl) {
        Fragment stepUpAuthenticationFragment = StepUp3DSFragment
                .newInstance(authenticateUrl);
        // Request code 901 routes the authentication result to onActivityResult. The back stack
        // entry has no name, so Back pops back to this screen.
        stepUpAuthenticationFragment.setTargetFragment(CheckoutWithTokenFragment.this,
                901);
        FragmentTransaction transaction = getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content,
                        stepUpAuthenticationFragment)
                .addToBackStack(null);
        commitTransaction(transaction);
    }

    @Override
    public boolean isPaymentMethodFlow() {
        // Fixed for the life of the fragment once onCreate has run; it decides which request's
        // network types setUpCardList uses, and onClick receives the same answer through the
        // presenter's navigator.
        return paymentAdded;
    }
}
