/*
 * Fragment screen that tells the user an existing account was found for the email or phone number
 * passed in its arguments, and offers a sign-in button. newInstance stores the account, type and
 * country name in the arguments bundle. onViewCreated reads them back, loads the registration info
 * from the host activity's intent and fills the texts from the shared TextCache. A click builds a
 * view model from that state, and navigateToNext replaces the content container with a
 * SignInFragment on the back stack. onCreateView must run before onViewCreated, onResume and
 * showError, since it is where strings is set.
 */
package com.sylatix.mp.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

public final class AccountDetectedFragment extends MvpFragment<AccountViewModel> implements View.OnClickListener, MvpView<AccountViewModel> {

    /**
     * Both values are copied from the arguments in onViewCreated. They stay null if the arguments
     * lack either key, and getViewModel then passes the nulls on.
     */
    private String accountInfo;
    private String accountType;
    /**
     * Read from the activity intent in onViewCreated. getViewModel and navigateToNext both
     * dereference it, so the intent must carry the extra before the button is clicked.
     */
    private MexRegistrationInfo registrationInfo;
    private TextView headerText;
    private TextView descriptionText;
    private Button signInButton;
    private TextCache strings;

    /**
     * Created at field initialisation with this fragment as its view. onClick only uses it to
     * reach back to this same fragment.
     */
    private AccountDetectedPresenter presenter = new AccountDetectedPresenter(this, new CheckoutApiServiceImpl(new JsonSerializer()));

    /**
     * The keys written here are the ones onViewCreated and getViewModel read back. Any argument
     * may be null and is stored as such.
     */
    public static AccountDetectedFragment newInstance(String account, String accountType, String countryName) {

        AccountDetectedFragment accountDetectedFragment = new AccountDetectedFragment();

        Bundle arguments = new Bundle();
        arguments.putString("accountInfo", account);
        arguments.putString("accountType", accountType);
        arguments.putString("countryName", countryName);
        accountDetectedFragment.setArguments(arguments);

        return accountDetectedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Assigned here, ahead of onViewCreated, which uses it straight away to set the texts.
        strings = TextCache.getInstance();

        return inflater.inflate(R.layout.fragment_account_detected, container, false);
    }

    @Override
    public AccountViewModel getViewModel() {

        AccountViewModel.Builder builder = new AccountViewModel.Builder();
        builder.firstName = registrationInfo.firstName;
        builder.lastName = registrationInfo.lastName;
        // The country comes straight from the arguments bundle rather than from a field, so it is
        // whatever newInstance was given.
        builder.country = getArguments().getString("countryName");
        builder.accountType = accountType;
        builder.accountInfo = accountInfo;
        return builder.build();
    }

    @Override
    public void navigateToNext(AccountViewModel viewModel) {

        // Combines the view model's account fields with the registration info and the checkout
        // singleton's pairing token. The wallet id "101" feeds both URL lookups and the builder,
        // so these three uses must stay in agreement.
        SignIn.Builder builder = new SignIn.Builder();
        builder.accountInfo = viewModel.accountInfo;
        builder.accountType = viewModel.accountType;
        builder.signInUrl = WalletUtils.getSignInUrl("101");
        builder.pairingToken = MasterpassCheckout.getInstance().sdkConfig.pairingToken;
        builder.firstName = registrationInfo.firstName;
        builder.lastName = registrationInfo.surname;
        builder.email = registrationInfo.email;
        builder.walletId = "101";
        builder.checkoutId = registrationInfo.checkoutId;
        // No logo URL is passed for this fixed wallet, while the lookup screen takes one from the
        // chosen wallet.
        builder.logoUrl = null;
        builder.walletPartnerName = "MasterCard";
        builder.countryName = viewModel.country;
        builder.forgotPasswordUrl = WalletUtils.getForgotPasswordUrl("101");

        SignInFragment signInFragment = SignInFragment.newInstance(builder.build());

        // addToBackStack lets Back return to this screen from sign-in.
        commitTransaction(getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, signInFragment)
                .addToBackStack(null));
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        registrationInfo = getActivity().getIntent().getParcelableExtra("REGISTRATION_BUNDLE_EXTRA");

        headerText = (TextView) view.findViewById(R.id.textview_account_detected_header);
        descriptionText = (TextView) view.findViewById(R.id.textview_account_detected_description);
        headerText.setText(strings.getString(R.string.text_account_detected_header));
        // The description is first set without arguments, then replaced below once both the
        // account and its type are present.
        descriptionText.setText(strings.getString(R.string.text_account_detected_description));
        signInButton = (Button) view.findViewById(R.id.button_signIn);
        signInButton.setText(strings.getString(R.string.textHint_button_singIn));
        signInButton.setOnClickListener(this);

        if (getArguments() != null) {

            accountInfo = getArguments().getString("accountInfo");
            accountType = getArguments().getString("accountType");

            if ((accountInfo != null) && (accountType != null)) {

                // Any type other than "email" (case-insensitive) is treated as a mobile number.
                // For example, "EMAIL" picks the email label and "phone" picks the mobile label.
                if ("email".equalsIgnoreCase(accountType)) {
                    descriptionText.setText(strings.getFormattedString(R.string.text_account_detected_description, accountInfo, strings.getString(R.string.text_email)));
                } else {
                    descriptionText.setText(strings.getFormattedString(R.string.text_account_detected_description, accountInfo, strings.getString(R.string.text_mobile_number)));
                }

                // The formatted text is copied into a span so LayoutHelper can colour the account
                // value inside it red.
                SpannableString span = new SpannableString(descriptionText.getText().toString());
                LayoutHelper.setColor(span, accountInfo, ContextCompat.getColor(getActivity(), R.color.textColor_red));
                descriptionText.setText(span);
            }
        }

        // Logged each time the view is created, which includes coming back from the back stack,
        // because the view is rebuilt then.
        AccountDetectedPresenter.trackPageView();
    }

    @Override
    public void showError(String errorMsg) {

        // The dialog shows the caller's message under the shared error title.
        MasterpassDialog.Builder builder = new MasterpassDialog.Builder(getContext(), "mexErrorDialog");
        builder.title = strings.getString(R.string.error_dialog_title);
        builder.message = errorMsg;
        builder.listener = new NoOpCallbacks();

        MasterpassDialog error = builder.build();
        error.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is an AppCompatActivity. The title is only set when that
        // activity has an action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(strings.getString(R.string.title_account_detected));
        }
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
    public void onClick(View view) {
        if (view.getId() == R.id.button_signIn) {
            // Copies this fragment's own view model through the presenter's view reference and
            // hands it straight to navigateToNext. No presenter or network step runs in between.
            presenter.view.navigateToNext(new AccountViewModel.Builder(presenter.view.getViewModel()).build());
        }
    }
}
