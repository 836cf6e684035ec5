/*
 * Encrypts a string with DES under a fixed built-in key and gives uppercase hex, and turns such
 * hex back into the string. encrypt runs the text's default-charset bytes through encryptBytes and
 * then bytesToHex. decrypt runs the hex text through hexToBytes and decryptBytes, then builds a
 * String. Both public methods catch every exception, including a null message, and return null, so
 * callers must check for null.
 */
package cn.com.teldadex.voice.util;

import android.annotation.SuppressLint;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密、解密
 */
public final class DesUtil {

	private static final String defaultKey = "tdxVoice";

	/**
	 * 加密算法
	 */
	private static final String algorithm = "DES";

	@SuppressLint("DefaultLocale")
	private static String bytesToHex(byte[] data) {
		String hex = "";
		for (int n = 0; n < data.length; n++) {
			// The & 0xFF maps a signed byte to 0..255, so byte -1 becomes "ff". A single digit
			// such as 0x0a, which gives "a", is padded to "0a", keeping exactly two characters per
			// byte.
			String str = (Integer.toHexString(data[n] & 0XFF));
			hex += str.length() == 1 ? "0" + str : str;
		}
		return hex.toUpperCase();
	}

	public static String decrypt(String message) {
		try {
			// hexToBytes reads pairs of characters, so an odd-length or non-hex message throws
			// here and the method returns null.
			return new String(decryptBytes(hexToBytes(message.getBytes()), defaultKey.getBytes()));
			
		} catch (Exception ignored) {
			return null;
		}
	}

	/**
	 * <p/>
	 * 功能描述：使用 DES 算法,利用 key 将 message解密.
	 *
	 * @param message 被解密的报文(byte)
	 * @param key     解密用的密钥(byte)
	 * @return 被解密后的报文(byte)
	 * @throws Exception 解密时的所有异常
	 */
	private static byte[] decryptBytes(byte[] message, byte[] key) throws Exception {

		//随机数
		SecureRandom random = new SecureRandom();

		DESKeySpec spec = new DESKeySpec(key);

		//获得秘钥工厂
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey secretKey = secretKeyFactory.generateSecret(spec);

		//用秘钥解密
		Cipher cipher = Cipher.getInstance(algorithm);
		// Both directions call Cipher.getInstance with the same bare "DES" name, so the provider's
		// default mode and padding match between encryption and decryption.
		cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
		return cipher.doFinal(message);
	}

	public static String encrypt(String message) {
		try {
			return bytesToHex(encryptBytes(message.getBytes(), defaultKey.getBytes()));
			
		} catch (Exception ignore) {
			return null;
		}
	}

	/**
	 * <p/>
	 * 功能描述：使用 DES 算法,利用 key 将 message 加密.
	 *
	 * @param message 被加密的报文(byte)
	 * @param key     加密用的密钥(byte)
	 * @return 被加密后的报文(byte)
	 * @throws Exception 加密时的所有异常
	 */
	@SuppressLint("TrulyRandom")
	private static byte[] encryptBytes(byte[] message, byte[] key) throws Exception {

		//随机数
		SecureRandom random = new SecureRandom();

		DESKeySpec spec = new DESKeySpec(key);

		//获得秘钥工厂
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(algorithm);
		SecretKey secretKey = secretKeyFactory.generateSecret(spec);

		//用秘钥加密
		Cipher cipher = Cipher.getInstance(algorithm);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
		return cipher.doFinal(message);
	}

	/**
	 * <p/>
	 * 功能描述：将十六进制转换成二进制
	 *
	 * @param messageByte 十六进制格式的字节数组
	 * @return 普通字节数组
	 */

	private static byte[] hexToBytes(byte[] messageByte) {
		// Two hex digits make one byte: for example "0A1F" (4 chars) gives 2 bytes {0x0A, 0x1F}.
		if (messageByte.length % 2 != 0) {
			throw new IllegalArgumentException("");
		}

		byte[] result = new byte[messageByte.length / 2];
		for (int i = 0; i < messageByte.length; i += 2) {
			String intStr = new String(messageByte, i, 2);
			// The pair is parsed as an int and then narrowed, so "FF" gives 255 and then (byte)
			// -1.
			result[i / 2] = (byte) Integer.parseInt(intStr, 16);
		}
		return result;
	}

}
