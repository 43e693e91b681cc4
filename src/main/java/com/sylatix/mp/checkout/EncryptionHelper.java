/*
 * Builds hybrid-encrypted payloads. A new 256-bit AES key encrypts the message in CBC mode with a
 * random 16-byte IV, and the recipient's RSA public key wraps that AES key. The wrapped key, IV
 * and ciphertext are Base64-encoded without line breaks and returned together. It also reads an
 * X.509 certificate from Base64 text to obtain its public key.
 */
package com.sylatix.mp.checkout;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Helper class used to create encrypted payloads.
 */
class EncryptionHelper {
    private final static String logTag = EncryptionHelper.class.getSimpleName();
    
    private EncryptionHelper() {
    }

    /**
     * Each call makes a new key and IV, so the same message gives different output each time.
     * wrapKey and encryptMessage log any exception and return null, so the payload can hold null
     * fields instead of the call throwing.
     */
    static EncryptionHelper.EncryptedPayload encrypt(String message, PublicKey recipientPublicKey) {
        SecureRandom random = new SecureRandom();
        // 16 bytes matches the AES block size, which a CBC IV must have.
        byte[] iv = random.generateSeed(16);
        SecretKey dataEncryptionKey = generateAesKey();
        String encryptedMessage = encryptMessage(message, dataEncryptionKey, iv);
        String encryptedKey = wrapKey(dataEncryptionKey, recipientPublicKey);
        String ivString = Base64.encodeToString(iv, Base64.NO_WRAP);
        return new EncryptionHelper.EncryptedPayload(encryptedKey, ivString, encryptedMessage);
    }

    private static String wrapKey(SecretKey dataEncryptionKey, PublicKey recipientPublicKey) {
        String encodedWrappedData = null;
        Cipher wrapCipher;
        try {
            // With PKCS#1 v1.5 padding, the wrapped key is as long as the RSA modulus; for
            // example, a 2048-bit key gives 256 bytes.
            wrapCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            wrapCipher.init(Cipher.WRAP_MODE, recipientPublicKey);
            byte[] wrappedData = wrapCipher.wrap(dataEncryptionKey);
            encodedWrappedData = Base64.encodeToString(wrappedData, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(logTag +" wrapDataEncryptionKey ", e.getLocalizedMessage(), e);
        }
        return encodedWrappedData;
    }

    private static String encryptMessage(String data, SecretKey dataEncryptionKey, byte[] iv) {
        IvParameterSpec ivSpec = new IvParameterSpec(iv);
        Cipher cipher;
        String encodedString = null;
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, dataEncryptionKey, ivSpec);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            encodedString = Base64.encodeToString(cipher.doFinal(data.getBytes()), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(logTag +" encryptMessage ", e.getLocalizedMessage());
        }
        return encodedString;
    }

    /**
     * Expects the Base64 text of an X.509 certificate, not a bare key, and returns the public key
     * inside it.
     */
    static PublicKey parsePublicKey(String base64Key) throws java.security.cert.CertificateException {
        return parseCertificate(base64Key).getPublicKey();
    }

    static X509Certificate parseCertificate(String base64) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Base64.DEFAULT decoding accepts line breaks in the input; malformed Base64 throws
            // IllegalArgumentException, which sneakyThrow passes on unchanged.
            byte[] certBytes = Base64.decode(base64, Base64.DEFAULT);
            return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certBytes));
        } catch (Throwable thrown) {
            // Rethrows checked certificate errors without declaring them
            throw EncryptionHelper.<RuntimeException>sneakyThrow(thrown);
        }
    }

    private static SecretKey generateAesKey() {
        KeyGenerator kgen;
        SecretKey skey = null;
        try {
            kgen = KeyGenerator.getInstance("AES");
            kgen.init(256);
            skey = kgen.generateKey();
        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag +" getDataEncryptionKey ", e.getLocalizedMessage());
        }
        return skey;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds the three Base64 strings produced by encrypt; any of them may be null if its step
     * failed.
     */
    static final class EncryptedPayload {
        final String wrappedKey;
        final String iv;
        final String ciphertext;

        EncryptedPayload(String wrappedKey, String iv, String ciphertext) {
            this.wrappedKey = wrappedKey;
            this.iv = iv;
            this.ciphertext = ciphertext;
        }
    }
}
