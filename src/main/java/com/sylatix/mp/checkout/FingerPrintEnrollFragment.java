/*
 * Runs fingerprint enrollment in a fixed, non-cancelable dialog that names the merchant and uses
 * the same AndroidKeyStore RSA configuration as the fingerprint login dialog. onActivityCreated
 * builds a FingerprintAuthenticatorImpl presenter, and onResume and onPause start and stop it. The
 * presenter reports back through the FingerprintView methods. On success the enrollment string is
 * written to the shared CheckoutState right away, and after a one-second confirmation the Callback
 * gets onEnrolled. Cancel and password choices end in onCancelled or onDeclined.
 */
package com.sylatix.mp.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.security.keystore.KeyProperties;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylatix.mc.dla.AuthenticationManager;
import com.sylatix.mc.dla.AuthenticationManagerImpl;
import com.sylatix.mc.dla.FingerprintAuthenticationHandlerImpl;
import com.sylatix.mc.keystore.KeyStoreConfiguration;
import com.sylatix.mc.keystore.KeyStoreConfigurationBuilder;
import com.sylatix.mc.keystore.KeyStoreHelperImpl;
import com.sylatix.mp.checkout.merchant.R;

public final class FingerPrintEnrollFragment extends DialogFragment implements FingerprintView {
    private static final String TAG = FingerPrintEnrollFragment.class.getSimpleName();
    /**
     * Static and replaced by every onCreateDialog. userAuthenticated and userAuthenticationFailed
     * find their views through it.
     */
    protected static AlertDialog dialog;
    /**
     * Created in onActivityCreated, before the onResume that first uses it.
     */
    private FingerprintAuthenticator presenter;
    private Callback listener;

    static FingerPrintEnrollFragment newInstance(Callback callback) {
        FingerPrintEnrollFragment fragment = new FingerPrintEnrollFragment();
        fragment.listener = callback;
        return fragment;
    }

    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AuthenticationManager authenticationManager = AuthenticationManagerImpl.getInstance();
        // Same alias and key settings as the login fragment, so a key enrolled here is the one the
        // login dialog later uses.
        KeyStoreConfiguration configuration = new KeyStoreConfigurationBuilder().setAlgorithm("RSA")
                .setKeystore("AndroidKeyStore")
                .setAlias("masterpass_mex")
                .setPurpose(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockMode(KeyProperties.BLOCK_MODE_ECB)
                .setPaddingMode(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setUserAuthenticationRequired(false).build();
        KeyStoreHelperImpl keyStoreHelper = new KeyStoreHelperImpl();
        authenticationManager.init(configuration, new FingerprintAuthenticationHandlerImpl(), keyStoreHelper);
        presenter = new FingerprintAuthenticatorImpl(this, authenticationManager);
        setCancelable(false);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_finger_print_enroll, null, false);
        TextView dialogAuthMessage = view.findViewById(R.id.textview_biometric_authentication_status);
        dialogAuthMessage.setText(TextCache.getInstance().getString(R.string.text_fingerprint_touch_sensor));
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(TextCache.getInstance().getString(R.string.text_fingerprint_optin_title));
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        // The description is a format string filled with the merchant name from the shared
        // checkout configuration.
        dialogMessage.setText(String.format(TextCache.getInstance().getString(R.string.text_fingerprint_optin_desc),
               MasterpassCheckout.getInstance().sdkConfig.merchantConfiguration.getMerchantName()));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(TextCache.getInstance().getString(R.string.button_text_fingerprint_cancel), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                presenter.cancel();
            }
        });
        builder.setNegativeButton(TextCache.getInstance().getString(R.string.button_text_fingerprint_usepassword), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                presenter.usePassword();
            }
        });
        dialog = builder.create();
        final Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // start and stop follow resume and pause, so the sensor is only watched while the dialog
        // is in front.
        presenter.start();
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.stop();
    }

    /**
     * Unlike the login fragment, cancelling here also tells the listener through onCancelled.
     */
    @Override
    public final void cancelFingerPrintAuthentication() {
        this.dismiss();
        listener.onCancelled();
    }

    @Override
    public final void usePasswordAsAuthentication(boolean clearEnrollment) {
        this.dismiss();
        if (clearEnrollment) {
            // Replaces the stored enrollment data with null before onDeclined is reported.
            saveEnrollment(null);
        }
        listener.onDeclined();
    }

    @Override
    public final void userAuthenticated(final String enrollment) {
        // The enrollment is saved before the success UI and the one-second delay, so CheckoutState
        // already holds it when onEnrolled runs.
        saveEnrollment(enrollment);

        final ImageView fingerPrintImage = dialog.findViewById(R.id.image_finger_print);
        Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_fingerprint_enrollment_success);
        fingerPrintImage.setImageDrawable(drawable);
        TextView txt = dialog.findViewById(R.id.textview_biometric_authentication_status);
        txt.setText(TextCache.getInstance().getString(R.string.text_fingerprint_touch_sensor));
        txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_light_description_text));

        // Finish after 1 second, once the success state has been shown
        final Handler handler = new Handler();
        // After 1000 ms the dialog is dismissed and the listener gets the same enrollment string.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismiss the dialog
                FingerPrintEnrollFragment.this.dismiss();
                FingerPrintEnrollFragment.this.listener.onEnrolled(enrollment);
            }
        }, 1000L);
    }

    /**
     * A failed read keeps the dialog open and switches the icon, text and color to the error
     * state.
     */
    @Override
    public final void userAuthenticationFailed() {
        final ImageView fingerPrintImage = dialog.findViewById(R.id.image_finger_print);
        Drawable drawable = ContextCompat.getDrawable(this.getActivity(), R.drawable.ic_fingerprint_error);
        fingerPrintImage.setImageDrawable(drawable);
        TextView txt = dialog.findViewById(R.id.textview_biometric_authentication_status);
        txt.setText(TextCache.getInstance().getString(R.string.text_fingerprint_not_recognized));
        txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_fp_error));
    }

    /**
     * Writes to the shared CheckoutState. It sets fingerprintEnrolled to true on every call
     * and replaces the data with the given value.
     */
    private static void saveEnrollment(String enrollment) {
        final CheckoutState sdkConfig = MasterpassCheckout.getInstance().sdkConfig;
        sdkConfig.fingerprintEnrolled = true;
        sdkConfig.fingerprintEnrollmentData = enrollment;
    }

    @Override
    public final Context getAppContext() {
        // Returns null while the fragment is not attached.
        return this.getContext();
    }

    /**
     * Three outcomes: cancelled, enrolled with the enrollment string, or declined in favour of a
     * password.
     */
    interface Callback {
        void onCancelled();
        void onEnrolled(String publicKey);
        void onDeclined();
    }
}
