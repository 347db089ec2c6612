/*
 * Checks that T4CCrypto round-trips a JSON string with non-ASCII text, through both the default
 * Encrypt/Decrypt pair and the overloads taking a second argument of 1.
 */
package nl.ralvetec.mobile.library.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class T4CCryptoTest {

    @Test
    public void decryptGivesBackWhatWasEncrypted() throws Exception {
        String plain = "{\"jan\":\"geheim wachtwoord €\",\"MovexCode\":\"M-1\"}";
        T4CCrypto crypto = T4CCrypto.getInstance();

        String encrypted = crypto.Encrypt(plain);
        assertNotEquals(plain, encrypted);
        assertEquals(plain, crypto.Decrypt(encrypted));
        assertEquals(plain, crypto.Decrypt(crypto.Encrypt(plain, 1), 1));
    }
}
