/*
 * Unchecked exception with no fields, created with or without a detail message.
 */
package net.sqlcipher;

public class r_2 extends RuntimeException {
	public r_2() {
		super();
	}

	public r_2(String detailMessage) {
		super(detailMessage);
	}
}
