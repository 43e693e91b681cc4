/*
 * Runs the wallet registration screen, which collects a phone number with its country, an email
 * and a password, checks them, and hands the result to a presenter to start checkout.
 * onViewCreated reads the registration info from the host activity's intent, wires the widgets,
 * builds one form validator from three field validators, fills in known values and locks whichever
 * field the earlier lookup used. Text edits, focus loss, the keyboard's done action and country
 * changes all run that validator, and the result decides whether continue is enabled. The
 * presenter answers through the WalletView methods below, and a step-up result returns through
 * onActivityResult under request code 901.
 */
package com.sylatix.mp.checkout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own text, focus, click, spinner and editor listener, so one instance gets
 * every form event, and it is also the view the presenter drives.
 */
public final class WalletRegisterFragment extends MvpFragment<WalletViewModel> implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, WalletView<WalletViewModel> {
    private static final String TAG = WalletRegisterFragment.class.getSimpleName();
    private EditText emailField;
    private EditText phoneField;
    private EditText passwordField;
    private EditText countryCodeField;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout passwordLayout;
    private TextInputLayout countryCodeLayout;
    private TextView termsDescription;
    private ImageView logoView;

    /**
     * Read from the intent in onViewCreated; every later method that reads it depends on
     * onViewCreated having run first.
     */
    private MexRegistrationInfo registrationInfo;
    private Button continueButton;
    private SwitchCompat expressCheckoutSwitch;
    private FormValidator formValidator;
    /**
     * Set in onCreateView and used as the source of nearly every string this screen shows.
     */
    TextCache textCache;
    private Spinner countrySpinner;
    /**
     * Filled together with countryCodeList by populateCountrySpinner, and both lists are indexed
     * by spinner position, so the same position gives a country's name in one and its dialling
     * code in the other.
     */
    private List<String> countryNameList;
    private List<String> countryCodeList;
    /**
     * The same object sits in the phone field validator, so replacing its second rule on a country
     * change alters the phone check in place.
     */
    private CompositeValidator phoneRules;
    /**
     * Reconfigured in place by onItemSelected; like phoneRules, it is shared with the phone field
     * validator.
     */
    private PatternValidator leadingZeroValidator;
    private PaymentCard paymentCard;

    /**
     * Built in a field initializer, so creating the fragment already dereferences
     * MasterpassCheckout.getInstance().sdkConfig and its merchant configuration; these must be set
     * up before the fragment is constructed.
     */
    private WalletRegisterPresenter presenter = new WalletRegisterPresenter(this,
            new CheckoutApiServiceImpl(new JsonSerializer()),
            new WalletDatabaseHelper(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext()),
            new PreferencesManager(KeyValueStoreFactory.create(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext())), MasterpassCheckout.getInstance().checkoutCallback);

    public WalletRegisterFragment() {
        // Required empty public constructor
    }

    /**
     * Takes no arguments; every input comes from the host activity's intent.
     */
    public static WalletRegisterFragment newInstance() {
        WalletRegisterFragment fragment = new WalletRegisterFragment();
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Fetched here, before onViewCreated and all later callbacks that use it.
        textCache = TextCache.getInstance();
        return inflater.inflate(R.layout.fragment_wallet_register, container, false);
    }

