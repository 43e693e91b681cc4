/*
 * This fragment collects the cardholder's name, card number, country, expiry, CVC and postal code,
 * checks them as the user types, and on Continue hands off to the presenter. onViewCreated wires
 * the views and text watchers, and builds a FormValidator over one mutable list of
 * FieldValidators. onCardBrandChanged and applyPostalCodeLayout later swap their own entries in
 * that list and reassign formValidator.fields. Continue is enabled only when the spinner is off
 * its placeholder row and the form validates. On success, navigateToNext writes the merged
 * registration info back into the activity intent and replaces this fragment with the registration
 * fragment.
 */
package com.sylatix.mp.checkout;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Card-entry form for the wallet lookup. Validators are rebuilt as the card brand and country
 * change, and Continue hands the form to WalletLookupPresenter.
 */
public class WalletLookupFragment extends BaseFragment<AddCardViewModel> implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, TextView.OnEditorActionListener, MvpView<AddCardViewModel>, CardNumberWatcher.CardBrandCallback {
    private static final String TAG = WalletLookupFragment.class.getSimpleName();
    private MexRegistrationInfo registrationInfo;
    /**
     * Taken from the TextCache singleton in onCreateView, before onViewCreated first reads it.
     */
    TextCache strings;
    private TextView titleView;
    private TextView subtitleView;
    TextInputEditText firstNameInput;
    TextInputEditText lastNameInput;
    TextInputEditText cardNumberInput;
    Spinner countrySpinner;
    TextInputEditText expiryInput;
    TextInputEditText cvcInput;
    TextInputEditText zipInput;
    private TextInputLayout firstNameLayout;
    private TextInputLayout lastNameLayout;
    private TextInputLayout cardNumberLayout;
    private TextInputLayout expiryLayout;
    private TextInputLayout cvcLayout;
    private TextInputLayout zipLayout;
    Button continueButton;
    /**
     * Built once over the validators list; each later rule change reassigns its fields to that
     * list.
     */
    private FormValidator formValidator;
    /**
     * Kept as a field so applyPostalCodeLayout can find and remove the current postal-code entry
     * before adding a replacement.
     */
    private FieldValidator zipValidator;
    private FieldValidator cardNumberValidator;
    /**
     * Both brand-dependent validators stay null until onCardBrandChanged first runs; removing null
     * from the list then changes nothing.
     */
    private FieldValidator cardBrandCvcValidator;
    private FieldValidator cardBrandCardNumberValidator;
    /**
     * Both length advancers are held so they can be detached before a replacement is added;
     * otherwise the old and new watchers would both fire on every edit.
     */
    private TextWatcher cardNumberLengthWatcher;
    private TextWatcher cvcLengthWatcher;
    /**
     * ArrayList so entries can be added and removed; it is the same list that formValidator.fields
     * is pointed at.
     */
    private List<FieldValidator> validators;
    /**
     * Maps a locale display name, the exact string shown in the spinner, back to its Country;
     * filled by loadCountryNames.
     */
    Map<String, Country> countriesByName;
    /**
     * Created at field initialization with this fragment as its view, so the presenter can call
     * back into getViewModel, navigateToNext, showError and the progress methods.
     */
    private WalletLookupPresenter presenter = new WalletLookupPresenter(this, new CheckoutApiServiceImpl(new JsonSerializer()));
    /**
     * Last CVC length chosen by onCardBrandChanged; holds 0 until that first runs. Country
     * selection reapplies it because the CVC advancer also depends on whether the zip field is
     * visible.
     */
    int cvcMaxLength;

