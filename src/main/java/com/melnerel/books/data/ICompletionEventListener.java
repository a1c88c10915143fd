/*
 * Callback signalling completion without any result value.
 */
package com.melnerel.books.data;

public interface ICompletionEventListener {

    void onComplete();
}
