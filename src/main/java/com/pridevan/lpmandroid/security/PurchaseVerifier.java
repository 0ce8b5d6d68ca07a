package com.pridevan.lpmandroid.security;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data carries an RSA signature made with the private key that matches the
 * given Base64 X.509 public key.
 */
public final class PurchaseVerifier {

    /**
     * Validates that the 'signature' is a cryptographic signature of 'signedData' created with the private key
     * corresponding to the public key 'base64PublicKey'.
     * @param base64PublicKey The Base64-encoded X.509 public key.
     * @param signedData The signed data.
     * @param signature The Base64-encoded signature supplied with the data, to be checked.
     * @return True if the verification succeeded, false otherwise.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        // This stays false unless verification runs to the end and succeeds, so empty input and
        // any thrown exception both yield false.
        boolean result = false;
        try {
            // A null or zero-length key, data or signature is rejected before any decoding is
            // attempted.
            if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signature)) {
                    String.format("Purchase verification failed: missing data. signedData: %s, base64PublicKey: %s, signature: %s",
                            signedData, base64PublicKey, signature);
            } else {
                    // A key that does not decode throws IllegalArgumentException here, and the
                    // outer catch turns that into false.
                    PublicKey key = decodePublicKey(base64PublicKey);
                    result = verifySignature(key, signedData, signature);
            }
        } catch (Exception e) {
            String.format("Purchase verification failed. Error: %s", e.getMessage());
        }
        return result;
    }

    /**
     * Decodes public key form base 64.
     * @param base64PublicKey The Base64-encoded X.509 public key.
     * @return PublicKey
     */
    private static PublicKey decodePublicKey(String base64PublicKey) {
        try {
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);
            // The key must be an RSA public key in X.509 encoding. Any other spec fails with
            // InvalidKeySpecException, which is rethrown as IllegalArgumentException.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the signature matches the signed data.
     * @param publicKey The public key.
     * @param signedData The data signed
     * @param signature The signature.
     * @return True if the signature is valid, false otherwise.
     */
    private static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] signatureBytes;
        try {
            // Base64.decode throws IllegalArgumentException on malformed input, and that counts as
            // a failed verification.
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            // The data is turned into bytes with the platform default charset, so the signer must
            // have signed exactly those bytes.
            signatureAlgorithm.update(signedData.getBytes());
            if ( signatureAlgorithm.verify(signatureBytes)) {
                return true;
            }
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (SignatureException e) {
        }
        // An algorithm, key or signature error ends here as false, and so does a signature that
        // does not match.
        return false;
    }
}
