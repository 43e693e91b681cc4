/*
 * Maps one country entry by SerializedName keys: its name, supported locales, phone, address and
 * national-id properties, market property, available wallets, country capabilities and
 * express-pairing toggle state.
 */
package com.sylatix.mp.checkout;

import java.util.List;

/**
 * Configuration entry for a supported country.
 */
final class Country {

    @SerializedName(name = "supportedLocales")
    List<String> supportedLocales;

    @SerializedName(name = "name")
    String name;

    @SerializedName(name = "phoneProperties")
    PhoneNumberProperties phoneProperties;

    @SerializedName(name = "addressProperties")
    AddressProperties addressProperties;

    @SerializedName(name = "marketProperty")
    String marketProperty;

    @SerializedName(name = "expressPairingToggleState")
    boolean expressPairingToggleState;

    @SerializedName(name = "availableWallets")
    List<AvailableWallets> availableWallets;

    @SerializedName(name = "countryCapabilities")
    List<String> countryCapabilities;

    @SerializedName(name = "nationalIDProperties")
    NationalIdProperties nationalIdProperties;
}
