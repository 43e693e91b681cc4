/*
 * Runs a registration form that collects account contact details, a password and a payment card.
 * It checks the fields as the user types and hands submission to a presenter, for which this
 * fragment acts as the view. onViewCreated binds the views, fills the dial-code and country
 * spinners, attaches text watchers and builds the field validators that a FormValidator checks on
 * every edit and focus loss to decide whether the continue button is enabled. Card brand detection
 * and country selection later swap single validators and focus-advance watchers inside that shared
 * validator list. Submission may pass through a fingerprint enrollment dialog or a step-up
 * fragment, whose result comes back through onActivityResult, and completion is reported through
 * the checkout callback before the activity finishes.
 */
package com.sylatix.mp.checkout;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatix.mc.utils.DeviceFingerprintInfoProviderImpl;
import com.sylatix.mp.checkout.merchant.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One instance is the listener for most of its own views and also the presenter's view, so the
 * presenter reaches these methods through presenter.view, as onClick and onActivityResult do here.
 */
public final class RegisterNewAccountFragment extends BaseFragment implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener,
        View.OnTouchListener,
        TextView.OnEditorActionListener,
        RegisterNewAccountView,
        CardNumberWatcher.CardBrandCallback {

    /**
     * Used as the back stack name of the step-up transaction.
     */
    private static final String logTag = RegisterNewAccountFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it: onStop saves the scroll offset and onResume restores
     * it, skipping the restore when the value is 0.
     */
    private static int savedScrollY;
    /**
     * Built in the constructor with this fragment as its view, so it exists before any lifecycle
     * callback runs.
     */
    private final RegisterNewAccountPresenter presenter;
    /**
     * Read from the activity intent's "paymentMethod" extra in onCreateView, defaulting to false.
     */
    private boolean isPaymentMethod = false;
    /**
     * Holds the focus advancer currently attached to the CVC field so updateCvcFormatter can
     * detach it before attaching a replacement.
     */
    private TextWatcher cvcFormatter;
    /**
     * These three values are filled by updateCheckoutData from a step-up result and passed to
     * checkoutCompleted.
     */
    private String transactionId;
    private String checkoutResourceUrl;
    private String pairingTransactionId;
    /**
     * Set when the step-up failure dialog is shown and never cleared here; while set, choosing a
     * country doesn't move focus to expiry, and a rebuilt view hides the keyboard.
     */
    boolean stepUpFailedShown;
    /**
     * Expected CVC length from the last brand callback, or the resource default when no brand
     * matched; reused when the country changes so the CVC advancer can be rebuilt.
     */
    int cvcMaxLength;

    EditText emailEditText;
    EditText phoneEditText;
    EditText passwordEditText;
    private TextInputLayout emailLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout passwordLayout;
    private TextView termsDescription;
    private ImageView logoView;
    SwitchCompat expressCheckoutSwitch;
    Spinner dialCodeSpinner;
    Spinner countrySpinner;
    EditText dialCodeEditText;
    private TextInputLayout countryCodeLayout;
    /**
     * Filled by populateCountrySpinner in parallel with countryCodes, so index i of one list
     * matches index i of the other.
     */
    List<String> dialCodes;
    /**
     * Only its second rule is replaced when the dial code changes; the first rule stays the email
     * regex.
     */
    CompositeValidator phoneValidator;
    List<String> countryCodes;
    TextCache resourceProvider;
    /**
     * Reconfigured with the phone regex and leading-zero setting of each newly chosen dial-code
     * country.
     */
    PatternValidator phoneFormatRule;
    private TextInputEditText firstNameEditText;
    private TextInputEditText lastNameEditText;
    private TextInputEditText nationalIdEditText;
    private TextInputEditText cardNumberEditText;
    TextInputEditText expiryEditText;
    TextInputEditText cvcEditText;
    TextInputEditText zipEditText;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout nationalIdLayout;
    private TextInputLayout cardNumberLayout;
    private TextInputLayout expiryLayout;
    private TextInputLayout cvcLayout;
    private TextInputLayout zipLayout;
    /**
     * The current zip validator; because of how validations is built it can sit in that list more
     * than once, which removeZipValidation handles.
     */
    private FieldValidator zipValidation;
    /**
     * The list that formValidator checks; brand and country changes remove old validators from it
     * and append new ones, then assign it to formValidator.fields again.
     */
    private List<FieldValidator> validations;
    MexRegistrationInfo registrationInfo;
    /**
     * Maps the display name shown in the country spinner to its Country; filled by
     * loadCountryNames, and the placeholder entry is not a key.
     */
    Map<String, Country> countryByName;
    FormValidator formValidator;
    Button continueButton;
    private FieldValidator cardNumberValidation;
    /**
     * Stays null until the first brand callback creates a CVC validator.
     */
    private FieldValidator cvcValidation;
    private ScrollView scrollView;
    /**
     * The current card-number focus advancer, kept so updateCardNumberFormatter can swap it for
     * one with a new length.
     */
    private TextWatcher cardNumberFormatter;

    /**
     * Reads the MasterpassCheckout singleton's sdkConfig several times, so the SDK configuration
     * must already hold a merchant context and a checkout request when the fragment is
     * constructed.
     */
    public RegisterNewAccountFragment() {

        presenter = new RegisterNewAccountPresenter(this,
                new CheckoutApiServiceImpl(new JsonSerializer()),
                new WalletDatabaseHelper(MasterpassCheckout
                        .getInstance().sdkConfig.merchantConfiguration.getContext()),
                new PreferencesManager(KeyValueStoreFactory.create(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext())),
                MasterpassCheckout.getInstance().sdkConfig.checkoutRequest,
                new FingerprintChecker(new DeviceFingerprintInfoProviderImpl(),
                        MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext()));
    }

    static RegisterNewAccountFragment newInstance() {
        return new RegisterNewAccountFragment();
    }

    /**
     * Returns at once for a null intent or one without the card.io scan result extra. Each field
     * is cleared before its new text is set, so its watchers see an emptied field before the
     * scanned value arrives. Expiry is filled only when the scan reports a valid expiry, and the
     * year is cut to two digits: for month 7 and year 2027 the format receives 7 and 27.
     */
    public void setScannedCardIntent(Intent data) {

        if (data == null || !data.hasExtra("io.card.payment.scanResult")) {
            return;
        }
        CreditCard scan = data.getParcelableExtra("io.card.payment.scanResult");

        cardNumberEditText.getText().clear();
        cardNumberEditText.setText(scan.cardNumber);

        if (scan.isExpiryValid()) {
            expiryEditText.getText().clear();
            expiryEditText.setText(getActivity().getString(R.string.card_expiration_date, scan.expiryMonth, scan.expiryYear % 100));
        }
        if (scan.cardholderName != null) {
            String cardholderName = scan.cardholderName;
        }
    }

    /**
     * Copies the form into an AddCardViewModel. The expiry text must contain a slash with text
     * after it, e.g. "07/27" gives month "07" and year "2027"; without the second part the get(1)
     * call throws. The country spinner must be on a real country, because the placeholder is not
     * in countryByName and reading name from the null lookup throws; afterTextChanged keeps the
     * button disabled while the placeholder is selected.
     */
    AddCardViewModel buildRegistrationRequest() {
        List< String > expiryParts = Arrays.asList(expiryEditText.getText().toString().split("/"));

        AddCardViewModel.Builder builder = new AddCardViewModel.Builder();
        builder.firstName = firstNameEditText.getText().toString();
        builder.lastName = lastNameEditText.getText().toString();
        // The national ID is passed through stripFilteredCharacters, from the same utility class
        // whose mask watcher formats this field when a national ID is required.
        builder.nationalId = FormattingUtils.stripFilteredCharacters(nationalIdEditText
                .getText().toString());
        builder.cardNumber = cardNumberEditText.getText().toString();
        builder.country = countryByName.get(countrySpinner.getSelectedItem()).name;
        builder.expiryMonth = expiryParts.get(0);
        // the expiry field holds a two-digit year
        builder.expiryYear = new StringBuilder().append("20").append(expiryParts.get(1)).toString();
        builder.securityCode = cvcEditText.getText().toString();
        // An empty zip, as left when updateZipLayout hides and clears the field, is sent as null
        // instead of an empty string.
        builder.postalCode = TextUtils.isEmpty(zipEditText.getText().toString())   ? null
                : zipEditText.getText().toString();
        builder.merchantCheckoutId = registrationInfo.checkoutId;
        builder.preferredLanguage = registrationInfo.language;
        builder.clientId = MasterpassCheckout.getInstance().sdkConfig.clientId;
        return builder.build();
    }

    public void displayLogo(Bitmap logoBitmap) {
        logoView.setImageBitmap(logoBitmap);
    }

    /**
     * Clears the fingerprint enrollment state in the shared configuration before reporting, so
     * hasUserSelectedAuthenticationPreference returns false again afterwards. The three bundle
     * keys are what the merchant's onCheckoutComplete receives, and the activity finishes only
     * after that callback returns.
     */
    @Override
    public void checkoutCompleted(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {
        MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrollmentData = null;
        MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrolled = false;
        Bundle bundle = new Bundle();
        bundle.putString("TransactionId", transactionId);
        bundle.putString("CheckoutResourceUrl", checkoutResourceUrl);
        bundle.putString("PairingTransactionId", pairingTransactionId);
        MasterpassCheckout.getInstance().checkoutCallback.onCheckoutComplete(bundle);
        getActivity().finish();
    }

    /**
     * Hides the keyboard before the dialog appears. Enrolling stores the public key on the
     * presenter and then verifies the card; declining verifies without a key; cancelling only
     * restores the clickability that onClick removed, leaving the form open for another try.
     */
    public void showDialogToEnrollFingerPrint() {
        KeyboardUtils.hideKeyboard(getView());
        FingerPrintEnrollFragment.newInstance(new FingerPrintEnrollFragment.Callback() {
            @Override
            public void onEnrolled(String publicKey) {
                presenter.fingerprintPublicKey = publicKey;
                presenter.verifyCard();
            }

            @Override
            public void onDeclined() {
                presenter.verifyCard();
            }

            @Override
            public void onCancelled() {
                setRegisterButtonClickable(true);
            }
        }).show(getFragmentManager(), FingerPrintEnrollFragment.class.getSimpleName());
    }

    /**
     * Reads the shared enrollment flag, which checkoutCompleted resets to false.
     */
    public boolean hasUserSelectedAuthenticationPreference() {
        return MasterpassCheckout.getInstance().sdkConfig.fingerprintEnrolled;
    }

    @Override
    public void showProgress() {
        ProgressDialogFragment.showProgress(getFragmentManager());
    }

    @Override
    public void hideProgress() {
        ProgressDialogFragment.dismissProgress();
    }

    /**
     * resourceProvider and isPaymentMethod are set here because onViewCreated and the later
     * listeners read them, and this callback runs before onViewCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        resourceProvider = TextCache.getInstance();
        isPaymentMethod = getActivity().getIntent().getBooleanExtra("paymentMethod", false);
        return inflater.inflate(R.layout.fragment_register_new_account, container, false);
    }

    /**
     * popBackStack only queues a pop, so the entry count stays the same while the loop runs and
     * one pop is queued per entry: 3 entries give 3 pops, carried out after this method returns.
     */
    private void popAllBackStack() {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
    }

    public boolean isPaymentMethodFlow() {
        return isPaymentMethod;
    }

    /**
     * Requires the "REGISTRATION_BUNDLE_EXTRA" parcelable on the activity intent. The order
     * matters: views are bound, spinners filled, watchers attached and formValidator built before
     * any prefilled setText, because each text change calls afterTextChanged, which reads
     * formValidator and the country spinner's selection.
     */
    @Override
    public void onViewCreated(final View mainView, @Nullable Bundle savedInstanceState) {
        registrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        TextView title = (TextView) mainView.findViewById(R.id.title);
        TextView subtitle = (TextView) mainView.findViewById(R.id.subtitle);
        TextView accountTileSubtitle = (TextView) mainView.findViewById(R.id.account_tile_subtitle);
        TextView cardTileSubtitle = (TextView) mainView.findViewById(R.id.card_tile_subtitle);
        emailEditText = (EditText) mainView.findViewById(R.id.editText_email_address);
        phoneEditText = (EditText) mainView.findViewById(R.id.editText_phone_number);
        passwordEditText = (EditText) mainView.findViewById(R.id.editText_password);
        countryCodeLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_country_code);
        emailLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_emailAddress);
        phoneLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_phoneNumber);
        passwordLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_masterpassPassword);
        termsDescription = (TextView) mainView.findViewById(R.id.textview_tnc_and_pp_description);
        logoView = (ImageView) mainView.findViewById(R.id.logo_masterpass);
        expressCheckoutSwitch = (SwitchCompat) mainView.findViewById(R.id.express_checkout_switch);
        TextView expressCheckoutTitle = (TextView) mainView.findViewById(R.id.express_checkout_title);
        TextView expressCheckoutText = (TextView) mainView.findViewById(R.id.express_checkout_description);
        TextView registerNewAccountTermsTitle = (TextView) mainView.findViewById(R.id.register_new_account_terms_title);
        LinearLayout expressCheckoutLayout = (LinearLayout) mainView.findViewById(R.id.express_checkout_layout);
        dialCodeSpinner = (Spinner) mainView.findViewById(R.id.country_spinner);
        dialCodeEditText = (EditText) mainView.findViewById(R.id.country_code);
        TextView countryTopTitle = (TextView) mainView.findViewById(R.id.country);
        firstNameEditText = (TextInputEditText) mainView.findViewById(R.id.editText_first_name);
        lastNameEditText = (TextInputEditText) mainView.findViewById(R.id.editText_last_name);
        nationalIdEditText = (TextInputEditText) mainView.findViewById(R.id.editText_national_id_number);
        cardNumberEditText = (TextInputEditText) mainView.findViewById(R.id.editText_card_number);
        expiryEditText = (TextInputEditText) mainView.findViewById(R.id.editText_expiry);
        cvcEditText = (TextInputEditText) mainView.findViewById(R.id.editText_cvc);
        zipEditText = (TextInputEditText) mainView.findViewById(R.id.editText_zip);
        countrySpinner = (Spinner) mainView.findViewById(R.id.spinner_country);
        nationalIdLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_national_id_number);
        firstNameLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_firstName);
        lastNameLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_lastName);
        cardNumberLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_cardNumber);
        expiryLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_expiry);
        cvcLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_cvc);
        zipLayout = (TextInputLayout) mainView.findViewById(R.id.textInputLayout_zip);
        continueButton = (Button) mainView.findViewById(R.id.button_continue);
        scrollView = (ScrollView) mainView.findViewById(R.id.register_new_account_scrollview);
        ImageButton infoButton = (ImageButton) mainView.findViewById(R.id.infoBtn);
        countryCodes = new LinkedList<>();
        dialCodes = new LinkedList<>();
        title.setText(resourceProvider.getString(R.string.register_new_wallet_title));
        subtitle.setText(resourceProvider.getString(R.string.register_new_wallet_text));
        accountTileSubtitle.setText(resourceProvider.getString(R.string.register_new_wallet_account_title).toUpperCase());
        cardTileSubtitle.setText(resourceProvider.getString(R.string.register_new_wallet_card_title).toUpperCase());
        countryTopTitle.setText(resourceProvider.getString(R.string.textHint_country));
        // One typeface is loaded from assets and applied to the text fields and their input
        // layouts.
        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        ViewTypefaceUtils.applyTypeface(emailEditText, typeface);
        ViewTypefaceUtils.applyTypeface(phoneEditText, typeface);
        ViewTypefaceUtils.applyTypeface(passwordEditText, typeface);
        ViewTypefaceUtils.applyTypeface(dialCodeEditText, typeface);
        ViewTypefaceUtils.applyTypeface(firstNameEditText, typeface);
        ViewTypefaceUtils.applyTypeface(lastNameEditText, typeface);
        ViewTypefaceUtils.applyTypeface(nationalIdEditText, typeface);
        ViewTypefaceUtils.applyTypeface(cardNumberEditText, typeface);
        ViewTypefaceUtils.applyTypeface(expiryEditText, typeface);
        ViewTypefaceUtils.applyTypeface(cvcEditText, typeface);
        ViewTypefaceUtils.applyTypeface(zipEditText, typeface);
        firstNameLayout.setTypeface(typeface);
        countryCodeLayout.setTypeface(typeface);
        lastNameLayout.setTypeface(typeface);
        nationalIdLayout.setTypeface(typeface);
        cardNumberLayout.setTypeface(typeface);
        expiryLayout.setTypeface(typeface);
        cvcLayout.setTypeface(typeface);
        zipLayout.setTypeface(typeface);
        phoneLayout.setTypeface(typeface);
        emailLayout.setTypeface(typeface);
        passwordLayout.setTypeface(typeface);
        LayoutHelper.setHintText(countryCodeLayout, resourceProvider.getString(R.string.phone_number));
        LayoutHelper.setHintText(emailLayout, resourceProvider.getString(R.string.textHint_emailAddress));
        LayoutHelper.setHintText(passwordLayout, resourceProvider.getString(R.string.masterpass_password));
        LayoutHelper.setHintText(firstNameLayout, resourceProvider.getString(R.string.textHint_firstName));
        LayoutHelper.setHintText(lastNameLayout, resourceProvider.getString(R.string.textHint_lastName));
        LayoutHelper.setHintText(nationalIdLayout, resourceProvider.getString(R.string.textHint_nationalId));
        LayoutHelper.setHintText(cardNumberLayout, resourceProvider.getString(R.string.textHint_cardNumber));
        LayoutHelper.setHintText(expiryLayout, resourceProvider.getString(R.string.textHint_expiry));
        LayoutHelper.setHintText(cvcLayout, resourceProvider.getString(R.string.textHint_cvv));
        LayoutHelper.setHintText(zipLayout, resourceProvider.getString(R.string.textHint_zip));
        expressCheckoutTitle.setText(resourceProvider.getString(R.string.express_checkout).toUpperCase());
        expressCheckoutText.setText(resourceProvider.getString(R.string.register_new_wallet_card_express_checkout_text));
        termsDescription.setText(resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_text));
        registerNewAccountTermsTitle.setText(resourceProvider.getString(R.string.terms_and_condition_title).toUpperCase());

        // The express checkout section is hidden when the merchant disables it; otherwise the
        // switch starts from WalletUtils.isExpressPairingEnabled().
        if (!MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
            expressCheckoutLayout.setVisibility(View.GONE);
        } else {
            expressCheckoutSwitch.setChecked(WalletUtils.isExpressPairingEnabled());
        }
        continueButton.setText(resourceProvider.getString(R.string.text_register));
        continueButton.setOnClickListener(this);
        // The button starts disabled and is enabled only by the validation paths: text changes,
        // focus loss, dial-code selection and zip layout updates.
        continueButton.setEnabled(false);
        // The dial code field only displays the code chosen in the dial-code spinner, so it can't
        // be edited.
        dialCodeEditText.setEnabled(false);
        firstNameEditText.requestFocus();
        KeyboardUtils.showKeyboard(firstNameEditText);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
                builder.title = resourceProvider.getString(R.string.express_checkout_title);
                builder.message = resourceProvider.getString(R.string.express_checkout_info);
                builder.doneLabel = resourceProvider.getString(R.string.button_done);
                builder.listener = new NoOpCallbacks();
                builder.build().show();
            }
        });
        // These touch listeners let onTouch hide the keyboard before a spinner opens its dropdown.
        dialCodeSpinner.setOnTouchListener(this);
        countrySpinner.setOnTouchListener(this);
        PostalCodeFormatter.populateCountrySpinner(getActivity(), countryCodes, dialCodes, dialCodeSpinner);
        dialCodeSpinner.setSelection(countryCodes.indexOf(registrationInfo.countryCode), false);
        // dialCodes and countryCodes are parallel lists filled by populateCountrySpinner, so one
        // position indexes both. This listener uses phoneValidator, phoneFormatRule and
        // formValidator, which are assigned further down in this method.
        dialCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The view can be null when a selection is reported before an item view exists, so
                // coloring is skipped in that case.
                if (view != null) {
                    ((TextView) view).setTextColor(Color.GRAY);
                }
                applyCountrySelection((ArrayAdapter) dialCodeSpinner.getAdapter(), position, true);
                phoneValidator.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(countryCodes.get(position)));
                phoneFormatRule.configure(PostalCodeFormatter.getPhoneRegex(countryCodes.get(position)),
                        !PostalCodeFormatter.isLeadingZeroAllowed(countryCodes.get(position)));
                // Revalidates after the phone rules change, so a number that passed under the
                // previous country's regex is checked again against the new one.
                continueButton.setEnabled(formValidator.validateFields(true));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // registrationInfo.countryCode must be in countryCodes: otherwise indexOf returns -1 and
        // dialCodes.get(-1) throws IndexOutOfBoundsException.
        dialCodeEditText.setText(dialCodes.get(countryCodes.indexOf(registrationInfo.countryCode)));
        CountrySpinnerAdapter address_dropdown = new CountrySpinnerAdapter(getContext(), R.layout.custom_spinner_country, loadCountryNames(), resourceProvider);
        countrySpinner.setAdapter(address_dropdown);
        // Position 0 is the placeholder added by loadCountryNames, so the form starts with no
        // country chosen.
        countrySpinner.setSelection(0, false);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (view != null) {
                    ((TextView) view).setTextColor(Color.GRAY);
                }

                // applyCountrySelection can show or hide the zip layout, so the CVC advancer is
                // rebuilt afterwards to pick up the new zip visibility, keeping the last brand's
                // CVC length.
                applyCountrySelection((ArrayAdapter) countrySpinner.getAdapter(), position, false);
                updateCvcFormatter(cvcMaxLength);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Focus listeners revalidate whenever a field loses focus, and text listeners revalidate
        // after every edit.
        emailEditText.setOnFocusChangeListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        emailEditText.addTextChangedListener(this);
        phoneEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        firstNameEditText.setOnFocusChangeListener(this);
        lastNameEditText.setOnFocusChangeListener(this);
        nationalIdEditText.setOnFocusChangeListener(this);
        cardNumberEditText.setOnFocusChangeListener(this);
        countrySpinner.setOnFocusChangeListener(this);
        expiryEditText.setOnFocusChangeListener(this);
        cvcEditText.setOnFocusChangeListener(this);
        zipEditText.setOnFocusChangeListener(this);
        firstNameEditText.addTextChangedListener(this);
        lastNameEditText.addTextChangedListener(this);
        nationalIdEditText.addTextChangedListener(this);
        // The country spinner is made focusable in touch mode so it can receive focus, for example
        // from the card number advancer, and report it to onFocusChange.
        countrySpinner.setFocusable(true);
        countrySpinner.setFocusableInTouchMode(true);
        // Listener order on the card field: the brand watcher runs first and can call
        // onCardBrandChanged, which replaces cardNumberFormatter; then the advancer, which moves
        // focus to the country spinner at the default length until a brand sets another; then this
        // fragment's revalidation.
        cardNumberEditText.addTextChangedListener(new CardNumberWatcher(cardNumberEditText,
                new CardBrandRepository(new AssetProvider(getActivity().getApplicationContext())),
                this));
        cardNumberFormatter = TextWatchers.createFocusAdvancer(countrySpinner,
                getResources().getInteger(R.integer.cardnumber_default_length), true);
        cardNumberEditText.addTextChangedListener(cardNumberFormatter);
        cardNumberEditText.addTextChangedListener(this);
        // The expiry field is formatted by ExpiryDateWatcher, revalidated, and moved on to the CVC
        // field once it reaches length_expiry_max characters.
        expiryEditText.addTextChangedListener(new ExpiryDateWatcher(expiryEditText));
        expiryEditText.addTextChangedListener(this);
        expiryEditText.addTextChangedListener(TextWatchers.createFocusAdvancer(cvcEditText,
                getResources().getInteger(R.integer.length_expiry_max), false));
        cvcEditText.addTextChangedListener(this);
        // The CVC advancer targets the zip field, and its last argument is true whenever the zip
        // layout isn't visible; updateCvcFormatter rebuilds it with the same rule.
        cvcFormatter = TextWatchers.createFocusAdvancer(zipEditText,
                getResources().getInteger(R.integer.cvc_max_length), zipLayout.getVisibility() != View.VISIBLE);
        cvcEditText.addTextChangedListener(cvcFormatter);
        zipEditText.addTextChangedListener(this);
        cardNumberEditText.setOnTouchListener(this);

        int nameLength = getResources().getInteger(R.integer.length_name_max);
        String emailRegex = resourceProvider.getString(R.string.regex_email);
        String cardNumberRegex = resourceProvider.getString(R.string.regex_cardNumber);
        // Starts with a second password validator built from the same rule map; it then receives
        // every entry of validations and is appended back to them, leaving 17 entries: the eight
        // field validators twice each plus this extra password validator.
        List< FieldValidator > validationList = new ArrayList< >(3);
        // The first rule is the email regex and the second the phone regex of the registration
        // country; only the second is replaced on later dial-code changes.
        phoneValidator = new CompositeValidator(new RegexRule(emailRegex),
                new RegexRule(PostalCodeFormatter.getPhoneRegex(registrationInfo.countryCode)));
        // The format rule starts from the merchant locale's country, not registrationInfo's, until a dial
        // code is picked.
        phoneFormatRule = new PatternValidator(PostalCodeFormatter.getPhoneRegex(WalletUtils.getMerchantCountry()),
                !PostalCodeFormatter.isLeadingZeroAllowed(WalletUtils.getMerchantCountry()));

        // Each FieldValidator takes a map from rule to the error message shown on its layout; both
        // name fields accept 1 to length_name_max characters.
        HashMap firstNameRules = new HashMap< >();
        firstNameRules.put(new LengthValidator(1, nameLength),
                resourceProvider.getString(R.string.errorText_firstName_length));
        FieldValidator firstNameValidation = new FieldValidator
                (firstNameLayout, firstNameRules);

        HashMap lastNameRules = new HashMap< >();
        lastNameRules.put(new LengthValidator(1, nameLength),
                resourceProvider.getString(R.string.errorText_lastName_length));
        FieldValidator lastNameValidation = new FieldValidator(lastNameLayout, lastNameRules);

        HashMap phoneRules = new HashMap< >();
        phoneRules.put(phoneFormatRule,
                resourceProvider.getString(R.string.errorText_phone_leading_zero));
        phoneRules.put(phoneValidator,
                resourceProvider.getString(R.string.errorText_invalid_international_phone_number));
        // The phone validator also receives the country code layout, alongside the phone layout.
        FieldValidator phoneValidation = new FieldValidator
                (phoneLayout, phoneRules, countryCodeLayout);

        HashMap emailRules = new HashMap< >();
        emailRules.put(new RegexRule(emailRegex),
                resourceProvider.getString(R.string.errorText_email));
        FieldValidator emailValidation = new FieldValidator(emailLayout, emailRules);

        HashMap passwordErrors = new HashMap< >();

        // Password Validation against password policy
        HashMap messages = new HashMap< >();
        messages.put("ERROR_MESSAGE_GENERIC", resourceProvider.getString(R.string.error_password_policy_generic_message));
        messages.put("ERROR_MESSAGE_SPECIAL_CHARACTER", resourceProvider.getString(R.string.error_password_policy_symbols));
        messages.put("ERROR_MESSAGE_ALPHA_NUMERIC", resourceProvider.getString(R.string.error_password_policy_letters_or_numbers));
        messages.put("AND", resourceProvider.getString(R.string.error_password_policy_and));
        messages.put("ERROR_MESSAGE_MAX_LENGTH", resourceProvider.getString(R.string.error_password_max_limit));
        messages.put("ERROR_MESSAGE_MAX_REPEATED_CHARACTER", resourceProvider.getString(R.string.error_password_policy_repeating_char));
        messages.put("ERROR_MESSAGE_MIN_LENGTH", resourceProvider.getString(R.string.error_password_min_limit));
        messages.put("ERROR_MESSAGE_SPACE", resourceProvider.getString(R.string.error_password_policy_contain_space));
        // PasswordRule gets the wallet password policy and the keyed message fragments above; the
        // map value is the field's general password error.
        passwordErrors.put(new PasswordRule(WalletUtils.getPasswordPolicy(), messages),
                resourceProvider.getString(R.string.errorText_password));

        FieldValidator passwordValidation = new FieldValidator(passwordLayout, passwordErrors);
        validationList.add(new FieldValidator(passwordLayout, passwordErrors));
        HashMap cardExpiryErrors = new HashMap< >();
        cardExpiryErrors.put(new ExpiryDateValidator(),
                resourceProvider.getString(R.string.errorText_expiry));
        FieldValidator cardExpiryValidation = new FieldValidator
                (expiryLayout, cardExpiryErrors);

        HashMap zipErrors = new HashMap< >();
        zipErrors.put(new RegexRule(""),
                resourceProvider.getString(R.string.errorText_zip));
        zipValidation = new FieldValidator(zipLayout, zipErrors);

        HashMap cardNumberErrors = new HashMap< >();
        cardNumberErrors.put(new RegexRule(cardNumberRegex),
                resourceProvider.getString(R.string.errorText_cardNumber));
        cardNumberErrors.put(new LuhnValidator(cardNumberEditText.getText().toString()),
                resourceProvider.getString(R.string.errorText_cardNumber));
        cardNumberValidation = new FieldValidator
                (cardNumberLayout, cardNumberErrors);

        validations = new ArrayList< >(Arrays.asList(firstNameValidation, lastNameValidation,
                phoneValidation, emailValidation, passwordValidation, cardExpiryValidation, zipValidation,
                cardNumberValidation));
        validationList.addAll(validations);
        validations.addAll(validationList);
        // formValidator checks the validations list; later changes to that list are followed by
        // assigning it to formValidator.fields again.
        formValidator = new FormValidator(validations);

        String resourceUrl = registrationInfo.resourceUrl;
        // The wallet logo is fetched through the presenter's checkout service from the
        // registration resource URL, with a callback that holds the presenter.
        presenter.checkoutService.fetchString(resourceUrl, new WalletLogoCallback(presenter));

        // Prefilling email fires afterTextChanged, which is why this comes after formValidator
        // exists; when a country code is also present, the country spinner is put back on the
        // placeholder.
        if (!TextUtils.isEmpty(registrationInfo.email)) {
            emailEditText.setText(registrationInfo.email);
            if (!TextUtils.isEmpty(registrationInfo.countryCode)) {
                countrySpinner.setSelection(0);
            }
        }

        // A prefilled phone number is checked against the regex of the registration country.
        if (!TextUtils.isEmpty(registrationInfo.phoneNumber)) {
            phoneEditText.setText(registrationInfo.phoneNumber);
            phoneValidator.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(registrationInfo.countryCode));
        }

        // "phoneFromWalletLookUp" in any case locks the phone field and country spinner and
        // focuses email; any other non-null value locks email and focuses phone; null leaves both
        // editable.
        String flowMode = registrationInfo.lookupSource;
        if (flowMode != null) {
            if ("phoneFromWalletLookUp".equalsIgnoreCase(flowMode)) {
                countrySpinner.setEnabled(false);
                disableFieldAndFocusNext(phoneEditText, phoneLayout, emailEditText);
            } else {
                disableFieldAndFocusNext(emailEditText, emailLayout, phoneEditText);
            }
        }

        // The terms and policy labels are inserted into the sentence, and the spans below locate
        // them by that same label text.
        String text = String.format(resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_text),
                resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_terms),
                resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_policy));

        SpannableString spannableString = new SpannableString(text);
        LayoutHelper.setClickableSpan(spannableString,
                resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_terms),
                createTermsLink(WalletUtils.getWalletTermsUrl(),
                        resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_terms)));
        LayoutHelper.setColor(spannableString,
                resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_terms),
                ContextCompat.getColor(getActivity(), R.color.color_light_description_text));
        LayoutHelper.setClickableSpan(spannableString,
                resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_policy),
                createTermsLink(WalletUtils.getWalletPrivacyUrl(),
                        resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_policy)));
        LayoutHelper.setColor(spannableString,
                resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_policy),
                ContextCompat.getColor(getActivity(), R.color.color_light_description_text));
        termsDescription.setText(spannableString);
        // LinkMovementMethod is what lets the ClickableSpans in the text receive taps.
        termsDescription.setMovementMethod(LinkMovementMethod.getInstance());
        // The input type and transformation method make the password field display masked
        // characters.
        passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        // Pressing done on the password keyboard runs onEditorAction, and the layout listener
        // receives the root view and formValidator.
        passwordEditText.setOnEditorActionListener(this);
        passwordEditText.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(mainView, formValidator));

        /* display national id layout if the country requires it */
        NationalIdProperties nationalIdProperties = WalletUtils.getNationalIdProperties(WalletUtils.getMerchantCountry());
        // When the merchant's country requires a national ID, its field is shown, a validator
        // using that country's regex is appended, focus from last name moves to it, and a mask
        // watcher formats input with the country's format.
        if (nationalIdProperties != null && nationalIdProperties.isNationalIDRequired()) {
            nationalIdLayout.setVisibility(View.VISIBLE);

            HashMap nationalIdRules = new HashMap< >();
            nationalIdRules.put(new RegexRule(nationalIdProperties.getNationalIDRegex()),
                    resourceProvider.getString(R.string.errorText_national_id));
            FieldValidator nationalIDFieldValidation = new FieldValidator(nationalIdLayout, nationalIdRules);

            validations.add(nationalIDFieldValidation);
            formValidator.fields = validations;
            lastNameEditText.setNextFocusForwardId(R.id.editText_national_id_number);
            nationalIdEditText.addTextChangedListener(FormattingUtils.createMaskWatcher(nationalIdProperties.getNationalIDFormat(), nationalIdEditText));
        }
        RegisterNewAccountPresenter.trackStepOne();
        super.onViewCreated(mainView, savedInstanceState);

        // When the view is rebuilt after the step-up failure dialog, the keyboard opened for the
        // first name field earlier in this method is hidden again.
        if (stepUpFailedShown) {
            KeyboardUtils.hideKeyboard(mainView);
        }
    }

    @Override
    public WalletViewModel getViewModel() {
        return null;
    }

    /**
     * A tap on the card field counts as a scan request when it lifts at or right of the field's
     * right edge minus the right drawable's width: with right 1000 and drawable width 64, raw X
     * 936 or more qualifies. card.io is started from the activity with request code 101, with
     * manual entry and confirmation suppressed, expiry and cardholder name required, and the
     * merchant locale's language. Returning true consumes that tap.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        final int DRAWABLE_RIGHT = 2;
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            // a tap on the right-hand drawable of the card number field starts card scanning
            if (motionEvent.getRawX() >= (cardNumberEditText.getRight() -
                    cardNumberEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()) && view == cardNumberEditText) {
                Intent scanIntent = new Intent(getActivity(),
                        CardIOActivity.class);

                scanIntent.putExtra("io.card.payment.suppressManual", true);
                scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
                scanIntent.putExtra("io.card.payment.keepApplicationTheme", true);
                scanIntent.putExtra("io.card.payment.scanExpiry", true);
                scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);
                scanIntent.putExtra("io.card.payment.hideLogo", true);
                scanIntent.putExtra("io.card.payment.guideColor", ContextCompat.getColor(
                        getContext(), R.color.switchPrimary));
                scanIntent.putExtra("io.card.payment.requireExpiry", true);
                scanIntent.putExtra("io.card.payment.requireCardholderName", true);
                scanIntent.putExtra("io.card.payment.languageOrLocale",
                        MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString());

                AnalyticsTracker.getInstance().trackCardCapture();

                getActivity().startActivityForResult(scanIntent, 101);

                RegisterNewAccountPresenter.trackStepTwo();
                return true;
            }
        }
        // For both spinners the keyboard is hidden, and false is returned so the spinner still
        // handles the touch and opens.
        if (view == countrySpinner || view == dialCodeSpinner) {
            KeyboardUtils.hideKeyboard(view);
        }
        return false;
    }


    /**
     * Adjust-resize lets the window shrink above the keyboard. The host activity must be
     * MexRecognizedActivity or MexUnrecognizedActivity, or the cast throws ClassCastException. The
     * saved scroll is applied through post so it runs after layout, and is skipped when it is 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ActionBar actionBar;
        if (getActivity() instanceof MexRecognizedActivity) {
            actionBar = ((MexRecognizedActivity) getActivity()).getSupportActionBar();
        } else {
            actionBar = ((MexUnrecognizedActivity) getActivity()).getSupportActionBar();
        }
        if (actionBar != null) {
            actionBar.setTitle(resourceProvider.getString(R.string.title_masterpass_registration));
        }

        if (savedScrollY != 0) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, savedScrollY);
                }
            });
        }
        AnalyticsTracker.getInstance().trackAccountRegistrationPage();
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideKeyboard(getView());
    }

    @Override
    public void onStop() {
        // Saved into the static field so a later onResume, on this instance or another, can scroll
        // back to it.
        savedScrollY = scrollView.getScrollY();
        super.onStop();
    }

    /**
     * Clickability is removed first so repeated taps can't start a second verification;
     * setRegisterButtonClickable(true) restores it. Enrollment is offered only when fingerprint is
     * available, no preference has been chosen, the flow isn't for a payment method and express
     * checkout is disabled; otherwise the card is verified at once.
     */
    @Override
    public void onClick(View v) {
        presenter.view.setRegisterButtonClickable(false);
        AnalyticsTracker.getInstance().trackRegisterClick();
        if (presenter.listener.isFingerprintAvailable() && !presenter.view.hasUserSelectedAuthenticationPreference()
                && !presenter.view.isPaymentMethodFlow()
                && !MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.isExpressCheckoutEnabled()) {
            presenter.view.showDialogToEnrollFingerPrint();
            return;
        }
        presenter.verifyCard();
    }

    /**
     * Losing focus revalidates with true and sets the button state. Focusing expiry while the
     * placeholder country is selected shows the country error instead of opening the keyboard.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            boolean valid = formValidator.validateFields(true);
            continueButton.setEnabled(valid);
        } else {
            if (v.getId() == R.id.editText_expiry && countrySpinner.getSelectedItem().equals
                    (resourceProvider.getString(R.string.spinner_default_text))) {
                showCountryError();
            } else if (v.getId() == R.id.editText_expiry) {
                KeyboardUtils.showKeyboard(v);
            } else if (v == countrySpinner || v == dialCodeSpinner) {
                KeyboardUtils.hideKeyboard(v);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * If the country spinner is invisible, the first text change shows it along with the dial code
     * field and puts the first dial code in that field.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (countrySpinner.getVisibility() == View.INVISIBLE) {
            countrySpinner.setVisibility(View.VISIBLE);
            dialCodeEditText.setVisibility(View.VISIBLE);
            dialCodeEditText.setText(dialCodes.get(0));
        }
    }

    /**
     * The button is enabled only when a real country is selected and validation with false passes,
     * so a fully valid form stays disabled while the spinner shows the placeholder.
     */
    @Override
    public void afterTextChanged(Editable s) {
        boolean valid = !countrySpinner.getSelectedItem().equals(resourceProvider.getString(R.string.spinner_default_text)) &&
                formValidator.validateFields(false);
        continueButton.setEnabled(valid);
    }

    @Override
    public void navigateToNext(Object data) {
        getActivity().finish();
    }

    /**
     * Returning false lets the keyboard still perform its default done action after validation has
     * run.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            formValidator.validateFields(true);
        }
        return false;
    }

    @Override
    public void showError(String errorMessage) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = resourceProvider.getString(R.string.error_dialog_title);
        builder.message = errorMessage;
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }

    /**
     * "INVALID_MOBILE" in any case passes the phone number with key "phone"; any other message
     * passes the email. The intent's registration extra is replaced by a copy carrying the SDK
     * clientId, the country code at the dial spinner's position is passed on, and the sensitive
     * fields are cleared after the transaction is committed.
     */
    @Override
    public void navigateToAccountDetected(String message) {
        String contact;
        String key;
        if (message.equalsIgnoreCase("INVALID_MOBILE")) {
            key = "phone";
            contact = phoneEditText.getText().toString();
        } else {
            key = "email";
            contact = emailEditText.getText().toString();
        }
        MexRegistrationInfo.Builder infoBuilder = new MexRegistrationInfo.Builder(registrationInfo);
        infoBuilder.clientId = MasterpassCheckout.getInstance().sdkConfig.clientId;
        getActivity().getIntent().putExtra("REGISTRATION_BUNDLE_EXTRA", infoBuilder.build());
        AccountDetectedFragment accountDetectedFragment = AccountDetectedFragment.newInstance
                (contact, key, countryCodes.get(dialCodeSpinner.getSelectedItemPosition()));
        commitTransaction(getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, accountDetectedFragment)
                .addToBackStack(null));
        clearSensitiveFields();
    }

    /**
     * A null brand restores the default card regex, CVC regex, default card length and default CVC
     * length. A known brand adds a length rule only when it lists lengths, requires a CVC of
     * exactly cvcLength digits, and sizes the advancer to its longest length: lengths [16, 19]
     * give 19, and no lengths give the default. Allowed networks come from the payment method
     * request or the checkout request, depending on the intent's "paymentMethod" flag.
     */
    @Override
    public void onCardBrandChanged(CardBrandInfo cardBrandInfo) {
        HashMap cardErrors = new HashMap< >();
        HashMap cvcErrors = new HashMap< >();
        List< Integer > cardLengths;
        String brandId = null;
        String accNumberPattern;
        if (cardBrandInfo == null) {
            accNumberPattern = resourceProvider.getString(R.string.regex_cardNumber);
            cvcErrors.put(new RegexRule(getString(R.string.regex_cvv)), resourceProvider.getString(R.string.errorText_cvv));
            updateCardNumberFormatter(getResources().getInteger(R.integer.cardnumber_default_length));
            cvcMaxLength = getResources().getInteger(R.integer.cvc_max_length);
        } else {
            cardLengths = cardBrandInfo.accountNumberLengths;
            if (cardBrandInfo.accountNumberLengths != null && !cardBrandInfo.accountNumberLengths.isEmpty()) {
                cardErrors.put(new CardLengthValidator(cardLengths), resourceProvider.getString(R.string.errorText_cardNumber));
            }
            brandId = cardBrandInfo.brandId;
            accNumberPattern = cardBrandInfo.patterns;
            cvcErrors.put(new LengthValidator(cardBrandInfo.cvcLength, cardBrandInfo.cvcLength), resourceProvider.getString(R.string.errorText_cvv));
            updateCardNumberFormatter(cardLengths == null || cardLengths.isEmpty()
                    ? getResources().getInteger(R.integer.cardnumber_default_length) : Collections.max(cardLengths));
            cvcMaxLength = cardBrandInfo.cvcLength;
        }
        updateCvcFormatter(cvcMaxLength);
        NetworkPatternMatcher cardNetwork;
        if (getActivity().getIntent().getBooleanExtra("paymentMethod", false)) {
            cardNetwork = new NetworkPatternMatcher(brandId, accNumberPattern, MasterpassCheckout.getInstance().sdkConfig.paymentMethodRequest.getAllowedNetworkTypes());
        } else {
            cardNetwork = new NetworkPatternMatcher(brandId, accNumberPattern, MasterpassCheckout.getInstance().sdkConfig.checkoutRequest.getAllowedNetworkTypes());
        }

        cardErrors.put(cardNetwork, resourceProvider.getString(R.string.errorText_card_brand_not_supported));
        // These rules replace the first card validator, Luhn check included, so they must fail a
        // failing number too.
        cardErrors.put(new LuhnValidator(cardNumberEditText.getText().toString()), resourceProvider.getString(R.string.errorText_cardNumber));

        // On the first call cvcValidation is null and nothing is removed. After that, one removal
        // is enough because each call appends a single CVC validator.
        validations.remove(cvcValidation);
        cvcValidation = new FieldValidator(cvcLayout, cvcErrors);
        validations.add(cvcValidation);

        // The list built in onViewCreated holds the first card validator twice, so every copy goes.
        validations.removeAll(Collections.singleton(cardNumberValidation));
        cardNumberValidation = new FieldValidator(cardNumberLayout, cardErrors);
        validations.add(cardNumberValidation);
        formValidator.fields = validations;
    }

    /**
     * The old advancer is detached before the new one is attached, so only one card advancer
     * listens; the new one is appended after the other card listeners.
     */
    private void updateCardNumberFormatter(int length) {
        cardNumberEditText.removeTextChangedListener(cardNumberFormatter);
        cardNumberFormatter = TextWatchers.createFocusAdvancer(countrySpinner, length, true);
        cardNumberEditText.addTextChangedListener(cardNumberFormatter);
    }

    /**
     * Reads the zip layout's visibility at call time, so callers run it after the zip layout has
     * changed.
     */
    final void updateCvcFormatter(int length) {
        cvcEditText.removeTextChangedListener(cvcFormatter);
        cvcFormatter = TextWatchers.createFocusAdvancer(zipEditText, length, zipLayout.getVisibility() != View.VISIBLE);
        cvcEditText.addTextChangedListener(cvcFormatter);
    }

    /**
     * The toolbar title is the terms title only when documentName equals the terms label; every
     * other document gets the privacy policy title. The page is opened with a back stack entry so
     * back returns to the form.
     */
    private ClickableSpan createTermsLink(final String url, final String documentName) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String toolbarTitle = resourceProvider.getString(R.string.privacy_policy_title);
                if (documentName.equals(resourceProvider.getString(R.string.register_new_wallet_card_termsandcond_terms))) {
                    toolbarTitle = resourceProvider.getString(R.string.terms_and_condition_title);
                }
                TermsAndConditionFragment termsAndConditionFragment = TermsAndConditionFragment.newInstance
                        (url, toolbarTitle);
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content, termsAndConditionFragment)
                        .addToBackStack(null)
                        .commit();
            }
        };
    }

    /**
     * The field is locked against focus and editing, and hint animation is turned off so its
     * floating hint stays put.
     */
    private static void disableFieldAndFocusNext(EditText disabledEditText, TextInputLayout layout, EditText nextEditText) {
        disabledEditText.setFocusable(false);
        disabledEditText.setEnabled(false);
        layout.setHintAnimationEnabled(false);
        nextEditText.requestFocus();
    }

    /**
     * Each Country's name is used as the region of a Locale, and the display name follows the
     * device's default locale, e.g. "DE" shows as "Germany" on an English device. If two countries
     * share a display name, the list holds both but the map keeps only the later one. The
     * placeholder is inserted at 0 after sorting, so it always stays first.
     */
    private List< String > loadCountryNames() {
        List< String > countryNames = new ArrayList< >();
        countryByName = new HashMap< >();
        int i = 0;
        for (Country country : MasterpassCheckout.getInstance().sdkConfig.countries) {
            Locale loc = new Locale("", country.name);
            countryNames.add(i, loc.getDisplayCountry());
            countryByName.put(loc.getDisplayCountry(), country);
            i++;
        }

        Collections.sort(countryNames);
        countryNames.add(0, resourceProvider.getString(R.string.spinner_default_text));
        return countryNames;
    }

    /**
     * getSelectedView can be null before the spinner is laid out, in which case no error is shown.
     */
    final void showCountryError() {
        TextView selectedCountry = (TextView) countrySpinner.getSelectedView();
        if (selectedCountry != null) {
            selectedCountry.setError(resourceProvider.getString(R.string.errorText_country));
            selectedCountry.setTextColor(Color.RED);
        }
    }

    /**
     * Weights split the expiry row: showing zip gives expiry 1, CVC 0.5 and zip 1.0, while hiding
     * it gives CVC 1.0 and zip 0. Showing needs a non-null country and swaps in a validator for
     * that country's postal regex. Hiding clears the zip text and drops its validator so an empty
     * zip can't block the form. The keyboard action on CVC becomes next or done to match, and the
     * form is then revalidated.
     */
    final void updateZipLayout(float cvcWeight, float zipWeight, boolean show, Country country) {
        ((LinearLayout.LayoutParams) expiryLayout.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) cvcLayout.getLayoutParams()).weight = cvcWeight;
        ((LinearLayout.LayoutParams) zipLayout.getLayoutParams()).weight = zipWeight;
        if (show) {
            HashMap zipErrors = new HashMap< >();
            zipErrors.put(new RegexRule(PostalCodeFormatter.getPostalCodeRegex(country.name)),
                    resourceProvider.getString(R.string.errorText_zip));
            removeZipValidation();
            zipValidation = new FieldValidator(zipLayout, zipErrors);
            validations.add(zipValidation);
            formValidator.fields = validations;
            zipLayout.setVisibility(View.VISIBLE);
            cvcEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            zipLayout.setVisibility(View.GONE);
            zipEditText.getText().clear();
            removeZipValidation();
            formValidator.fields = validations;
            cvcEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        continueButton.setEnabled(formValidator.validateFields(true));
    }

    /**
     * Removes by index until indexOf returns -1, because the zip validator from onViewCreated is
     * in the list twice.
     */
    private void removeZipValidation() {
        int index = validations.indexOf(zipValidation);
        while (index >= 0) {
            validations.remove(index);
            index = validations.indexOf(zipValidation);
        }
    }

    /**
     * Making this fragment the target with request code 901 is what routes the step-up result back
     * to onActivityResult here. Sensitive fields are cleared so they are empty when the user comes
     * back.
     */
    @Override
    public void navigateForStepUpAuthentication(String stepUpUrl) {
        Fragment stepUpFragment = StepUp3DSFragment.newInstance(stepUpUrl);
        stepUpFragment.setTargetFragment(this, 901);
        commitTransaction(getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, stepUpFragment)
                .addToBackStack(logTag));
        clearSensitiveFields();
    }

    /**
     * Replaces the content without a back stack entry; the callers pop the back stack first.
     */
    private void navigateToCheckoutWithPassword(boolean showAppSwitch) {
        Fragment checkoutWithPasswordFragment = CheckoutWithPasswordFragment.newInstance(showAppSwitch);
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, checkoutWithPasswordFragment)
                .commit();
    }

    /**
     * Each clear fires this fragment's text watchers, so validation runs again and updates the
     * button state.
     */
    private void clearSensitiveFields() {
        passwordEditText.getText().clear();
        cardNumberEditText.getText().clear();
        expiryEditText.getText().clear();
        cvcEditText.getText().clear();
    }

    /**
     * Only request code 901, the step-up result, is handled. In the payment method flow, OK
     * completes registration with the pairing transaction ID from the extras, or null when there
     * are none, and 501 or cancel shows the failure dialog. In the checkout flow, 501 and cancel
     * show the dialog when step-up was required, and otherwise leave for the password checkout.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 901) {
            if (getActivity().getIntent().getBooleanExtra("paymentMethod", false)) {
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null && data.getExtras() != null) {
                        Bundle bundle = data.getExtras();
                        String paringTransactionId = bundle.getString("pairingTransactionId");
                        presenter.completeRegistration(paringTransactionId);

                    } else {
                        presenter.completeRegistration(null);
                    }
                } else if (resultCode == 501 || resultCode == Activity.RESULT_CANCELED) {
                    presenter.view.showStepUpFailedError();
                }
                return;
            }

            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    updateCheckoutData(bundle.getString("transactionId"),
                            bundle.getString("checkoutResourceUrl"),
                            bundle.getString("pairingTransactionId"));
                }
                // The card is stored, and the fingerprint result handled, only when the presenter
                // holds both a pending wallet and a payment card.
                if (presenter.pendingWallet != null && presenter.paymentCard != null) {
                    presenter.storeCard(presenter.pendingWallet, presenter.paymentCard);
                    presenter.handleFingerprintResult(presenter.fingerprint);
                }
                // With no extras the stored checkout fields keep their earlier values, which are
                // null if updateCheckoutData was never called.
                presenter.view.checkoutCompleted(transactionId, checkoutResourceUrl, pairingTransactionId);
            } else if (resultCode == 501) {
                if (presenter.stepUpRequired) {
                    presenter.view.showStepUpFailedError();
                } else {
                    presenter.view.stepUpFailed();
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                if (presenter.stepUpRequired) {
                    presenter.view.showStepUpFailedError();
                } else {
                    presenter.view.stepUpCancelled();
                }
            }
        }
    }

    /**
     * Clickability is separate from the enabled state: validation drives enabled, while this
     * blocks taps during a submission.
     */
    public void setRegisterButtonClickable(boolean e) {
        continueButton.setClickable(e);
    }

    /**
     * The flag is set before the dialog appears, and pressing the dialog's button moves focus to
     * the password field.
     */
    public void showStepUpFailedError() {
        stepUpFailedShown = true;
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = resourceProvider.getString(R.string.dialog_title_error);
        builder.message = resourceProvider.getString(R.string.step_up_failed_message);
        builder.listener = new NoOpCallbacks() {
            @Override
            public void onButtonClick() {
                passwordEditText.requestFocus();
            }
        };
        builder.build().show();
    }

    /**
     * Stores the step-up result so the checkout flow in onActivityResult can pass it to
     * checkoutCompleted.
     */
    public void updateCheckoutData(String transactionId, String checkoutResourceUrl, String pairingTransactionId) {
        this.transactionId = transactionId;
        this.checkoutResourceUrl = checkoutResourceUrl;
        this.pairingTransactionId = pairingTransactionId;
    }

    /**
     * Clears the back stack and opens password checkout with the app switch shown; stepUpCancelled
     * does the same without it.
     */
    public void stepUpFailed() {
        popAllBackStack();
        navigateToCheckoutWithPassword(true);
    }

    public void stepUpCancelled() {
        popAllBackStack();
        navigateToCheckoutWithPassword(false);
    }

    /**
     * The boolean parameter tells which spinner is reporting. Position 0 of the country spinner is
     * the placeholder, so it disables the button and shows an error, while every dial-code
     * position is a real code. A dial-code choice fills the code field and moves focus to phone. A
     * country choice moves focus to expiry, unless the step-up failure dialog was shown, and shows
     * the zip field only when that country requires a postal code; a name missing from
     * countryByName leaves the zip layout unchanged.
     */
    private void applyCountrySelection(ArrayAdapter adapter, int position, boolean dialCodes) {
        if (position == 0 && !dialCodes) {
            continueButton.setEnabled(false);
            showCountryError();
        } else {
            String selectedCountry = (String) adapter.getItem(position);
            if (dialCodes) {
                dialCodeSpinner.setSelection(position);
                dialCodeEditText.setText(selectedCountry);
                phoneEditText.requestFocus(View.FOCUS_DOWN);
                KeyboardUtils.showKeyboard(phoneEditText);
            } else {
                if (!stepUpFailedShown) {
                    expiryEditText.requestFocus(View.FOCUS_DOWN);
                }
                countrySpinner.setSelection(position);
                if (countryByName.get(selectedCountry) != null) {
                    if (countryByName.get(selectedCountry).addressProperties.isPostalCodeRequired()) {
                        updateZipLayout(0.5f, 1.0f, true, countryByName.get(selectedCountry));
                    } else {
                        updateZipLayout(1.0f, 0.0f, false, null);
                    }
                }
            }
        }
    }
}
