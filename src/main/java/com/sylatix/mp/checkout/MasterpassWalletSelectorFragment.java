/*
 * Lists the wallet apps named in the host activity's intent, lets the user pick one, and offers a
 * remember-selection switch plus an optional link into the mex checkout. onCreateView builds the
 * switch and the link. onViewCreated loads the wallet list and attaches a fresh adapter. onResume
 * shows a one-time error from the arguments and reloads the list after a pause. The adapter
 * reports back through WalletCheckoutListener: an error removes the failed wallet once its dialog
 * is dismissed, and success stores the switch state and finishes the activity. The instance is
 * retained, so the wallet list and the flags outlive view recreation.
 */
package com.sylatix.mp.checkout;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.List;

public final class MasterpassWalletSelectorFragment extends Fragment implements WalletCheckoutListener {

    /**
     * Wallet list shared by the adapter, the layout choice and the error dialogs. It is null until
     * onViewCreated or onResume loads it, and onDestroy sets it back to null. updateLayoutManager
     * needs it to be non-null.
     */
    List<Wallet> wallets;
    WalletSelectorActivity walletSelectorActivity;
    SwitchCompat rememberSwitch;
    WalletListAdapter adapter;
    /**
     * Set in onPause and cleared at the end of onResume and in onDestroyView, so the reload in
     * onResume happens only when the same view comes back from a pause.
     */
    boolean wasPaused;
    RecyclerView walletsRecyclerView;
    /**
     * Position of the wallet whose checkout failed; set by onWalletCheckoutError and read only
     * when its error dialog is dismissed.
     */
    int errorWalletIndex;
    /**
     * Limits the interrupt error from the arguments to one display per instance; because the
     * instance is retained, a rotation does not show it again.
     */
    private boolean errorShown;
    private Typeface typeface;
    private TextCache textCache;
    private RecyclerView.ItemDecoration itemDecoration;

