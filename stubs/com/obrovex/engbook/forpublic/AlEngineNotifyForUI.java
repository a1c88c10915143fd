// Stands in for the missing engine class com.obrovex.engbook.forpublic.AlEngineNotifyForUI: the owner of the engine.
package com.obrovex.engbook.forpublic;

import android.content.Context;

public class AlEngineNotifyForUI {
	public Context appInstance;
	public EngBookListener hWND;
}
