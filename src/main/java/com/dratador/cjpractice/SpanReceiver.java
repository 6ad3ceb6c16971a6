package com.dratador.cjpractice;

/**
 * Receives each good or bad span that PracticeActivity.match finds in the input, with the code
 * index where a good span begins.
 */
public interface SpanReceiver {
	public void receive(boolean isGood, int start, int end, int targetStart);
}
