/*
 * Sign-in credentials: phoneDetails or email identifies the user, plus the password.
 */
package com.sylatix.mp.checkout;

final class UserCredentials {

	@SerializedName(name = "phoneDetails")
	PhoneDetails phoneDetails;

	@SerializedName(name = "email")
	String email;

	@SerializedName(name = "password")
	String password;

}
