package com.sylatix.mp.checkout;

/**
 * Holds the phone number and email of the user.
 */
public class UserSetup {

    String email;
    String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
