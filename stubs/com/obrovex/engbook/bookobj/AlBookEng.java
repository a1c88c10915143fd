// Stands in for the missing engine class com.obrovex.engbook.bookobj.AlBookEng: opens a book
// through AlFormat, renders pages with AlPageLayout, and answers navigation, taps, selection and
// search. Positions are offsets in the book's text. Notifications are posted to the main thread,
// so they arrive after the call that caused them has returned.
package com.obrovex.engbook.bookobj;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.obrovex.engbook.forpublic.AlBitmap;
import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlBookProperties;
import com.obrovex.engbook.forpublic.AlCurrentPosition;
import com.obrovex.engbook.forpublic.AlEngineNotifyForUI;
import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlIntHolder;
import com.obrovex.engbook.forpublic.AlOneBookmark;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.forpublic.AlOneSearchResult;
import com.obrovex.engbook.forpublic.AlPoint;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.engbook.forpublic.AlTapInfo;
import com.obrovex.engbook.forpublic.EngBookListener;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_GOTOCOMMAND;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_ID;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_NOTIFY_RESULT;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_PAGE_INDEX;
import com.obrovex.engbook.forpublic.EngBookMyType.TAL_SCREEN_SELECTION_MODE;
import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbook.level2.AlFormatXML;
import com.obrovex.engbook.level2.AlOneImage;

import java.util.ArrayList;

public class AlBookEng {
	/** Positions per page number, as the app counts pages. */
	private static final int PAGE_POSITIONS = 500;

	private AlEngineOptions engineOptions = new AlEngineOptions();
	private AlPublicProfileOptions profile = new AlPublicProfileOptions();
	private volatile AlEngineNotifyForUI owner;
	private AlFormat format;
	private AlPageLayout layout;
	private int screenW, screenH, curPos;
	private AlPageLayout.Page shownPage;
	private int selStart = -1, selEnd = -1;
	private TAL_SCREEN_SELECTION_MODE selMode = TAL_SCREEN_SELECTION_MODE.NONE;
	private ArrayList<AlOneBookmark> marks = new ArrayList<>();
	private ArrayList<AlOneSearchResult> found;
	private int searchId;
	private final Bitmap[] bitmaps = new Bitmap[3];
	private Handler handler;
	private boolean redrawPosted;

	public void initializeBookEngine(AlEngineOptions options) {
		engineOptions = options;
	}

	public void initializeOwner(AlEngineNotifyForUI owner) {
		this.owner = owner;
	}

	public void freeOwner() {
		owner = null;
	}

	/** Takes the reading profile; the pages are laid out again. */
	public synchronized void setNewProfileParameters(AlPublicProfileOptions profile) {
		this.profile = profile;
		layout = null;
		notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
	}

	private synchronized void notify(final TAL_NOTIFY_ID id, final TAL_NOTIFY_RESULT result) {
		if (id == TAL_NOTIFY_ID.NEEDREDRAW) {
			if (redrawPosted)
				return;
			redrawPosted = true;
		}
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
		handler.post(() -> {
			if (id == TAL_NOTIFY_ID.NEEDREDRAW) {
				synchronized (AlBookEng.this) {
					redrawPosted = false;
				}
			}
			AlEngineNotifyForUI o = owner;
			EngBookListener l = o != null ? o.hWND : null;
			if (l != null)
				l.engBookGetMessage(id, result);
		});
	}

	public synchronized int openBook(String fileName, AlBookOptions options) {
		closeBook();
		TAL_NOTIFY_RESULT res;
		try {
			format = AlFormat.open(fileName, options);
			res = format.size() > 0 ? TAL_NOTIFY_RESULT.OK : TAL_NOTIFY_RESULT.ERROR;
		} catch (Exception | OutOfMemoryError e) {
			res = TAL_NOTIFY_RESULT.EXCEPT;
		}
		if (res != TAL_NOTIFY_RESULT.OK)
			format = null;
		notify(TAL_NOTIFY_ID.OPENBOOK, res);
		return 0;
	}

	public synchronized int closeBook() {
		format = null;
		layout = null;
		shownPage = null;
		curPos = 0;
		selStart = selEnd = -1;
		selMode = TAL_SCREEN_SELECTION_MODE.NONE;
		marks = new ArrayList<>();
		found = null;
		searchId++;
		return 0;
	}

	public synchronized void setNewScreenSize(int width, int height) {
		if (width != screenW || height != screenH) {
			screenW = width;
			screenH = height;
			layout = null;
		}
	}