    @Override
    public final void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        // navigateToAccountDetected writes this object back under the same key before it leaves
        // this screen.
        registrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView subTitle = (TextView) view.findViewById(R.id.subtitle);
        emailField = (EditText) view.findViewById(R.id.editText_email_address);
        phoneField = (EditText) view.findViewById(R.id.editText_phone_number);
        passwordField = (EditText) view.findViewById(R.id.editText_password);
        countryCodeLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_country_code);
        emailLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_emailAddress);
        phoneLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_phoneNumber);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_masterpassPassword);
        termsDescription = (TextView) view.findViewById(R.id.textview_tnc_and_pp_description);
        logoView = (ImageView) view.findViewById(R.id.logo_masterpass);
        continueButton = (Button) view.findViewById(R.id.button_continue);
        expressCheckoutSwitch = (SwitchCompat) view.findViewById(R.id.express_checkout_switch);
        TextView expressCheckoutTitle = (TextView) view.findViewById(R.id.textView6);
        TextView expressCheckoutMessage = (TextView) view.findViewById(R.id.textView5);
        LinearLayout expressCheckoutLayout = (LinearLayout) view.findViewById(R.id.express_checkout_layout);
        View expressCheckoutTile = view.findViewById(R.id.express_checkout_tile);
        ImageButton infoButton = (ImageButton) view.findViewById(R.id.infoBtn);

        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        countryCodeField = (EditText) view.findViewById(R.id.country_code);
        // Both lists start empty and are filled by populateCountrySpinner below; nothing may index
        // them before that call.
        countryNameList = new LinkedList<>();
        countryCodeList = new LinkedList<>();

        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(),
                "fonts/Roboto-Regular.ttf");
        ViewTypefaceUtils.applyTypeface(emailField, typeface);
        ViewTypefaceUtils.applyTypeface(phoneField, typeface);
        ViewTypefaceUtils.applyTypeface(passwordField, typeface);
        ViewTypefaceUtils.applyTypeface(countryCodeField, typeface);
        phoneLayout.setTypeface(typeface);
        emailLayout.setTypeface(typeface);
        passwordLayout.setTypeface(typeface);

        countryCodeLayout.setHintAnimationEnabled(false);
        emailLayout.setHintAnimationEnabled(false);
        // The country code layout carries the phone number hint, because it sits in front of the
        // phone field.
        LayoutHelper.setHintText(countryCodeLayout, textCache.getString(R.string.phone_number));
        LayoutHelper.setHintText(emailLayout, textCache.getString(R.string.textHint_emailAddress));
        LayoutHelper.setHintText(passwordLayout, textCache.getString(R.string.masterpass_password));

        // Fills both country lists and the spinner in one step; every later indexOf and get on the
        // lists depends on it.
        PostalCodeFormatter.populateCountrySpinner(getContext(),countryNameList, countryCodeList,countrySpinner);
        // Display only: its text always comes from the spinner's selection.
        countryCodeField.setEnabled(false);
        phoneField.requestFocus();

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                builder.title = textCache.getString(R.string.express_checkout_title);
                builder.message = textCache.getString(R.string.express_checkout_info);
                builder.doneLabel = textCache.getString(R.string.button_done);
                builder.listener = new NoOpCallbacks();
                builder.build().show();
            }
        });

        title.setText(textCache.getString(R.string.textTitle_registration));
        subTitle.setText(textCache.getString(R.string.textSubtitle_registration));
        expressCheckoutTitle.setText(textCache.getString(R.string.express_checkout_title));
        expressCheckoutMessage.setText(textCache.getString(R.string.express_checkout_message));
        termsDescription.setText(textCache.getString(R.string.tnc_and_pp_description));

        // Only the express checkout widgets are hidden; getViewModel still reads the switch's
        // checked state.
        if (!MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
            expressCheckoutLayout.setVisibility(View.GONE);
            expressCheckoutTile.setVisibility(View.GONE);
        }
        continueButton.setText(textCache.getString(R.string.textHint_button_continue));
        continueButton.setOnClickListener(this);
        // Starts disabled; afterTextChanged and onItemSelected set it from each validation result.
        continueButton.setEnabled(false);

        emailField.setOnFocusChangeListener(this);
        phoneField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        // One watcher on all three fields, so an edit in any of them checks the whole form again.
        emailField.addTextChangedListener(this);
        phoneField.addTextChangedListener(this);
        passwordField.addTextChangedListener(this);
        countrySpinner.setOnItemSelectedListener(this);

        String emailRegex = getString(R.string.regex_email);
        String phoneRegex = textCache.getString(R.string.regex_phone);
        // Field validators are added in the order password, phone, email.
        List rules = new ArrayList<>(3);
        // Holds an email regex rule first and a phone regex rule second; only the second is
        // replaced when the country changes.
        phoneRules = new CompositeValidator(new RegexRule(emailRegex), new RegexRule(phoneRegex));
        // Starts from the merchant's country; the flag passed is the inverse of whether that
        // country allows a leading zero.
        leadingZeroValidator = new PatternValidator(PostalCodeFormatter.getPhoneRegex(WalletUtils.getMerchantCountry()), !PostalCodeFormatter.isLeadingZeroAllowed(WalletUtils.getMerchantCountry()));

        // Maps the password rule to its fallback message, while errorValues gives the rule a keyed
        // message for each part of the policy it checks.
        Map passwordMap = new HashMap<>();
        Map<String, String> errorValues = new HashMap<>();
        errorValues.put("ERROR_MESSAGE_GENERIC", textCache.getString(R.string.error_password_policy_generic_message));
        errorValues.put("ERROR_MESSAGE_SPECIAL_CHARACTER", textCache.getString(R.string.error_password_policy_symbols));
        errorValues.put("ERROR_MESSAGE_ALPHA_NUMERIC", textCache.getString(R.string.error_password_policy_letters_or_numbers));
        errorValues.put("AND", textCache.getString(R.string.error_password_policy_and));
        errorValues.put("ERROR_MESSAGE_MAX_LENGTH", textCache.getString(R.string.error_password_max_limit));
        errorValues.put("ERROR_MESSAGE_MAX_REPEATED_CHARACTER", textCache.getString(R.string.error_password_policy_repeating_char));
        errorValues.put("ERROR_MESSAGE_MIN_LENGTH", textCache.getString(R.string.error_password_min_limit));
        errorValues.put("ERROR_MESSAGE_SPACE", textCache.getString(R.string.error_password_policy_contain_space));
        // The policy comes from the registration info, so a null registrationInfo fails here.
        passwordMap.put(new PasswordRule(registrationInfo.passwordPolicy, errorValues), textCache.getString(R.string.errorText_password));
        rules.add(new FieldValidator(passwordLayout, passwordMap));

        Map phoneRuleValidator = new HashMap<>();
        phoneRuleValidator.put(leadingZeroValidator, textCache.getString(R.string.errorText_phone_leading_zero));
        phoneRuleValidator.put(phoneRules, textCache.getString(R.string.errorText_invalid_international_phone_number));
        // The phone validator also receives the country code layout, next to which the phone field
        // appears.
        rules.add(new FieldValidator(phoneLayout, phoneRuleValidator, countryCodeLayout));

        Map emailRuleValidator = new HashMap<>();
        emailRuleValidator.put(new RegexRule(emailRegex), textCache.getString(R.string.errorText_email));
        rules.add(new FieldValidator(emailLayout, emailRuleValidator));

        formValidator = new FormValidator(rules);

        // The country is chosen from the registration info only when an email is present.
        if (!TextUtils.isEmpty(registrationInfo.email)) {
            emailField.setText(registrationInfo.email);
            if (!TextUtils.isEmpty(registrationInfo.country)) {
                countrySpinner.setSelection(countryNameList.indexOf(registrationInfo.country));
            }
        }

        // With a known phone number, the phone regex rule is set straight from the registration
        // country, so it matches the prefilled number without waiting for the spinner callback.
        if (!TextUtils.isEmpty(registrationInfo.phoneNumber)) {
            int selectionIndex = countryNameList.indexOf(registrationInfo.country);
            phoneField.setText(registrationInfo.phoneNumber);
            countrySpinner.setSelection(selectionIndex);
            phoneRules.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(registrationInfo.country));
        }

        // "phoneFromWalletLookUp", in any case, locks the phone field and the country spinner and
        // moves focus to email; any other non-null value locks email and moves focus to phone;
        // null leaves both fields editable.
        final String lookupType = registrationInfo.lookupType;
        if (lookupType != null) {
            if ("phoneFromWalletLookUp".equalsIgnoreCase(lookupType)) {
                countrySpinner.setEnabled(false);
                lockAndAdvance(phoneField, phoneLayout, emailField);
            } else {
                lockAndAdvance(emailField, emailLayout, phoneField);
            }
        }

        final String tncUrl = registrationInfo.termsUrl;
        final String ppUrl = registrationInfo.privacyUrl;
        final String brand = registrationInfo.description;

        // The brand is put into the description first, and each link span is then attached by
        // finding its localized title inside that text.
        final String description = String.format(textCache.getString(R.string.tnc_and_pp_description), brand);
        SpannableString spannableString = new SpannableString(description);
        LayoutHelper.setClickableSpan(spannableString, textCache.getString(R.string.terms_and_condition), createLinkSpan(tncUrl, textCache.getString(R.string.terms_and_condition)));
        LayoutHelper.setColor(spannableString, textCache.getString(R.string.terms_and_condition), ContextCompat.getColor(getActivity(), R.color.color_light_description_text));
        LayoutHelper.setClickableSpan(spannableString, textCache.getString(R.string.privacy_policy), createLinkSpan(ppUrl, textCache.getString(R.string.privacy_policy)));
        LayoutHelper.setColor(spannableString, textCache.getString(R.string.privacy_policy), ContextCompat.getColor(getActivity(), R.color.color_light_description_text));
        termsDescription.setText(spannableString);
        // Without LinkMovementMethod, taps on the clickable spans would not reach them.
        termsDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // The password variation masks the field and keeps keyboards from offering suggestions.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setOnEditorActionListener(this);
        // The keyboard listener receives the same form validator as the field listeners.
        passwordField.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(view, formValidator));

        // The presenter's session is cleared on every view creation, before the base class
        // finishes setup.
        WalletRegisterPresenter.clearSession();

        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Handles the "continue" button click: shows the progress, then starts the checkout,
     * through a Masterpass session when registration and the wallet are enabled.
     *
     * @param view the button
     */
    @Override
    public final void onClick(View view) {
        presenter.view.showProgress();
        // The event is tracked on every tap, before the checkout result is known.
        AnalyticsTracker.getInstance().trackRegistrationCompleted();
        final WalletViewModel viewModel = presenter.view.getViewModel();
        // Pairing is used only when the switch is on and the SDK config allows pairing; the return
        // keeps the direct checkout below from also running.
        if (viewModel.expressCheckoutEnabled && MasterpassCheckout.getInstance().sdkConfig.pairingEnabled) {
            // Checkout starts from the pairing callback, whether or not pairing succeeds.
            MasterpassCheckout.getInstance().initializePairing(new WalletRegisterPairingCallback(presenter, viewModel), viewModel.isPaymentMethod);
            return;
        }
        presenter.startCheckout(viewModel);
    }

    @Override
    public final WalletViewModel getViewModel() {
        // Names, phone, email, password and the card from the lookup screen.
        WalletViewModel.Builder builder = new WalletViewModel.Builder();
        builder.firstName = registrationInfo.firstName;
        builder.lastName = registrationInfo.lastName;
        // The dialling code comes from the code list at the spinner's position, not from the text
        // in countryCodeField.
        builder.phoneCountryCode = countryCodeList.get(countrySpinner.getSelectedItemPosition());
        builder.phoneNumber = phoneField.getText().toString();
        builder.country = registrationInfo.country;
        builder.email = emailField.getText().toString();
        builder.password = passwordField.getText().toString();
        builder.cardNumber = registrationInfo.cardNumber;
        builder.expiryMonth = registrationInfo.expiryMonth;
        builder.expiryYear = registrationInfo.expiryYear;
        builder.securityCode = registrationInfo.securityCode;
        builder.postalCode = registrationInfo.postalCode;
        builder.preferredLanguage = registrationInfo.locale;
        builder.merchantCheckoutId = registrationInfo.checkoutId;
        // The wallet id the card lookup returned, under which the presenter stores the wallet.
        builder.walletId = registrationInfo.walletId;
        // The merchant's name, not the wallet's.
        builder.merchantName = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getMerchantName();
        builder.packageName = registrationInfo.packageName;
        builder.cardVerificationStatus = registrationInfo.cardVerificationStatus;
        builder.isSandbox = true;
        builder.isExpressCheckout = true;
        builder.isWebCheckout = false;
        // onClick tests the express checkout switch to choose the pairing path.
        builder.expressCheckoutEnabled = expressCheckoutSwitch.isChecked();
        builder.tenantId = registrationInfo.tenantId;
        // Read from the intent extra "paymentMethod", false when absent; onClick passes it on to
        // initializePairing.
        builder.isPaymentMethod = getActivity().getIntent().getBooleanExtra("paymentMethod", false);
        return builder.build();
    }

    @Override
    public final void navigateToNext(WalletViewModel viewModel) {
        // Finishing the host activity ends the whole registration flow.
        getActivity().finish();
    }

    @Override
    public final void showError(String message) {
        // The dialog shows the cached error title and message.
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = textCache.getString(R.string.error_dialog_title);
        builder.message = textCache.getString(R.string.error_dialog_message);
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }

    @Override
    public final void navigateToAccountDetected(String accountType) {
        // "INVALID_MOBILE", in any case, reports the phone number as the existing account; every
        // other type reports the email.
        String accountValue;
        if (accountType.equalsIgnoreCase("INVALID_MOBILE")) {
            accountValue = phoneField.getText().toString();
            accountType = "phone";
        } else {
            accountValue = emailField.getText().toString();
            accountType = "email";
        }

        // Lets the next screen, which reads the same intent, see the current registration info.
        getActivity().getIntent().putExtra("REGISTRATION_BUNDLE_EXTRA", registrationInfo);

        AccountDetectedFragment accountDetectedFragment = AccountDetectedFragment.newInstance(accountValue, accountType,
                countryNameList.get(countrySpinner.getSelectedItemPosition()));
        // Added to the back stack, so back returns to this form.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, accountDetectedFragment).addToBackStack(null);
        commitTransaction(fragmentTransaction);
    }

    public final void displayLogo(Bitmap bitmapFromUrl) {
        logoView.setImageBitmap(bitmapFromUrl);
    }

    @Override
    public final void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    @Override
    public final void showDialogToEnrollFingerPrint() {

    }

    @Override
    public final void showProgress() {
        ProgressDialogFragment.showProgress(getFragmentManager());
    }

    @Override
    public final boolean hasUserSelectedAuthenticationPreference() {
        return false;
    }

    @Override
    public final boolean isPaymentMethodFlow() {
        return false;
    }

    @Override
    public final void setRegisterButtonClickable(boolean isEnabled) {
        // Only clickability changes here; validation controls the enabled state separately, and a
        // tap needs both.
        continueButton.setClickable(isEnabled);
    }

    @Override
    public final void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {
        // The three ids go to the checkout callback under fixed bundle keys.
        Bundle data = new Bundle();
        data.putString("TransactionId", transactionId);
        data.putString("CheckoutResourceUrl", checkoutResourceUrl);
        data.putString("PairingTransactionId", pairingTransactionId);
        MasterpassCheckout.getInstance().checkoutCallback.onCheckoutComplete(data);
        // The activity closes right after the callback runs.
        getActivity().finish();
    }

    @Override
    public final void updateCheckoutData(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {

    }

    @Override
    public void navigateForStepUpAuthentication(String htmlResponse) {
        Fragment fragment = StepUp3DSFragment.newInstance(htmlResponse);
        // Request code 901 is the value onActivityResult checks to handle the step-up result.
        fragment.setTargetFragment(this, 901);
        // This entry is tagged with the class name.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).addToBackStack(TAG);
        commitTransaction(fragmentTransaction);
    }

    @Override
    public void showStepUpFailedError() {

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Set on every resume, so the window resizes above the keyboard while the form is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        // The activity may have no support action bar, so null is checked first.
        if (null != actionBar) actionBar.setTitle(textCache.getString(R.string.title_finish_registration));
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Any watched field losing focus checks the whole form with the flag set to true.
        if (!hasFocus) formValidator.validateFields(true);
        // Leaving an editable phone field moves focus to the password layout; posting the request
        // runs it after the current focus change ends, and a phone field locked by lockAndAdvance
        // is not focusable, so it skips this.
        if (view.getId() == R.id.editText_phone_number && view.isFocusable() && !hasFocus) {
            passwordLayout.post(new Runnable() {

                @Override
                public final void run() {
                    passwordLayout.requestFocus();
                }
            });
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The first edit reveals the spinner and the code field if they were invisible and shows
        // the first code; both lists must be non-empty by then.
        if (countrySpinner.getVisibility() == View.INVISIBLE) {
            countrySpinner.setVisibility(View.VISIBLE);
            countryCodeField.setVisibility(View.VISIBLE);
            countryCodeField.setText(countryCodeList.get(0));
            countryCodeField.setEnabled(false);
        }
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        // A quiet check with the flag set to false sets the button's state on every edit.
        continueButton.setEnabled(formValidator.validateFields(false));
    }

    /**
     * Builds the link for one policy: the terms title is used when the title matches the terms
     * text, and any other title gets the privacy title.
     */
    private ClickableSpan createLinkSpan(final String url, final String title) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String toolbarTitle = textCache.getString(R.string.privacy_policy_title);
                if (title.equals(textCache.getString(R.string.terms_and_condition))) {
                    toolbarTitle = textCache.getString(R.string.terms_and_condition_title);
                }
                Fragment fragment = TermsAndConditionFragment.newInstance(url, toolbarTitle);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // Replaces the screen with the policy page and adds it to the back stack, so back
                // returns to the form.
                fragmentManager.beginTransaction().replace(R.id.content, fragment).addToBackStack(null).commit();
            }
        };
    }

    /**
     * Makes a field read-only and moves focus on; a field made unfocusable is also skipped by the
     * phone jump in onFocusChange.
     */
    private static void lockAndAdvance(final EditText field, final TextInputLayout inputLayout, final EditText next) {
        field.setFocusable(false);
        field.setEnabled(false);
        inputLayout.setHintAnimationEnabled(false);
        next.requestFocus();
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // A new country updates the shown code, the phone regex and the leading-zero setting, all
        // from the same position, before checking the form again.
        countryCodeField.setText(countryCodeList.get(position));
        phoneRules.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(countryNameList.get(position)));
        leadingZeroValidator.configure(PostalCodeFormatter.getPhoneRegex(countryNameList.get(position)), !PostalCodeFormatter.isLeadingZeroAllowed(countryNameList.get(position)));
        continueButton.setEnabled(formValidator.validateFields(true));
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done action is handled; returning false leaves the event unconsumed, so the
        // keyboard's own handling still runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                formValidator.validateFields(true);
                break;
        }
        return false;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 901) {
            if (resultCode == Activity.RESULT_OK) {
                // Completion uses the transaction ids the presenter stored earlier.
                presenter.view.checkoutCompleted(presenter.transactionId, presenter.checkoutResourceUrl, presenter.pairingTransactionId);
            } else if (resultCode == 501 || resultCode == Activity.RESULT_CANCELED) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                // popBackStack is asynchronous, so the entry count does not change during the
                // loop, and one pop is queued for each entry.
                for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
                    fragmentManager.popBackStack();
                }
                List<PaymentCard> paymentCardList = new ArrayList<>();
                paymentCardList.add(paymentCard);
                Fragment changeCheckoutFragment = CheckoutWithPasswordFragment.newInstance(false);
                FragmentManager managerTemp = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = managerTemp.beginTransaction().replace(R.id.content, (changeCheckoutFragment));
                transaction.commit();
            }
        }
    }
}
