package com.sylatix.mp.checkout;

/**
 * One entry of an error body: the machine-readable reason code (such as AUTH_ACCOUNT_LOCKED or
 * INVALID_SECURE_TOKEN), its human-readable description, and optional details such as the
 * wallet's current cards.
 */
class ErrorDetail {

    @SerializedName(name = "reasonCode")
    String reasonCode;

    @SerializedName(name = "description")
    String description;

    @SerializedName(name = "details")
    @Element(required = false)
    AdditionalData details;

    @Override
    public String toString() {
        return "ErrorDetail{" +
                "reasonCode=" + reasonCode +
                ", description=" + description +
                "}";
    }
}
