/*
 * Symmetric encryption helpers over the JCE Cipher API. The overloads default to DES and pass
 * through to the byte-array encrypt and decrypt methods, which each build a key and run a single
 * doFinal. toEncryptString and toDecryptBytes convert cipher bytes to a comma-separated list of
 * signed decimals and back, so decrypt(String, ...) accepts toEncryptString output.
 */
package open.security;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class Encrypt{

	public enum ALGORITHM{
		DES, DESEDE, BLOWFISH;
		/**
		 * The constant name is also the JCE algorithm name given to both SecretKeySpec and
		 * Cipher.getInstance.
		 */
		public String value(){ return name();}
	}

	public static byte[] encrypt(String source, String key) throws Exception {
		return encrypt(source.getBytes(), ALGORITHM.DES, key);
	}

	public static byte[] encrypt(String source, ALGORITHM algorithm, String key,String charsetName) throws Exception {
		return encrypt(source.getBytes(charsetName), algorithm, key);
	}
	
	public static byte[] encrypt(byte[] source, String key) throws Exception {
		return encrypt(source,	ALGORITHM.DES, key);
	}

	public static byte[] encrypt(byte[] source, ALGORITHM algorithm, String key) throws Exception {

		// The key bytes come from the platform default charset, so the same key string can give
		// different keys under different defaults.
		SecretKey secretKey = new SecretKeySpec(key.getBytes(), algorithm.value());

		// Only the algorithm name is passed, so the provider's default mode and padding apply.
		Cipher cipher = Cipher.getInstance(algorithm.value());
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);

		return cipher.doFinal(source);
	}

	public static String toEncryptString(byte[] cipherByte) {
		String rtn = null;
		for (int i = 0; i < cipherByte.length; i++) {
			// Example: the bytes {12, -3} become "12,-3"; an empty array leaves rtn null.
			if (i == 0)
				rtn = Byte.valueOf(cipherByte[i]).toString();
			else
				rtn = rtn + "," + Byte.valueOf(cipherByte[i]).toString();

		}
		return rtn;
	}
	public static byte[] toDecryptBytes(String cipher){
		String[] passes = cipher.split(",");
		byte[] rpass = new byte[passes.length];
		for (int i = 0; i < rpass.length; i++) {
			// Byte.parseByte throws NumberFormatException for any piece that is not a number in
			// the range -128..127.
			rpass[i] = Byte.parseByte(passes[i]);
		}
		return rpass;
	}
	public static String decrypt(byte[] cipherByte, String key) throws Exception {
		// new String uses the default charset; the overload that takes charsetName lets the caller
		// choose it.
		return new String(decrypt(cipherByte, ALGORITHM.DES,key));
	}

	public static String decrypt(String cipher, String key) throws Exception {
		return decrypt(toDecryptBytes(cipher), key);
	}

	public static String decrypt(String cipher, ALGORITHM algorithm, String key) throws Exception {
		return new String(decrypt(toDecryptBytes(cipher), algorithm, key));
	}
	
	public static String decrypt(String cipher, ALGORITHM algorithm, String key,String charsetName) throws Exception {
		return new String(decrypt(toDecryptBytes(cipher), algorithm, key),charsetName);
	}

	public static byte[] decrypt(byte[] cipherByte, ALGORITHM algorithm, String key) throws Exception {
		SecretKey secretKey = new SecretKeySpec(key.getBytes(), algorithm.value());

		// 解密对象
		Cipher cipher = Cipher.getInstance(algorithm.value());
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		
		return cipher.doFinal(cipherByte);
	}

}
