// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlEngineOptions.
package com.obrovex.engbook.forpublic;

import android.content.Context;

public class AlEngineOptions {
	public Context appInstance;
	public AlResourceFont[] font_resource;
}
