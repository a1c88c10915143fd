/*
 * Contract for objects that want a say when Back is pressed, answering with a boolean.
 */
package com.melnerel.books.gui.fragments;

public interface IBackPressedListener {
    boolean onBackPressed();
}
