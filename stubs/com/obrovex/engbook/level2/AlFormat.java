// Stands in for the missing engine class com.obrovex.engbook.level2.AlFormat: the base of the
// format parsers. It keeps the parser state that AlFormatTXT works with and collects the book:
// its text (every paragraph followed by '\n', so a position is an offset in it), paragraphs,
// links, ids, images, contents, title, authors and cover.
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.forpublic.EngBookMyType;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesDOC;
import com.obrovex.engbook.level1.AlFilesDOCKt;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.util.AlPreferenceOptions;
import com.obrovex.engbookv1.level2.AlStateLevel2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AlFormat {
	public static final long PAR_TITLE = 1, PAR_CENTER = 2, PAR_BOLD = 4, PAR_ITALIC = 8, PAR_IMAGE = 16, PAR_NOINDENT = 32;

	/** A link in the text: [start, end) and its target, "#id", "file#id" or a URL. */
	public static class Link {
		public int start, end;
		public String href;
		public boolean note;
	}

	public static class AlStyleStack {
		long paragraph, prop;

		public long getActualParagraph() {
			return paragraph;
		}

		public long getActualProp() {
			return prop;
		}
	}

	public static class AlOneTable {
		public int start = -1, counter;
	}

	public String formatName = "";
	protected boolean autoCodePage;
	protected int use_cpR0 = -1;
	protected char[] data_cp;
	/** 0x10002 bytes a pass, and room for a char that runs past them. */
	protected final byte[] parserBuffer = new byte[0x10010];
	protected int softHyphenCount;
	protected AlFiles aFiles;
	protected AlBookOptions bookOptions;
	protected final AlStateLevel2 parserState = new AlStateLevel2();
	protected AlOneParagraph currentParagraph = new AlOneParagraph();
	protected final AlOnePartition mainPartition = new AlOnePartition();
	protected final AlStyleStack styleStack = new AlStyleStack();
	protected final AlOneTable currentTable = new AlOneTable();

	public final StringBuilder text = new StringBuilder();
	public final ArrayList<AlOneParagraph> par = mainPartition.par0;
	public String bookTitle;
	public final ArrayList<String> bookAuthors = new ArrayList<>();
	public String coverName;
	public final ArrayList<AlOneContent> content = new ArrayList<>();
	public final ArrayList<Link> links = new ArrayList<>();
	/** "file#id" (file empty for one-file formats) or "file" to {start, end} in the text. */
	public final HashMap<String, int[]> ids = new HashMap<>();
	protected final HashMap<String, byte[]> images = new HashMap<>();

	/** Opens a book with the parser its format needs. */
	public static AlFormat open(String fileName, AlBookOptions options) throws IOException {
		AlFiles file = new AlFiles();
		if (file.initState(fileName, options.decryptObj) != 0)
			throw new IOException("can't open " + fileName);
		try {
			String ext = options.decryptObj != null ? options.decryptObj.getOutFileExt() : fileName;
			ext = ext == null ? "" : ext.toLowerCase();
			int dot = ext.lastIndexOf('.');
			ext = dot >= 0 ? ext.substring(dot) : "";
			AlFormat res;
			if (ext.equals(".epub")) {
				res = new AlFormatXML(true);
			} else if (ext.equals(".fb2") || ext.equals(".zip")) {
				res = new AlFormatXML(false);
			} else {
				res = new AlFormatTXT();
				if (AlFilesDOCKt.isDOC(file, fileName, null, ext) == EngBookMyType.TAL_FILE_TYPE.DOC) {
					AlFilesDOC doc = new AlFilesDOC();
					if (doc.initState(file) != 0)
						throw new IOException("can't read " + fileName);
					AlBookOptions docOptions = new AlBookOptions();
					docOptions.codePage = 1200;
					docOptions.formatOptions = options.formatOptions;
					res.initState(docOptions, doc, new AlPreferenceOptions());
					return res;
				}
			}
			res.initState(options, file, new AlPreferenceOptions());
			return res;
		} finally {
			file.close();
		}
	}

	public void initState(AlBookOptions _bookOptions, AlFiles _aFiles, AlPreferenceOptions _op) {
		bookOptions = _bookOptions;
		aFiles = _aFiles;
	}

	protected abstract void doTextChar(char ch, boolean main);

	protected abstract void parser(int start_point, int end_point);

	protected void setCP(int cp) {
		use_cpR0 = cp;
		if (cp > 0 && cp != 65001 && cp != 1200 && cp != 1201 && cp != 932 && cp != 936 && cp != 949 && cp != 950)
			data_cp = AlUnicode.getDataCP(cp);
	}

	/** Guesses the code page from the start of the file: the Unicode forms, then 1251 or 866; -1 if unsure. */
	protected int detectCodePage(boolean unicode, boolean utf16, boolean cyrillic, boolean oem) {
		int sz = aFiles.getByteBuffer(0, parserBuffer, 0x10000);
		byte[] b = parserBuffer;
		if (unicode && sz >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf)
			return 65001;
		if (utf16 && sz >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe)
			return 1200;
		if (utf16 && sz >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff)
			return 1201;
		int zeroEven = 0, zeroOdd = 0, high = 0, upper = 0, oemLetters = 0;
		boolean utf8 = true;
		for (int i = 0; i < sz; i++) {
			int c = b[i] & 0xff;
			if (c == 0) {
				if ((i & 1) == 0) zeroEven++; else zeroOdd++;
			}
			if (c < 0x80)
				continue;
			high++;
			if (c >= 0xc0) upper++;
			if (c < 0xb0 || (c >= 0xe0 && c < 0xf0)) oemLetters++;
			if (utf8) {
				int n = c >= 0xf0 ? 3 : c >= 0xe0 ? 2 : c >= 0xc0 ? 1 : -1;
				for (int k = 1; k <= n && utf8; k++)
					utf8 = i + k >= sz || (b[i + k] & 0xc0) == 0x80;
				if (n < 0)
					utf8 = false;
				else
					i += n;
			}
		}
		if (utf16 && zeroOdd > sz / 8)
			return 1200;
		if (utf16 && zeroEven > sz / 8)
			return 1201;
		if (high == 0)
			return -1;
		if (unicode && utf8)
			return 65001;
		if (oem && oemLetters > high * 3 / 4)
			return 866;
		if (cyrillic && upper > high / 2)
			return 1251;
		return -1;
	}

	protected void newParagraph() {
		if (currentParagraph.length > 0)
			addParagraph();
	}

	protected void newEmptyTextParagraph() {
		currentParagraph.positionS = currentParagraph.positionE = parserState.start_position;
		currentParagraph.sizeStart = mainPartition.size;
		addParagraph();
	}

	private void addParagraph() {
		AlOneParagraph p = currentParagraph;
		text.append(p.data, 0, p.length).append('\n');
		mainPartition.size++;
		p.data = null;
		par.add(p);
		currentParagraph = new AlOneParagraph();
	}

	public int size() {
		return text.length();
	}

	/** The paragraph that holds the text position. */
	public int findParagraph(int pos) {
		int lo = 0, hi = par.size() - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (par.get(mid).sizeStart <= pos) lo = mid; else hi = mid - 1;
		}
		return lo;
	}

	/** The text position of the paragraph that holds the source position. */
	public int getParagraphStart4ParagraphSource(int source) {
		if (par.isEmpty())
			return 0;
		int lo = 0, hi = par.size() - 1;
		while (lo < hi) {
			int mid = (lo + hi + 1) >>> 1;
			if (par.get(mid).positionS <= source) lo = mid; else hi = mid - 1;
		}
		return par.get(lo).sizeStart;
	}

	public String getText(int start, int end) {
		start = Math.max(0, start);
		end = Math.min(text.length(), end);
		return start < end ? text.substring(start, end) : "";
	}

	/** The text position a link target points to, or -1. */
	public int findTarget(String href) {
		int[] r = ids.get(href);
		if (r == null && href.indexOf('#') > 0)
			r = ids.get(href.substring(0, href.indexOf('#')));
		return r == null ? -1 : r[0];
	}

	public byte[] getImageData(String name) {
		return name == null ? null : images.get(name);
	}
}
