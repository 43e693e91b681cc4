/*
 * Immutable checkout state that is passed between Android components as a Parcelable. Instances
 * come from Builder.build(), which checks four required ids, or from a Parcel through CREATOR.
 * Builder(viewModel) copies every field back into a builder, so callers change one value by
 * copying, setting it and building again. writeToParcel and the Parcel constructor must read and
 * write the same fields in the same order, or every later value is read into the wrong field.
 */
package com.sylatix.mp.checkout;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

class CheckoutWithTokenViewModel implements Parcelable {

    final String merchantAppInstanceId;
    final List<PaymentCard> paymentCards;
    final String walletId;
    final String checkoutId;
    final String secureToken;
    final String pairingId;
    final boolean rememberCard;
    final String pairingAuthToken;
    final PaymentCard selectedCard;
    /**
     * These four fields and rememberWallet are private, so outside this class they are reached
     * only through the Parcel and through the copying Builder.
     */
    private final String shippingAddress;
    private final String billingAddress;
    private final String phoneNumber;
    private final String email;
    final String language;
    private final boolean rememberWallet;
    final String cardholderName;
    final String selectedCardId;

    private CheckoutWithTokenViewModel(final Builder builder) {

        this.pairingAuthToken = builder.pairingAuthToken;
        this.rememberCard = builder.rememberCard;
        this.walletId = builder.walletId;
        this.checkoutId = builder.checkoutId;
        this.pairingId = builder.pairingId;
        this.secureToken = builder.secureToken;
        this.merchantAppInstanceId = builder.merchantAppInstanceId;
        this.rememberWallet = builder.rememberWallet;
        // The list reference is stored as it is, so this model and the builder share the same list
        // object.
        this.paymentCards = builder.paymentCards;
        this.selectedCard = builder.selectedCard;
        this.shippingAddress = builder.shippingAddress;
        this.billingAddress = builder.billingAddress;
        this.phoneNumber = builder.phoneNumber;
        this.email = builder.email;
        this.language = builder.language;
        this.cardholderName = builder.cardholderName;
        this.selectedCardId = builder.selectedCardId;
    }

    /**
     * Returns 0 because none of the written values carry file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here is the wire format. The Parcel constructor below reads the same
        // seventeen values in the same order, so any field added or moved must be changed in both
        // places.
        dest.writeTypedList(paymentCards);
        dest.writeString(this.walletId);
        dest.writeString(this.checkoutId);
        dest.writeString(this.secureToken);
        dest.writeString(this.merchantAppInstanceId);
        dest.writeString(this.pairingId);
        // A Parcel has no boolean writer in this API level range, so each flag is written as one
        // byte, 1 or 0. It is read back as true for any value other than 0.
        dest.writeByte((byte) (rememberCard ? 1 : 0));
        dest.writeByte((byte) (rememberWallet ? 1 : 0));
        dest.writeString(this.pairingAuthToken);
        dest.writeParcelable(this.selectedCard, flags);
        dest.writeString(this.shippingAddress);
        dest.writeString(this.billingAddress);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.email);
        dest.writeString(this.language);
        dest.writeString(this.cardholderName);
        dest.writeString(this.selectedCardId);
    }

    /**
     * Rebuilds a model from a Parcel written by writeToParcel. It skips Builder.build(), so the
     * Validate check does not run on this path.
     */
    protected CheckoutWithTokenViewModel(Parcel in) {

        // The list is rebuilt with PaymentCard.CREATOR. This matches the writeTypedList call,
        // which writes no class names.
        this.paymentCards = in.createTypedArrayList(PaymentCard.CREATOR);
        this.walletId = in.readString();
        this.checkoutId = in.readString();
        this.secureToken = in.readString();
        this.merchantAppInstanceId = in.readString();
        this.pairingId = in.readString();
        this.rememberCard = in.readByte() != 0;
        this.rememberWallet = in.readByte() != 0;
        this.pairingAuthToken = in.readString();
        // The PaymentCard class loader is needed because writeParcelable stores the class name and
        // readParcelable must find that class. A null selectedCard written on one side comes back
        // as null.
        this.selectedCard = in.readParcelable(PaymentCard.class.getClassLoader());
        this.shippingAddress = in.readString();
        this.billingAddress = in.readString();
        this.phoneNumber = in.readString();
        this.email = in.readString();
        this.language = in.readString();
        this.cardholderName = in.readString();
        this.selectedCardId = in.readString();
    }

    /**
     * Android uses this factory to recreate models from a Parcel and to create typed arrays of
     * them.
     */
    public static final Creator<CheckoutWithTokenViewModel> CREATOR = new Creator<CheckoutWithTokenViewModel>() {
        @Override
        public CheckoutWithTokenViewModel createFromParcel(final Parcel source) {
            return new CheckoutWithTokenViewModel(source);
        }

        @Override
        public CheckoutWithTokenViewModel[] newArray(final int size) {
            return new CheckoutWithTokenViewModel[size];
        }
    };

    /**
     * A mutable holder whose fields are set directly by same-package code before build(). Both
     * boolean flags start as false.
     */
    static final class Builder {
        String pairingAuthToken;
        String walletId;
        String checkoutId;
        String secureToken;
        String pairingId;
        PaymentCard selectedCard;
        String merchantAppInstanceId;
        boolean rememberCard = false;
        List<PaymentCard> paymentCards;
        String shippingAddress;
        String billingAddress;
        String phoneNumber;
        String email;
        String language;
        boolean rememberWallet = false;
        String cardholderName;
        String selectedCardId;

        final CheckoutWithTokenViewModel build() {
            // merchantAppInstanceId, walletId, checkoutId and secureToken are passed to
            // Validate.notNull before construction. All other fields may stay unset.
            Validate.notNull(merchantAppInstanceId, walletId, checkoutId, secureToken);
            return new CheckoutWithTokenViewModel(this);
        }

        Builder() {

        }

        /**
         * Copies every field from an existing model, which allows a changed copy to be built.
         * Fields hold references, so paymentCards and selectedCard stay shared with the source
         * model.
         */
        Builder(final CheckoutWithTokenViewModel viewModel) {

            this.rememberCard = viewModel.rememberCard;
            this.rememberWallet = viewModel.rememberWallet;
            this.pairingAuthToken = viewModel.pairingAuthToken;
            this.walletId = viewModel.walletId;
            this.checkoutId = viewModel.checkoutId;
            this.paymentCards = viewModel.paymentCards;
            this.pairingId = viewModel.pairingId;
            this.secureToken = viewModel.secureToken;
            this.selectedCard = viewModel.selectedCard;
            this.merchantAppInstanceId = viewModel.merchantAppInstanceId;
            this.shippingAddress = viewModel.shippingAddress;
            this.billingAddress = viewModel.billingAddress;
            this.phoneNumber = viewModel.phoneNumber;
            this.email = viewModel.email;
            this.language = viewModel.language;
            this.cardholderName = viewModel.cardholderName;
            this.selectedCardId = viewModel.selectedCardId;
        }
    }
}
