/*
 * Stand-in for a wallet app installed on the shopper's phone, the other program of the library's
 * app-to-app checkout. Under Robolectric it is "installed" in the package manager and its service
 * com.sylatix.mp.checkout.CheckoutService is bound by the library's MerchantCheckoutDispatcher; it
 * takes the checkout request the merchant sends and accepts it (result 200) or refuses it (404).
 * Then, as the shopper in the wallet, it binds the merchant's own CheckoutService and sends what a
 * wallet sends: checkout complete (with a transaction id computed from the request), cancel (with
 * or without a wallet error), change wallet, or a shipping change whose answer is the re-priced
 * request. Messages follow the library's ServiceDispatcher/ServiceRecipient form: a Messenger
 * message whose data holds "callerPackage" and the bundle under "data"; the reply's what is the
 * result code.
 */
package com.sylatix.mp.checkout.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sylatix.mp.checkout.Amount;
import com.sylatix.mp.checkout.CheckoutService;
import com.sylatix.mp.checkout.CheckoutSummaryItem;
import com.sylatix.mp.checkout.NetworkType;
import com.sylatix.mp.checkout.ShippingSummaryItem;
import com.sylatix.mp.checkout.WalletCheckoutError;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;

public final class StandInWallet {

    /** The service name a wallet app and the merchant app both expose. */
    public static final String SERVICE = "com.sylatix.mp.checkout.CheckoutService";

    private final Application application;
    private final String packageName;
    private final String walletId;
    private final ComponentName merchantService;

    /** When set, the next request is refused with 404 (the library then reports 112). */
    public boolean refuseNext;

    /** The last checkout request the merchant sent, as received. */
    public Bundle lastRequest;
    /** The caller package of that request. */
    public String lastCaller;
    /** The merchant's last answer to a message this wallet sent (code and bundle). */
    public int lastAnswerCode;
    public Bundle lastAnswer;

    private StandInWallet(Application application, String packageName, String walletId) {
        this.application = application;
        this.packageName = packageName;
        this.walletId = walletId;
        this.merchantService = new ComponentName(application.getPackageName(), SERVICE);
    }

    /**
     * Installs the wallet app under packageName with the given label, makes its CheckoutService
     * bindable, and makes the merchant's own CheckoutService bindable for the wallet's answers.
     */
    public static StandInWallet install(Application application, String packageName, String label,
                                        String walletId) {
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(application.getPackageManager()).installPackage(info);
        shadowOf(application.getPackageManager()).setApplicationIcon(packageName,
                new ColorDrawable(Color.BLUE));

        final StandInWallet wallet = new StandInWallet(application, packageName, walletId);
        final ComponentName walletService = new ComponentName(packageName, SERVICE);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(walletService), walletService, wallet.binder());

        final CheckoutService merchant = Robolectric.setupService(CheckoutService.class);
        final Intent merchantIntent = new Intent().setComponent(wallet.merchantService);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                merchantIntent, wallet.merchantService, merchant.onBind(merchantIntent));
        return wallet;
    }

    /** The wallet's service end: takes the merchant's request and accepts or refuses it. */
    private IBinder binder() {
        return new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                final Bundle envelope = message.getData();
                lastCaller = envelope.getString("callerPackage");
                lastRequest = envelope.getBundle("data");
                final Message reply = Message.obtain(null, refuseNext ? 404 : 200);
                reply.setData(new Bundle());
                refuseNext = false;
                try {
                    message.replyTo.send(reply);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }
        }).getBinder();
    }

    /**
     * The transaction id this wallet gives a request: a digest of the wallet, checkout id, cart,
     * total and currency it was sent.
     */
    public String transactionId() {
        final String source = packageName + "|" + lastRequest.getString("checkoutId") + "|"
                + lastRequest.getString("cartId") + "|" + lastRequest.getLong("total") + "|"
                + lastRequest.getString("currencyCode");
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(source.getBytes(StandardCharsets.UTF_8));
            final StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 10; i++) {
                hex.append(String.format(Locale.ROOT, "%02x", digest[i]));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shopper pays in the wallet with a card of the given brand (e.g. "master"). */
    public void completeCheckout(String cardBrand) {
        final Bundle data = new Bundle();
        data.putBoolean("checkoutComplete", true);
        data.putString("TransactionId", transactionId());
        data.putString("CheckoutResourceUrl", "https://stage.payments.example/checkout/"
                + transactionId());
        data.putString("WalletLocale", Locale.US.toString());
        data.putString("WalletId", walletId);
        data.putParcelable("TransactionCardBrand", new NetworkType(cardBrand));
        send(data);
    }

    /** The shopper cancels in the wallet. */
    public void cancel() {
        final Bundle data = new Bundle();
        data.putBoolean("cancelCheckout", true);
        send(data);
    }

    /** The wallet gives up with its own error code and message. */
    public void cancelWithError(int code, String message) {
        final Bundle data = new Bundle();
        data.putBoolean("cancelCheckout", true);
        data.putParcelable("WalletCheckoutError", new WalletCheckoutError(code, message));
        send(data);
    }

    /** The shopper asks for another wallet. */
    public void changeWallet() {
        final Bundle data = new Bundle();
        data.putBoolean("changeWallet", true);
        send(data);
    }

    /**
     * The shopper picks another shipping method: the wallet sends the order line (the request's
     * total), the offered methods, the chosen one, the address and the new total; the merchant's
     * answer, the re-priced request, becomes the request this wallet completes.
     */
    public void changeShipping(List<ShippingSummaryItem> offered, ShippingSummaryItem selected,
                               Address address) {
        final long total = lastRequest.getLong("total");
        final String currency = lastRequest.getString("currencyCode");
        final ArrayList<CheckoutSummaryItem> summary = new ArrayList<>();
        summary.add(new CheckoutSummaryItem("Order", total));
        final Bundle data = new Bundle();
        data.putBoolean("ShippingSummaryItemChange", true);
        data.putParcelableArrayList("CheckoutSummaryItem", summary);
        data.putParcelableArrayList("ShippingSummaryItem", new ArrayList<>(offered));
        data.putParcelable("UserSelectedShippingMethod", selected);
        data.putParcelable("ShippingAddressSelected", address);
        data.putParcelable("Amount", new Amount(currency, total + selected.getAmount()));
        send(data);
    }

    /** Binds the merchant's CheckoutService, sends data and keeps the answer. */
    private void send(final Bundle data) {
        final ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                final ServiceConnection self = this;
                final Bundle envelope = new Bundle();
                envelope.putString("callerPackage", packageName);
                envelope.putBundle("data", data);
                final Message message = Message.obtain();
                message.setData(envelope);
                message.replyTo = new Messenger(new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message reply) {
                        application.unbindService(self);
                        lastAnswerCode = reply.what;
                        lastAnswer = reply.getData();
                        if (lastAnswer != null && lastAnswer.getBoolean("ShippingSummaryItemChange")) {
                            lastRequest = lastAnswer;
                        }
                    }
                });
                try {
                    new Messenger(service).send(message);
                } catch (RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        application.bindService(new Intent().setComponent(merchantService), connection,
                Context.BIND_AUTO_CREATE);
    }
}
