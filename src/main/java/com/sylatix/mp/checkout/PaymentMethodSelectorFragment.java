/*
 * Shows the installed wallets named in the host activity's "installedWalletPackages" intent extra,
 * laid out as a divided vertical list or as a grid, and finishes the activity with a back
 * animation once a wallet is picked through the adapter callback. When the locale is supported, an
 * underlined link starts a different checkout through the host activity. The fragment is retained,
 * so its fields outlive view rebuilds, and the paused flag carries over from onPause to onResume
 * so the wallets are reloaded after the user returns. If no wallets are left after that reload, a
 * dialog that cannot be cancelled reports it and, on dismiss, asks the activity to finish.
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
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed wallets to pick a payment method from.
 */
public final class PaymentMethodSelectorFragment extends Fragment implements PaymentMethodListener {

    /**
     * Set in onViewCreated by casting the host activity, so any other host type fails there with a
     * ClassCastException.
     */
    WalletSelectorActivity walletSelectorActivity;

    private RecyclerView walletList;
    private WalletAdapter adapter;

    private List<Wallet> wallets;

    private Typeface typeface;
    /**
     * True from onPause until the next onResume, where it triggers a reload of the installed
     * wallets.
     */
    boolean paused;

    /**
     * Created once and reused, so the same instance can be removed before it is added again or
     * when the view switches to the grid.
     */
    private RecyclerView.ItemDecoration itemDecoration;

    private TextCache textCache;

    @Nullable
    @Override
    public final View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = View.inflate(getContext(), R.layout.fragment_paymentmethod_selector, null);
        textCache = TextCache.getInstance();
        this.walletList = view.findViewById(R.id.available_wallets);
        final TextView mexCheckout = view.findViewById(R.id.mex_checkout_link);

        final SpannableString mexLinkString = new SpannableString(
                textCache.getString(R.string.mex_link_description));
        // The underline covers the whole text, from index 0 to its length.
        mexLinkString.setSpan(new UnderlineSpan(), 0, mexLinkString.length(), 0);
        // When the locale is not supported, the link keeps the visibility the layout gives it and
        // has no click handler.
        if (WalletUtils.isLocaleSupported()) {
            mexCheckout.setVisibility(View.VISIBLE);
            mexCheckout.setText(mexLinkString);
            mexCheckout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().trackMexCheckoutClick();
                    final Bundle bundle = new Bundle();
                    // The host activity receives this bundle with the flag set to true;
                    // closeActivity then finishes this selector.
                    bundle.putBoolean("paymentMethod", true);
                    walletSelectorActivity.startMexCheckout(bundle);
                    closeActivity();
                }
            });
        }

        // Loaded here because onCreateView runs before onViewCreated, so the typeface already
        // exists when the adapter is built with it and the rows match the rest of the view.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Light.ttf");
        TypefaceUtils.applyTypeface((ViewGroup) view, typeface);
        return view;
    }

    @Override
    public final void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fields survive configuration changes, but onCreateView and onViewCreated still run
        // again, building a new view and a new adapter.
        setRetainInstance(true);
    }

    @Override
    public final void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        walletSelectorActivity = (WalletSelectorActivity) getActivity();
        // Must run before updateLayoutManager, which reads wallets.size().
        loadWallets();

        updateLayoutManager();

        adapter = new WalletAdapter(getActivity(), typeface, wallets, this);

        walletList.setItemAnimator(new DefaultItemAnimator());

        walletList.setAdapter(adapter);

    }

    @Override
    public final void onResume() {
        super.onResume();
        if (paused) {
            loadWallets();
            // With no wallets, the adapter is emptied before the error dialog is shown.
            if (wallets.isEmpty()) {
                loadWallets();
                adapter.setWallets(wallets);
                adapter.notifyDataSetChanged();
                final CheckoutErrorDialogFragment newFragment = CheckoutErrorDialogFragment.newInstance(
                        textCache.getString(R.string.error_message_wallet_not_installed), new DialogListener() {

                            @Override
                            public void onDialogDismiss() {
                                walletSelectorActivity.finishIfNotInitiated();
                                // Cleared here as well as at the end of onResume, so this dismiss
                                // does not leave the flag set.
                                paused = false;
                            }

                        });

                newFragment.show(getChildFragmentManager(), null);
                // Forces the show transaction to run now, so getDialog() below returns the created
                // dialog rather than null.
                getChildFragmentManager().executePendingTransactions();
                newFragment.setCancelable(false);
                newFragment.getDialog().setCanceledOnTouchOutside(false);
            }
            // The wallet count may have crossed the list/grid threshold, so the layout manager is
            // rebuilt and the adapter is attached again with the reloaded list.
            updateLayoutManager();
            walletList.setAdapter(adapter);
            adapter.setWallets(wallets);
            adapter.notifyDataSetChanged();
        }
        paused = false;
    }

    @Override
    public final void onPause() {
        super.onPause();
        paused = true;
    }

    private void updateLayoutManager() {
        walletList.invalidate();

        // Example: 3 wallets in portrait give a vertical list with dividers. 4 wallets in portrait
        // give a 3-column grid, and any count in landscape gives 5 columns. Other orientation
        // values fall through to the 3-column grid.
        if (wallets.size() <= 3 && (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            linearLayoutManager.setSmoothScrollbarEnabled(true);
            walletList.setLayoutManager(linearLayoutManager);

            if (itemDecoration == null) {
                itemDecoration =
                        new DividerItemDecoration(getContext(), linearLayoutManager.getOrientation()); //NOSONAR
            }

            // avoid adding the same divider twice when the layout is rebuilt
            walletList.removeItemDecoration(itemDecoration);
            walletList.addItemDecoration(itemDecoration);
        } else {
            int columns = 3;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                columns = 5;
            }
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), columns, LinearLayoutManager.VERTICAL, false);
            gridLayoutManager.setSmoothScrollbarEnabled(true);
            walletList.setLayoutManager(gridLayoutManager);

            // Drops the list divider when switching to the grid. A null value means the list was
            // never shown, so there is nothing to remove.
            if (itemDecoration != null) {
                walletList.removeItemDecoration(itemDecoration);
            }
        }
    }

    private void loadWallets() {
        final ArrayList<String> walletPackageNamesList =
                getActivity().getIntent().getStringArrayListExtra("installedWalletPackages");
        // Replaces the wallets field with a new list. The adapter only sees it through setWallets
        // or when a new adapter is built.
        wallets = PackageUtils.getInstalledWallets(getActivity(), walletPackageNamesList);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // onPause has already set the flag. Clearing it here stops onResume after a view rebuild
        // from reloading again, since onViewCreated has just loaded.
        paused = false;
        // Detaches the adapter from the view being destroyed; onViewCreated creates a new one.
        walletList.setAdapter(null);
    }

    @Override
    public final void onDestroy() { //NOSONAR
        super.onDestroy();
        wallets = null;
        adapter = null;
    }

    @Override
    public final void onPaymentMethodSelected() {
        closeActivity();
    }

    final void closeActivity() {
        getActivity().finish();
        // Placed right after finish so the closing transition uses these animations instead of the
        // default.
        getActivity().overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
    }

}
