/*
 * Binds one payment card row of a RecyclerView and reacts to taps on it. The listener decides the
 * row's behaviour: while the list is collapsed, a tap records two analytics events, asks the
 * listener to expand and shows the radio button, checked, only if selection is allowed; once
 * expanded, a tap on a row whose selected flag is set reports its cardId and restores the arrow
 * decoration. cardId and the expired, accepted and selected flags are plain fields set from
 * outside; onClick reads only cardId and selected.
 */
package com.sylatix.mp.checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylatix.mp.checkout.merchant.R;

/**
 * View holder for payment cards.
 */
final class PaymentCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    // interface

    interface CardSelectionListener {

        boolean isExpanded();

        boolean canSelect();

        void expandCard(final RelativeLayout container);

        void onCardSelected(String cardId);
    }

    // member vars
    private final CardSelectionListener listener;
    final RadioButton radioButton;
    final ImageView cardIcon;
    final TextView maskedPanView;
    final TextView notAcceptedView;
    final TextView expiryWarningView;
    String cardId;
    boolean expired;
    boolean accepted;
    boolean selected;

    PaymentCardViewHolder(final View itemView, CardSelectionListener listener) {
        super(itemView);
        // Registering this holder on the whole row makes any tap on the row reach onClick.
        itemView.setOnClickListener(this);

        radioButton = (RadioButton) itemView.findViewById(R.id.rb_card_selection);
        cardIcon = (ImageView) itemView.findViewById(R.id.iv_payment_card);
        maskedPanView = (TextView) itemView.findViewById(R.id.textview_payment_card_masked_pan);
        notAcceptedView = (TextView) itemView.findViewById(R.id.card_not_accepted);
        // Both warning texts are fetched from TextCache once per holder, at construction, not on
        // each bind.
        notAcceptedView.setText(TextCache.getInstance().getString(R.string.cards_not_accepted_by_the_merchant));
        expiryWarningView = (TextView) itemView.findViewById(R.id.textView_expire_warning);
        expiryWarningView.setText(TextCache.getInstance().getString(R.string.expired_warning));
        this.listener = listener;
    }

    @Override
    public void onClick(final View v) {
        // Searched from the clicked view, which is the row itself, and handed to the listener to
        // expand.
        final RelativeLayout cardContainer = (RelativeLayout) v.findViewById(R.id.card_container);
        final InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only if it is currently accepting text, so an open input does not
        // stay over the expanding list.
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        // While the list is not expanded, the click logs analytics, expands the container and shows
        // the radio button only if selection is allowed.
        if (!listener.isExpanded()) {

            final AnalyticsTracker clickAnalytics = AnalyticsTracker.getInstance();
            final AnalyticsEvent clickEvent = new AnalyticsEvent("merchant.siteclick", null);
            clickEvent.addValue("merchant.action.name", "Change Card");
            clickEvent.addValue("merchant.action.type", "Select Payment");
            // The click goes through track while the expanded page view below goes through
            // trackState.
            clickAnalytics.analyticsManager.track(clickEvent);

            final AnalyticsTracker pageAnalytics = AnalyticsTracker.getInstance();
            final AnalyticsEvent pageEvent = new AnalyticsEvent("merchant.pageview", null);
            pageEvent.addValue("merchant.pagename", "Select Card Expanded");
            pageAnalytics.analyticsManager.trackState(pageEvent);

            listener.expandCard(cardContainer);
            // Clears every compound drawable of the masked number, including the right arrow set
            // when a card is picked.
            maskedPanView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // INVISIBLE keeps the radio button's space, so rows keep the same layout whether or
            // not selection is allowed.
            if (listener.canSelect()) {
                radioButton.setVisibility(TextView.VISIBLE);
                radioButton.setChecked(true);
            } else {
                radioButton.setVisibility(TextView.INVISIBLE);
            }
        } else {
            // In the expanded list only a row with selected true reacts; a tap on any other row
            // does nothing.
            if (selected) {
                radioButton.setChecked(true);
                listener.onCardSelected(cardId);
                // GONE, unlike INVISIBLE, frees the radio button's space, and the arrow drawable
                // brings back the collapsed look.
                radioButton.setVisibility(TextView.GONE);
                maskedPanView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right_black, 0);
            }
        }
    }
}
