/*
 * Round-trip test of BlowfishCipher: the encrypted text must differ from the password, and
 * decrypting it must give the password back exactly.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlowfishCipherTest {

    @Test
    public void storedPasswordDecryptsToWhatWasEncrypted() throws Exception {
        // The umlaut checks that a character outside ASCII survives both directions.
        String stored = BlowfishCipher.encrypt("pässword 123");

        assertNotEquals("pässword 123", stored);
        assertEquals("pässword 123", BlowfishCipher.decrypt(stored));
    }
}
