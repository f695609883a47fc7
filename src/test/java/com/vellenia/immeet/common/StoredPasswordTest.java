/*
 * Checks the password in both its forms: MD5 digests against known values, and an AES round trip
 * with APP_KEY. Stored as the password setting beside a login name, that ciphertext makes
 * IMTCoreManager.launchApp report auto-login, while a different key must fail to decrypt.
 */
package com.vellenia.immeet.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.vellenia.immeet.core.IMTCoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The password as it is sent (MD5) and kept (AES text in the settings), read back by IMTCoreManager.launchApp. */
@RunWith(RobolectricTestRunner.class)
public class StoredPasswordTest {
    private static final String APP_KEY = "<aes-key-placeholder>";

    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getInstance().getHash("abc"));
        assertEquals("e14fcd72fc01736928c70c08a0328de5", MD5.getInstance().getHash("123456"));
    }

    @Test
    public void storedPasswordIsReadBackForAutoLogin() throws Exception {
        // AppSettings works through this static context, so it is set before any put.
        AppSettings.mContext = RuntimeEnvironment.getApplication();
        String md5 = MD5.getInstance().getHash("123456");
        String stored = AESCodec.encrypt(md5, APP_KEY);
        assertNotEquals(md5, stored);
        assertEquals(md5, AESCodec.decrypt(stored, APP_KEY));

        AppSettings.putString("loginName", "12345");
        AppSettings.putString("password", stored);
        IMTCoreManager.shareManager().launchApp(AppSettings.mContext);
        assertTrue(IMTCoreManager.shareManager().shouldAutoLogin());
    }

    /**
     * Any exception satisfies the test; it only requires that the wrong key does not decrypt
     * quietly.
     */
    @Test(expected = Exception.class)
    public void anotherKeyDoesNotDecrypt() throws Exception {
        AESCodec.decrypt(AESCodec.encrypt("e14fcd72fc01736928c70c08a0328de5", APP_KEY), "another key");
    }
}
