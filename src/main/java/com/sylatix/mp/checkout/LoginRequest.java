/*
 * Sign-in request body: the user's credentials, the merchant checkout, app instance, language and
 * wallet identifiers, and whether the terms were accepted. SignInPresenter fills it field by
 * field.
 */
package com.sylatix.mp.checkout;

final class LoginRequest {

	@SerializedName(name = "userDetails")
	UserCredentials userDetails;

	@SerializedName(name = "merchantCheckoutIdentifier")
	String merchantCheckoutIdentifier;

	@SerializedName(name = "merchantAppInstanceId")
	String merchantAppInstanceId;

	@SerializedName(name = "preferredLanguage")
	String preferredLanguage;

	@SerializedName(name = "walletId")
	String walletId;

	@SerializedName(name = "termsAndConditionsAccepted")
	boolean termsAndConditionsAccepted;

}
