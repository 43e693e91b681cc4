/*
 * Request body for a pairing transaction. A Builder's seven values are copied once into final
 * fields, and each field is tagged with @SerializedName, which gives the key it is written under.
 * The Builder has no setters and no build(): code in the package assigns its fields directly and
 * passes it to the package-private constructor, and any field left unassigned goes out as null.
 */
package com.sylatix.mp.checkout;

/**
 * Immutable request body filled once from a Builder; each field is serialized under its annotated
 * name.
 */
final class PairingTransactionRequest {

    /**
     * Each key is the same as its field name, so renaming a field without changing its annotation
     * keeps the serialized form as it is.
     */
    @SerializedName(name = "merchantAppInstanceId")
    private final String merchantAppInstanceId;

    @SerializedName(name = "secureToken")
    private final String secureToken;

    @SerializedName(name = "walletId")
    private final String walletId;

    @SerializedName(name = "pairingAuthToken")
    private final String pairingAuthToken;

    @SerializedName(name = "merchantCheckoutIdentifier")
    private final String merchantCheckoutIdentifier;

    @SerializedName(name = "preferredLanguage")
    private final String preferredLanguage;

    /**
     * The only field that is not a String; it is written as a nested ExtensionPoint object.
     */
    @SerializedName(name = "extensionPoint")
    private final ExtensionPoint extensionPoint;

    /**
     * Reads the builder once; assigning the builder's fields afterwards does not change a request
     * already made.
     */
    PairingTransactionRequest(PairingTransactionRequest.Builder builder) {
        this.merchantAppInstanceId = builder.merchantAppInstanceId;
        this.secureToken = builder.secureToken;
        this.walletId = builder.walletId;
        this.pairingAuthToken = builder.pairingAuthToken;
        this.merchantCheckoutIdentifier = builder.merchantCheckoutIdentifier;
        this.preferredLanguage = builder.preferredLanguage;
        this.extensionPoint = builder.extensionPoint;
    }

    /**
     * Fields left unset stay null in the built request.
     */
    static final class Builder {
        String merchantAppInstanceId;
        String secureToken;
        String walletId;
        String pairingAuthToken;
        String merchantCheckoutIdentifier;
        String preferredLanguage;
        ExtensionPoint extensionPoint;
    }
}
