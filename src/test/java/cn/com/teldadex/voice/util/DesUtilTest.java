package cn.com.teldadex.voice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class DesUtilTest {
    @Test
    public void encryptThenDecryptGivesTheTextBack() {
        String secret = DesUtil.encrypt("13800000000");
        assertNotEquals("13800000000", secret);
        assertEquals("13800000000", DesUtil.decrypt(secret));
    }

    @Test
    public void bytesBelowSixteenKeepTheirZero() {
        // every byte is written as two hex digits, so the text decodes whatever bytes it holds
        for (String s : new String[]{"a", "pass word", "密码"}) {
            String hex = DesUtil.encrypt(s);
            assertEquals(0, hex.length() % 16);
            assertEquals(s, DesUtil.decrypt(hex));
        }
    }
}
