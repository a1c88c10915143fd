/*
 * Holds a book load state that starts at NOLOAD, moves one step at a time through incState and
 * decState, and is reset by clearState. All access synchronizes on one static lock shared by every
 * instance.
 */
package com.obrovex.engbook.util;

public class AlBookState {
	public static final int NOLOAD = 0;
	public static final int LOAD = 1;
	public static final int CALC = 2;
	public static final int OPEN = 3;
	public static final int PROCESS0 = 4;


    private static final Object lock = new Object();

	private volatile int bookState = NOLOAD;
	
	public final int getState() {
		synchronized (lock) {
			return bookState;
		}
	}
	
	public final synchronized void clearState() {
		synchronized (lock) {
			bookState = NOLOAD;
		}
	}
	
	public final synchronized void incState() {
		synchronized (lock) {
			bookState++;
		}
	}
	public final synchronized void decState() {
		synchronized (lock) {
			bookState--;
		}
	}
	
}
