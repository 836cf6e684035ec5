/*
 * Round-trips a few strings, among them one with a space and one of Chinese text, through
 * DesUtil.encrypt and decrypt.
 */
package cn.com.teldadex.voice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DesUtilTest {
    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        // every byte is written as two hex digits, so the text decodes whatever bytes it holds
        for (String s : new String[]{"13800000000", "a", "pass word", "密码"}) {
            String secret = DesUtil.encrypt(s);
            assertNotEquals(s, secret);
            // Sixteen hex digits are eight bytes, so this holds the cipher text to whole
            // eight-byte blocks.
            assertEquals(0, secret.length() % 16);
            assertEquals(s, DesUtil.decrypt(secret));
        }
    }
}
