/*
 * Shows the wallet sign-in screen and hands user actions to SignInPresenter, which calls back into
 * this fragment through the SignInView methods to show progress, errors, dialogs or the next
 * screen. onViewCreated ties the account and password fields to a FormValidator that decides
 * whether the continue button is enabled. It then either locks a prefilled account, truncating
 * long non-phone values but keeping the full value for submission, or offers a country spinner for
 * phone entry. getViewModel turns the current fields into a SignIn for the presenter. When updated
 * legal documents need acceptance, a dialog is shown, and the showLegalDocDialog flag plus the
 * stored document list let onResume show it again after the user comes back from reading one.
 */
package com.sylatix.mp.checkout;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class SignInFragment
		extends MvpFragment<SignIn>
		implements
		TextWatcher,
		View.OnClickListener,
		View.OnFocusChangeListener,
		AdapterView.OnItemSelectedListener,
		TextView.OnEditorActionListener,
		SignInView<SignIn> {

	/**
	 * Argument keys: SIGN_IN_KEY holds the parcelled SignIn, and IS_ADD_CARD_FLOW is set only by
	 * newAddCardInstance and later decides which OtpFragment variant is opened.
	 */
	private static final String SIGN_IN_KEY = "SIGN_IN_KEY";
	//Used by Add Card Flow Only to differentiate navigation
	private static final String IS_ADD_CARD_FLOW = "IS_ADD_CARD_FLOW";
	private Button continueButton;
	TextInputEditText accountEdit;
	private TextInputEditText passwordEdit;
	private TextView forgotPasswordView;
	private SignIn signIn;
	private TextCache resources;
	/**
	 * Display names for the country spinner, filled in the same order as countryCodes so that one
	 * spinner position indexes both lists; both stay null when the account is prefilled.
	 */
	private List<String> countryNames;
	private Spinner countrySpinner;
	private FormValidator validator;
	private TextInputEditText countryCodeEdit;
	private TextInputLayout passwordLayout;
	private TextInputLayout accountInfoLayout;
	private TextInputLayout countryCodeLayout;
	private List<String> countryCodes;
	/**
	 * Set only when the user confirms the updated legal documents dialog, then sent with the next
	 * login through getViewModel.
	 */
	private boolean termsAccepted;
	/**
	 * Handed to ContactInputWatcher, which runs as the account text changes.
	 */
	private CompositeValidator accountValidator;
	/**
	 * Its regex and leading-zero rule follow the merchant country at first and are reconfigured
	 * whenever a spinner country is picked.
	 */
	private PatternValidator phoneFormatValidator;
	/**
	 * Its second rule is swapped for a country's phone regex, and getViewModel uses its detectType
	 * to decide between phone and other account types.
	 */
	private CompositeValidator emailValidator;
	/**
	 * Holds the untruncated account only when the prefilled one was shortened for display;
	 * getViewModel submits this instead of the visible text.
	 */
	private String fullAccount = null;
	/**
	 * Set when a legal document link is opened from the dialog so onResume reopens the dialog on
	 * return, then cleared there.
	 */
	boolean showLegalDocDialog;
	MasterpassDialog dialog;
	/**
	 * Kept from the last showUpdatedLegalDocDialog call so the dialog can be rebuilt from onResume
	 * or from the decline dialog.
	 */
	private List<CheckoutLink> legalDocs;

	/**
	 * Stays null unless the hosting activity implements AccountChangeListener, in which case the
	 * change-account link does nothing beyond its listener call.
	 */
	@Nullable AccountChangeListener accountChangeListener;

	/**
	 * The presenter keeps this fragment as presenter.fragment; span and dialog callbacks below
	 * reach the fragment through it.
	 */
	SignInPresenter presenter;

	/**
	 * The presenter and its API, database and preferences helpers all take the merchant
	 * configuration's context from the checkout singleton, so that configuration must be set
	 * before this fragment is built.
	 */
	public SignInFragment() {
		this.presenter = new SignInPresenter(this,
				new CheckoutApiServiceImpl(new JsonSerializer()),
				new WalletDatabaseHelper(MasterpassCheckout.getInstance()
						.sdkConfig
						.merchantConfiguration
						.getContext()), new PreferencesManager(KeyValueStoreFactory.create(MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getContext())));
	}

	/**
	 * Fragments meant for navigation should come from this factory or newAddCardInstance, because
	 * isAddCardFlow and navigateToOtp read the arguments bundle without a null check.
	 */
	static SignInFragment newInstance(final SignIn signIn) {
		final SignInFragment fragment = new SignInFragment();
		final Bundle arguments = new Bundle();
		arguments.putParcelable(SIGN_IN_KEY, signIn);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Reuses the bundle made by newInstance and adds the add-card flag, so both keys end up in the
	 * same arguments.
	 */
	static SignInFragment newAddCardInstance(final SignIn signIn) {
		final SignInFragment signInFragment = newInstance(signIn);
		final Bundle args = signInFragment.getArguments();
		args.putBoolean(IS_ADD_CARD_FLOW, true);
		signInFragment.setArguments(args);
		return signInFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Loaded here because onViewCreated reads every label from this cache right after
		// inflation.
		this.resources = TextCache.getInstance();
		return inflater.inflate(R.layout.fragment_sign_in, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(resources.getString(R.string.welcome_to_masterpass));

		final TextView signInDescription = (TextView) view.findViewById(R.id.sign_in_description);

		final String registerLink = resources.getString(R.string.sign_in_register_link);
		final String message = String.format(resources.getString(R.string.textTitle_sign_in), registerLink);
		final SpannableString spannableString = new SpannableString(message);
		// The register phrase inside the description becomes a link that opens the registration
		// screen.
		LayoutHelper.setClickableSpan(spannableString, registerLink, new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				presenter.fragment.navigateToRegister();
			}
		});
		LayoutHelper.setColorAndUnderline(spannableString, registerLink, ContextCompat.getColor(getActivity(),
				R.color.color_control_highlight));
		signInDescription.setText(spannableString);
		signInDescription.setMovementMethod(LinkMovementMethod.getInstance());

		final TextView changeView = (TextView) view.findViewById(R.id.change_account);

		this.passwordLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_masterpassPassword);
		this.accountInfoLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_account_info);
		this.accountEdit = (TextInputEditText) view.findViewById(R.id.editText_account);
		this.passwordEdit = (TextInputEditText) view.findViewById(R.id.editText_password);
		this.forgotPasswordView = (TextView) view.findViewById(R.id.forgot_password);
		// The listener is taken from the activity, so the change-account link works only inside
		// hosts that implement AccountChangeListener.
		if (getActivity() instanceof AccountChangeListener)
			this.accountChangeListener = (AccountChangeListener) getActivity();
		this.countryCodeEdit = (TextInputEditText) view.findViewById(R.id.country_code);
		this.countrySpinner = (Spinner) view.findViewById(R.id.country_spinner);
		this.countryCodeLayout = (TextInputLayout) view.findViewById(R.id.textInputLayout_country_code);

		final Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Regular.ttf");
		ViewTypefaceUtils.applyTypeface(accountEdit, tf);
		ViewTypefaceUtils.applyTypeface(passwordEdit, tf);
		ViewTypefaceUtils.applyTypeface(countryCodeEdit, tf);

		LayoutHelper.setUnderlinedText(forgotPasswordView, resources.getString(R.string.text_forgot_password));
		LayoutHelper.setUnderlinedText(changeView, resources.getString(R.string.text_change));

		forgotPasswordView.setOnClickListener(this);

		this.continueButton = (Button) view.findViewById(R.id.button_continue);
		continueButton.setText(resources.getString(R.string.textHint_button_singIn));
		continueButton.setOnClickListener(this);

		// Clearing the text, wallet name and session flag happens only when a listener exists,
		// right after it is told about the change.
		changeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (accountChangeListener != null) {
					accountChangeListener.onChangeAccountSelected();
					accountEdit.setText("");
					MasterpassCheckout.getInstance().webCheckoutWalletName = null;
					MasterpassCheckout.getInstance().sdkConfig.sessionActive = false;
				}
			}
		});

		countryCodeLayout.setHintAnimationEnabled(false);
		LayoutHelper.setHintText(countryCodeLayout, resources.getString(R.string.textHint_account));
		LayoutHelper.setHintText(this.passwordLayout, resources.getString(R.string.text_password));
		if (getArguments() != null) {
			this.signIn = getArguments().getParcelable(SIGN_IN_KEY);
		}

		// The account rule is added only when no account is prefilled, because a prefilled account
		// is disabled and cannot be edited; the password rule is always present.
		final List validators = new ArrayList(2);
		final Map phoneValidatorMap = new HashMap();
		final String emailRegex = resources.getString(R.string.regex_email);
		final String nonDigitRegex = resources.getString(R.string.regex_numbers);
		this.accountValidator = new CompositeValidator(new RegexRule(emailRegex), new RegexRule(nonDigitRegex));
		this.phoneFormatValidator = new PatternValidator(PostalCodeFormatter.getPhoneRegex(WalletUtils.getMerchantCountry()), !PostalCodeFormatter.isLeadingZeroAllowed(WalletUtils.getMerchantCountry()));
		// The map pairs each validator with the error message FieldValidator shows for that field.
		phoneValidatorMap.put(phoneFormatValidator, resources.getString(R.string.errorText_phone_leading_zero));
		this.emailValidator = new CompositeValidator(new RegexRule(emailRegex), new RegexRule(""));
		phoneValidatorMap.put(emailValidator, resources.getString(R.string.errorText_invalid_email_or_phone));
		if (this.signIn == null || signIn != null && TextUtils.isEmpty(signIn.account)) //the account field is only validated when no account is prefilled
			validators.add(new FieldValidator(accountInfoLayout, phoneValidatorMap));
		final Map pwValidatorMap = new HashMap();

		pwValidatorMap.put(new LengthValidator(1, 0), getString(R.string.empty_string));
		validators.add(new FieldValidator(passwordLayout, pwValidatorMap));

		this.validator = new FormValidator(validators);

		// The password field uses this fragment's afterTextChanged, while the account field uses
		// ContactInputWatcher, which gets the spinner, country field, button and both validators.
		this.accountEdit.setOnFocusChangeListener(this);
		this.accountEdit.addTextChangedListener(new ContactInputWatcher(countrySpinner, countryCodeEdit, accountEdit, getContext(), continueButton, validator, accountValidator));
		this.passwordEdit.setOnFocusChangeListener(this);
		this.passwordEdit.addTextChangedListener(this);

		if (getArguments() != null) {
			signIn = getArguments().getParcelable(SIGN_IN_KEY);
			// Prefilled account: the field is disabled and unfocusable and focus moves to the
			// password.
			if (!TextUtils.isEmpty(signIn.account)) {
				accountInfoLayout.setHintAnimationEnabled(false);
				this.accountEdit.setEnabled(false);
				this.accountEdit.setText(signIn.account);
				// Example: a 20-character email reaches the length limit of 18, so its first 16
				// characters plus "..." are shown while fullAccount keeps all 20.
				final int TRUNCATE_AT_PHONE_LENGTH = 18;
				if (signIn.account.length() >= TRUNCATE_AT_PHONE_LENGTH && !signIn.accountType.equals("phone")) {
					fullAccount = signIn.account;
					String truncatedAccount = signIn.account.substring(0,
							TRUNCATE_AT_PHONE_LENGTH - 2) + "...";
					accountEdit.setText(truncatedAccount);
				}
				// For phone accounts the country's dialling code is shown and the second account
				// rule uses that country's phone regex.
				if (signIn.accountType.equals("phone")) {
					countryCodeEdit.setText(WalletUtils.getPhoneCountryCode(signIn.country));
					emailValidator.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(signIn.country));
				} else {
					countryCodeEdit.setText(" ");
				}
				accountEdit.setFocusable(false);
				passwordEdit.requestFocus();
			} else {
				// No prefilled account: the change-account link is hidden and the spinner is
				// filled with parallel code and name lists, then set to the SignIn's country.
				countryCodes = new LinkedList<>();
				countryNames = new LinkedList<>();
				view.findViewById(R.id.change_account).setVisibility(View.GONE);
				PostalCodeFormatter.populateCountrySpinner(getContext(), countryCodes, countryNames, countrySpinner);

				String country = signIn.country;

				int selectedPosition = countryCodes.indexOf(country);
				countrySpinner.setOnItemSelectedListener(this);
				countryCodeEdit.setText(countryNames.get(selectedPosition));
				countrySpinner.setSelection(selectedPosition);

				accountEdit.setOnEditorActionListener(this);

				// The layout listener gets the root view and the validator and stays attached for
				// the life of the view tree.
				ViewTreeObserver vto = accountEdit.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new KeyboardVisibilityListener(view, validator));
			}

		}
		// Returning false leaves the touch unconsumed, so the spinner still opens after the
		// keyboard is hidden.
		countrySpinner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				KeyboardUtils.hideKeyboard(view);
				return false;
			}
		});

		// The additional-wallet link appears only outside the add-card and add-payment-method
		// flows and only when the wallet selector is enabled.
		if ( !presenter.fragment.isAddCardFlow()
				&& !presenter.fragment.isAddPaymentMethodFlow()
				&& WalletUtils.isWalletSelectorEnabled())
				presenter.fragment.renderAdditionalWalletLink();

		AnalyticsTracker tracker = AnalyticsTracker.getInstance();
		AnalyticsEvent event = new AnalyticsEvent("merchant.pageview", null);
		event.addValue("merchant.pagename", "Sign-In");
		tracker.analyticsManager.trackState(event);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pan mode keeps the focused field visible when the keyboard opens instead of resizing the
		// layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(resources.getString(R.string.title_welcome));
		}
		// The password is cleared each time the screen returns, except when coming back from a
		// legal document, where the typed password must survive until the user confirms the
		// dialog.
		if (passwordEdit != null && !showLegalDocDialog) {  //reset the password field when returning to the sign in screen
			passwordEdit.setText("");
		}
		if (showLegalDocDialog) {
			showUpdatedLegalDocDialog(legalDocs);
			showLegalDocDialog = false; //reset the flag
		}
		// The sign-out extra is reset to false once it is handled, so the account is cleared only
		// on the first resume after signing out.
		if (getActivity().getIntent().getBooleanExtra("is_user_signed_out", false)) {
			getActivity().getIntent().putExtra("is_user_signed_out", false);
			if (accountEdit != null) {
				accountEdit.setText("");
			}
		}
	}

	@Override
	public void onClick(final View view) {
		// Only the continue button and the forgot-password link register this fragment as their
		// click listener; the change link has its own.
		if (continueButton.getId() == view.getId()) {
			presenter.submitLogin();
		} else if (forgotPasswordView.getId() == view.getId()) {
			presenter.forgotPassword();
		}
	}

	@Override
	public void navigateToForgotPassword(String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		getContext().startActivity(intent);
	}

	/**
	 * Needs the arguments bundle, so the fragment must come from one of the two factories.
	 */
	public boolean isAddCardFlow() {
		return getArguments().getBoolean(IS_ADD_CARD_FLOW, false);
	}

    /**
     * True only when the activity's intent carries the paymentMethod extra set to true.
     */
    public boolean isAddPaymentMethodFlow() {
        if (getActivity().getIntent() != null
                && getActivity().getIntent().getBooleanExtra("paymentMethod", false))
            return true;
        return false;
    }

    public void renderAdditionalWalletLink() {

		// Does nothing before the view exists or after it is gone.
		if (getView() != null) {
			TextView alternativeLink = (TextView) getView().findViewById(R.id.textView_additional_wallets);
			String linkText = resources.getString(R.string.text_here);
			String message = String.format(resources.getString(R.string.text_signin_additional_wallets), linkText);
			SpannableString spannableMessage = new SpannableString(message);

			// The link starts the web checkout flow with the programmatic flag and closes this
			// activity, leaving native sign-in.
			LayoutHelper.setClickableSpan(spannableMessage, linkText, new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Bundle extras = new Bundle();
					extras.putBoolean("isProgrammaticWebCheckout", true);
					MasterpassCheckout.getInstance().startFlow("WEB_CHECKOUT", null, extras);
					getActivity().finish();
				}
			});

			LayoutHelper.setColor(spannableMessage, linkText, ContextCompat.getColor(getActivity(), R.color.color_control_highlight));
			alternativeLink.setText(spannableMessage);
			alternativeLink.setMovementMethod(LinkMovementMethod.getInstance());
			alternativeLink.setVisibility(View.VISIBLE);
		}
    }

	@Override
	public void showUpdatedLegalDocDialog(List<CheckoutLink> legalDocs) {
		this.legalDocs = legalDocs;
		String openingText = null;
		SpannableString message = null;
		String[] tncOrPP = new String[legalDocs.size()];
		if (legalDocs.size() == 1) {
			if (legalDocs.get(0).type.equals("TERMS_CONDITIONS")) {
				tncOrPP[0] = resources.getString(R.string.terms_and_condition_title);
				openingText = resources.getFormattedString(R.string.updated_the_tnc_or_pp_description, tncOrPP);
			} else {
				tncOrPP[0] = resources.getString(R.string.privacy_policy_title);
				openingText = resources.getFormattedString(R.string.updated_the_tnc_or_pp_description, tncOrPP);
			}
		} else {
			openingText = resources.getFormattedString(R.string.updated_tnc_and_pp_description, resources.getString(R.string.terms_and_condition_title),
					resources.getString(R.string.privacy_policy_title));
			message = new SpannableString(openingText);
			tncOrPP[0] = resources.getString(R.string.terms_and_condition_title);
			tncOrPP[1] = resources.getString(R.string.privacy_policy_title);
		}
		for (int i = 0; i < tncOrPP.length; i++) {
			if (legalDocs.size() == 1) {
				String str = String.format(openingText, tncOrPP);
				message = new SpannableString(str);

			}
			LayoutHelper.setColorAndUnderline(message, tncOrPP[i],
					ContextCompat.getColor(getActivity(), R.color.color_accent));
			final String title = tncOrPP[i];
			final String url = legalDocs.get(i).url;
			// Opening a document dismisses this dialog and replaces the screen; the flag set first
			// makes onResume rebuild the dialog from legalDocs on return.
			LayoutHelper.setClickableSpan(message, tncOrPP[i], new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					showLegalDocDialog = true; //the dialog is shown again in onResume after returning from the document
					dialog.dismiss();
					presenter.fragment.navigateUpdatedLegalDocs(title, url);
				}
			});
		}

		// Confirming marks the terms accepted and resubmits the login so the acceptance is sent;
		// cancelling opens the decline dialog.
		NoOpCallbacks dialogActions = new NoOpCallbacks() {
			@Override
			public void onCancel() {
				presenter.fragment.declineUpdatedLegalDocDialog();
			}

			@Override
			public void onConfirm() {
				termsAccepted = true;
				presenter.submitLogin();
			}
		};
		MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
		builder.title = TextCache.getInstance().getString(R.string.tnc_dialog_title);
		builder.styledMessage = message;
		builder.cancelLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_cancel);
		builder.doneLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_ok);
		builder.listener = dialogActions;
		dialog = builder.build();
		dialog.show();
	}

	@Override
	public void declineUpdatedLegalDocDialog() {
		// Confirm in the decline dialog reopens the legal documents dialog from the stored list;
		// cancel clears the password field.
		NoOpCallbacks dialogActions = new NoOpCallbacks() {
			@Override
			public void onConfirm() {
				showUpdatedLegalDocDialog(legalDocs);
			}

			@Override
			public void onCancel() {
				if (passwordEdit != null)
					passwordEdit.getText().clear();
			}
		};
		MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
		builder.title = TextCache.getInstance().getString(R.string.tnc_decline_dialog_title);
		builder.cancelLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_accept);
		builder.doneLabel = TextCache.getInstance().getString(R.string.accept_updated_tnc_dialog_go_back);
		builder.listener = dialogActions;
		builder.build().show();
	}

	@Override
	public void navigateUpdatedLegalDocs(String title, String url) {
		// The document screen is put on the back stack, so going back returns here and triggers
		// onResume.
		TermsAndConditionFragment signUpTerms = TermsAndConditionFragment.newInstance(url, title);
		getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, signUpTerms)
				.addToBackStack(null)
				.commit();
	}

	@Override
	public SignIn getViewModel() {
		// A truncated prefilled account is replaced by fullAccount, so the server gets the full
		// value rather than the text with the trailing dots.
		String account;
		if (TextUtils.isEmpty(fullAccount)) {
			account = accountEdit.getText().toString();
		} else {
			account = fullAccount;
		}
		String type = emailValidator.detectType(accountEdit.getText().toString());
		String country = null;
		// Phone accounts take the country from the prefilled SignIn or from the spinner position;
		// every other detected type is sent with "US".
		if ("phone".equals(type)) {
			if (!TextUtils.isEmpty(signIn.account)) {
				country = signIn.country; // a prefilled account keeps the country of the sign in object
			} else {
				country = countryCodes.get(countrySpinner.getSelectedItemPosition());
			}
		} else {
			country = "US";
		}
		// The builder starts from the original SignIn, so fields not set here, such as ids and
		// URLs, are copied through.
		SignIn.Builder builder = new SignIn.Builder(signIn);
		builder.account = account;
		builder.accountType = type;
		builder.country = country;
		builder.password = passwordEdit.getText().toString();
		builder.termsAccepted = termsAccepted;
		return builder.build();
	}

	@Override
	public void navigateToNext(final SignIn viewModel) {
	}

	@Override
	public void showError(String error) {
		MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
		builder.title = resources.getString(R.string.error_dialog_title);
		builder.message = error;
		builder.listener = new NoOpCallbacks();
		builder.build().show();
	}

	@Override
	public void navigateToOtp(LoginResponse signInResponse) {
		Otp.Builder builder = new Otp.Builder();
		// The step-up length must be a numeric string, because parseInt throws
		// NumberFormatException otherwise.
		builder.codeLength = Integer.parseInt(signInResponse.stepUp.length);
		// Without a wallet config, every URL falls back to WalletUtils: the MEX base URL plus
		// "sendotp" or "verifyotp", and the wallet's checkout URL.
		builder.sendUrl = signInResponse.walletServerEndpoints != null ? signInResponse.walletServerEndpoints.sendOtpUrl : (WalletUtils.getMexBaseUrl() + "sendotp");
		// If walletServerEndpoints is present, all three URLs come from it; otherwise all three
		// use the fallbacks.
		builder.verifyUrl = signInResponse.walletServerEndpoints != null ? signInResponse.walletServerEndpoints.verifyOtpUrl : (WalletUtils.getMexBaseUrl() + "verifyotp");
		builder.pairingId = signIn.pairingId;
		builder.merchantId = signIn.merchantId;
		builder.checkoutId = signIn.checkoutId;
		builder.cardSelectorToken = signInResponse.secureToken;
		builder.walletId = signIn.walletId;
		builder.recipient = signInResponse.stepUp.maskedRecipient;
		builder.channel = signInResponse.stepUp.method;
		builder.accountHint = signIn.walletName;
		builder.locale = signIn.locale;
		builder.walletUrl = signInResponse.walletServerEndpoints != null ? signInResponse.walletServerEndpoints.checkoutUrl : WalletUtils.getCheckoutWithPasswordUrl();
		builder.signInUrl = signIn.serviceUrl;
		builder.forgotPasswordUrl = signIn.forgotPasswordUrl;
		builder.logoUrl = signIn.walletLogoUrl;
		builder.sessionKey = signIn.sessionKey;
		builder.account = accountEdit.getText().toString();
		// The account type is detected again through getViewModel so the OTP screen gets the same
		// type the login used.
		builder.accountType = getViewModel().accountType;
		Otp otp = builder.build();

		final OtpFragment fragment;
		// Add-card sign-ins open the add-card OTP variant so that flow's own navigation continues
		// after verification.
		if (getArguments().getBoolean(IS_ADD_CARD_FLOW, false)) {
			fragment = OtpFragment.newAddCardInstance(otp);
		} else {
			fragment = OtpFragment.newInstance(otp);
		}

		// Tagged with OtpFragment's simple name so this back stack entry can be found by name.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, fragment)
				.addToBackStack(OtpFragment.class.getSimpleName());

		commitTransaction(ft);
	}

	@Override
	public void navigateToRegister() {
		// The wallet id becomes the SDK client id before the registration screen opens.
		MasterpassCheckout.getInstance().sdkConfig.clientId = signIn.walletId;
		RegisterNewAccountFragment registerNewAccountFragment = RegisterNewAccountFragment.newInstance();

		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, registerNewAccountFragment)
				.addToBackStack(null);

		commitTransaction(ft);
	}


	@Override
	public void showResetPassword() {

		// Confirm starts the same forgot-password request as the link; cancel just closes the
		// dialog.
		MasterpassDialog.DialogActions dialogActions = new MasterpassDialog.DialogActions() {
			@Override
			public void onConfirm() {

				//Reset the password
				presenter.forgotPassword();

			}

			@Override
			public void onCancel() {
			}
		};
		MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "vanillaDialog");
		builder.title = resources.getString(R.string.error_dialog_account_locked);
		builder.message = resources.getString(R.string.error_auth_account_locked);
		builder.cancelLabel = resources.getString(R.string.dialog_button_back);
		builder.doneLabel = resources.getString(R.string.dialog_button_reset_password);
		builder.listener = dialogActions;
		builder.build().show();
	}

	@Override
	public void navigateToCheckoutWithToken(LoginResponse response) {

		CheckoutWithTokenViewModel.Builder builder = new CheckoutWithTokenViewModel.Builder();
		// The token checkout model joins the SDK's merchant app instance id and the request ids
		// from SignIn with the cards and secure token from the login response.
		builder.merchantAppInstanceId = MasterpassCheckout.getInstance().sdkConfig.merchantAppInstanceId;
		builder.pairingId = signIn.pairingId;
		builder.paymentCards = response.paymentCards;
		builder.checkoutId = signIn.checkoutId;
		builder.walletId = signIn.walletId;
		builder.secureToken = response.secureToken;
		builder.language = signIn.locale;

		CheckoutWithTokenFragment checkoutWithToken = CheckoutWithTokenFragment.newInstance(builder.build());

		FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction()
				.replace(R.id.content, checkoutWithToken)
				.addToBackStack(null);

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
	public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Runs on each password edit and enables the continue button only while the whole form
		// passes; false is passed here, and true on focus loss and on a spinner change.
		continueButton.setEnabled(validator.validateFields(false));

	}

	@Override
	public void onFocusChange(View view, boolean b) {
		// Validation runs only when a field loses focus, not when it gains it.
		if (!b) {
			validator.validateFields(true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
		// Position i indexes countryNames and countryCodes alike, so the shown name, the phone
		// regex and the leading-zero rule all follow the same country.
		countryCodeEdit.setText(countryNames.get(i));
		emailValidator.second = new RegexRule(PostalCodeFormatter.getPhoneRegex(countryCodes.get(i)));
		phoneFormatValidator.configure(PostalCodeFormatter.getPhoneRegex(countryCodes.get(i)), !PostalCodeFormatter.isLeadingZeroAllowed(countryCodes.get(i)));
		// Focus goes back to the account field so the user can keep typing the number after
		// picking a country.
		accountEdit.requestFocus();
		continueButton.setEnabled(validator.validateFields(true));
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			validator.validateFields(true);
		}
		// Returning false lets the default action for the keyboard key still run after validation.
		return false;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Hides any keyboard opened from the account field so it does not stay on screen after the
		// fragment leaves.
		KeyboardUtils.hideKeyboard(accountEdit);
	}

}
