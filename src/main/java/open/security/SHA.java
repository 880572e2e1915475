package open.security;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import sun.misc.BASE64Encoder;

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
		String str = null;
		MessageDigest md = MessageDigest.getInstance("SHA");
		BASE64Encoder base64Encoder = new BASE64Encoder();
		str = base64Encoder.encode(md.digest(key.getBytes()));
		return str;
	}
}
