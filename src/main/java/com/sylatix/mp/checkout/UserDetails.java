/*
 * User profile with names, national id number, phone details, email and password, set only by the
 * constructor and exposed only through toString.
 */
package com.sylatix.mp.checkout;

final class UserDetails {

	@SerializedName(name = "firstName")
	private String firstName;

	@SerializedName(name = "lastName")
	private String lastName;

	@SerializedName(name = "nationalIdNumber")
	private String nationalIdNumber;

	@SerializedName(name = "phoneDetails")
	private PhoneDetails phoneDetails;

	@SerializedName(name = "email")
	private String email;

	@SerializedName(name = "password")
	private String password;

	UserDetails(String firstName,
				String lastName,
				String nationalIdNumber,
				PhoneDetails phoneDetails,
				String email,
				String password) {

		this.firstName = firstName;

		this.lastName = lastName;

		this.nationalIdNumber = nationalIdNumber;

		this.phoneDetails = phoneDetails;

		this.email = email;

		this.password = password;
	}

	@Override
	public final String toString() {
		// Includes every field, the password among them, and prints unset fields as null.
		return "UserDetails{" +
				"firstName='" + firstName + '\'' +
				", lastName='" + lastName + '\'' +
				", nationalIdNumber='" + nationalIdNumber + '\'' +
				", phoneDetails=" + phoneDetails +
				", email='" + email + '\'' +
				", password='" + password + '\'' +
				'}';
	}

}
