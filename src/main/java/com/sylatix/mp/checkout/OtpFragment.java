/*
 * Runs the one-time passcode step of checkout. It shows the delivery choices, collects the typed
 * code and passes sending and checking to an OtpPresenter built in onCreate. The presenter calls
 * back through the OtpView methods to switch labels, show the masked recipient, report errors and
 * move on. The useEmailReceiver flag is shared by the click handlers, getViewModel and the label
 * methods, and onViewCreated first sets it from the Otp's delivery channel, so those methods must
 * run after that. In add-card flow the fragment hands off to an add-card screen, takes the new
 * card back through onActivityResult and then opens the card selector with the card list and token
 * it stored.
 */
package com.sylatix.mp.checkout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.List;

public final class OtpFragment extends MvpFragment<Otp> implements TextWatcher,
        View.OnClickListener,
        OtpView<Otp> {

    /**
     * Passcode data from the arguments, read in onCreate. It is the base of every view model and
     * navigation payload built here.
     */
    private Otp otp;
    private OtpPresenter presenter;
    private TextCache strings;

    private TextView changeRecipientView;
    private TextView resendPasscodeView;
    private TextView subtitleView;
    private TextInputLayout passcodeLayout;
    private Button continueButton;
    private TextInputEditText passcodeInput;

    /**
     * Boxed and null until onViewCreated sets it; true means the code goes by email, false means
     * by text. Unboxing it before then throws a NullPointerException.
     */
    private Boolean useEmailReceiver;
    /**
     * Read from the host activity's intent extra "paymentMethod", unlike isAddCardFlow, which
     * reads the fragment arguments.
     */
    private boolean isAddPaymentFlow;

    /**
     * Stays true after onDestroyView for as long as the instance lives, so a view rebuilt from the
     * back stack skips the first sendOtp; only onCreate resets it to false.
     */
    private boolean viewDestroyed;
    /**
     * Card list and token saved by navigateToAddCard, so onActivityResult can append the new card
     * and pass both on.
     */
    private List<PaymentCard> paymentCards;
    private String cardSelectorToken;
    /**
     * Id of the card returned by the add-card screen; the card selector gets it only in add-card
     * flow.
     */
    private String selectedCardId;

    /**
     * Stores the Otp under "OTP_KEY" for onCreate to read back. onViewCreated dereferences it, so
     * the fragment must be built through this method or newAddCardInstance.
     */
    static OtpFragment newInstance(Otp otp) {
        OtpFragment ret;

        ret = new OtpFragment();

        Bundle b;

        b = new Bundle();
        b.putParcelable("OTP_KEY", otp);
        ret.setArguments(b);

        return ret;
    }

    /**
     * Adds the "IS_ADD_CARD_FLOW" flag to the bundle that newInstance made. isAddCardFlow and the
     * cancel branch of onActivityResult read this flag, with false as the default.
     */
    static OtpFragment newAddCardInstance(Otp otp) {
        final OtpFragment ret = newInstance(otp);
        Bundle b = ret.getArguments();
        b.putBoolean("IS_ADD_CARD_FLOW", true);
        ret.setArguments(b);

        return ret;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            otp = getArguments().getParcelable("OTP_KEY");
        }

        // The presenter gets this fragment as its view, plus an API client, a wallet database and
        // preferences. It must exist before onViewCreated calls sendOtp.
        presenter = new OtpPresenter(this,
                new CheckoutApiServiceImpl(new JsonSerializer()),
                new WalletDatabaseHelper(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext()),
                new PreferencesManager(KeyValueStoreFactory.create(getActivity())));

        viewDestroyed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_otp, container, false);
        strings = TextCache.getInstance();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView titleTextView = view.findViewById(R.id.titleText_otp);
        resendPasscodeView = view.findViewById(R.id.otp_resend_passcode);
        changeRecipientView = view.findViewById(R.id.otp_change_recipient);
        subtitleView = view.findViewById(R.id.subtitleText_otp);

        passcodeLayout = view.findViewById(R.id.textInputLayout_passcode);
        continueButton = view.findViewById(R.id.button_continue);

        passcodeInput = view.findViewById(R.id.editText_passcode);
        // Loaded from the app assets on every view creation; createFromAsset throws if the font
        // file is missing.
        Typeface font = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        ViewTypefaceUtils.applyTypeface(passcodeInput, font);
        LayoutHelper.setHintText(passcodeLayout, getString(R.string.masterpass_passcode));
        underlineText(resendPasscodeView);
        underlineText(changeRecipientView);
        LayoutHelper.setHintText(passcodeLayout, strings.getString(R.string.masterpass_passcode));
        LayoutHelper.setUnderlinedText(resendPasscodeView, strings.getString(R.string.otp_text_me_again));

        titleTextView.setText(strings.getString(R.string.otp_title_text));

        // Any channel other than "email" (ignoring case) counts as text, and so does null, because
        // equalsIgnoreCase(null) returns false.
        if (!"email".equalsIgnoreCase(otp.deliveryChannel)) {
            changeRecipientView.setText(strings.getString(R.string.otp_email_me));
            resendPasscodeView.setText(strings.getString(R.string.otp_text_me_again));
            useEmailReceiver = false;
        } else {
            changeRecipientView.setText(strings.getString(R.string.otp_text_me));
            resendPasscodeView.setText(strings.getString(R.string.otp_email_me_again));
            useEmailReceiver = true;
        }

        String maskedDeliveryChannel = "";
        String subtitleFormat = strings.getString(R.string.otp_subtitle_text);
        String messageDisplayed = strings.getString(useEmailReceiver
                ? R.string.otp_subtitle_emailed : R.string.otp_subtitle_texted);
        // The subtitle combines the sent-by wording with the masked recipient;
        // updateMaskedTextView later rebuilds it with the masked channel it is given.
        String subtitleMessage = String.format(subtitleFormat, messageDisplayed, maskedDeliveryChannel);

        subtitleView.setText(subtitleMessage);
        continueButton.setText(strings.getString(R.string.textHint_button_continue));

        continueButton.setOnClickListener(this);
        // Stays disabled until afterTextChanged sees at least one character.
        continueButton.setEnabled(false);

        resendPasscodeView.setOnClickListener(this);
        changeRecipientView.setOnClickListener(this);

        // Sends the first code only on the first view creation of this instance; see
        // viewDestroyed.
        if (!viewDestroyed) {
            presenter.sendOtp(false);
        }

        passcodeInput.addTextChangedListener(this);
        passcodeInput.requestFocus();

        Intent intent = getActivity().getIntent();
        isAddPaymentFlow = intent.getBooleanExtra("paymentMethod", false);
        AnalyticsTracker walletAnalytics = AnalyticsTracker.getInstance();
        // Records a page view for this screen each time its view is created.
        AnalyticsEvent walletEvent = new AnalyticsEvent("merchant.pageview", null);
        walletEvent.addValue("merchant.pagename", "One Time Passcode");
        walletAnalytics.analyticsManager.trackState(walletEvent);
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        // ADJUST_PAN pans the window instead of resizing it, which keeps the focused passcode
        // field visible above the keyboard.
        final int softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;

        activity.getWindow()
                .setSoftInputMode(softInputMode);

        // The cast requires an AppCompatActivity host; any other activity throws a
        // ClassCastException.
        final AppCompatActivity compat = (AppCompatActivity) activity;
        final ActionBar bar = compat.getSupportActionBar();

        if (bar != null) {
            bar.setTitle(strings.getString(R.string.title_otp));
        }
    }

    @Override
    public void onClick(View view) {
        // Continue verifies the code. Resend clears the error and the input and sends again on the
        // same channel with false. Change recipient flips the channel first, then sends with true.
        if (R.id.button_continue == view.getId()) {
            presenter.verifyOtp();
        } else if (R.id.otp_resend_passcode == view.getId()) {
            passcodeLayout.setError(null);
            // Clearing the text fires afterTextChanged with length 0, which disables Continue
            // again.
            passcodeInput.getText().clear();
            presenter.sendOtp(false);
        } else if (R.id.otp_change_recipient == view.getId()) {
            // The flag must flip before sendOtp so that it already names the new channel when the
            // send runs.
            switchOTPReceiver();
            passcodeInput.getText().clear();
            presenter.sendOtp(true);
        }
    }

    @Override
    public void switchOTPReceiver() {
        // Only flips the flag; the labels change when switchTextViews runs.
        useEmailReceiver = !useEmailReceiver;
    }

    @Override
    public void switchTextViews() {
        // The change-recipient label always offers the other channel and the resend label the
        // current one. For example, email selected gives otp_text_me and otp_email_me_again.
        if (useEmailReceiver) {
            changeRecipientView.setText(strings.getString(R.string.otp_text_me));
            resendPasscodeView.setText(strings.getString(R.string.otp_email_me_again));
        } else {
            changeRecipientView.setText(strings.getString(R.string.otp_email_me));
            resendPasscodeView.setText(strings.getString(R.string.otp_text_me_again));
        }
    }

    @Override
    public Otp getViewModel() {
        Otp updatedOtp;

        // Starts from the stored Otp and sets the channel ("email" or "phone", from the flag) and
        // the passcode typed so far.
        Otp.Builder builder = new Otp.Builder(otp);
        builder.deliveryChannel = useEmailReceiver ? "email" : "phone";
        builder.passcode = passcodeInput.getText().toString();
        updatedOtp = builder.build();

        return updatedOtp;
    }

    @Override
    public void updateMaskedTextView(String maskedChannel) {
        // Picks the emailed or texted wording from the current flag and formats it with the masked
        // channel into the subtitle resource.
        final boolean isEmail = useEmailReceiver;
        final String newMessage = strings.getString(isEmail
                ? R.string.otp_subtitle_emailed : R.string.otp_subtitle_texted);
        final int resourceId = R.string.otp_subtitle_text;

        subtitleView.setText(strings.getFormattedString(resourceId, newMessage, maskedChannel));
    }

    @Override
    public void navigateToNext(Otp otp) {
    }

    @Override
    public void showError(String message) {
        final String title = strings.getString(R.string.error_dialog_title);

        // Builds a "vanillaDialog" with the error title, the given message, an okay label and
        // NoOpCallbacks as its listener.
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
        builder.title = title;
        builder.message = message;
        builder.listener = new NoOpCallbacks();
        builder.doneLabel = strings.getString(R.string.add_card_error_dialog_okay);
        builder.build()
                .show();
    }

    @Override
    public boolean isAddPaymentFlow() {
        return isAddPaymentFlow;
    }

    @Override
    public void showInlineError() {
        // Does nothing when the view is gone, as it is after onDestroyView.
        if (getView() != null) {
            TextInputLayout textInputLayout = getView().findViewById(R.id.textInputLayout_passcode);
            textInputLayout.setError(strings.getString(R.string.otp_code_invalid_text));
        }
    }

    @Override
    public boolean isAddCardFlow() {
        return getArguments().getBoolean("IS_ADD_CARD_FLOW", false);
    }

    @Override
    public void navigateToAddCard(List<PaymentCard> cards, String token) {
        // Kept in fields because the add-card result comes back later, through onActivityResult.
        paymentCards = cards;
        cardSelectorToken = token;
        // Clears the shared config's pending card id and add-card flag before leaving this screen.
        MasterpassCheckout.getInstance().sdkConfig.pendingCardId = null;
        MasterpassCheckout.getInstance().sdkConfig.addCardFlow = false;

        Fragment fragment = AddCardFragment.newInstance(otp.secureToken, otp.walletId);
        // Request code 100 is the code onActivityResult matches when the add-card result arrives.
        fragment.setTargetFragment(this, 100);

        // Added to the back stack under the AddCardFragment name, so popping it returns to this
        // screen.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fragment)
                .addToBackStack(AddCardFragment.class.getSimpleName());

        commitTransaction(transaction);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            // Came back from Add Card flow with a result, add card to view model and continue to Card Selector.
            if (resultCode == Activity.RESULT_OK) {
                // If no list was stored, an empty one is created so the new card can still be
                // added.
                if (paymentCards == null) {
                    paymentCards = new ArrayList<>();
                }
                String maskedAccountNumber = data.getStringExtra("CARD_ACCOUNT_NUMBER");
                selectedCardId = data.getStringExtra("CARD_ID");
                String cardName = data.getStringExtra("CARD_NAME");
                String brandCode = data.getStringExtra("CARD_BRAND_CODE");
                // Builds the card from the result extras and marks it not expired. For example,
                // CARD_ID x with CARD_NAME n gives a card with id x and network name n.
                paymentCards.add(new PaymentCard(selectedCardId, maskedAccountNumber, new PaymentCard.NetworkDetails(cardName, brandCode), false));
                navigateToCardSelector(paymentCards, cardSelectorToken);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // Cancel pops the top back-stack entry only in add-card flow; otherwise it does
                // nothing.
                if(getArguments().getBoolean("IS_ADD_CARD_FLOW", false) ) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    @Override
    public void navigateToCardSelector(List<PaymentCard> cards, String token) {
        final CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder();
        builder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
        builder.checkoutId = otp.checkoutId;
        builder.paymentCards = cards;
        builder.language = otp.preferredLanguage;
        builder.walletId = otp.walletId;
        builder.secureToken = otp.secureToken;
        builder.billingAddress = otp.billingAddress;
        builder.shippingAddress = otp.shippingAddress;
        builder.email = otp.email;
        builder.phoneNumber = otp.phoneNumber;
        // The card just added is preselected only in add-card flow; otherwise the selector gets
        // null.
        builder.selectedCardId = isAddCardFlow() ? selectedCardId : null;
        final CheckoutWithTokenViewModel viewModel = builder.build();
        final FragmentManager manager = getActivity().getSupportFragmentManager();

        CheckoutWithTokenFragment fragment = CheckoutWithTokenFragment.newInstance(viewModel);

        // No back-stack entry is added, so Back does not undo this replacement.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.content, fragment);
        commitTransaction(transaction);
    }

    @Override
    public void showProgress() {
        ProgressDialogFragment.showProgress(getActivity().getSupportFragmentManager());
    }

    @Override
    public void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enables Continue for any non-empty input. Typing "4" gives length 1 and enables it;
        // deleting it gives length 0 and disables it.
        continueButton.setEnabled(s.length() > 0);
    }

    private static void underlineText(final TextView view) {
        // ORs in the underline flag, so the paint flags already set are kept.
        view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewDestroyed = true;
    }

    @Override
    public void showErrorAndNavigateToSignIn(String message) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = strings.getString(R.string.error_dialog_title);
        builder.message = message;
        // Confirm pops the top entry of the back stack; cancel does nothing.
        builder.listener = new NoOpCallbacks() {
            @Override
            public void onConfirm() {
                getActivity().getSupportFragmentManager().popBackStack();
            }

            @Override
            public void onCancel() {
            }
        };
        builder.build()
                .show();
    }
}
