// Stands in for the missing old-engine class com.obrovex.engbookv1.forpublic.EngBookListener.
package com.obrovex.engbookv1.forpublic;

public interface EngBookListener {
	void engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID id, EngBookMyType.TAL_NOTIFY_RESULT result);
}
