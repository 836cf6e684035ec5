/*
 * Unchecked exception adding no state, optionally carrying a detail message.
 */
package net.sqlcipher;

public class s_2 extends RuntimeException {
	public s_2() {
		super();
	}

	public s_2(String detailMessage) {
		super(detailMessage);
	}
}
