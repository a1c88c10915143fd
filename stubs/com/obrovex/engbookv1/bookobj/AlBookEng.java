// Stands in for the missing old engine com.obrovex.engbookv1.bookobj.AlBookEng, used only to map
// positions of old metadata: it reads the book through the same model as the new engine's
// stand-in (com.obrovex.engbook.level2.AlFormat), so its paragraphs and positions are real.
package com.obrovex.engbookv1.bookobj;

import android.os.Handler;
import android.os.Looper;

import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbookv1.forpublic.AlBookOptions;
import com.obrovex.engbookv1.forpublic.AlBookProperties;
import com.obrovex.engbookv1.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbookv1.forpublic.AlEngineOptions;
import com.obrovex.engbookv1.forpublic.AlFileDecrypt;
import com.obrovex.engbookv1.forpublic.EngBookMyType;

public class AlBookEng {
	private volatile AlEngineNotifyForUI owner;
	private AlFormat format;

	public void initializeBookEngine(AlEngineOptions options) {
	}

	public void initializeOwner(AlEngineNotifyForUI owner) {
		this.owner = owner;
	}

	public void freeOwner() {
		owner = null;
	}

	/** Opens the book and posts OPENBOOK to the main thread. */
	public synchronized int openBook(String fileName, AlBookOptions options) {
		com.obrovex.engbook.forpublic.AlBookOptions o = new com.obrovex.engbook.forpublic.AlBookOptions();
		o.codePage = options.codePage;
		o.codePageDefault = options.codePageDefault;
		o.formatOptions = options.formatOptions;
		if (options.decryptObj != null)
			o.decryptObj = wrap(options.decryptObj);
		EngBookMyType.TAL_NOTIFY_RESULT res;
		try {
			format = AlFormat.open(fileName, o);
			res = EngBookMyType.TAL_NOTIFY_RESULT.OK;
		} catch (Exception | OutOfMemoryError e) {
			format = null;
			res = EngBookMyType.TAL_NOTIFY_RESULT.EXCEPT;
		}
		final EngBookMyType.TAL_NOTIFY_RESULT result = res;
		new Handler(Looper.getMainLooper()).post(() -> {
			AlEngineNotifyForUI n = owner;
			if (n != null && n.hWND != null)
				n.hWND.engBookGetMessage(EngBookMyType.TAL_NOTIFY_ID.OPENBOOK, result);
		});
		return 0;
	}

	private static com.obrovex.engbook.forpublic.AlFileDecrypt wrap(final AlFileDecrypt d) {
		return new com.obrovex.engbook.forpublic.AlFileDecrypt() {
			@Override public int realOpen(String fileName) { return d.realOpen(fileName); }
			@Override public int getSize() { return d.getSize(); }
			@Override public void close() { d.close(); }
			@Override public void seek(int pos) { d.seek(pos); }
			@Override public int read(byte[] dst, int dstOffset, int byteCount) { return d.read(dst, dstOffset, byteCount); }
			@Override public String getOutFileExt() { return d.getOutFileExt(); }
		};
	}

	public synchronized int closeBook() {
		format = null;
		return 0;
	}

	public synchronized AlBookProperties getBookProperties(boolean withCover) {
		if (format == null)
			return null;
		AlBookProperties res = new AlBookProperties();
		res.size = format.size();
		return res;
	}

	public synchronized int getParagraphNum4Position(int pos) {
		return format == null ? 0 : format.findParagraph(pos);
	}

	public synchronized int getParagraphSource4ParagraphNum(int num) {
		return format == null || num < 0 || num >= format.par.size() ? 0 : format.par.get(num).positionS;
	}

	public synchronized int getParagraphStart4ParagraphNum(int num) {
		return format == null || num < 0 || num >= format.par.size() ? 0 : format.par.get(num).sizeStart;
	}

	public synchronized String getTextBorderedByRange(int start, int end) {
		return format == null ? null : format.getText(start, end);
	}
}
