package com.melnerel.books.api;

/**
 * What went wrong in a server request; callers only pass it on to result listeners.
 */
public class ErrorInfo {
}
