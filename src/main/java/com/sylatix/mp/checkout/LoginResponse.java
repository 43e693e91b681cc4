/*
 * Sign-in response body. SignInCallback checks legalDocs first, then stepUp, and only then saves
 * the cards and wallet endpoints.
 */
package com.sylatix.mp.checkout;

import java.util.List;

class LoginResponse {

	@SerializedName(name = "stepUp")
	StepUp stepUp;

	@SerializedName(name = "paymentCardsDetails")
	List<PaymentCard> paymentCards;

	@SerializedName(name = "walletServerEndpoints")
	CheckoutUrls walletServerEndpoints;

	@SerializedName(name = "secureToken")
	String secureToken;

	@SerializedName(name = "legalDoc")
	List<CheckoutLink> legalDocs;

}
