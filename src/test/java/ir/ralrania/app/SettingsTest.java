package ir.ralrania.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import ir.ralrania.app.crypto.AesCipher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingIsStoredEncryptedAndReadBack() throws Exception {
        AesCipher writer = new AesCipher();
        writer.loadDefaultKey();
        String stored = writer.encrypt("09120000000");
        assertNotEquals("09120000000", stored.trim());
        assertEquals("09120000000", new AesCipher().decryptWithDefaultKey(stored));
    }
}
