package open.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class SHA {
	/**
	 * Implement an implementation of 160-bit Secure Hash Algorithm as per RFC
	 * 3174
	 * 
	 * @param key
	 *            原始密码
	 * @return base64Encoder 加密密码
	 * @throws NoSuchAlgorithmException
	 */
	public static String getEncode(String key) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA");
		return Base64.getEncoder().encodeToString(md.digest(key.getBytes()));
	}
}
