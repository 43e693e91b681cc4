/*
 * Binds the wallets to rows of the payment-method selector, reusing WalletListAdapter's view
 * holder. Each created row picks list or grid from compactLayout and the current orientation. A
 * tap looks the wallet's package name up among the configured wallet apps, reports a payment
 * method for a match, and then tells the listener.
 */
package com.sylatix.mp.checkout;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.sylatix.mp.checkout.merchant.R;

import java.util.List;

/**
 * Lists the installed wallet apps in the payment-method selector (sibling of WalletListAdapter).
 * Tapping one hands the merchant that wallet as the new payment method and tells the listener.
 */
final class WalletAdapter extends RecyclerView.Adapter<WalletListAdapter.WalletViewHolder> {

    private final FragmentActivity activity;
    private final Typeface typeface;
    private List<Wallet> wallets;
    private final PaymentMethodListener listener;
    private boolean compactLayout;

    WalletAdapter(final FragmentActivity activity, final Typeface typeface,
                  final List<Wallet> wallets, final PaymentMethodListener listener) {
        this.activity = activity;
        this.typeface = typeface;
        // Three or fewer wallets use the list layout in portrait, as in WalletListAdapter.
        compactLayout = wallets.size() <= 3;
        this.wallets = wallets;
        this.listener = listener;
    }

    void setWallets(final List<Wallet> wallets) {
        // Recomputed for the new list, so four wallets switch later rows to the grid. Rows already
        // created keep their layout, and rows change only when the RecyclerView rebinds them.
        compactLayout = wallets.size() <= 3;
        this.wallets = wallets;
    }

    @Override
    public int getItemCount() {
        return wallets.size();
    }

    @Override
    public WalletListAdapter.WalletViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The list layout needs both conditions: three wallets in landscape still get the grid.
        final boolean list = compactLayout
                && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(list ? R.layout.wallet_listview : R.layout.wallet_gridview, parent, false);
        // Applied once per created row; bound rows reuse the styled views.
        TypefaceUtils.applyTypeface(layout, typeface);
        return new WalletListAdapter.WalletViewHolder(layout);
    }

    @Override
    public void onBindViewHolder(final WalletListAdapter.WalletViewHolder holder, final int position) {
        holder.icon.setImageDrawable(wallets.get(position).getIcon());
        holder.name.setText(wallets.get(position).getAppName());
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The position is read at tap time rather than captured at bind time, so a row
                // that has moved still maps to its current wallet.
                final Wallet wallet = wallets.get(holder.getAdapterPosition());
                final MasterpassCheckout checkout = MasterpassCheckout.getInstance();
                // The merchant later checks out with it through paymentMethodCheckout(walletId).
                for (WalletAppInfo walletApp : checkout.sdkConfig.walletApps) {
                    // The first app with a matching package name wins. Without a match, no payment
                    // method is added, but the listener below is still called.
                    if (wallet.getPackageName().equals(walletApp.packageName)) {
                        checkout.paymentMethodCallback.onPaymentMethodAdded(
                                PaymentMethodFactory.create(walletApp.walletId, wallet.getAppName()));
                        break;
                    }
                }
                listener.onPaymentMethodSelected();
            }
        });
    }
}
