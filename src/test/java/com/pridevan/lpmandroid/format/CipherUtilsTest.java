/*
 * Checks CipherUtils end to end through its stored text form: a key set derived from an account
 * string and the app secret seals text, and the stored string decrypts only with a key set derived
 * from the same account. It also checks that each encryption gives a new stored form, that a
 * changed body is refused, and that malformed text is rejected when it is parsed. assertRefused
 * accepts only a GeneralSecurityException; any other outcome fails the test.
 */
package com.pridevan.lpmandroid.format;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

/** The purchases kept on the device: readable only with the same account, and only unchanged. */
@RunWith(RobolectricTestRunner.class)
public class CipherUtilsTest {
    /**
     * One secret is shared by every key derivation here, so the only difference between the
     * accepted and refused key sets is the account string.
     */
    private static final byte[] SECRET = "app secret".getBytes(StandardCharsets.UTF_8);

    /**
     * Passes only if decrypt throws GeneralSecurityException: a returned plaintext reaches fail,
     * and any other exception propagates and fails the test.
     */
    private static void assertRefused(String text, CipherUtils.SecretKeys keys) {
        try {
            CipherUtils.decrypt(new CipherUtils.Ciphertext(text), keys);
            fail("decrypted " + text);
        } catch (GeneralSecurityException expected) {
            // refused
        }
    }

    @Test
    public void textFormRoundTripsWithTheSameAccountOnly() throws Exception {
        String plain = "{\"sku\":{\"productId\":\"sku\",\"payload\":\"p\"}}";
        CipherUtils.Ciphertext sealed = CipherUtils.encrypt(plain, CipherUtils.deriveKey("acc-hash", SECRET));
        String stored = sealed.toString();
        assertEquals(plain, CipherUtils.decrypt(new CipherUtils.Ciphertext(stored), CipherUtils.deriveKey("acc-hash", SECRET)));
        // a fresh IV each time: the same text never gives the same stored form
        assertNotEquals(stored, CipherUtils.encrypt(plain, CipherUtils.deriveKey("acc-hash", SECRET)).toString());
        // Same secret, different account string: the derived keys differ, so the stored form must
        // not open.
        assertRefused(stored, CipherUtils.deriveKey("other-account", SECRET));
    }

    @Test
    public void changedTextIsRefused() throws Exception {
        CipherUtils.SecretKeys keys = CipherUtils.deriveKey("acc-hash", SECRET);
        // The stored form splits on ':' into three parts; only the third is decoded and altered,
        // and the first two are rejoined unchanged so that only the body differs.
        String[] parts = CipherUtils.encrypt("owned: everything", keys).toString().split(":");
        byte[] body = android.util.Base64.decode(parts[2], android.util.Base64.NO_WRAP);
        // Flips the lowest bit of the first body byte; even a one-bit change must make decrypt
        // throw instead of returning altered text.
        body[0] ^= 1;
        assertRefused(parts[0] + ":" + parts[1] + ":" + android.util.Base64.encodeToString(body, android.util.Base64.NO_WRAP), keys);
    }

    @Test
    public void malformedTextIsRejected() {
        // The inputs have zero, one, two and four separators, plus "AAAA:AAAA:AAAA", which has
        // three base64 parts and is still rejected, so the constructor checks more than the part
        // count.
        for (String bad : new String[]{"", "abc", "a:b", "AAAA:AAAA:AAAA", "a:b:c:d"}) {
            try {
                new CipherUtils.Ciphertext(bad);
                fail("parsed " + bad);
            } catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }
}