    @Override
    @Nullable
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = View.inflate(getContext(), R.layout.fragment_wallet_selector, null);
        textCache = TextCache.getInstance();
        View view = rootView;
        rememberSwitch = (SwitchCompat) view.findViewById(R.id.wallet_switch);
        // Boolean.valueOf on a String is true only for "true" in any letter case, so a missing
        // value leaves the switch off. The state is set before the listener is attached, so this
        // restore writes nothing back.
        rememberSwitch.setChecked(Boolean.valueOf(MasterpassCheckout.getInstance().storage.storage.getString("REMEMBER_WALLET_TOGGLE")));
        // A tap anywhere on the row toggles the switch, which in turn fires the checked-change
        // listener below.
        view.findViewById(R.id.wallet_switch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                rememberSwitch.setChecked(!rememberSwitch.isChecked());
            }
        });
        rememberSwitch.setOnCheckedChangeListener(new SwitchCompat.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(CompoundButton compoundButton, boolean checkedSwitch) {
                // The flag is written to two places on every change: the checkout storage and the
                // PreferencesManager that setRememberWallet opens with this fragment's context.
                MasterpassCheckout.getInstance().storage.setRememberWalletToggle(checkedSwitch);
                setRememberWallet(checkedSwitch);
            }
        });
        final TextView switchText = (TextView) view.findViewById(R.id.wallet_switch_text);
        switchText.setText(TextCache.getInstance().getString(R.string.remember_checkout_selection_toggle_description));


        walletsRecyclerView = (RecyclerView) view.findViewById(R.id.available_wallets);
        TextView mexLink = (TextView) view.findViewById(R.id.mex_checkout_link);
        SpannableString mexLinkDescriptionSpan = new SpannableString(textCache.getString(R.string.mex_link_description));
        // The underline spans the whole description, from index 0 to its length.
        mexLinkDescriptionSpan.setSpan(new UnderlineSpan(), 0, mexLinkDescriptionSpan.length(), 0);
        SpannableString mexLinkDescription = mexLinkDescriptionSpan;
        TextView mex = mexLink;
        // The link is made visible and clickable only when the locale is supported; otherwise it
        // keeps the visibility given in the layout.
        if (WalletUtils.isLocaleSupported()) {
            mex.setVisibility(View.VISIBLE);
            mex.setText(mexLinkDescription);
            mex.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.getInstance().trackMexCheckoutClick();
                    // Support is checked again at click time. Only the mex path finishes the
                    // hosting activity; the web fallback leaves it running.
                    if (WalletUtils.isLocaleSupported()) {
                        Bundle params = new Bundle();
                        params.putBoolean("paymentMethod", false);
                        walletSelectorActivity.startMexCheckout(params);
                        getActivity().finish();


                    } else {
                        walletSelectorActivity.startWebCheckout();
                    }
                }
            });
        }

        // The typeface is kept in a field because onViewCreated also passes it to the adapter,
        // besides applying it here to the whole view tree.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        TypefaceUtils.applyTypeface((ViewGroup) rootView, typeface);

        return rootView;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps wallets, errorShown and errorWalletIndex across
        // configuration changes, while the views and the adapter are rebuilt.
        setRetainInstance(true);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        walletSelectorActivity = (WalletSelectorActivity) getActivity();
        // On recreation the wallet list is still held by the retained instance, so only the switch
        // state is restored. Changing it fires the listener and persists the value again. A new
        // instance restored after the process was ended has no list yet and loads it.
        if (savedInstanceState != null) {
            rememberSwitch.setChecked(savedInstanceState.getBoolean("rememberLastWallet"));
        }
        if (wallets == null) {
            loadInstalledWallets();
        }
        // The layout manager is chosen from the current list size before the adapter is attached,
        // which is why wallets has to be loaded first.
        updateLayoutManager();
        adapter = new WalletListAdapter(getActivity(), typeface, wallets, this);
        walletsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        walletsRecyclerView.setAdapter(adapter);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!errorShown) {
            WalletCheckoutError walletCheckoutError;
            // getCheckoutInterrupt reads the arguments. With no arguments, or an interrupt without
            // a wallet error, nothing is shown and errorShown stays false, so later resumes check
            // again.
            if (getArguments() != null &&
                    (walletCheckoutError = CheckoutUtil.getCheckoutInterrupt(getArguments()).walletCheckoutError) != null) {
                errorShown = true;
                String errorMessage = walletCheckoutError.getErrorMessage();

                showErrorDialog(errorMessage, new DialogListener() {
                    @Override
                    public void onDialogDismiss() {
                        // After dismissal nothing happens while wallets remain; with an empty list
                        // the flow moves to mex checkout or ends the activity, depending on locale
                        // support.
                        if (wallets.isEmpty()) {
                            if (WalletUtils.isLocaleSupported()) {
                                Bundle params = new Bundle();
                                params.putBoolean("paymentMethod", false);
                                walletSelectorActivity.startMexCheckout(params);
                            } else {
                                walletSelectorActivity.finishIfNotInitiated();
                            }
                        }
                    }
                });
            }
        }

        if (wasPaused) {
            // On return from a pause, the list is rebuilt from the intent's package names so the
            // shown wallets match what PackageUtils now reports.
            loadInstalledWallets();
            // If nothing is left, the adapter is emptied and a non-cancelable dialog is shown;
            // dismissing it ends the activity and clears wasPaused.
            if (wallets.isEmpty()) {
                loadInstalledWallets();
                adapter.setWallets(wallets);
                adapter.notifyDataSetChanged();
                CheckoutErrorDialogFragment dialog = CheckoutErrorDialogFragment.newInstance(textCache.getString(R.string.error_message_wallet_not_installed), new DialogListener() {
                    @Override
                    public final void onDialogDismiss() {
                        walletSelectorActivity.finishIfNotInitiated();
                        wasPaused = false;
                    }
                });
                dialog.show(getChildFragmentManager(), null);
                // Running the pending transaction makes the dialog fragment create its Dialog now,
                // so getDialog() below does not return null.
                getChildFragmentManager().executePendingTransactions();
                dialog.setCancelable(false);
                dialog.getDialog().setCanceledOnTouchOutside(false);
            }
            // The layout is chosen again because the reload can move the count across the
            // three-wallet limit, e.g. from four wallets in a grid to two in a list.
            updateLayoutManager();
            walletsRecyclerView.setAdapter(adapter);
            adapter.setWallets(wallets);
            adapter.notifyDataSetChanged();
        }
        wasPaused = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated to restore the switch after recreation.
        outState.putBoolean("rememberLastWallet", rememberSwitch.isChecked());
    }

    /**
     * Uses a grid when there are more than three wallets or the screen is not portrait, with 5
     * columns in landscape and 3 otherwise; in every other case it uses a vertical list with
     * dividers. E.g. 4 wallets in portrait give a 3-column grid, 2 in portrait a divided list, and
     * 2 in landscape a 5-column grid.
     */
    final void updateLayoutManager() {
        walletsRecyclerView.invalidate();
        if (wallets.size() > 3 || getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

            int spanCount = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 5 : 3;

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount, GridLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            walletsRecyclerView.setLayoutManager(layoutManager);
            // A divider left from an earlier list layout is taken off so grid cells get none.
            if (itemDecoration != null) {
                walletsRecyclerView.removeItemDecoration(itemDecoration);
            }
        } else {
            LinearLayoutManager layoutManager;
            layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            layoutManager.setSmoothScrollbarEnabled(true);
            walletsRecyclerView.setLayoutManager(layoutManager);

            // One decoration instance is kept so the grid branch can remove exactly what was
            // added; it is taken off first so a repeated call does not add it twice.
            if (itemDecoration == null) {
                itemDecoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
            }

            walletsRecyclerView.removeItemDecoration(itemDecoration);
            walletsRecyclerView.addItemDecoration(itemDecoration);
        }
    }

    private void loadInstalledWallets() {
        // Package names come from the hosting activity's intent extra, and PackageUtils turns them
        // into Wallet entries.
        ArrayList<String> packages = getActivity().getIntent().getStringArrayListExtra("installedWalletPackages");
        wallets = PackageUtils.getInstalledWallets(getActivity(), packages);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        wasPaused = false;
        // The retained fragment outlives this view, so the adapter is detached here and a new one
        // is attached in onViewCreated.
        walletsRecyclerView.setAdapter(null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // With the list cleared, the next onViewCreated loads it again.
        wallets = null;
        adapter = null;
    }

    @Override
    public final void onWalletCheckoutError(String errorMessage, int walletIndex) {

        // The failed wallet is not removed yet: the index is stored, and the removal and re-layout
        // run only when the user dismisses the dialog.
        DialogListener listener = new DialogListener() {
            @Override
            public final void onDialogDismiss() {
                // remove(int) drops by position, so the stored index must still match the list at
                // dismissal time.
                wallets.remove(errorWalletIndex);
                if (!wallets.isEmpty()) {

                    updateLayoutManager();
                    adapter.setWallets(wallets);
                    walletsRecyclerView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    if (WalletUtils.isLocaleSupported()) {
                        Bundle params = new Bundle();
                        params.putBoolean("paymentMethod", false);
                        adapter.setWallets(wallets);
                        adapter.notifyDataSetChanged();
                        walletSelectorActivity.setMexCheckoutInitiated(true);
                        walletSelectorActivity.startMexCheckout(params);
                    } else {
                        walletSelectorActivity.finishIfNotInitiated();
                    }
                }
            }
        };
        showErrorDialog(errorMessage, listener);
        // Stored after the dialog is shown, which is still before the dismissal that reads it.
        errorWalletIndex = walletIndex;
    }

    @Override
    public final void onWalletCheckoutSuccess() {
        // On success the switch state is written to preferences and the activity closes with the
        // back animation.
        setRememberWallet(rememberSwitch.isChecked());
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

    private void showErrorDialog(String errorMessage, DialogListener listener) {
        if (wallets != null) {
            // The message is a format string filled with the name of the adapter's selected
            // wallet, e.g. a "%s" becomes that app name; with no list loaded it is shown
            // unformatted. The name comes from the selected position, not from the failing index.
            errorMessage = String.format(errorMessage, wallets.get(adapter.selectedPosition).getAppName());
        }
        CheckoutErrorDialogFragment dialog = CheckoutErrorDialogFragment.newInstance(errorMessage, listener);
        dialog.show(getChildFragmentManager(), null);
        getChildFragmentManager().executePendingTransactions();
        dialog.setCancelable(false);
        // Neither the back key nor a touch outside the dialog cancels it.
        dialog.getDialog().setCanceledOnTouchOutside(false);
    }

    final void setRememberWallet(boolean rememberChecked) {
        // A store and a PreferencesManager are created afresh from the fragment's context on each
        // call.
        KeyValueStore store = KeyValueStoreFactory.create(getContext());
        new PreferencesManager(store).setRememberWallet(rememberChecked);
    }
}
