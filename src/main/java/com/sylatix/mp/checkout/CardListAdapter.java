package com.sylatix.mp.checkout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sylatix.mp.checkout.merchant.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of the wallet's payment cards. Collapsed, it shows only the selected card with an arrow;
 * a tap expands it to every card, the selected one first, and picking an accepted card collapses
 * it onto that card. With no card selected every card is shown. Cards the filter rejects are
 * marked as not accepted and cannot be picked.
 */
final class CardListAdapter extends RecyclerView.Adapter<PaymentCardViewHolder>
        implements PaymentCardViewHolder.CardSelectionListener {

    /**
     * Screen callbacks for the add-card link, the list position and the invalid cards text.
     */
    interface CardSelectionListener {
        void hideAddCard();

        void showAddCard();

        void scrollRecyclerViewTo0Position();

        void invalidCardText();

        boolean isTransitionRunning();
    }

    private final Context context;
    private final List<PaymentCard> cards;
    private final CardSelectionListener listener;
    final CardFilter cardFilter;
    PaymentCard selectedCard;
    private boolean expanded;

    /**
     * cards is the caller's list; cards appended to it later are shown after notifyDataSetChanged.
     * The first card the filter accepts is selected.
     */
    CardListAdapter(final Context context, final List<PaymentCard> cards, final CardSelectionListener listener,
                    final CardFilter cardFilter) {
        this.context = context;
        this.cards = cards;
        this.listener = listener;
        this.cardFilter = cardFilter;
        for (PaymentCard card : cards) {
            if (cardFilter.matches(card)) {
                selectedCard = card;
                break;
            }
        }
    }

    /**
     * Selects card and collapses the list onto it; null selects nothing. The caller notifies.
     */
    void selectCard(final PaymentCard card) {
        selectedCard = card;
        expanded = false;
    }

    private boolean showsAll() {
        return expanded || selectedCard == null;
    }

    /** The shown cards: the selected one first, then the others in list order. */
    private List<PaymentCard> shownCards() {
        final List<PaymentCard> shown = new ArrayList<>();
        if (selectedCard != null) {
            shown.add(selectedCard);
        }
        if (showsAll()) {
            for (PaymentCard card : cards) {
                if (card != selectedCard) {
                    shown.add(card);
                }
            }
        }
        return shown;
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (cardFilter.isEmpty()) {
            listener.invalidCardText();
        }
    }

    @Override
    public PaymentCardViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_payment_card, parent, false);
        return new PaymentCardViewHolder(itemView, this);
    }

    @Override
    public void onBindViewHolder(final PaymentCardViewHolder holder, final int position) {
        final PaymentCard card = shownCards().get(position);
        holder.cardId = card.getId();
        holder.expired = card.isExpired();
        holder.accepted = cardFilter.matches(card);
        // Only accepted cards can be picked from the expanded list.
        holder.selected = holder.accepted;

        holder.maskedPanView.setText(card.getMaskedAccountNumber());
        holder.cardIcon.setImageResource(brandIcon(card));
        holder.notAcceptedView.setVisibility(holder.accepted ? View.GONE : View.VISIBLE);
        holder.expiryWarningView.setVisibility(holder.expired ? View.VISIBLE : View.GONE);
        // The radio button only shows the state; taps go to the row.
        holder.radioButton.setClickable(false);
        if (showsAll()) {
            holder.radioButton.setVisibility(holder.accepted ? View.VISIBLE : View.INVISIBLE);
            holder.radioButton.setChecked(card == selectedCard);
            holder.maskedPanView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        } else {
            holder.radioButton.setVisibility(View.GONE);
            holder.maskedPanView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_right_black, 0);
        }
    }

    private static int brandIcon(final PaymentCard card) {
        switch (card.getNetworkDetails().code.toLowerCase()) {
            case "master":
            case "mastercard":
                return R.drawable.mastercard_pill;
            case "visa":
                return R.drawable.visa_pill;
            case "amex":
                return R.drawable.amex_pill;
            case "discover":
                return R.drawable.discover_pill;
            case "diners":
                return R.drawable.diners_club_pill;
            case "maestro":
                return R.drawable.maestro_pill;
            default:
                return 0;
        }
    }

    @Override
    public int getItemCount() {
        return showsAll() ? cards.size() : 1;
    }

    /** The card's place in the caller's list, which only grows at its end. */
    @Override
    public long getItemId(final int position) {
        return cards.indexOf(shownCards().get(position));
    }

    /** True while every card is shown, when a tap picks a card instead of expanding the list. */
    @Override
    public boolean isExpanded() {
        return showsAll();
    }

    @Override
    public boolean canSelect() {
        return selectedCard != null && cardFilter.matches(selectedCard);
    }

    @Override
    public void expandCard(final RelativeLayout container) {
        if (listener.isTransitionRunning()) {
            return;
        }
        expanded = true;
        notifyDataSetChanged();
        listener.showAddCard();
    }

    @Override
    public void onCardSelected(final String cardId) {
        if (listener.isTransitionRunning()) {
            return;
        }
        for (PaymentCard card : cards) {
            if (card.getId().equals(cardId)) {
                selectCard(card);
                break;
            }
        }
        notifyDataSetChanged();
        listener.hideAddCard();
        listener.scrollRecyclerViewTo0Position();
    }
}
