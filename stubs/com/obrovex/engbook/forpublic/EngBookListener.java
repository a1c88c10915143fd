// Stands in for the missing engine class com.obrovex.engbook.forpublic.EngBookListener: receives the engine's notifications on the UI thread.
package com.obrovex.engbook.forpublic;

public interface EngBookListener {
	void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result);
}
