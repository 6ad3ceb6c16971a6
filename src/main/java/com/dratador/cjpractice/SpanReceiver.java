/*
 * Declares one callback taking a flag and begin, end and len integers.
 */
package com.dratador.cjpractice;

public interface SpanReceiver {
	public void receive(boolean b, int begin, int end, int len);
}
