/*
 * Runs the checkout screen where a signed-in user picks a payment card and confirms with a
 * password or a fingerprint, and acts as the view for the CheckoutWithPasswordPresenter that the
 * constructor builds. User actions such as clicks, switches, the add-card link and the
 * legal-document links go to the presenter, and the presenter calls back into the view methods to
 * render cards, show dialogs, navigate or finish the activity. The fields passwordRequired,
 * fingerprintEnabled, fingerprintSupported and continueEnabled are shared across these methods:
 * they decide which layouts show, whether Continue is enabled and what getViewModel reports.
 * onCreateView first works out the fingerprint flags and then calls configureView.
 * onActivityCreated then loads the cards. restartFragment runs configureView again on the existing
 * view to switch between password and fingerprint mode.
 */
package com.sylatix.mp.checkout;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylatix.mc.utils.DeviceFingerprintInfoProviderImpl;
import com.sylatix.mp.checkout.merchant.R;

import java.security.PrivateKey;
import java.util.List;

/**
 * Plays three roles: click listener for its own buttons, the presenter's view, and the selection
 * listener of the card list adapter built in renderPaymentCards.
 */
public final class CheckoutWithPasswordFragment extends BaseFragment<CardSelectionViewModel> implements View.OnClickListener, PaymentCardSelectionView, CardListAdapter.CardSelectionListener{
    /**
     * Also serves as the back stack name when the step-up fragment is pushed in
     * navigateForStepUpAuthentication.
     */
    static final String TAG = CheckoutWithPasswordFragment.class.getSimpleName();
    EditText passwordEditText;
    private TextView addCardTextView;
    /**
     * Kept so onResume can attach the keyboard listener and find the scroll view without calling
     * getView.
     */
    View rootView;
    final CheckoutWithPasswordPresenter presenter;
    /**
     * Set by a legal-document link click just before navigating away; onResume then reopens the
     * legal dialog instead of clearing the password, and resets the flag.
     */
    boolean showLegalDocsOnResume;
    private RecyclerView recyclerView;
    private CardListAdapter adapter;
    private View emptyCardView;
    /**
     * Shared by the no-cards and no-supported-cards dialogs, so only the first of the two that
     * fires is shown for this fragment instance.
     */
    private boolean noCardsDialogShown;
    /**
     * Holds the legal-documents dialog so that its clickable links can dismiss it before opening a
     * document.
     */
    MasterpassDialog dialog;
    private TextInputLayout passwordInputLayout;
    private TextView forgotPasswordView;
    Button continueButton;
    /**
     * The links last passed to showUpdatedLegalDocDialog, reused when the dialog is reopened from
     * onResume or from the decline dialog.
     */
    private List<CheckoutLink> legalDocs;
    /**
     * Set by renderPaymentCards and by the expired or deleted card callbacks; the add-card link
     * reads its size to enforce the card limit.
     */
    List<PaymentCard> paymentCards;
    /**
     * Becomes true only when the user confirms the updated legal documents, and is passed on
     * through getViewModel.
     */
    private boolean legalDocsAccepted;
    private SwitchCompat expressCheckoutSwitch;
    private TextCache stringResolver;
    /**
     * True means the password layout is shown and its text is sent; false means fingerprint-only
     * mode, where the password, express and fingerprint layouts are hidden.
     */
    boolean passwordRequired = true;
    private SwitchCompat fingerprintSwitch;
    private boolean fingerprintReady;
    private boolean fingerprintEnabled;
    private boolean fingerprintSupported;
    private FingerprintChecker fingerprintChecker;
    /**
     * Reset to true in onCreateView; the no-cards and no-supported-cards paths set it to false so
     * typing a password cannot re-enable Continue.
     */
    boolean continueEnabled;
    /**
     * Starts true; configureView overwrites it in password mode with the icon flag it is given, so
     * a fallback can hide the fingerprint icon in the password field.
     */
    private boolean fingerprintIconShown = true;
    /**
     * The listener of the most recent resume, removed on the next resume before a new one is
     * added.
     */
    private KeyboardVisibilityListener keyboardListener;

