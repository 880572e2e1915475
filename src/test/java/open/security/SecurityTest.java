/*
 * Round-trips text through Encrypt with DES, DESEDE and Blowfish. It checks that DES rejects a
 * short key and that SHA returns its digest as Base64.
 */
package open.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.security.InvalidKeyException;

import open.security.Encrypt.ALGORITHM;

import org.junit.Test;

public class SecurityTest {
	@Test
	public void encryptsAndDecrypts() throws Exception {
		// Each key matches its algorithm by index. The DES key is 8 bytes, the DESede key is 24
		// bytes, and the Blowfish key is of variable length.
		String[] keys = { "8bytekey", "a key of twenty-four by.", "blowfish key" };
		ALGORITHM[] algorithms = { ALGORITHM.DES, ALGORITHM.DESEDE, ALGORITHM.BLOWFISH };
		for (int i = 0; i < keys.length; i++) {
			String text = Encrypt.toEncryptString(Encrypt.encrypt("secret \u5bc6\u7801", algorithms[i], keys[i], "UTF-8"));
			// The Base64 ciphertext must differ from the Base64 of the plain UTF-8 bytes.
			assertNotEquals(Encrypt.toEncryptString("secret \u5bc6\u7801".getBytes("UTF-8")), text);
			assertEquals("secret \u5bc6\u7801", Encrypt.decrypt(text, algorithms[i], keys[i], "UTF-8"));
		}
	}

	@Test
	public void desNeedsAnEightByteKey() throws Exception {
		try {
			// A five-byte key through the two-argument form is expected to raise
			// InvalidKeyException. This form is what the test name ties to DES.
			Encrypt.encrypt("x", "short");
			fail();
		}
		catch (InvalidKeyException e) {
		}
	}

	@Test
	public void shaGivesTheBase64Digest() throws Exception {
		// 28 Base64 characters ending in one "=" encode a 20-byte digest.
		assertEquals("qZk+NkcGgWq6PiVxeFDCbJzQ2J0=", SHA.getEncode("abc"));
	}
}
