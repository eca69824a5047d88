/*
 * DES in ECB mode with PKCS5 padding, keyed by the UTF-8 bytes of a string. DESKeySpec uses the
 * first 8 bytes and rejects a shorter key. For a given key, equal plaintexts give equal
 * ciphertexts.
 */
package brasaria.tools.android.secret;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加解密（字符串密钥）；密文以 URL 安全的 Base64 传输，可直接放入表单字段
 */
public class DK_CreateSecret {

	public static String EncryptByDESFromStringKey(String data, String key) throws Exception {
		byte[] bytes = getCipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	public static String DecryptByDESFromStringKey(String data, String key) throws Exception {
		// Trimming removes surrounding whitespace, such as a trailing newline in a server body,
		// which the Base64 decoder would otherwise reject.
		byte[] bytes = getCipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getUrlDecoder().decode(data.trim()));
		return new String(bytes, "UTF-8");
	}

	private static Cipher getCipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return cipher;
	}
}
