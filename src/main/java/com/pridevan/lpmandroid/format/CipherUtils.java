/*
 * Encrypts and decrypts short texts with keys derived from an account name and a secret. deriveKey
 * runs PBKDF2 once for 64 bytes and splits them into an AES key and an HMAC key held in
 * SecretKeys. encrypt draws a random 16-byte IV, AES-CBC-encrypts the UTF-8 text and MACs IV plus
 * ciphertext; decrypt recomputes that MAC and decrypts only when it matches. Ciphertext holds the
 * three byte arrays and round-trips through its colon-separated Base64 text, so a stored string
 * goes through new Ciphertext(String) before decrypt.
 */
package com.pridevan.lpmandroid.format;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts for local storage: AES-256/CBC with a fresh random IV, then an
 * HMAC-SHA256 over IV and ciphertext (encrypt-then-MAC). Both keys come from PBKDF2 over the
 * account name, salted with a secret.
 */
public final class CipherUtils {
    /**
     * PKCS5 padding always adds at least one byte and rounds up to whole 16-byte blocks: a 5-byte
     * text gives 16 bytes of ciphertext, a 16-byte text gives 32.
     */
    private static final String CIPHER = "AES/CBC/PKCS5Padding";
    private static final String MAC = "HmacSHA256";
    private static final int ITERATIONS = 10000;
    /**
     * Besides sizing new IVs, this is the exact length the parsing constructor demands of a
     * decoded IV, so a parsed IV always fits the CBC IvParameterSpec.
     */
    private static final int IV_LENGTH = 16;

    private CipherUtils() {
    }

    /** the AES key and the MAC key */
    public static final class SecretKeys {
        final SecretKeySpec confidentialityKey;
        final SecretKeySpec integrityKey;

        SecretKeys(SecretKeySpec confidentialityKey, SecretKeySpec integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }
    }

    /** IV, MAC and ciphertext; text form "base64(iv):base64(mac):base64(ciphertext)" */
    public static final class Ciphertext {
        final byte[] iv;
        final byte[] mac;
        final byte[] cipherText;

        Ciphertext(byte[] iv, byte[] mac, byte[] cipherText) {
            this.iv = iv;
            this.mac = mac;
            this.cipherText = cipherText;
        }

        /** parses the text form; IllegalArgumentException on a malformed text */
        public Ciphertext(String encoded) {
            // Limit -1 keeps trailing empty fields, so "a:b:" yields three parts and is then
            // rejected by the empty-ciphertext check rather than by the part count.
            String[] parts = encoded.split(":", -1);
            if (parts.length != 3) {
                throw new IllegalArgumentException("Cannot parse ciphertext");
            }
            // Android's Base64.decode throws IllegalArgumentException on bad input, so a
            // non-Base64 part fails with the same exception type as a wrong part count.
            iv = Base64.decode(parts[0], Base64.NO_WRAP);
            mac = Base64.decode(parts[1], Base64.NO_WRAP);
            cipherText = Base64.decode(parts[2], Base64.NO_WRAP);
            if (iv.length != IV_LENGTH || mac.length == 0 || cipherText.length == 0) {
                throw new IllegalArgumentException("Cannot parse ciphertext");
            }
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(mac, Base64.NO_WRAP) + ":"
                    + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        }
    }

    /** the same account name and secret always give the same keys */
    public static SecretKeys deriveKey(String accountName, byte[] secret) throws GeneralSecurityException {
        // The account name is the PBKDF2 password and the secret its salt; 512 bits asks for 64
        // bytes, exactly what the two 32-byte slices below consume.
        PBEKeySpec spec = new PBEKeySpec(accountName.toCharArray(), secret, ITERATIONS, 512);
        byte[] bytes = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        // Bytes 0–31 become the AES-256 key and bytes 32–63 the HMAC key, so the two keys never
        // share bytes.
        return new SecretKeys(new SecretKeySpec(Arrays.copyOfRange(bytes, 0, 32), "AES"),
                new SecretKeySpec(Arrays.copyOfRange(bytes, 32, 64), MAC));
    }

    public static Ciphertext encrypt(String plaintext, SecretKeys keys) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV per call means encrypting the same text twice gives different outputs.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
        // The MAC covers IV and ciphertext, not the plaintext, so decrypt can check it before
        // running the cipher.
        return new Ciphertext(iv, mac(iv, cipherText, keys), cipherText);
    }

    /** throws GeneralSecurityException when the key is wrong or the text was changed */
    public static String decrypt(Ciphertext ciphertext, SecretKeys keys) throws GeneralSecurityException {
        // Checked before any decryption: a changed IV, MAC or ciphertext, or a wrong integrity
        // key, fails here without touching the cipher; isEqual also returns false when the lengths
        // differ.
        if (!MessageDigest.isEqual(mac(ciphertext.iv, ciphertext.cipherText, keys), ciphertext.mac)) {
            throw new GeneralSecurityException("MAC check failed");
        }
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, keys.confidentialityKey, new IvParameterSpec(ciphertext.iv));
        // Decoded as UTF-8, matching the encoding encrypt used.
        return new String(cipher.doFinal(ciphertext.cipherText), StandardCharsets.UTF_8);
    }

    /**
     * Updating with the IV and then finishing with the ciphertext gives one HMAC over their
     * concatenation; encrypt and decrypt must feed them in this same order.
     */
    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKeys keys) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(MAC);
        mac.init(keys.integrityKey);
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
