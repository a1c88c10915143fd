/*
 * Inherits all behaviour from the support FileProvider unchanged, giving a separate provider
 * class.
 */
package com.melnerel.books.providers;

import android.support.v4.content.FileProvider;

public class DataExportFileProvider extends FileProvider {

}
