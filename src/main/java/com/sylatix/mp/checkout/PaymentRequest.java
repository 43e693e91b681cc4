/*
 * Immutable payment request body combining the chosen card's details, the app instance, language
 * and wallet identifiers, the secure token, the amount, the cart id and the merchant checkout
 * identifier.
 */
package com.sylatix.mp.checkout;

import java.util.Map;

final class PaymentRequest {

	private static final String TAG = PaymentRequest.class.getSimpleName();

	@SerializedName(name = "paymentCardDetails")
	private final CardDetails paymentCardDetails;

	@SerializedName(name = "merchantAppInstanceId")
	private final String merchantAppInstanceId;

	@SerializedName(name = "preferredLanguage")
	private final String preferredLanguage;

	/**
	 * Unlike the other fields, walletId is package-visible, so other classes in this package can
	 * read it from a built request.
	 */
	@SerializedName(name = "walletId")
	final String walletId;

	@SerializedName(name = "secureToken")
	private final String secureToken;

	/**
	 * The constructor always sets this to null. The field is marked as not required.
	 */
	@Element(required = false)
	@SerializedName(name = "extensionPoint")
	private final Map<String, Object> extensionPoint;

	@SerializedName(name = "amount")
	private final Amount amount;

	@SerializedName(name = "cartId")
	private final String cartId;

	@SerializedName(name = "merchantCheckoutIdentifier")
	private final String merchantCheckoutIdentifier;

	/**
	 * Argument order differs from field order: merchantCheckoutIdentifier comes before cartId.
	 * Both are strings, so swapping them still compiles.
	 */
	PaymentRequest(CardDetails paymentCardDetails,
				   String merchantAppInstanceId,
				   String preferredLanguage,
				   String walletId,
				   String secureToken,
				   Amount amount,
				   String merchantCheckoutIdentifier,
				   String cartId) {
		this.paymentCardDetails = paymentCardDetails;

		this.merchantAppInstanceId = merchantAppInstanceId;

		this.preferredLanguage = preferredLanguage;

		this.walletId = walletId;

		this.secureToken = secureToken;

		this.extensionPoint = null;

		this.amount = amount;

		this.cartId = cartId;

		this.merchantCheckoutIdentifier = merchantCheckoutIdentifier;

	}

}
