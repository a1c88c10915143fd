/*
 * Holds a load-state int that starts at NOLOAD and is read, reset, or moved up or down by one,
 * each under one lock.
 */
package com.obrovex.engbookv1.util;

public class AlBookState {
	public static final int NOLOAD = 0;
	public static final int LOAD = 1;
	public static final int CALC = 2;
	public static final int OPEN = 3;
	public static final int PROCESS = 4;

	private volatile int state = NOLOAD;

    /**
     * The lock is static, so the accessors of every instance synchronize on the same object.
     */
    private static final Object LOCK = new Object();
    
    public final int getState() {
    	synchronized (LOCK) {
    		return state;
    	}
    }

    public final synchronized void clearState() {
    	synchronized (LOCK) {
    		this.state = NOLOAD;
    	}
    }

    public final synchronized void incState() {
    	synchronized (LOCK) {
    		this.state++;
    	}
    }
    public final synchronized void decState() {
    	synchronized (LOCK) {
    		this.state--;
    	}
    }    
}