	private AlPageLayout layout() {
		if (layout == null && format != null && screenW > 0 && screenH > 0) {
			layout = new AlPageLayout(format, profile, engineOptions, screenW, screenH);
			shownPage = null;
		}
		return layout;
	}

	public synchronized AlBookProperties getBookProperties(boolean withCover) {
		return format == null ? null : properties(format, withCover);
	}

	/** The properties of a book, without opening it here. */
	public AlBookProperties scanMetaData(String fileName, AlBookOptions options) {
		try {
			return properties(AlFormat.open(fileName, options), options.needCoverData);
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static AlBookProperties properties(AlFormat f, boolean withCover) {
		AlBookProperties res = new AlBookProperties();
		res.title = f.bookTitle;
		res.authors = new ArrayList<>(f.bookAuthors);
		res.size = f.size();
		res.coverImageData = withCover ? f.getImageData(f.coverName) : null;
		res.content = new ArrayList<>();
		for (AlOneContent c : f.content) {
			AlOneContent r = new AlOneContent();
			r.name = c.name;
			r.positionS = c.positionS;
			r.iType = c.iType;
			r.pageNum = c.positionS / PAGE_POSITIONS + 1;
			res.content.add(r);
		}
		return res;
	}

	public synchronized int gotoPosition(TAL_GOTOCOMMAND cmd, int pos) {
		if (format == null)
			return 1;
		AlPageLayout l = layout();
		switch (cmd) {
		case POSITION:
			if (pos < 0 || pos > format.size())
				return 1;
			curPos = l != null ? l.page(pos, -1).start : pos;
			break;
		case NEXTPAGE:
			if (l == null)
				return 1;
			AlPageLayout.Page pg = shown();
			if (pg.last)
				return 1;
			curPos = pg.end;
			break;
		case PREVPAGE:
			int start = l == null ? -1 : l.prevStart(curPos);
			if (start < 0)
				return 1;
			curPos = start;
			break;
		case LASTPAGE:
			curPos = l != null ? Math.max(0, l.prevStart(format.size())) : Math.max(0, format.size() - 1);
			break;
		}
		shownPage = null;
		notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
		return 0;
	}

	public synchronized int getPageCount(AlCurrentPosition position) {
		if (format == null)
			return 1;
		AlPageLayout l = layout();
		AlPageLayout.Page pg = l != null ? shown() : null;
		position.readPositionStart = curPos;
		position.readPositionEnd = pg != null ? pg.end : curPos;
		position.isLastPage = pg != null && pg.last;
		position.pageCount = Math.max(1, (format.size() + PAGE_POSITIONS - 1) / PAGE_POSITIONS);
		position.pageCurrent = position.isLastPage ? position.pageCount : curPos / PAGE_POSITIONS + 1;
		position.haveProblem = false;
		return 0;
	}

	public synchronized AlBitmap getPageBitmap(TAL_PAGE_INDEX index, int width, int height) {
		if (format == null || width <= 0 || height <= 0)
			return null;
		setNewScreenSize(width, height);
		AlPageLayout l = layout();
		AlPageLayout.Page pg;
		if (index == TAL_PAGE_INDEX.CURR) {
			pg = shown();
			curPos = pg.start;
		} else if (index == TAL_PAGE_INDEX.NEXT) {
			AlPageLayout.Page cur = shown();
			if (cur.last)
				return null;
			pg = l.page(cur.end, -1);
		} else {
			int start = l.prevStart(curPos);
			if (start < 0)
				return null;
			pg = l.page(start, curPos);
		}
		Bitmap bmp = bitmaps[index.ordinal()];
		if (bmp == null || bmp.getWidth() != width || bmp.getHeight() != height)
			bitmaps[index.ordinal()] = bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		l.draw(pg, bmp, selStart, selEnd, marks, found);
		AlBitmap res = new AlBitmap();
		res.bmp = bmp;
		res.freeSpaceAfterPage = pg.freeSpace;
		return res;
	}

	private AlPageLayout.Page shown() {
		AlPageLayout l = layout();
		if (l != null && shownPage == null)
			shownPage = l.page(curPos, -1);
		return shownPage;
	}

	public synchronized AlTapInfo getInfoByTap(int x, int y, TAL_SCREEN_SELECTION_MODE mode) {
		AlPageLayout.Page pg = shown();
		AlPageLayout.PLine pl = pg == null ? null : layout.lineAt(pg, x, y, mode != TAL_SCREEN_SELECTION_MODE.NONE);
		if (pl == null)
			return null;
		AlTapInfo res = new AlTapInfo();
		res.pos = AlPageLayout.posAt(pl, x);
		if (pl.line.image != null && mode == TAL_SCREEN_SELECTION_MODE.NONE) {
			res.isImage = true;
			res.image = pl.line.image;
			return res;
		}
		for (AlFormat.Link k : format.links) {
			if (res.pos >= k.start && res.pos < k.end) {
				if (AlFormatXML.isExternal(k.href)) {
					res.isExtLink = true;
					res.link = k.href;
				} else if ((res.linkLocalPosition = format.findTarget(k.href)) >= 0) {
					res.isLocalLink = true;
					res.isFootNote = k.note;
					res.link = k.href;
				}
				break;
			}
		}
		if (mode != TAL_SCREEN_SELECTION_MODE.NONE) {
			int ws = wordEdge(res.pos, -1), we = wordEdge(res.pos, 1);
			if (selStart < 0) {
				selStart = ws;
				selEnd = we;
			} else if (mode == TAL_SCREEN_SELECTION_MODE.START) {
				selStart = Math.min(ws, selEnd - 1);
			} else {
				selEnd = Math.max(we, selStart + 1);
			}
			selMode = mode;
			notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
		}
		return res;
	}

	/** The start (dir -1) or the end (dir 1) of the word at pos; a char that is no letter is a word. */
	private int wordEdge(int pos, int dir) {
		CharSequence t = format.text;
		if (!Character.isLetterOrDigit(t.charAt(pos)))
			return dir < 0 ? pos : pos + 1;
		if (dir < 0) {
			while (pos > 0 && Character.isLetterOrDigit(t.charAt(pos - 1)))
				pos--;
			return pos;
		}
		while (pos < t.length() && Character.isLetterOrDigit(t.charAt(pos)))
			pos++;
		return pos;
	}

	public synchronized TAL_SCREEN_SELECTION_MODE getSelectionMode() {
		return selMode;
	}

	public synchronized void setSelectionMode(TAL_SCREEN_SELECTION_MODE mode) {
		if (mode == TAL_SCREEN_SELECTION_MODE.NONE && selStart >= 0) {
			selStart = selEnd = -1;
			notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
		}
		selMode = mode;
	}

	/** A selection end on screen: x at the edge, y the line top, height the line height. */
	public synchronized AlPoint getSelectedPoint(boolean start) {
		AlPageLayout.Page pg = shown();
		if (selStart < 0 || pg == null || pg.lines.isEmpty())
			return null;
		int pos = start ? selStart : selEnd - 1;
		AlPageLayout.PLine pl = pg.lines.get(0);
		for (AlPageLayout.PLine p : pg.lines)
			if (p.line.start <= pos)
				pl = p;
		int i = Math.max(0, Math.min(pos - pl.line.start + (start ? 0 : 1), pl.xs.length - 1));
		AlPoint res = new AlPoint();
		res.x = (int) pl.xs[i];
		res.y = pl.y + pl.line.boxTop;
		res.height = pl.line.box;
		return res;
	}

	public synchronized AlPoint getSelectionRange() {
		if (selStart < 0)
			return null;
		AlPoint res = new AlPoint();
		res.x = selStart;
		res.y = selEnd;
		return res;
	}

	public synchronized void setSelectionRange(int start, int end) {
		if (format == null)
			return;
		selStart = Math.max(0, Math.min(start, format.size() - 1));
		selEnd = Math.max(selStart + 1, Math.min(end, format.size()));
		notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
	}

	public synchronized String getSelectedText(boolean forDictionary) {
		if (selStart < 0 || format == null)
			return null;
		String s = format.getText(selStart, selEnd).replace('\n', ' ').replace("\ufffc", "").trim();
		if (forDictionary) {
			int a = 0, b = s.length();
			while (a < b && !Character.isLetterOrDigit(s.charAt(a)))
				a++;
			while (b > a && !Character.isLetterOrDigit(s.charAt(b - 1)))
				b--;
			s = s.substring(a, b);
		}
		return s;
	}

	public synchronized String getFootNoteText(String link) {
		if (format == null || link == null)
			return null;
		int[] r = format.ids.get(link);
		if (r == null)
			return null;
		int end = r[1];
		if (end <= r[0]) {
			int p = format.findParagraph(r[0]);
			end = format.par.get(p).sizeStart + format.par.get(p).length;
		}
		return format.getText(r[0], Math.min(end, r[0] + 3000)).trim();
	}

	/**
	 * Snaps a vertical scroll to a line: forward from the current page (its lines, then the next
	 * page's), or back over the lines before it. outShift takes the page height and gives the
	 * pixels to scroll; outPos gives the position that then starts the page.
	 */
	public synchronized void getScrollShift(boolean fromCurrentPage, int shift, AlIntHolder outShift, AlIntHolder outPos, boolean nearest) {
		AlPageLayout l = layout();
		if (l == null) {
			outShift.value = 0;
			outPos.value = curPos;
			return;
		}
		if (!fromCurrentPage) {
			int sum = 0, pos = curPos;
			for (AlPageLayout.Line line : l.linesBefore(curPos, outShift.value)) {
				if (sum + line.height > outShift.value || (sum > 0 && sum + line.height > shift))
					break;
				sum += line.height;
				pos = line.start;
			}
			outShift.value = sum;
			outPos.value = pos;
			return;
		}
		AlPageLayout.Page cur = shown();
		ArrayList<int[]> tops = new ArrayList<>();
		for (AlPageLayout.PLine p : cur.lines)
			tops.add(new int[] {p.y - l.marginT, p.line.start});
		int bottom = l.height - cur.freeSpace - l.marginT;
		if (!cur.last)
			for (AlPageLayout.PLine p : l.page(cur.end, -1).lines)
				tops.add(new int[] {bottom + p.y - l.marginT, p.line.start});
		int[] res = null;
		for (int[] t : tops) {
			if (t[0] > shift) {
				if (nearest && res != null && t[0] - shift < shift - res[0])
					res = t;
				break;
			}
			res = t;
		}
		if (res == null || res[0] <= 0)
			res = tops.size() > 1 ? tops.get(1) : new int[] {bottom, cur.end};
		outShift.value = res[0];
		outPos.value = res[1];
	}

	public synchronized void updateBookmarks(ArrayList<AlOneBookmark> bookmarks) {
		marks = new ArrayList<>(bookmarks);
		notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
	}

	/** Searches in the background and posts FIND; null clears the results. */
	public synchronized int findText(final String text) {
		found = null;
		final int id = ++searchId;
		if (text == null) {
			notify(TAL_NOTIFY_ID.NEEDREDRAW, TAL_NOTIFY_RESULT.OK);
			return 0;
		}
		final AlFormat f = format;
		if (f == null || text.isEmpty())
			return 1;
		new Thread(() -> {
			ArrayList<AlOneSearchResult> res = search(f, text);
			synchronized (AlBookEng.this) {
				if (id != searchId)
					return;
				found = res;
			}
			notify(TAL_NOTIFY_ID.FIND, TAL_NOTIFY_RESULT.OK);
		}, "find").start();
		return 0;
	}

	private static ArrayList<AlOneSearchResult> search(AlFormat f, String text) {
		ArrayList<AlOneSearchResult> res = new ArrayList<>();
		char[] t = f.text.toString().toCharArray();
		for (int i = 0; i < t.length; i++)
			t[i] = Character.toLowerCase(t[i]);
		char[] q = text.toLowerCase().toCharArray();
		for (int i = 0; i + q.length <= t.length && res.size() < 1000; i++) {
			int k = 0;
			while (k < q.length && t[i + k] == q[k])
				k++;
			if (k < q.length)
				continue;
			AlOneSearchResult r = new AlOneSearchResult();
			r.pos_start = i;
			r.pos_end = i + q.length;
			r.context = (f.getText(i - 40, i) + '\u0016' + f.getText(i, r.pos_end) + '\u0017' + f.getText(r.pos_end, r.pos_end + 40))
					.replace('\n', ' ').replace('\ufffc', ' ');
			res.add(r);
			i += q.length - 1;
		}
		return res;
	}

	public synchronized ArrayList<AlOneSearchResult> getFindTextResult() {
		return found;
	}

	public synchronized AlOneImage getImageSource(String id) {
		byte[] data = format == null ? null : format.getImageData(id);
		return new AlOneImage(id, data == null ? new byte[0] : data);
	}

	public synchronized int getParagraphStart4ParagraphSource(int source) {
		return format == null ? 0 : format.getParagraphStart4ParagraphSource(source);
	}

	public synchronized String getTextBorderedByRange(int start, int end) {
		return format == null ? null : format.getText(start, end);
	}
}