    /**
     * Builds the presenter and its dependencies while the fragment object is created, so presenter
     * is final and ready before any lifecycle method. The wallet database helper takes its context
     * from the merchant configuration.
     */
    public CheckoutWithPasswordFragment() {
        final CheckoutApiServiceImpl serviceImpl = new CheckoutApiServiceImpl(new JsonSerializer());
        KeyValueStore keyValueStore = KeyValueStoreFactory.create(getContext());
        final PreferencesManager  activityHelper = new PreferencesManager(keyValueStore);

        WalletDatabaseHelper walletDatabaseHelper = new WalletDatabaseHelper(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext());
        presenter = new CheckoutWithPasswordPresenter(this, MasterpassCheckout.getInstance().sdkConfig.checkoutRequest, serviceImpl, walletDatabaseHelper, activityHelper);
    }
    /**
     * The step-up failure flag goes into the arguments bundle so it survives recreation;
     * onActivityCreated reads it and then clears it.
     */
    static CheckoutWithPasswordFragment newInstance(boolean isStepUpFailureFlow) {
        CheckoutWithPasswordFragment checkoutWithPasswordFragment = new CheckoutWithPasswordFragment();
        Bundle args = new Bundle();
        args.putBoolean("IS_STEPUP_FAILURE_FLOW", isStepUpFailureFlow);
        checkoutWithPasswordFragment.setArguments(args);
        return checkoutWithPasswordFragment;
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each new view starts with Continue allowed; a later empty-wallet or unsupported-card
        // result turns it off again.
        continueEnabled = true;
        // Fingerprint state is worked out before inflation because configureView depends on all
        // three flags.
        if (isDeviceReadyForFpAuthentication()) {
            fingerprintReady = true;
            fingerprintEnabled = presenter.isFingerprintFlow();
            if (presenter.hasBiometricData()) {
                // fingerprintSupported takes the result of LongLivedTokenData.isExpired. It is only
                // assigned when the device is ready and biometric data exists; otherwise it keeps
                // its previous value, which starts as false.
                fingerprintSupported = LongLivedTokenData.isExpired(presenter.buildBiometricData());
            }
        }
        View view = inflater.inflate(R.layout.fragment_verify_password_checkout, container, false);

        rootView = view;
        // Example: with fingerprintEnabled true, biometric data present and fingerprintSupported
        // false, every term is false, so passwordRequired is false and the screen starts in
        // fingerprint-only mode; if any one term is true, the password layout is shown.
        passwordRequired = !fingerprintEnabled || !presenter.hasBiometricData() || fingerprintSupported;
        recyclerView = view.findViewById(R.id.card_selection_view);
        TextView signOutView = view.findViewById(R.id.textview_sign_out);
        addCardTextView = view.findViewById(R.id.add_card_text_view);
        continueButton = view.findViewById(R.id.button_continue);
        stringResolver = TextCache.getInstance();
        emptyCardView = view.findViewById(R.id.empty_card_view);
        passwordInputLayout = view.findViewById(R.id.textInputLayout_masterpassPassword);
        forgotPasswordView = view.findViewById(R.id.textView_forgotPassword);
        passwordEditText = view.findViewById(R.id.editText_password);
        expressCheckoutSwitch = view.findViewById(R.id.expressCheckoutSwitch);
        fingerprintSwitch = view.findViewById(R.id.fingerprint_switch);
        forgotPasswordView.setOnClickListener(this);

        signOutView.setText(stringResolver.getString(R.string.text_SignOut));
        // The add-card sentence is one formatted string; only the embedded add-card text is
        // colored, underlined and made clickable.
        SpannableString spannableString = new SpannableString(stringResolver.getFormattedString(R.string.text_add_card_sign_in_required, stringResolver.getString(R.string.add_card_text)));
        LayoutHelper.setColorAndUnderline(spannableString, stringResolver.getString(R.string.add_card_text), ContextCompat.getColor(getActivity(), R.color.color_accent));
        LayoutHelper.setClickableSpan(spannableString, stringResolver.getString(R.string.add_card_text), new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Example: with 20 stored cards the limit dialog opens and no add-card flow
                // starts; with 19, or before any cards load while paymentCards is null, the
                // presenter starts the add-card sign-in.
                if (paymentCards != null && paymentCards.size() >= 20) {
                    MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                    builder.title = TextCache.getInstance().getString(R.string.max_card_limit_dialog_title);
                    builder.message = TextCache.getInstance().getString(R.string.max_card_limit_dialog_message);
                    builder.doneLabel = TextCache.getInstance().getString(R.string.add_card_error_dialog_okay);
                    builder.listener = new NoOpCallbacks();
                    builder.build().show();
                } else {
                    presenter.addCardAndSignIn();
                }
            }
        });
        addCardTextView.setText(spannableString);
        // LinkMovementMethod is what passes taps on the TextView to its ClickableSpan; without it
        // the link text cannot be tapped.
        addCardTextView.setMovementMethod(LinkMovementMethod.getInstance());

        continueButton.setText(stringResolver.getString(R.string.buttonTitle_verifyPassword));
        continueButton.setOnClickListener(this);
        signOutView.setOnClickListener(this);

        findTextView(view, R.id.title).setText(stringResolver.getString(R.string.textTitle_verifyPassword));
        findTextView(view, R.id.card_selection_info).setText(stringResolver.getString(R.string.textSubtitle_verifyPassword));
        findTextView(view, R.id.cardSelectionTitle).setText(stringResolver.getString(R.string.card_selection_title));
        // The first layout pass uses the field's starting value of true, so the fingerprint icon
        // may show in the password field.
        configureView(view, passwordRequired, fingerprintIconShown);
        return view;
    }

    /**
     * Sets up the password mode or the fingerprint-only mode. Beyond onCreateView, restartFragment
     * calls it again on a view that is already shown, so the password branch turns its settings
     * back on, and the icon cases set or clear both the touch listener and the drawable.
     */
    private void configureView(View view, boolean passwordRequired, boolean isFingerprintIconShown) {
        if (passwordRequired) {
            fingerprintIconShown = isFingerprintIconShown;
            findTextView(view, R.id.forgotPasswordTitle).setText(stringResolver.getString(R.string.forgot_password_title));
            // The localized text contains the literal phrase "Merchant X", which is replaced with
            // the configured merchant name.
            findTextView(view, R.id.fingerprint_text).setText(stringResolver.getString(R.string.text_FingerprintCheckout).replace("Merchant X", MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getMerchantName()));
            findTextView(view, R.id.fingerprint_title).setText(stringResolver.getString(R.string.text_Fingerprint_Title));

            findTextView(view,R.id.express_title_info).setText(TextCache.getInstance().getString(R.string.express_checkout).toUpperCase());
            findTextView(view,R.id.express_checkout_message).setText(TextCache.getInstance().getString(R.string.register_new_wallet_card_express_checkout_text));


            // Only one of the express checkout and fingerprint options can appear. When express
            // checkout is disabled for the merchant, the fingerprint layout may show in its place.
            if (!MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
                hideExpressCheckout(view);

                // The fingerprint option shows when the device is ready and there is either no
                // biometric data yet, which offers enrollment, or data exists with the fingerprint
                // flow on and fingerprintSupported true.
                if (fingerprintReady && (!presenter.hasBiometricData() || fingerprintEnabled && fingerprintSupported)) {
                    view.findViewById(R.id.fingerprint_layout).setVisibility(View.VISIBLE);

                    // The switch starts checked only when both flags hold; in every other case it
                    // keeps its layout default.
                    if (fingerprintSupported && fingerprintEnabled) {
                        fingerprintSwitch.setChecked(true);
                    }
                }
            } else {
                view.findViewById(R.id.infoBtn).setOnClickListener(this);
                view.findViewById(R.id.express_checkout_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.infoBtn).setOnClickListener(this);
                // The switch's starting state comes from the stored express pairing setting.
                expressCheckoutSwitch.setChecked(WalletUtils.isExpressPairingEnabled());
            }

            LayoutHelper.setHintText(passwordInputLayout, stringResolver.getString(R.string.text_password));
            LayoutHelper.setUnderlinedText(forgotPasswordView, stringResolver.getString(R.string.text_forgot_password));
            // Ties Continue to whether the password field has text; continueEnabled can override
            // this.
            passwordEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field disables Continue, unless the payment-method flow hides it.
                    // Otherwise Continue is enabled only while continueEnabled is true, so the
                    // no-cards and no-supported-cards states keep it disabled while the user types.
                    if (s.length() == 0 && !isPaymentMethodFlow()) {
                        continueButton.setEnabled(false);
                    } else if (continueEnabled) {
                        continueButton.setEnabled(true);
                    }
                }
            });

            // The payment-method flow only selects a card, so the password and forgot-password
            // views are made invisible rather than gone, which keeps their space, and Continue is
            // enabled at once.
            if (isPaymentMethodFlow()) {
                passwordInputLayout.setVisibility(View.INVISIBLE);
                forgotPasswordView.setVisibility(View.INVISIBLE);
                continueButton.setEnabled(true);
            }
            view.findViewById(R.id.password_layout).setVisibility(View.VISIBLE);

            // Password mode with biometric data the user has not chosen to use: a small
            // fingerprint icon in the field offers a switch to fingerprint mode.
            if (!fingerprintEnabled && presenter.hasBiometricData() && fingerprintReady && fingerprintIconShown) {
                passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_fingerprint_small, 0);
                passwordEditText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // getCompoundDrawables returns left, top, right and bottom in that order,
                        // so index 2 is the right drawable set just above.
                        final int DRAWABLE_RIGHT = 2;

                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            // The touch counts as a tap on the icon when x falls within the
                            // drawable's width from the right edge; for example, a 600 px wide
                            // field with a 48 px icon accepts x from 552 up.
                            if(event.getX() >= (passwordEditText.getWidth() - passwordEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                                // The FINGERPRINT preference is saved first so that later screens
                                // start in fingerprint mode, and then the view is rebuilt in
                                // fingerprint mode, which opens the fingerprint prompt.
                                presenter.sessionStore.setRememberCheckoutPreference("FINGERPRINT");
                                presenter.view.restartFragment(false, true);
                                return true;
                            }
                        }
                        return false;
                    }
                });
            } else if (!fingerprintIconShown) {
                passwordEditText.setOnTouchListener(null);
                passwordEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            ViewGroup verifyPasswordMainContainer = view.findViewById(R.id.verify_password_main_container);
            // Lets the container animate size changes when layouts appear or disappear.
            // getLayoutTransition returns null unless the layout gives this container a
            // transition, so the layout must supply one.
            verifyPasswordMainContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
            // Continue starts disabled in password mode until text is typed; the payment-method
            // flow hides the password field and keeps it enabled.
            if (!isPaymentMethodFlow()) {
                continueButton.setEnabled(false);
            }
        } else {
            // Fingerprint-only mode: no password is needed, so Continue goes straight to the
            // fingerprint check.
            hideExpressCheckout(view);
            view.findViewById(R.id.fingerprint_layout).setVisibility(View.GONE);
            view.findViewById(R.id.password_layout).setVisibility(View.GONE);
            continueButton.setEnabled(true);
        }
    }

    private static void hideExpressCheckout(@NonNull View view) {
        view.findViewById(R.id.express_checkout_layout).setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Cards load only once the activity exists, because the presenter's callbacks touch the
        // activity's intent and resources.
        super.onActivityCreated(savedInstanceState);
        presenter.loadPaymentCards();
        CheckoutWithPasswordPresenter.trackSignInPageView();

        // getArguments must be non-null, which holds when the fragment is made through
        // newInstance.
        if (getArguments().getBoolean("IS_STEPUP_FAILURE_FLOW", false)) {
            presenter.showStepUpFailure();
            // Clearing the flag stops a recreated fragment from showing the step-up failure a
            // second time.
            getArguments().putBoolean("IS_STEPUP_FAILURE_FLOW", false);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // Panning keeps the focused password field in view when the keyboard opens, without
        // resizing the layout.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(stringResolver.getString(R.string.textTitle_verifyPassword_actionBar));
        }
        // A normal resume clears any typed password; returning from a legal document instead
        // reopens the updated legal dialog, and the password is kept.
        if (!showLegalDocsOnResume) {
            if (passwordRequired && passwordEditText.getText() != null) {
                clearPasswordText();
            }
        } else {
            showUpdatedLegalDocDialog(legalDocs);
            showLegalDocsOnResume = false;
        }

        // Keyboard tracking is set up only while the fragment is visible to the user.
        if (getUserVisibleHint()) {
            // The listener of an earlier resume is dropped, so only one watches the layout.
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardListener);
            keyboardListener = new KeyboardVisibilityListener(rootView);
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
            passwordEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With the keyboard still closed, tapping the field scrolls the screen back to
                    // the top before the keyboard pans it.
                    if (!keyboardListener.keyboardOpen) {
                        rootView.findViewById(R.id.scroll_view_payment_confirmation).scrollTo(0, 0);
                    }
                }
            });
        }
    }

    @Override
    public void restartFragment(boolean showFingerprintIcon, boolean fingerprintEnabled) {
        this.passwordRequired = !fingerprintEnabled;
        this.fingerprintEnabled = fingerprintEnabled;
        configureView(getView(), passwordRequired, showFingerprintIcon);

        if (fingerprintEnabled) {
            presenter.view.showDialogToAuthWithFingerPrint();
        }
    }

    @Override
    public void hideAddCard() {
        addCardTextView.setVisibility(View.GONE);
        if(passwordRequired && passwordEditText.isFocused()){
            KeyboardUtils.hideKeyboard(addCardTextView);
        }
    }

    @Override
    public void showAddCard() {
        CheckoutWithPasswordPresenter.trackExpandedSignInPageView();
        addCardTextView.setVisibility(View.VISIBLE);
        KeyboardUtils.showKeyboard(addCardTextView);
    }

    @Override
    public void scrollRecyclerViewTo0Position() {
        recyclerView.scrollToPosition(0);
    }

    @Override
    public void invalidCardText() {
    }

    @Override
    public boolean isTransitionRunning() {
        if(null != recyclerView.getItemAnimator() && recyclerView.getItemAnimator().isRunning()){
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (passwordRequired && v.equals(forgotPasswordView)) {
            presenter.onForgotPassword();
        } else if (v.getId() == R.id.button_continue) {
            // Continue chooses the first match: fingerprint authentication when the device, the
            // stored flow and the biometric data all allow it; then fingerprint enrollment if a
            // fresh view model asks for it; otherwise plain password authentication.
            if (presenter.view.isDeviceReadyForFpAuthentication() && presenter.isFingerprintFlow() && presenter.hasBiometricData()) {
                presenter.view.showDialogToAuthWithFingerPrint();
            } else if (presenter.view.getViewModel().enrollFingerprint) {
                presenter.view.showDialogToEnrollFingerPrint();
            } else {
                presenter.onPasswordAuthenticated();
            }
        } else if (v.getId() == R.id.textview_sign_out) {
            presenter.resetSignInAndNavigate();
        } else if (v.getId() == R.id.infoBtn) {
            MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
            builder.title = TextCache.getInstance().getString(R.string.express_checkout_title);
            builder.message = TextCache.getInstance().getString(R.string.express_checkout_info);
            builder.doneLabel = TextCache.getInstance().getString(R.string.button_done);
            builder.listener = new NoOpCallbacks();
            MasterpassDialog dialog = builder.build();
            dialog.show();
        }
    }

    @Override
    public CardSelectionViewModel getViewModel() {
        MexRegistrationInfo mexRegistrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        String selectedCardId = null;
        if (adapter != null) {
            selectedCardId = adapter.selectedCard != null ? adapter.selectedCard.getId() : null;
        }
        return new CardSelectionViewModel(
            MasterpassCheckout.getInstance().storage.getMexWallet(), passwordRequired ? passwordEditText.getText().toString() : null, selectedCardId,
            MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString(),
            mexRegistrationInfo,
            legalDocsAccepted,
            passwordRequired && expressCheckoutSwitch.isChecked(),
            !passwordRequired || fingerprintSwitch.isChecked()
        );
    }

    @Override
    public void navigateToNext(CardSelectionViewModel viewModel) {
        getActivity().finish();
    }

    @Override
    public void showError(String message) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = stringResolver.getString(R.string.error_dialog_title);
        builder.message = message;
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }

    @Override
    public void showProgress() {
        ProgressDialogFragment.showProgress(getFragmentManager());
    }

    @Override
    public void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    public void showResetPassword() {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = stringResolver.getString(R.string.error_dialog_account_locked);
        builder.message = TextCache.getInstance().getString(R.string.error_auth_account_locked);
        builder.cancelLabel = stringResolver.getString(R.string.dialog_button_back);
        builder.doneLabel = stringResolver.getString(R.string.dialog_button_reset_password);
        builder.listener = new MasterpassDialog.DialogActions() {
                    @Override
                    public void onConfirm() {
                        presenter.onForgotPassword();
                    }
                    @Override
                    public void onCancel() {
                        // no -op
                    }
                };
        builder.build().show();
    }

    @Override
    public void showCardExpired(String panBrand, List<PaymentCard> paymentCards) {
        this.paymentCards = paymentCards;
        clearPasswordText();
        showCardErrorDialog(stringResolver.getString(R.string.error_dialog_card_expired), panBrand);
    }

    /**
     * Shared by the expired and deleted card paths; confirming reloads the cards from the
     * presenter so the list matches the wallet.
     */
    private void showCardErrorDialog(String title, String message) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = title;
        builder.message = message;
        builder.doneLabel = stringResolver.getString(R.string.checkout_error_dialog_ok);
        builder.listener = new NoOpCallbacks() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        presenter.loadPaymentCards();
                    }
                };
        builder.build().show();
    }
    @Override
    public void showCardDeleted(String panBrand, List<PaymentCard> paymentCards) {
        this.paymentCards = paymentCards;
        clearPasswordText();
        showCardErrorDialog(stringResolver.getString(R.string.error_dialog_card_deleted), panBrand);
    }

    @Override
    public void navigateToSignIn(SignIn signIn) {
        KeyboardUtils.showKeyboard(addCardTextView);
        Fragment fragment = SignInFragment.newAddCardInstance(signIn);
        commitTransaction(getFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(SignInFragment.class.getSimpleName()));
    }

    @Override
    public void navigateUpdatedLegalDocs(String title, String linkUrl) {
        Fragment fragment = TermsAndConditionFragment.newInstance(linkUrl, title);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
    }

    @Override
    public void navigateToForgotPassword(String url) {
        Intent webViewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getContext().startActivity(webViewIntent);
    }

    @Override
    public void navigateToSignIn(String phoneNumber) {
        Intent forgotPasswordIntent = getActivity().getIntent();
        MexRegistrationInfo mexRegistrationInfo = forgotPasswordIntent.getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        MexRegistrationInfo.MexRegistrationInfoBuilder registrationInfoBuilder = new MexRegistrationInfo.MexRegistrationInfoBuilder(mexRegistrationInfo);
        registrationInfoBuilder.mobileNumber = phoneNumber;
        forgotPasswordIntent.putExtra("REGISTRATION_BUNDLE_EXTRA", registrationInfoBuilder.build());
        // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent with those of the
        // updated intent.
        PendingIntent.getActivity(getContext(), 0, forgotPasswordIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        SignIn.Builder signInBuilder = new SignIn.Builder();
        signInBuilder.signInUrl = WalletUtils.getSignInUrl("101");
        signInBuilder.mobileNumber = phoneNumber;
        signInBuilder.country = mexRegistrationInfo.countryCode;
        signInBuilder.firstName = mexRegistrationInfo.firstName;
        signInBuilder.lastName = mexRegistrationInfo.lastName;
        signInBuilder.email = mexRegistrationInfo.email;
        signInBuilder.walletId = "101";
        signInBuilder.legalInfo = null;
        signInBuilder.walletName = "Example Wallet";
        signInBuilder.merchantId = mexRegistrationInfo.merchantId;
        signInBuilder.checkoutId = mexRegistrationInfo.checkoutId;
        signInBuilder.walletUrl = WalletUtils.getForgotPasswordUrl("101");
        SignIn signIn = signInBuilder.build();
        Fragment fragment = SignInFragment.newInstance(signIn);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    @Override
    public boolean isPaymentMethodFlow() {
        return getActivity().getIntent().getBooleanExtra("paymentMethod", false);
    }

    @Override
    public boolean isFingerPrintAuthFlow() {
        if (!passwordRequired) {
            return true;
        }
        return false;
    }

    @Override
    public PaymentCard getSelectedPaymentCard() {
        return adapter.selectedCard;
    }

    @Override
    public void showNoCardsInWalletDialog() {
        continueEnabled = false;
        disablePasswordEditText();
        showAddCard();
        emptyCardView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        if (!noCardsDialogShown) {
            noCardsDialogShown = true;
            MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
            builder.title = TextCache.getInstance().getString(R.string.no_card_in_wallet_dialog_title);
            builder.message = TextCache.getInstance().getString(R.string.no_card_in_wallet_dialog_message);
            builder.cancelLabel = TextCache.getInstance().getString(R.string.add_card_error_dialog_cancel);
            builder.doneLabel = TextCache.getInstance().getString(R.string.no_card_in_wallet_add_card_button);
            builder.listener = new NoOpCallbacks() {
                    @Override
                    public void onConfirm() {
                        presenter.addCardAndSignIn();
                    }
                };
            MasterpassDialog dialog = builder.build();
            dialog.show();
        }
    }

    @Override
    public void renderPaymentCards(List<PaymentCard> paymentCardList) {
        this.paymentCards = paymentCardList;
        emptyCardView.setVisibility(View.GONE);

        final CardFilter predicate;
        if (getActivity().getIntent().getBooleanExtra("paymentMethod", false)) {
            predicate = new CardFilter(paymentCards, MasterpassCheckout.getInstance().sdkConfig.paymentMethodRequest.getAllowedNetworkTypes());
        } else {
            predicate = new CardFilter(paymentCards, MasterpassCheckout.getInstance().sdkConfig.checkoutRequest.getAllowedNetworkTypes());
        }

        adapter = new CardListAdapter(getContext(), paymentCardList, this, predicate);
        adapter.setHasStableIds(true);

        LinearLayoutManager layout = new LinearLayoutManager(getContext().getApplicationContext());
        recyclerView.setLayoutManager(layout);
        recyclerView.setAdapter(adapter);

        final Interpolator interpolator = new AccelerateDecelerateInterpolator();
        recyclerView.setItemAnimator(new SlideItemAnimator(interpolator));
        recyclerView.getItemAnimator().setAddDuration(200);
        recyclerView.getItemAnimator().setRemoveDuration(200);

        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void declineUpdatedLegalDocDialog() {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = TextCache.getInstance().getString(R.string.tnc_decline_dialog_title);
        builder.cancelLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_accept);
        builder.doneLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_go_back);
        builder.listener = new NoOpCallbacks() {
                    @Override
                    public void onCancel() {
                        if (presenter.token != null) {
                            presenter.token = null;
                        }
                        clearPasswordText();
                    }

                    @Override
                    public void onConfirm() {
                        showUpdatedLegalDocDialog(legalDocs);
                    }
                };
        builder.build().show();
    }

    @Override
    public void showUpdatedLegalDocDialog(List<CheckoutLink> checkoutLinks) {
        legalDocs = checkoutLinks;
        String message = null;
        SpannableString legalText = null;
        String[] strings = new String[checkoutLinks.size()];
        // In the single-link case legalText stays null here and is built inside the loop from the
        // formatted message.
        if (checkoutLinks.size() == 1) {
            if (checkoutLinks.get(0).type.equals("TERMS_CONDITIONS")) {
                strings[0] = stringResolver.getString(R.string.terms_and_condition_title);
                message = stringResolver.getFormattedString(R.string.updated_the_tnc_or_pp_description, strings);
            } else {
                strings[0] = stringResolver.getString(R.string.privacy_policy_title);
                message = stringResolver.getFormattedString(R.string.updated_the_tnc_or_pp_description, strings);
            }
        } else {
            message = stringResolver.getFormattedString(R.string.updated_tnc_and_pp_description, stringResolver.getString(R.string.terms_and_condition_title), stringResolver.getString(R.string.privacy_policy_title));
            legalText = new SpannableString(message);
            strings[0] = stringResolver.getString(R.string.terms_and_condition_title);
            strings[1] = stringResolver.getString(R.string.privacy_policy_title);
        }
        for (int i = 0; i < strings.length; i++) {
            if (checkoutLinks.size() == 1) {
                legalText = new SpannableString(String.format(message, strings));
            }
            LayoutHelper.setColorAndUnderline(legalText, strings[i], ContextCompat.getColor(getActivity(), R.color.color_accent));
            // Copied into final locals because the anonymous span captures them; each span keeps
            // its own title and URL.
            final String docTitle = strings[i];
            final String docUrl =  checkoutLinks.get(i).url;
            LayoutHelper.setClickableSpan(legalText, strings[i], new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The flag is set before navigating so onResume reopens this dialog on return.
                    // The dialog field is already assigned, because spans can only be clicked
                    // after show.
                    showLegalDocsOnResume = true;
                    dialog.dismiss();
                    presenter.view.navigateUpdatedLegalDocs(docTitle, docUrl);
                }
            });
        }

        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = TextCache.getInstance().getString(R.string.tnc_dialog_title);
        builder.styledMessage = legalText;
        builder.cancelLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_cancel);
        builder.doneLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_ok);
        builder.listener = new NoOpCallbacks() {
                    @Override
                    public void onCancel() {
                        presenter.view.declineUpdatedLegalDocDialog();
                    }

                    @Override
                    public void onConfirm() {
                        // The accepted flag must be set before startCheckout, because the
                        // presenter reads it through getViewModel.
                        legalDocsAccepted = true;
                        presenter.startCheckout();
                    }
                };
        // Saved in the field so the link spans above can dismiss it.
        dialog = builder.build();
        dialog.show();
    }

    /**
     * Acts only in password mode; in fingerprint-only mode the field is hidden and is left alone.
     */
    public void disablePasswordEditText() {
        if (passwordRequired) {
            passwordEditText.setEnabled(false);
        }
    }

    @Override
    public void showNoSupportedCardsDialog() {
        continueEnabled = false;
        continueButton.setEnabled(false);
        disablePasswordEditText();

        if (!noCardsDialogShown) {
            noCardsDialogShown = true;
            MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
            builder.title = TextCache.getInstance().getString(R.string.invalid_card_dialog_title);
            builder.message = TextCache.getInstance().getString(R.string.invalid_card_dialog_message);
            builder.cancelLabel = TextCache.getInstance().getString(R.string.add_card_error_dialog_cancel);
            builder.doneLabel = TextCache.getInstance().getString(R.string.no_card_in_wallet_add_card_button);
            builder.listener = new NoOpCallbacks() {
                    @Override
                    public void onConfirm() {
                        presenter.addCardAndSignIn();
                    }
                };
            MasterpassDialog dialog = builder.build();
            dialog.show();
        }
    }

    @Override
    public void showDialogToEnrollFingerPrint() {
        FingerPrintEnrollFragment.newInstance(new FingerPrintEnrollFragment.Callback() {
            @Override
            public void onEnrolled(String data) {
                presenter.onFingerprintAuthenticated(data, null);
            }

            @Override
            public void onDeclined() {
                presenter.onPasswordAuthenticated();
            }

            @Override
            public void onCancelled() {}
        }).show(getFragmentManager(), FingerPrintEnrollFragment.class.getSimpleName());
    }

    @Override
    public void showDialogToAuthWithFingerPrint() {
        FingerPrintAuthenticationFragment.newInstance(new FingerPrintAuthenticationFragment.Callback() {

            @Override
            public void onAuthenticated(String data, PrivateKey key) {
                presenter.onFingerprintAuthenticated(data, key);
            }

            @Override
            public void onPasswordFallback(boolean showFingerprintIcon) {
                presenter.sessionStore.setRememberCheckoutPreference("PASSWORD");
                presenter.view.restartFragment(showFingerprintIcon, false);
            }
        }).show(getFragmentManager(), FingerPrintAuthenticationFragment.class.getSimpleName());
    }

    public void showAlerts(String in) {
        Toast toast = Toast.makeText(getContext(), in, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {
        MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrollmentData = null;
        MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrolled = false;
        Bundle checkoutBundle = new Bundle();
        checkoutBundle.putString("TransactionId", transactionId);
        checkoutBundle.putString("CheckoutResourceUrl", checkoutResourceUrl);
        checkoutBundle.putString("PairingTransactionId", pairingTransactionId);
        MasterpassCheckout.getInstance().checkoutCallback.onCheckoutComplete(checkoutBundle);
        getActivity().finish();
    }

    private static TextView findTextView(@NonNull View view, int resourceId) {
        return (TextView) view.findViewById(resourceId);
    }

    @Override
    public void navigateForStepUpAuthentication(String encodedString) {
        clearPasswordText();
        Fragment fragment = StepUp3DSFragment.newInstance(encodedString);
        fragment.setTargetFragment(this, 901);
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(TAG).commit();
    }

    @Override
    public void showStepUpFailedError() {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = stringResolver.getString(R.string.dialog_title_error);
        builder.message = stringResolver.getString(R.string.step_up_failed_message);
        builder.listener = new NoOpCallbacks() {
                @Override
                public void onConfirm() {
                    if (passwordRequired) passwordEditText.requestFocus();
                }
            };
        builder.build().show();
    }

    @Override
    public boolean isDeviceReadyForFpAuthentication() {
        boolean ready = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (fingerprintChecker == null) {
                fingerprintChecker = new FingerprintChecker(new DeviceFingerprintInfoProviderImpl(), MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext());
            }
            ready = fingerprintChecker.isFingerprintAvailable();
        }
        return ready;
    }

    @Override
    public void showUserIsNotFoundDialog(String errorMessage) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = stringResolver.getString(R.string.dialog_title_error);
        builder.message = errorMessage;
        builder.doneLabel = stringResolver.getString(R.string.checkout_error_dialog_ok);
        builder.listener = new NoOpCallbacks() {
                    @Override
                    public void onConfirm() {
                        super.onConfirm();
                        presenter.resetSignInAndNavigate();
                    }
                };
        builder.build().show();
    }

    @Override
    public void onActivityResult(int requestCode,int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                presenter.removeSelectedCard();
                presenter.view.checkoutCompleted(presenter.transactionId, presenter.checkoutResourceUrl, presenter.pairingTransactionId);
            } else if (resultCode == 501) {
                presenter.showStepUpFailure();
            }
        }
    }

    /**
     * Home hides any progress dialog before passing the item to the activity, and returns false so
     * the event is not marked as handled here.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            hideProgress();
            getActivity().onOptionsItemSelected(item);
        }
        return false;
    }

    /**
     * Does nothing in fingerprint-only mode, because the password field is hidden there.
     */
    private void clearPasswordText() {
        if (passwordRequired) {
            passwordEditText.setText("");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.pendingRequest = null;
        presenter.token = null;
        presenter.pendingCallback = null;
    }
}
