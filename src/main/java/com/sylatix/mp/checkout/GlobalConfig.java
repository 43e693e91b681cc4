/*
 * Groups the phone, address and national ID property blocks read from JSON under the annotated
 * keys. Phone and address can also be replaced through setters.
 */
package com.sylatix.mp.checkout;

import android.support.annotation.Keep;

@Keep
class GlobalConfig {

    @SerializedName(name = "phoneProperties")
    private PhoneNumberProperties phoneProperties;
    @SerializedName(name = "addressProperties")
    private AddressProperties addressProperties;
    @SerializedName(name = "nationalIDProperties")
    private NationalIdProperties nationalIDProperties;

    PhoneNumberProperties getPhoneProperties() {
        return phoneProperties;
    }

    void setPhoneProperties(PhoneNumberProperties phoneProperties) {
        this.phoneProperties = phoneProperties;
    }

    AddressProperties getAddressProperties() {
        return addressProperties;
    }

    void setAddressProperties(AddressProperties addressProperties) {
        this.addressProperties = addressProperties;
    }

    /**
     * Unlike the other two properties, this one has no setter in this class.
     */
    NationalIdProperties getNationalIDProperties() {
        return nationalIDProperties;
    }
}
