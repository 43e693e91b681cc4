/*
 * Decides which payment cards pass a list of accepted network types, and counts the matching cards
 * once, when the filter is built.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.NonNull;

import java.util.List;

final class CardFilter {

	private final List<NetworkType> networkTypes;

	int count;

	CardFilter(List<PaymentCard> cards, @NonNull List<NetworkType> networkTypes) {
		this.networkTypes = networkTypes;
		// count is computed here only, so later changes to the card list are not reflected in it
		// or in isEmpty.
		this.count = countMatching(cards);
	}

	final boolean matches(PaymentCard paymentCard) {
		boolean result = false;

		// Order matters: an empty list accepts every card, expired ones included, before the
		// expiry check runs.
		if (networkTypes.size() == 0) {
			// if no cardFilters have been specified then show all cards...
			result = true;
		} else if (paymentCard.isExpired()) {
			result = false;
		} else {
			for (NetworkType networkType : networkTypes) {
				// Compares the card's network code with each accepted type, ignoring case, and
				// stops at the first hit.
				if (paymentCard.getNetworkDetails().code.equalsIgnoreCase(networkType.getNetworkType())) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	final boolean isEmpty() {
		return count == 0;
	}

	private int countMatching(List<PaymentCard> cards) {
		int count = 0;
		for (PaymentCard card : cards) {
			if (matches(card)) {
				count++;
			}
		}
		return count;
	}

}
