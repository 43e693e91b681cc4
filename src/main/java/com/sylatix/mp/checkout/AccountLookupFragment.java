/*
 * Welcome screen where the user types an email or phone number, picks a country and continues into
 * a wallet flow. onViewCreated wires the views, spinner and validators, and onActivityCreated
 * attaches the input watcher and prefills from the registration info in the intent. Spinner
 * selection retunes the phone rules to the chosen country, and focus loss, the Done key and
 * selection all re-run validation. A click builds a view model and writes the updated registration
 * info back onto the intent. navigateToNext then opens sign-in, a multi-wallet list, wallet lookup
 * or web checkout, depending on the wallet list.
 */
package com.sylatix.mp.checkout;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AccountLookupFragment extends MvpFragment<AccountViewModel> implements View.OnClickListener, View.OnFocusChangeListener, AdapterView.OnItemSelectedListener, TextView.OnEditorActionListener, MvpView<AccountViewModel> {

    private AccountDetectedPresenter presenter = new AccountDetectedPresenter(this, new CheckoutApiServiceImpl(new JsonSerializer()));

    private MexRegistrationInfo registrationInfo;
    /**
     * emailOrPhoneValidator drives the text watcher. accountValidator is the one keyed for error
     * text, and onItemSelected swaps its second rule for the country's phone pattern.
     */
    private CompositeValidator emailOrPhoneValidator, accountValidator;
    /**
     * Reconfigured in place on each country change, so the same instance stays as its key in
     * errorMsg.
     */
    private PatternValidator phoneValidator;
    private FormValidator validationController;
    private EditText countryCodeInput;
    private TextInputEditText accountInput;
    private TextInputLayout accountInputLayout;
    private TextInputLayout countryCodeLayout;
    private Spinner countrySpinner;
    private Button accountButton;
    /**
     * Set from the spinner selection. getViewModel overwrites it with the registration country
     * when the input is an email.
     */
    private String selectedCountry;
    /**
     * Parallel lists filled by populateCountrySpinner. The same index gives a country's name and
     * the code shown in countryCodeInput, and it matches the spinner position.
     */
    private List<String> countryNames, countryCodes;
    /**
     * Maps each validation rule to its error text, passed to the FieldValidator in
     * onViewCreated.
     */
    private Map<FieldMatcher, String> errorMsg = new HashMap<>();
    TextCache strings;

    public static AccountLookupFragment newInstance() {

        return new AccountLookupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned here because onViewCreated and onResume both read it.
        strings = TextCache.getInstance();

        return inflater.inflate(R.layout.fragment_account_lookup, container, false);
    }

    @Override
    public void onResume() {

        super.onResume();
        // Pan mode shifts the window instead of resizing it when the keyboard opens, which keeps
        // the focused input visible.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(strings.getString(R.string.title_welcome));
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        accountInputLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_account);
        countryCodeLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_country_code);
        accountInput = (TextInputEditText) view.findViewById(R.id.editText_account);
        TextView titleTxt = (TextView) view.findViewById(R.id.titleText);
        TextView subTitleTxt = (TextView) view.findViewById(R.id.subtitleText);
        accountButton = (Button) view.findViewById(R.id.button_Account);
        countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
        countryCodeInput = (EditText) view.findViewById(R.id.country_code);
        // Created empty here and filled by populateCountrySpinner below. Their indices are later
        // used by onItemSelected and by the intent prefill.
        countryNames = new LinkedList<>();
        countryCodes = new LinkedList<>();

        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        ViewTypefaceUtils.applyTypeface(accountInput, typeface);
        ViewTypefaceUtils.applyTypeface(countryCodeInput, typeface);

        PostalCodeFormatter.populateCountrySpinner(getContext(), countryNames, countryCodes, countrySpinner);

        accountInput.requestFocus();
        // The code field is display-only and changes only through spinner selection.
        countryCodeInput.setEnabled(false);
        countryCodeLayout.setHintAnimationEnabled(false);
        LayoutHelper.setHintText(countryCodeLayout, strings.getString(R.string.textHint_account));
        titleTxt.setText(strings.getString(R.string.welcome_to_masterpass));
        subTitleTxt.setText(strings.getString(R.string.textTitle_account_lookup));
        accountButton.setText(getButtonText());
        // The button stays disabled until validation passes. onItemSelected sets it from the
        // result of validateFields.
        accountButton.setEnabled(false);
        accountButton.setOnClickListener(this);
        accountInput.setOnFocusChangeListener(this);
        accountInput.setOnEditorActionListener(this);
        countryCodeInput.setOnFocusChangeListener(this);
        countrySpinner.setOnItemSelectedListener(this);

        // The email pattern is shared by both composite validators. accountValidator starts with
        // an empty second rule, which onItemSelected replaces with the selected country's phone
        // pattern.
        String REGEX_EMAIL = getString(R.string.regex_email), REGEX_NUMBERS = getString(R.string.regex_numbers);
        emailOrPhoneValidator = new CompositeValidator(new RegexRule(REGEX_EMAIL), new RegexRule(REGEX_NUMBERS));
        accountValidator = new CompositeValidator(new RegexRule(REGEX_EMAIL), new RegexRule(""));
        // The initial pattern and flag come from the merchant's country, before any spinner
        // selection. The second argument is the negation of isLeadingZeroAllowed.
        phoneValidator = new PatternValidator(PostalCodeFormatter.getPhoneRegex(WalletUtils.getMerchantCountry()),
                !PostalCodeFormatter.isLeadingZeroAllowed(WalletUtils.getMerchantCountry()));
        // The validator instances are the map keys, so each rule carries its own message. The
        // length rule is built with the bounds 0 and 255.
        errorMsg.put(phoneValidator, strings.getString(R.string.errorText_phone_leading_zero));
        errorMsg.put(accountValidator, strings.getString(R.string.errorText_account));
        errorMsg.put(new LengthValidator(0, 255), strings.getString(R.string.errorText_email_length));

        // A single FieldValidator covers the account input and is also given the country code
        // layout. FormValidator wraps that one binder.
        FieldValidator binder = new FieldValidator(accountInputLayout, errorMsg, countryCodeLayout);
        validationController = new FormValidator(Collections.singletonList(binder));

        // On each global layout of the account input's view tree, the listener gets the root view
        // and the form validator.
        accountInput.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(view, validationController));

        AnalyticsTracker analytics = AnalyticsTracker.getInstance();
        // Logs the Welcome page view each time the view is created.
        AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
        event.addValue("merchant.pagename", "Welcome");
        analytics.analyticsManager.trackState(event);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Added here, after onViewCreated has built validationController and
        // emailOrPhoneValidator. It comes before the prefill below, so the prefilled text also
        // passes through the watcher.
        accountInput.addTextChangedListener(new ContactInputWatcher(countrySpinner, countryCodeInput,
                accountInput, getContext(), accountButton, validationController, emailOrPhoneValidator));

        Intent intent = getActivity().getIntent();

        if (intent != null) {
            registrationInfo = intent.getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");

            if (registrationInfo != null) {
                String phoneNumber = registrationInfo.phoneNumber;
                String email = registrationInfo.accountEmail;
                String country = registrationInfo.countryName;

                // Aligns the spinner and the code field with the registration country through the
                // parallel lists.
                int countryId = countryNames.indexOf(country);
                countrySpinner.setSelection(countryId);

                countryCodeInput.setText(countryCodes.get(countryId));

                // A phone number takes priority over an email when both are present. If neither is
                // set, the field stays empty.
                if (!TextUtils.isEmpty(phoneNumber)) {
                    accountInput.setText(phoneNumber);
                } else if (!TextUtils.isEmpty(email)) {
                    accountInput.setText(email);
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Keeps the code field, the selected country and both phone rules in step with the spinner
        // position, then re-validates so the button reflects the new country. For example,
        // choosing position 3 takes countryCodes[3] and countryNames[3], and builds both rules
        // from that name.
        countryCodeInput.setText(countryCodes.get(position));
        selectedCountry = countryNames.get(position);
        // The second slot is assigned directly so that the same accountValidator instance remains
        // the errorMsg key.
        accountValidator.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(countryNames.get(position)));
        phoneValidator.configure(PostalCodeFormatter.getPhoneRegex(countryNames.get(position)),
                !PostalCodeFormatter.isLeadingZeroAllowed(countryNames.get(position)));
        accountButton.setEnabled(validationController.validateFields(true));
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_Account) {
            // Copies this fragment's own view model through a builder and hands it to
            // navigateToNext. The presenter only supplies the view reference.
            presenter.view.navigateToNext(new AccountViewModel.Builder(presenter.view.getViewModel()).build());
        }
    }

    @Override
    public AccountViewModel getViewModel() {
        String accountInfo = accountInput.getText().toString();

        // For an email, the country comes from the registration info. For a phone number, the
        // spinner choice is kept.
        if (AccountViewModel.getAccountType(accountInfo).equals("email")) {
            selectedCountry = registrationInfo.countryName;
        }

        AccountViewModel.Builder builder = new AccountViewModel.Builder();
        builder.firstName = registrationInfo.firstName;
        builder.lastName = registrationInfo.lastName;
        // This is the registration info's country field, which is separate from the countryName
        // set below.
        builder.country = registrationInfo.country;
        builder.accountType = AccountViewModel.getAccountType(accountInfo);
        builder.accountInfo = accountInfo;
        builder.countryName = selectedCountry;
        return builder.build();
    }

    @Override
    public void navigateToNext(AccountViewModel viewModel) {

        // Starts from the existing registration info and overwrites only the fields tied to the
        // entered account, keeping the other contact value. For example, entering a phone number
        // sets phoneNumber, "phoneFromWalletLookUp" and the spinner country, while the registered
        // email is kept.
        MexRegistrationInfo.Builder infoBuilder = new MexRegistrationInfo.Builder(registrationInfo);
        infoBuilder.accountType = viewModel.accountType;

        if ("email".equalsIgnoreCase(viewModel.accountType)) {
            infoBuilder.accountEmail = viewModel.accountInfo;
            infoBuilder.verificationType = "emailFromWalletLookUp";
            infoBuilder.countryName = registrationInfo.countryName;
            infoBuilder.phoneNumber = registrationInfo.phoneNumber;
        } else {
            infoBuilder.phoneNumber = viewModel.accountInfo;
            infoBuilder.verificationType = "phoneFromWalletLookUp";
            infoBuilder.countryName = viewModel.countryName;
            infoBuilder.accountEmail = registrationInfo.accountEmail;
        }
        // The rebuilt info replaces the intent extra, so later screens that read
        // REGISTRATION_BUNDLE_EXTRA see the chosen account.
        getActivity().getIntent().putExtra("REGISTRATION_BUNDLE_EXTRA", infoBuilder.build());

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        MvpFragment fragment = null;

        List<Preference> customWallets = viewModel.wallets;

        // A null or empty list goes to WalletLookupFragment. Exactly one wallet goes to sign-in if
        // it is available, or to web checkout otherwise. Two or more wallets go to
        // MultipleWalletAccountsFragment.
        if (customWallets != null && !customWallets.isEmpty()) {

            if (customWallets.size() == 1) {

                Preference wallet = customWallets.get(0);

                if (WalletUtils.isWalletAvailable(wallet.walletId)) {

                    SignIn.Builder builder = new SignIn.Builder();
                    builder.accountInfo = viewModel.accountInfo;
                    builder.accountType = viewModel.accountType;
                    // The wallet's own sign-in and forgot-password URLs are preferred. When either
                    // is null, the per-wallet default from WalletUtils is used.
                    builder.signInUrl = wallet.signInUrl != null ? wallet.signInUrl : WalletUtils.getSignInUrl(wallet.walletId);
                    builder.pairingToken = MasterpassCheckout.getInstance().sdkConfig.pairingToken;
                    builder.firstName = registrationInfo.firstName;
                    builder.lastName = registrationInfo.surname;
                    builder.email = registrationInfo.email;
                    builder.countryName = viewModel.countryName;
                    builder.walletId = wallet.walletId;
                    builder.checkoutId = registrationInfo.checkoutId;
                    builder.logoUrl = wallet.logo;
                    builder.walletPartnerName = wallet.walletPartnerName;
                    builder.forgotPasswordUrl = wallet.forgotPasswordUrl != null ? wallet.forgotPasswordUrl : WalletUtils.getForgotPasswordUrl(wallet.walletId);

                    fragment = SignInFragment.newInstance(builder.build());

                } else {
                    // Web checkout starts as a separate flow with the wallet's name, so fragment
                    // stays null and no transaction is committed.
                    Bundle args = new Bundle();
                    args.putString("walletName", wallet.name);
                    args.putBoolean("isProgrammaticWebCheckout", true);

                    MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, args);
                }
            } else {
                fragment = MultipleWalletAccountsFragment.newInstance(customWallets, viewModel.accountInfo, viewModel.accountType);
            }
        } else {
            fragment = WalletLookupFragment.newInstance();
        }

        // The web checkout flow is started directly and has no fragment to show
        if (fragment != null) {
            // Replaces the content and adds it to the back stack, so Back returns to the lookup
            // screen.
            commitTransaction(transaction.replace(R.id.content, fragment).addToBackStack(null));
        }
    }

    @Override
    public void showError(String errorMsg) {

        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = strings.getString(R.string.error_dialog_title);
        builder.message = strings.getString(R.string.error_dialog_message);
        builder.listener = new NoOpCallbacks();

        MasterpassDialog error = builder.build();
        error.show();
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
    public void onFocusChange(View view, boolean hasFocus) {

        // Validation runs whenever the account input or the code field loses focus.
        if (!hasFocus) {
            validationController.validateFields(true);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
            validationController.validateFields(true);
        }
        // Returning false leaves the Done action to default handling, such as closing the
        // keyboard.
        return false;
    }

    private String getButtonText() {

        // Compares the locale's country with each configured country's name. The first match gives
        // the continue text for a "WALLET-MATCHING" market and the register text otherwise, and no
        // match also gives the register text. For example, a locale country "US" matching a
        // country named "US" with marketProperty "WALLET-MATCHING" gives continue.
        String userCountry = MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().getCountry();
        for (Country currentCountry : MasterpassCheckout.getInstance().sdkConfig.countries) {
            if (currentCountry.name.equals(userCountry)) {
                if ("WALLET-MATCHING".equals(currentCountry.marketProperty)) {
                    return strings.getString(R.string.textHint_button_continue);
                } else {
                    return strings.getString(R.string.text_register);
                }
            }
        }

        return strings.getString(R.string.text_register);
    }
}
