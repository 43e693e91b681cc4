/*
 * Shows a fixed, non-cancelable dialog that asks the user to check a fingerprint against an RSA
 * key stored under the alias "masterpass_mex" in AndroidKeyStore. onActivityCreated sets up the
 * shared AuthenticationManager and a FingerprintAuthPresenter. onResume and onPause start and stop
 * listening on the sensor, and the presenter reports back through the AuthView methods. A success
 * shows a confirmation for one second before the Callback gets the keys. A password fallback may
 * first clear the fingerprint enrollment in the shared CheckoutState.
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

import java.security.PrivateKey;

/**
 * Fingerprint login dialog. It ends in either Callback.onAuthenticated with the public and private key, or
 * Callback.onPasswordFallback.
 */
public final class FingerPrintAuthenticationFragment extends DialogFragment implements AuthView {
    private static final String TAG = FingerPrintAuthenticationFragment.class.getSimpleName();
    /**
     * Static, so it holds the dialog from the last onCreateDialog of any instance. The AuthView
     * callbacks look up their views through this field.
     */
    protected static AlertDialog dialog;
    AuthController presenter;
    /**
     * Set only by newInstance. The callback lives in this field, not in the fragment arguments.
     */
    Callback listener;

    static FingerPrintAuthenticationFragment newInstance(Callback callback) {
        FingerPrintAuthenticationFragment fragment = new FingerPrintAuthenticationFragment();
        fragment.listener = callback;
        return fragment;
    }

    /**
     * The presenter is created here. This runs before onResume, so presenter.startAuthentication
     * always has a presenter to call.
     */
    @Override
    public final void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AuthenticationManager authenticationManager = AuthenticationManagerImpl.getInstance();
        // The same RSA/ECB/PKCS1 configuration and alias as in FingerPrintEnrollFragment, so
        // authentication uses the key pair made during enrollment. Keystore user authentication is
        // turned off, and the fingerprint check is done by the handler passed to init.
        KeyStoreConfiguration configuration = new KeyStoreConfigurationBuilder().setAlgorithm("RSA")
                .setKeystore("AndroidKeyStore")
                .setAlias("masterpass_mex")
                .setPurpose(KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockMode(KeyProperties.BLOCK_MODE_ECB)
                .setPaddingMode(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setUserAuthenticationRequired(false).build();
        KeyStoreHelperImpl keyStoreHelper = new KeyStoreHelperImpl();
        authenticationManager.init(configuration, new FingerprintAuthenticationHandlerImpl(), keyStoreHelper);
        presenter = new FingerprintAuthPresenter(this, authenticationManager);
        // Together with the builder's setCancelable and setCanceledOnTouchOutside below, this
        // stops back presses and outside taps from closing the dialog. Only the two buttons or a
        // presenter outcome can end it.
        setCancelable(false);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_finger_print_auth, null, false);
        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        // All visible strings come through TextCache rather than directly from the resources.
        dialogTitle.setText(TextCache.getInstance().getString(R.string.textTitle_fingerprint_auth_dialog));
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        dialogMessage.setText(TextCache.getInstance().getString(R.string.textSubTitle_fingerprint_auth_dialog));
        TextView dialogAuthMessage = view.findViewById(R.id.textview_biometric_authentication_status);
        dialogAuthMessage.setText(TextCache.getInstance().getString(R.string.text_fingerprint_touch_sensor));
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        builder.setCancelable(false);
        // The positive button is labeled as cancel and the negative button as use password. The
        // two handlers only forward to the presenter, which decides which AuthView method runs
        // next.
        builder.setPositiveButton(TextCache.getInstance().getString(R.string.button_text_fingerprint_cancel), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                presenter.cancelFingerprintAuthentication();
            }
        });
        builder.setNegativeButton(TextCache.getInstance().getString(R.string.button_text_fingerprint_usepassword), new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                presenter.usePasswordAuthentication();
            }
        });
        dialog = builder.create();
        final Window window = dialog.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The view is set again with zero spacing so the custom layout fills the dialog without
        // the default padding.
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Sensor listening is tied to visibility. It starts on every resume and stops on every
        // pause.
        presenter.startAuthentication();
    }

    @Override
    public final void onPause() {
        super.onPause();
        presenter.stopAuthentication();
    }

    /**
     * Dismisses first, then optionally clears the enrolled flag and data in the shared CheckoutState,
     * then reports the fallback. manuallyClicked is passed through as given.
     */
    @Override
    public final void usePasswordAsAuthentication(boolean manuallyClicked, boolean clearEnrollment) {
        this.dismiss();
        if (clearEnrollment) {
            final CheckoutState sdkConfig = MasterpassCheckout.getInstance().sdkConfig;
            sdkConfig.fingerprintEnrolled = false;
            sdkConfig.fingerprintEnrollmentData = null;
        }
        listener.onPasswordFallback(manuallyClicked);
    }

    /**
     * Shows the success icon and text, then waits 1000 ms before dismissing and handing the
     * public and private key to the listener.
     */
    @Override
    public final void userAuthenticated(final String publicKey, final PrivateKey key) {
        final ImageView fingerPrintImage = dialog.findViewById(R.id.image_finger_print);
        Drawable drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.ic_fingerprint_enrollment_success);
        fingerPrintImage.setImageDrawable(drawable);
        TextView txt = dialog.findViewById(R.id.textview_biometric_authentication_status);
        // Puts back the default status text and description color, which a
        // userAuthenticationFailed call may have changed to the error text and color.
        txt.setText(TextCache.getInstance().getString(R.string.text_fingerprint_touch_sensor));
        txt.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_light_description_text));

        // Finish after 1 second, once the success state has been shown
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Dismiss the dialog
                FingerPrintAuthenticationFragment.this.dismiss();
                FingerPrintAuthenticationFragment.this.listener.onAuthenticated(publicKey, key);
            }
        }, 1000L);
    }

    /**
     * Only dismisses the dialog. Unlike in FingerPrintEnrollFragment, the listener gets no
     * callback here.
     */
    @Override
    public final void cancelFingerPrintAuthentication() {
        this.dismiss();
    }

    /**
     * The dialog stays open after a failed read. Only the icon, the text and the color change to
     * the error state, so the user can try again.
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
     * Ends the same way as a password fallback with manuallyClicked false, but leaves the stored
     * enrollment unchanged.
     */
    public final void userAuthenticationExceeded() {
        this.dismiss();
        listener.onPasswordFallback(false);
    }

    @Override
    public final Context getAppContext() {
        // Returns the fragment's context, which is null while the fragment is not attached.
        return this.getContext();
    }

    /**
     * Two outcomes, exactly one per dialog: keys on success, or a fallback to password entry.
     */
    interface Callback {
        void onAuthenticated(String publicKey, PrivateKey key);

        void onPasswordFallback(boolean manuallyClicked);
    }
}