    public static WalletLookupFragment newInstance() {
        return new WalletLookupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        strings = TextCache.getInstance();
        return inflater.inflate(R.layout.fragment_wallet_lookup, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Registration info passed in by the host activity; navigateToNext uses it as the base for
        // the builder, and getViewModel reads its walletId and registrationReference.
        registrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");
        titleView = (TextView) view.findViewById(R.id.title);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        TextView country = (TextView) view.findViewById(R.id.country);
        firstNameInput = (TextInputEditText) view.findViewById(R.id.editText_first_name);
        lastNameInput = (TextInputEditText) view.findViewById(R.id.editText_last_name);
        cardNumberInput = (TextInputEditText) view.findViewById(R.id.editText_card_number);
        expiryInput = (TextInputEditText) view.findViewById(R.id.editText_expiry);
        cvcInput = (TextInputEditText) view.findViewById(R.id.editText_cvc);
        zipInput = (TextInputEditText) view.findViewById(R.id.editText_zip);
        countrySpinner = (Spinner) view.findViewById(R.id.spinner_country);
        firstNameLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_firstName);
        lastNameLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_lastName);
        cardNumberLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_cardNumber);
        expiryLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_expiry);
        cvcLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_cvc);
        zipLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_zip);
        continueButton = (Button) view.findViewById(R.id.button_continue);
        // Making the spinner focusable lets requestFocus and the card-number advancer land on it,
        // and lets onFocusChange fire for it.
        countrySpinner.setFocusable(true);
        countrySpinner.setFocusableInTouchMode(true);

        Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
        ViewTypefaceUtils.applyTypeface(firstNameInput, typeface);
        ViewTypefaceUtils.applyTypeface(lastNameInput, typeface);
        ViewTypefaceUtils.applyTypeface(cardNumberInput, typeface);
        ViewTypefaceUtils.applyTypeface(expiryInput, typeface);
        ViewTypefaceUtils.applyTypeface(cvcInput, typeface);
        ViewTypefaceUtils.applyTypeface(zipInput, typeface);
        firstNameLayout.setTypeface(typeface);
        lastNameLayout.setTypeface(typeface);
        cardNumberLayout.setTypeface(typeface);
        expiryLayout.setTypeface(typeface);
        cvcLayout.setTypeface(typeface);
        zipLayout.setTypeface(typeface);
        titleView.setText(strings.getString(R.string.textTitle_enterCardDetails));
        subtitleView.setText(strings.getString(R.string.textSubtitle_enterCardDetails));
        country.setText(strings.getString(R.string.textHint_country));
        cardNumberLayout.setHintAnimationEnabled(false);
        LayoutHelper.setHintText(firstNameLayout, strings.getString(R.string.textHint_firstName));
        LayoutHelper.setHintText(lastNameLayout, strings.getString(R.string.textHint_lastName));
        LayoutHelper.setHintText(cardNumberLayout, strings.getString(R.string.textHint_cardNumber));
        LayoutHelper.setHintText(expiryLayout, strings.getString(R.string.textHint_expiry));
        LayoutHelper.setHintText(cvcLayout, strings.getString(R.string.textHint_cvv));
        LayoutHelper.setHintText(zipLayout, strings.getString(R.string.textHint_zip));
        // Sets the title and subtitle again with the same strings and also gives the Continue
        // button its label.
        setHeaderText(R.string.textTitle_enterCardDetails, R.string.textSubtitle_enterCardDetails, R.string.textHint_button_continue);

        // Android calls text watchers in the order they were added. On the card number field,
        // CardNumberWatcher and the length advancer run before this fragment's afterTextChanged on
        // each edit.
        firstNameInput.addTextChangedListener(this);
        lastNameInput.addTextChangedListener(this);
        cardNumberInput.addTextChangedListener(new CardNumberWatcher(cardNumberInput, new CardBrandRepository(new AssetProvider(getActivity().getApplicationContext())), this));
        // Starts at the default card length; setCardNumberMaxLength replaces it once a brand is
        // known.
        cardNumberLengthWatcher = TextWatchers.createFocusAdvancer(countrySpinner, getResources().getInteger(R.integer.cardnumber_default_length), true);
        cardNumberInput.addTextChangedListener(cardNumberLengthWatcher);
        expiryInput.addTextChangedListener(new ExpiryDateWatcher(expiryInput));
        cardNumberInput.addTextChangedListener(this);
        expiryInput.addTextChangedListener(this);
        // The expiry advancer is not stored, so it keeps the fixed expiry maximum for the life of
        // the view.
        expiryInput.addTextChangedListener(TextWatchers.createFocusAdvancer(cvcInput, getResources().getInteger(R.integer.length_expiry_max), false));
        cvcInput.addTextChangedListener(this);
        // Initial CVC advancer built with the resource maximum; setCvcMaxLength replaces it after
        // brand or country changes.
        cvcLengthWatcher = TextWatchers.createFocusAdvancer(zipInput, getResources().getInteger(R.integer.cvc_max_length), false);
        cvcInput.addTextChangedListener(cvcLengthWatcher);
        zipInput.addTextChangedListener(this);

        int lengthNameMax = getResources().getInteger(R.integer.length_name_max);
        String cardNumberRegex = strings.getString(R.string.regex_cardNumber);

        // Each rule map pairs a rule object with the error message its FieldValidator shows on the
        // given layout.
        HashMap firstNameRules = new HashMap<>();
        // Name length rule with the bounds 1 and the configured name maximum.
        firstNameRules.put(new LengthValidator(1, lengthNameMax), strings.getString(R.string.errorText_firstName_length));
        FieldValidator firstNameValidator = new FieldValidator(firstNameLayout, firstNameRules);

        HashMap lastNameRules = new HashMap<>();
        lastNameRules.put(new LengthValidator(1, lengthNameMax), strings.getString(R.string.errorText_lastName_length));
        FieldValidator lastNameValidator = new FieldValidator(lastNameLayout, lastNameRules);

        HashMap expiryDateRules = new HashMap<>();
        expiryDateRules.put(new ExpiryDateValidator(), strings.getString(R.string.errorText_expiry));
        FieldValidator expiryDateValidator = new FieldValidator(expiryLayout, expiryDateRules);

        HashMap zipRules = new HashMap<>();
        // This entry is only a first placeholder. applyPostalCodeLayout replaces it with a
        // country-specific one, or drops it, when a listed country is selected.
        zipRules.put(new RegexRule(""), strings.getString(R.string.errorText_zip));
        zipValidator = new FieldValidator(zipLayout, zipRules);

        HashMap cardNumberRules = new HashMap<>();
        cardNumberRules.put(new RegexRule(cardNumberRegex), strings.getString(R.string.errorText_cardNumber));
        cardNumberRules.put(new LuhnValidator(cardNumberInput.getText().toString()), strings.getString(R.string.errorText_cardNumber));
        cardNumberValidator = new FieldValidator(cardNumberLayout, cardNumberRules);

        // Copied into an ArrayList because Arrays.asList returns a fixed-size list, and this list
        // is added to and removed from later.
        validators = new ArrayList<>(Arrays.asList(firstNameValidator, lastNameValidator, expiryDateValidator, zipValidator, cardNumberValidator));

        formValidator = new FormValidator(validators);
        firstNameInput.setOnFocusChangeListener(this);
        lastNameInput.setOnFocusChangeListener(this);
        cardNumberInput.setOnFocusChangeListener(this);
        countrySpinner.setOnFocusChangeListener(this);
        expiryInput.setOnFocusChangeListener(this);
        cvcInput.setOnFocusChangeListener(this);
        zipInput.setOnFocusChangeListener(this);
        cardNumberInput.setOnEditorActionListener(this);
        zipInput.setOnEditorActionListener(this);
        continueButton.setOnClickListener(this);
        // Stays disabled until a watcher or focus change finds a real country and a passing form.
        continueButton.setEnabled(false);
        cardNumberInput.setOnTouchListener(this);
        // loadCountryNames also fills countriesByName, so the map is ready before any selection
        // callback runs.
        final CountrySpinnerAdapter adapter = new CountrySpinnerAdapter(getContext(), R.layout.custom_spinner_country, loadCountryNames(), strings);
        countrySpinner.setAdapter(adapter);
        // Position 0 is the placeholder row that loadCountryNames inserts after sorting.
        countrySpinner.setSelection(0);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // The selected row view can be null, hence the check before recoloring.
                if (view != null) {
                    ((TextView) view).setTextColor(Color.GRAY);
                }

                // The placeholder row counts as no country, so Continue is disabled and the error
                // is shown on the row.
                if (pos == 0) {
                    continueButton.setEnabled(false);
                    showCountryError();
                } else {
                    // Once a real country is picked, focus and the keyboard move on to expiry, the
                    // next field in the flow.
                    expiryInput.requestFocus(View.FOCUS_DOWN);
                    KeyboardUtils.showKeyboard(expiryInput);
                    countrySpinner.setSelection(pos);
                    String selectedCountry = adapter.getItem(pos);
                    // Only countries found in the map change the layout; the lookup uses the
                    // display string the adapter returned.
                    if (countriesByName.get(selectedCountry) != null) {
                        if (countriesByName.get(selectedCountry).addressProperties.isPostalCodeRequired()) {
                            // With a postal code, expiry, CVC and zip share the row at weights 1,
                            // 0.5 and 1. Without one, expiry and CVC take weight 1 each and zip
                            // gets 0 and is hidden.
                            applyPostalCodeLayout(0.5f, 1, true, countriesByName.get(selectedCountry));
                        } else {
                            applyPostalCodeLayout(1, 0, false, null);
                        }
                    }
                }
                // Rebuilds the CVC advancer after applyPostalCodeLayout, because its last argument
                // is computed from the zip field's visibility, which may have just changed.
                setCvcMaxLength(cvcMaxLength);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        adapter.notifyDataSetChanged();
        // The listener receives the root view and the form validator and reacts to global layout
        // passes of the zip field's tree.
        zipInput.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardVisibilityListener(view, formValidator));
        AnalyticsTracker.getInstance().trackEnterCardPage();

        // The superclass hook runs only after every field, watcher and validator above is set up.
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Puts the error on the spinner's currently shown row view; before the spinner has laid out a
     * row, getSelectedView is null and nothing is shown.
     */
    final void showCountryError() {
        TextView errorTextView = (TextView) countrySpinner.getSelectedView();
        if (errorTextView != null) {
            errorTextView.setError(strings.getString(R.string.errorText_country));
            errorTextView.setTextColor(Color.RED);
        }
    }

    /**
     * Resizes the expiry/CVC/zip row and keeps the postal-code validator in step with the chosen
     * country, then re-checks the form. The country argument is read only when postalCodeRequired
     * is true, so callers pass null otherwise.
     */
    final void applyPostalCodeLayout(float cvcWeight, float zipWeight, boolean postalCodeRequired, Country country) {
        ((LinearLayout.LayoutParams) expiryLayout.getLayoutParams()).weight = 1;
        ((LinearLayout.LayoutParams) cvcLayout.getLayoutParams()).weight = cvcWeight;
        ((LinearLayout.LayoutParams) zipLayout.getLayoutParams()).weight = zipWeight;
        if (postalCodeRequired) {
            HashMap zipRules = new HashMap<>();
            zipRules.put(new RegexRule(PostalCodeFormatter.getPostalCodeRegex(country.name)), strings.getString(R.string.errorText_zip));
            // The old entry comes out before the new one goes in, so the list holds at most one
            // postal-code validator from this method.
            validators.remove(zipValidator);
            zipValidator = new FieldValidator(zipLayout, zipRules);
            validators.add(zipValidator);
            formValidator.fields = validators;
            zipLayout.setVisibility(View.VISIBLE);
            // Next sends the keyboard on to the visible zip field; in the other branch, Done ends
            // entry at CVC.
            cvcInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else {
            zipLayout.setVisibility(View.GONE);
            // Clearing the hidden field means no leftover postal code reaches getViewModel, which
            // maps empty text to null.
            zipInput.getText().clear();
            // The zipValidator field still refers to the removed validator, so a later switch back
            // to a postal-code country removes nothing extra.
            validators.remove(zipValidator);
            formValidator.fields = validators;
            cvcInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Does not check the spinner placeholder itself; the only caller reaches here after a real
        // country was chosen.
        continueButton.setEnabled(formValidator.validateFields(true));
    }

    final void setHeaderText(int header, int text, int buttonText) {
        titleView.setText(strings.getString(header));
        subtitleView.setText(strings.getString(text));
        continueButton.setText(strings.getString(buttonText));
    }

    @Override
    public void onClick(View view) {
        // Every click goes to the presenter, which was constructed with this fragment as its view.
        presenter.onPayByCardClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(strings.getString(R.string.title_enter_card));
        }
    }

    @Override
    public void navigateToNext(AddCardViewModel viewModel) {
        // Starts from the incoming registration info, then overlays each field returned in the
        // view model.
        MexRegistrationInfo.MexRegistrationInfoBuilder builder = new MexRegistrationInfo.MexRegistrationInfoBuilder(registrationInfo);
        builder.termsUrl = viewModel.termsAndConditionsUrl;
        builder.privacyUrl = viewModel.privacyPolicyUrl;
        builder.description = viewModel.description;
        builder.cardVerificationStatus = viewModel.cardVerificationStatus;
        builder.walletId = viewModel.walletId;
        builder.firstName = viewModel.firstName;
        builder.lastName = viewModel.lastName;
        builder.cardNumber = viewModel.cardNumber;
        builder.expiryMonth = viewModel.expiryMonth;
        builder.expiryYear = viewModel.expiryYear;
        builder.securityCode = viewModel.securityCode;
        builder.postalCode = viewModel.postalCode;
        builder.extensionPoint = viewModel.extensionPoint;
        builder.country = viewModel.country;
        builder.registrationReference = viewModel.registrationReference;
        builder.passwordPolicy = viewModel.passwordPolicy;
        builder.country = viewModel.country;
        MexRegistrationInfo info = builder.build();

        // Stored under the same key onViewCreated reads, so later readers of the activity intent
        // see the merged info.
        getActivity().getIntent().putExtra("REGISTRATION_BUNDLE_EXTRA", info);
        WalletRegisterFragment walletRegisterFragment = WalletRegisterFragment.newInstance();
        // Added to the back stack, so Back returns to this form with its fields intact.
        commitTransaction(
                getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content, walletRegisterFragment)
                        .addToBackStack(null)
        );
    }

    @Override
    public void showError(String error) {
        showErrorDialog(error);
    }

    final void showErrorDialog(String errorMessage) {
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = strings.getString(R.string.error_dialog_title);
        builder.message = errorMessage;
        // Dismissing the dialog does nothing more; the form stays as it was.
        builder.listener = new NoOpCallbacks();
        builder.build().show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Light re-check on every keystroke. Example: with the spinner still on its placeholder
        // text, the first condition is false and Continue stays disabled, whatever the fields
        // hold.
        continueButton.setEnabled(!countrySpinner.getSelectedItem().equals(strings.getString(R.string.spinner_default_text)) && formValidator.validateFields(false));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // The spinner takes no typing, so the soft keyboard is hidden whenever it gains focus.
        if ((view.getId() == R.id.country || view.getId() == R.id.spinner_country) && view.hasFocus()) {
            KeyboardUtils.hideKeyboard(view);
        }

        if (!hasFocus) {
            // Leaving any watched view runs validateFields with true, unlike the per-keystroke
            // check, and recomputes the button state.
            boolean formValid = formValidator.validateFields(true);
            continueButton.setEnabled(!countrySpinner.getSelectedItem().equals(strings.getString(R.string.spinner_default_text)) && formValid);
        } else {
            // Entering expiry before a country is chosen flags the spinner, since the country
            // selection is what moves focus to expiry.
            if (view.getId() == R.id.editText_expiry && countrySpinner.getSelectedItem().equals(strings.getString(R.string.spinner_default_text))) {
                showCountryError();
            }
        }
    }

    /**
     * Each Country's name is used as the region of a Locale to get a localized display name; for
     * example, region "US" shows as "United States" in an English locale. The names are sorted and
     * the placeholder is then put first, so it always stays at position 0.
     */
    private List<String> loadCountryNames() {
        final List<String> list = new ArrayList<>();
        countriesByName = new HashMap<>();
        int i = 0;
        for (Country country : MasterpassCheckout.getInstance().sdkConfig.countries) {
            Locale locale = new Locale("", country.name);
            // Appends at the end, since i always equals the list size here. Two countries with the
            // same display name would both be listed, but the map would keep only the later one.
            list.add(i++, locale.getDisplayCountry());
            countriesByName.put(locale.getDisplayCountry(), country);
        }

        Collections.sort(list);
        list.add(0, strings.getString(R.string.spinner_default_text));
        return list;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts only on ACTION_UP. Returning true consumes the touch so the field does not also
        // handle it as a tap; false lets normal editing go ahead.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touch on the right compound drawable opens the card scanner
            if (event.getRawX() >= (cardNumberInput.getRight() - cardNumberInput.getCompoundDrawables()[2].getBounds().width())) {
                // The card.io scanner is set to skip manual entry and its confirmation screen, to
                // scan and require expiry, to require a cardholder name, and to use the merchant
                // configuration's locale.
                Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_CONFIRMATION, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_KEEP_APPLICATION_THEME, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_SCAN_EXPIRY, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_USE_PAYPAL_ACTIONBAR_ICON,
                        false);
                scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_GUIDE_COLOR, ContextCompat.getColor(getContext(), R.color.switchPrimary));
                scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CARDHOLDER_NAME, true);
                scanIntent.putExtra(CardIOActivity.EXTRA_LANGUAGE_OR_LOCALE, MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getLocale().toString());
                AnalyticsTracker.getInstance().trackCardCapture();
                // Started from the activity rather than the fragment, so the result is delivered
                // to the activity's onActivityResult.
                getActivity()
                        .startActivityForResult(scanIntent,
                                101);
                AnalyticsTracker.getInstance().trackScanCardPage();

                return true;
            }
        }
        return false;
    }

    /**
     * Fills the form from a card.io result intent; other intents are ignored. Setting the text
     * fires the same watchers as typing, so brand detection, advancers and validation all run.
     */
    public void setScannedCardIntent(Intent scanIntent) {
        if (scanIntent != null && scanIntent.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            CreditCard result = scanIntent.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
            // Clears before setting so the formatting watcher sees a fresh number rather than
            // appended text.
            cardNumberInput.getText().clear();
            cardNumberInput.setText(result.cardNumber);

            if(result.isExpiryValid()) {
                expiryInput.getText().clear();
                // The year is cut to two digits to match the MM/YY field; for example, 2027 % 100
                // gives 27.
                expiryInput.setText(getActivity().getString(R.string.card_expiration_date, result.expiryMonth, result.expiryYear % 100));
            }

            if(result.cardholderName != null) {
                String cardholderName = result.cardholderName;
            }
        }
    }

    @Override
    public AddCardViewModel getViewModel() {
        // Splits the MM/YY text; for example, "08/27" gives month "08" and year "2027" after the
        // prefix below. It relies on the text containing a slash and on a real country being
        // selected, because the placeholder has no entry in countriesByName.
        final List<String> expiryDate = Arrays.asList(expiryInput.getText().toString().split("/"));
        AddCardViewModel.Builder builder = new AddCardViewModel.Builder();
        builder.firstName = firstNameInput.getText().toString();
        builder.lastName = lastNameInput.getText().toString();
        builder.cardNumber = cardNumberInput.getText().toString();
        builder.country = countriesByName.get(countrySpinner.getSelectedItem()).name;
        builder.expiryMonth = expiryDate.get(0);
        builder.expiryYear = "20" + expiryDate.get(1);
        builder.securityCode = cvcInput.getText().toString();
        // An empty zip, such as one cleared when the country needs no postal code, is sent as null
        // rather than an empty string.
        builder.postalCode = TextUtils.isEmpty(zipInput.getText().toString()) ? null : zipInput.getText().toString();
        builder.walletId = registrationInfo.walletId;
        builder.registrationReference = registrationInfo.registrationReference;
        builder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
        builder.extensionPoint = "101";
        return builder.build();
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
     * IME Next, from the card number or zip field, hides the keyboard and moves to the country
     * spinner. Done runs a full validation. Returning false leaves the editor's default action in
     * place.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            KeyboardUtils.hideKeyboard(v);
            countrySpinner.requestFocus();
        }
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            formValidator.validateFields(true);
        }
        return false;
    }


    /**
     * Rebuilds the brand-dependent card-number and CVC rules and both length advancers. A null
     * brand means no brand matched: the generic card regex and CVC regex apply, with the default
     * lengths. For a known brand, for example lengths [16, 19] and CVC length 3, the number
     * advancer fires at 19 and the CVC must be exactly 3 characters.
     */
    @Override
    public void onCardBrandChanged(CardBrandInfo cardBrandInfo) {
        HashMap cardNumberRules = new HashMap<>();
        HashMap cvcRules = new HashMap<>();
        String cardBrand = null;
        List<Integer> accountNumberLengths;
        String cardRegex;
        if (cardBrandInfo == null) {
            cardRegex = strings.getString(R.string.regex_cardNumber);
            cvcRules.put(new RegexRule(getString(R.string.regex_cvv)), strings.getString(R.string.errorText_cvv));
            setCardNumberMaxLength(getResources().getInteger(R.integer.cardnumber_default_length));
            cvcMaxLength = getResources().getInteger(R.integer.cvc_max_length);
        } else {
            accountNumberLengths = cardBrandInfo.accountNumberLengths;
            // The length rule is added only when the brand lists at least one length; otherwise
            // the regex and Luhn rules do the checking.
            if (cardBrandInfo.accountNumberLengths != null && !cardBrandInfo.accountNumberLengths.isEmpty()) {
                cardNumberRules.put(new CardLengthValidator(accountNumberLengths), strings.getString(R.string.errorText_cardNumber));
            }
            cardBrand = cardBrandInfo.brandId;
            cardRegex = cardBrandInfo.patterns;
            cvcRules.put(new LengthValidator(cardBrandInfo.cvcLength, cardBrandInfo.cvcLength), strings.getString(R.string.errorText_cvv));
            setCardNumberMaxLength(accountNumberLengths == null || accountNumberLengths.isEmpty()
                    ? getResources().getInteger(R.integer.cardnumber_default_length) : Collections.max(accountNumberLengths));
            cvcMaxLength = (cardBrandInfo.cvcLength);
        }

        setCvcMaxLength(cvcMaxLength);
        NetworkPatternMatcher networkRule;
        Intent intent = getActivity().getIntent();
        // The intent flag picks which request's allowed networks apply: the payment-method request
        // when true, the checkout request otherwise.
        boolean isPaymentFlow = intent.getBooleanExtra("paymentMethod", false);
        if (isPaymentFlow) {
            networkRule = new NetworkPatternMatcher(cardBrand, cardRegex, MasterpassCheckout.getInstance().sdkConfig.paymentMethodRequest.getAllowedNetworkTypes());
        } else {
            networkRule = new NetworkPatternMatcher(cardBrand, cardRegex, MasterpassCheckout.getInstance().sdkConfig.checkoutRequest.getAllowedNetworkTypes());
        }
        cardNumberRules.put(networkRule, strings.getString(R.string.errorText_card_brand_not_supported));
        // This validator comes after the first one on the same field, so it must fail a failing
        // number too, or its passing rules clear the field's error.
        cardNumberRules.put(new LuhnValidator(cardNumberInput.getText().toString()), strings.getString(R.string.errorText_cardNumber));

        // Each brand validator is removed before its replacement is added, so the list holds only
        // the rules for the current brand.
        validators.remove(cardBrandCvcValidator);
        cardBrandCvcValidator = new FieldValidator(cvcLayout, cvcRules);
        validators.add(cardBrandCvcValidator);

        validators.remove(cardBrandCardNumberValidator);
        cardBrandCardNumberValidator = new FieldValidator(cardNumberLayout, cardNumberRules);
        validators.add(cardBrandCardNumberValidator);

        // The first cardNumberValidator from onViewCreated stays in the list alongside the brand
        // one; both report on the same layout.
        formValidator.fields = validators;
    }

    /**
     * Removing before adding keeps exactly one card-number advancer. The new one is added last, so
     * from now on it runs after this fragment's own watcher.
     */
    private void setCardNumberMaxLength(int length) {
        cardNumberInput.removeTextChangedListener(cardNumberLengthWatcher);
        cardNumberLengthWatcher = TextWatchers.createFocusAdvancer(countrySpinner, length, true);
        cardNumberInput.addTextChangedListener(cardNumberLengthWatcher);
    }

    final void setCvcMaxLength(int length) {
        cvcInput.removeTextChangedListener(cvcLengthWatcher);
        // Its last argument is true only when the zip field is not visible, so the result depends
        // on the country layout at the moment of the call.
        cvcLengthWatcher = TextWatchers.createFocusAdvancer(zipInput, length, zipLayout.getVisibility() != View.VISIBLE);
        cvcInput.addTextChangedListener(cvcLengthWatcher);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog still showing when the fragment is destroyed.
        hideProgress();
    }
}
