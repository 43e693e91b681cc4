/*
 * Shows the available wallets in a RecyclerView and starts a checkout with whichever wallet the
 * user taps. Three or fewer wallets in portrait orientation use the list row layout; anything else
 * uses the grid layout. Each holder finds its icon and label among the layout's children. A tap
 * records an analytics event, then asks MasterpassCheckout to run the specific-wallet flow with
 * the tapped wallet's package name. The outcome goes to the WalletCheckoutListener, with the row's
 * position on error.
 */
package com.sylatix.mp.checkout;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

import java.util.List;

final class WalletListAdapter extends RecyclerView.Adapter<WalletListAdapter.WalletViewHolder>
{
    WalletListAdapter( final FragmentActivity activity, final Typeface typeface,
                       final List<Wallet> wallets, final WalletCheckoutListener listener )
    {
        this.activity = activity;
        this.typeface = typeface;
        // The layout mode is decided here and again in setWallets: 3 wallets count as compact, 4
        // do not.
        compactLayout = wallets.size() <= 3;
        this.wallets = wallets;
        this.listener = listener;
    }

    @Override
    public int getItemCount()
    {
        return wallets.size();
    }

    private final FragmentActivity activity;
    private final Typeface typeface;
    List<Wallet> wallets;
    WalletCheckoutListener listener;
    /**
     * Position of the wallet whose checkout failed last; it is written only in the error callback.
     */
    int selectedPosition;
    private boolean compactLayout;

    @Override
    public WalletViewHolder onCreateViewHolder( final ViewGroup parent, final int viewType )
    {
        final LinearLayout layout;
        // Both conditions must hold, so 3 wallets in landscape still use the grid. Orientation and
        // compactLayout are read when a holder is created, so a later change affects only holders
        // created afterwards.
        if ( compactLayout &&
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
        {
            layout = (LinearLayout) LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.wallet_listview, parent, false );
        }
        else
        {
            layout = (LinearLayout) LayoutInflater.from( parent.getContext() )
                    .inflate( R.layout.wallet_gridview, parent, false );
        }
        // Applies the shared typeface to the inflated layout before the holder looks up its
        // children.
        TypefaceUtils.applyTypeface( layout, typeface );
        return new WalletViewHolder( layout );
    }

    /**
     * Replaces the list and recomputes compactLayout without notifying the adapter of the change.
     */
    void setWallets( final List<Wallet> wallets )
    {
        compactLayout = wallets.size() <= 3;
        this.wallets = wallets;
    }

    @Override
    public void onBindViewHolder( final WalletViewHolder holder, final int position )
    {
        holder.icon.setImageDrawable( wallets.get( position ).getIcon() );
        holder.name.setText( wallets.get( position ).getAppName() );
        holder.container.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( final View view )
            {
                final AnalyticsTracker analytics = AnalyticsTracker.getInstance();
                final AnalyticsEvent event = new AnalyticsEvent(
                        "merchant.android.sdk.app-to-app.checkout.invoke.user.select.wallet", null );
                analytics.analyticsManager.track( event );
                final Bundle bundle = new Bundle();
                bundle.putString( "walletPackageName",
                        wallets.get( holder.getAdapterPosition() ).getPackageName() );
                MasterpassCheckout.getInstance().startFlow( "SPECIFIC_WALLET_CHECKOUT",
                        new CheckoutCallback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                listener.onWalletCheckoutSuccess();
                            }

                            @Override
                            public void onError( final MasterpassError masterpassError )
                            {
                                // Only error codes 110 and 112 get the cached unable-to-checkout
                                // text. Any other code passes null as the message.
                                final String errorMessage =
                                        ( masterpassError.code() == 110 || masterpassError.code() == 112 ) ?
                                                TextCache.getInstance()
                                                        .getString( R.string.error_message_unable_to_checkout ) :
                                                null;
                                // The position is read again when the error arrives, so the
                                // listener gets the row's current position.
                                selectedPosition = holder.getAdapterPosition();
                                listener.onWalletCheckoutError( errorMessage, selectedPosition );
                            }
                        }, bundle );
            }
        } );
    }

    /**
     * Holds one wallet row; the row's child views are sorted by type once, at creation.
     */
    static final class WalletViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout container;
         TextView name;
         ImageView icon;

        WalletViewHolder( final LinearLayout v )
        {
            super( v );
            container = v;
            // Each ImageView child becomes the icon, and every other child is cast to TextView and
            // becomes the centred name, so the layout may hold only those two kinds of view. If
            // several children of one kind exist, the last one wins.
            for ( int i = 0; i < v.getChildCount(); i++ )
            {
                if ( v.getChildAt( i ) instanceof ImageView )
                {
                    icon = (ImageView) v.getChildAt( i );
                }
                else
                {
                    name = (TextView) v.getChildAt( i );
                    name.setGravity( Gravity.CENTER_HORIZONTAL );
                }
            }
        }
    }
}
