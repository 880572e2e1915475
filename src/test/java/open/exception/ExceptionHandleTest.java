/*
 * Checks that adding one ExceptionHandle to another flattens it into a single ordered list a, b,
 * c. The combined message ends each part with a newline, and the copy constructor keeps all three
 * exceptions.
 */
package open.exception;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ExceptionHandleTest {
	@Test
	public void collectsAndFlattens() {
		ExceptionHandle other = new ExceptionHandle(new Exception("b"));
		other.add(new Exception("c"));
		ExceptionHandle handle = new ExceptionHandle(new Exception("a"));
		handle.add(other);
		assertEquals(3, handle.size());
		assertEquals("c", handle.getException(2).getMessage());
		assertEquals("a\nb\nc\n", handle.getMessage());
		assertEquals(3, new ExceptionHandle(handle).getExceptions().length);
	}
}
