// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.AlEngineNotifyForUI.
package com.obrovex.engbookv1.forpublic;

import android.content.Context;

public class AlEngineNotifyForUI {
	public Context appInstance;
	public EngBookListener hWND;
}
