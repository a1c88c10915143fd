// Stands in for the missing engine parsers of FB2 (also zipped) and EPUB: reads the XML with
// XmlPullParser, the EPUB container with java.util.zip, and fills the AlFormat model: paragraphs
// with a few styles, images, links, ids (for footnotes and local links), contents and metadata.
package com.obrovex.engbook.level2;

import android.util.Base64;
import android.util.Xml;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.forpublic.AlOneContent;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AlFormatXML extends AlFormat {
	private static final String[][] ENTITIES = {{"nbsp", "\u00a0"}, {"mdash", "\u2014"}, {"ndash", "\u2013"}, {"hellip", "\u2026"},
			{"laquo", "\u00ab"}, {"raquo", "\u00bb"}, {"copy", "\u00a9"}, {"shy", "\u00ad"}, {"rsquo", "\u2019"}, {"lsquo", "\u2018"},
			{"ldquo", "\u201c"}, {"rdquo", "\u201d"}, {"bdquo", "\u201e"}, {"times", "\u00d7"}, {"deg", "\u00b0"}};

	/** An open element: its tag, the style before it, its id and link. */
	private static class Element {
		int tag;
		long style;
		String id;
		Link link;
		boolean skip;
	}

	private final boolean epub;
	private final ArrayList<Element> stack = new ArrayList<>();
	private boolean pendingSpace;
	private int skip, body, section;
	private boolean notesBody, titleInfo;
	/** The EPUB file being read, "" for FB2. */
	private String file = "";
	private StringBuilder capture, titleText, author;
	private int titleStart;
	private String binaryId;
	private final ArrayList<AlOneContent> headings = new ArrayList<>();
	private HashMap<String, byte[]> zip;

	public AlFormatXML(boolean epub) {
		this.epub = epub;
	}

	@Override
	public void initState(AlBookOptions _bookOptions, AlFiles _aFiles, AlPreferenceOptions _op) {
		super.initState(_bookOptions, _aFiles, _op);
		formatName = epub ? "EPUB" : "FB2";
		parser(0, aFiles.getSize());
	}

	@Override
	protected void parser(int start_point, int end_point) {
		byte[] data = new byte[end_point - start_point];
		aFiles.getByteBuffer(start_point, data, data.length);
		try {
			if (epub) {
				zip = unzip(data);
				parseEPUB();
			} else {
				if (data.length > 1 && data[0] == 'P' && data[1] == 'K') {
					for (java.util.Map.Entry<String, byte[]> e : unzip(data).entrySet())
						if (e.getKey().toLowerCase().endsWith(".fb2"))
							data = e.getValue();
				}
				parseXML(data);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		newParagraph();
		if (content.isEmpty())
			content.addAll(headings);
	}

	private static HashMap<String, byte[]> unzip(byte[] data) throws Exception {
		HashMap<String, byte[]> res = new HashMap<>();
		ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data));
		byte[] buf = new byte[0x10000];
		for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (int n; (n = in.read(buf)) > 0; )
				out.write(buf, 0, n);
			res.put(e.getName(), out.toByteArray());
		}
		in.close();
		return res;
	}

	private static XmlPullParser newParser(byte[] data) throws Exception {
		XmlPullParser xp = Xml.newPullParser();
		try {
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
			xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			xp.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
		} catch (Exception ignored) {
		}
		xp.setInput(new ByteArrayInputStream(data), null);
		for (String[] e : ENTITIES) {
			try {
				xp.defineEntityReplacementText(e[0], e[1]);
			} catch (Exception ignored) {
			}
		}
		return xp;
	}

	private static String local(String name) {
		int i = name.indexOf(':');
		return (i >= 0 ? name.substring(i + 1) : name).toLowerCase();
	}

	/** An attribute by its name without prefix. */
	private static String attr(XmlPullParser xp, String name) {
		for (int i = 0; i < xp.getAttributeCount(); i++)
			if (local(xp.getAttributeName(i)).equals(name))
				return xp.getAttributeValue(i);
		return null;
	}

	/** Resolves a path relative to the folder of base, keeping a "#fragment". */
	private static String resolve(String base, String href) {
		if (href.startsWith("#"))
			return base + href;
		String path = base.lastIndexOf('/') >= 0 ? base.substring(0, base.lastIndexOf('/') + 1) + href : href;
		ArrayList<String> parts = new ArrayList<>();
		for (String s : path.split("/")) {
			if (s.equals("..") && !parts.isEmpty()) parts.remove(parts.size() - 1);
			else if (!s.equals(".") && !s.isEmpty()) parts.add(s);
		}
		try {
			return java.net.URLDecoder.decode(String.join("/", parts).replace("+", "%2B"), "UTF-8");
		} catch (Exception e) {
			return String.join("/", parts);
		}
	}

	public static boolean isExternal(String href) {
		return href.contains("://") || href.startsWith("mailto:");
	}

	private void parseEPUB() throws Exception {
		String opf = null;
		XmlPullParser xp = newParser(zip.get("META-INF/container.xml"));
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT && opf == null; ev = xp.next())
			if (ev == XmlPullParser.START_TAG && local(xp.getName()).hashCode() == AlFormatTag.TAG_ROOTFILE)
				opf = attr(xp, "full-path");
		HashMap<String, String> manifest = new HashMap<>();
		ArrayList<String> spine = new ArrayList<>();
		String coverId = null, toc = null, tocId = null;
		xp = newParser(zip.get(opf));
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			if (ev != XmlPullParser.START_TAG)
				continue;
			switch (local(xp.getName()).hashCode()) {
			case AlFormatTag.TAG_TITLE:
				if (bookTitle == null)
					bookTitle = xp.nextText().trim();
				break;
			case AlFormatTag.TAG_CREATOR:
				bookAuthors.add(xp.nextText().trim());
				break;
			case AlFormatTag.TAG_META:
				if ("cover".equals(attr(xp, "name")))
					coverId = attr(xp, "content");
				break;
			case AlFormatTag.TAG_ITEM:
				String href = resolve(opf, attr(xp, "href"));
				manifest.put(attr(xp, "id"), href);
				String props = attr(xp, "properties");
				if (props != null && props.contains("cover-image"))
					coverName = href;
				if ("application/x-dtbncx+xml".equals(attr(xp, "media-type")))
					toc = href;
				break;
			case AlFormatTag.TAG_SPINE:
				tocId = attr(xp, "toc");
				break;
			case AlFormatTag.TAG_ITEMREF:
				spine.add(attr(xp, "idref"));
				break;
			}
		}
		if (coverName == null && coverId != null)
			coverName = manifest.get(coverId);
		if (tocId != null && manifest.get(tocId) != null)
			toc = manifest.get(tocId);
		for (String id : spine) {
			file = manifest.get(id);
			if (file == null || zip.get(file) == null)
				continue;
			newParagraph();
			ids.put(file, new int[] {mainPartition.size, mainPartition.size});
			body = skip = 0;
			stack.clear();
			styleStack.paragraph = 0;
			parseXML(zip.get(file));
		}
		if (toc != null && zip.get(toc) != null)
			parseNCX(toc);
	}

	private void parseNCX(String toc) throws Exception {
		XmlPullParser xp = newParser(zip.get(toc));
		int depth = 0;
		String label = "";
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			int tag = ev == XmlPullParser.START_TAG || ev == XmlPullParser.END_TAG ? local(xp.getName()).hashCode() : 0;
			if (ev == XmlPullParser.END_TAG && tag == AlFormatTag.TAG_NAVPOINT)
				depth--;
			if (ev != XmlPullParser.START_TAG)
				continue;
			if (tag == AlFormatTag.TAG_NAVPOINT) {
				depth++;
			} else if (tag == AlFormatTag.TAG_TEXT) {
				label = xp.nextText().trim();
			} else if (tag == AlFormatTag.TAG_CONTENT && depth > 0) {
				int pos = findTarget(resolve(toc, attr(xp, "src")));
				if (pos >= 0)
					addContent(label, pos, depth - 1, content);
			}
		}
	}

	private static void addContent(String name, int pos, int level, ArrayList<AlOneContent> list) {
		AlOneContent c = new AlOneContent();
		c.name = name;
		c.positionS = pos;
		c.iType = level;
		list.add(c);
	}

	private void parseXML(byte[] data) throws Exception {
		XmlPullParser xp = newParser(data);
		for (int ev = xp.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = xp.next()) {
			switch (ev) {
			case XmlPullParser.START_TAG:
				startTag(xp);
				break;
			case XmlPullParser.END_TAG:
				endTag();
				break;
			case XmlPullParser.TEXT:
				String s = xp.getText();
				if (capture != null)
					capture.append(s);
				if (body > 0 && skip == 0) {
					if (titleText != null)
						titleText.append(s);
					for (int i = 0; i < s.length(); i++)
						doTextChar(s.charAt(i), true);
				}
				break;
			}
		}
	}

	private static boolean isBlock(int tag) {
		switch (tag) {
		case AlFormatTag.TAG_BODY: case AlFormatTag.TAG_SECTION: case AlFormatTag.TAG_TITLE: case AlFormatTag.TAG_SUBTITLE:
		case AlFormatTag.TAG_H1: case AlFormatTag.TAG_H2: case AlFormatTag.TAG_H3: case AlFormatTag.TAG_H4: case AlFormatTag.TAG_H5:
		case AlFormatTag.TAG_H6: case AlFormatTag.TAG_EPIGRAPH: case AlFormatTag.TAG_CITE: case AlFormatTag.TAG_ANNOTATION:
		case AlFormatTag.TAG_BLOCKQUOTE: case AlFormatTag.TAG_TEXT_AUTHOR: case AlFormatTag.TAG_POEM: case AlFormatTag.TAG_STANZA:
		case AlFormatTag.TAG_PRE: case AlFormatTag.TAG_P: case AlFormatTag.TAG_V: case AlFormatTag.TAG_DIV: case AlFormatTag.TAG_LI:
		case AlFormatTag.TAG_UL: case AlFormatTag.TAG_OL: case AlFormatTag.TAG_DD: case AlFormatTag.TAG_DT: case AlFormatTag.TAG_TABLE:
		case AlFormatTag.TAG_TR: case AlFormatTag.TAG_TD: case AlFormatTag.TAG_TH: case AlFormatTag.TAG_ASIDE: case AlFormatTag.TAG_HR:
		case AlFormatTag.TAG_BR: case AlFormatTag.TAG_EMPTY_LINE:
			return true;
		}
		return false;
	}

	private static boolean isTitle(int tag) {
		return tag == AlFormatTag.TAG_TITLE || (tag >= AlFormatTag.TAG_H1 && tag <= AlFormatTag.TAG_H6);
	}

	private static long styleOf(int tag) {
		if (isTitle(tag))
			return PAR_TITLE | PAR_CENTER | PAR_BOLD;
		switch (tag) {
		case AlFormatTag.TAG_SUBTITLE:
			return PAR_CENTER | PAR_BOLD;
		case AlFormatTag.TAG_EPIGRAPH: case AlFormatTag.TAG_CITE: case AlFormatTag.TAG_ANNOTATION: case AlFormatTag.TAG_BLOCKQUOTE:
		case AlFormatTag.TAG_TEXT_AUTHOR:
			return PAR_ITALIC;
		case AlFormatTag.TAG_POEM: case AlFormatTag.TAG_STANZA: case AlFormatTag.TAG_PRE:
			return PAR_NOINDENT;
		}
		return 0;
	}

	private void startTag(XmlPullParser xp) {
		int tag = local(xp.getName()).hashCode();
		Element e = new Element();
		e.tag = tag;
		e.style = styleStack.paragraph;
		stack.add(e);
		if (skip > 0 || tag == AlFormatTag.TAG_HEAD || tag == AlFormatTag.TAG_STYLE || tag == AlFormatTag.TAG_SCRIPT) {
			e.skip = true;
			skip++;
			return;
		}
		if (isBlock(tag)) {
			newParagraph();
			pendingSpace = false;
			styleStack.paragraph |= styleOf(tag);
		}
		String id = attr(xp, "id");
		if (id == null && tag == AlFormatTag.TAG_A)
			id = attr(xp, "name");
		if (id != null && body > 0) {
			e.id = file + "#" + id;
			ids.put(e.id, new int[] {mainPartition.size, mainPartition.size});
		}
		switch (tag) {
		case AlFormatTag.TAG_BODY:
			body++;
			notesBody = attr(xp, "name") != null;
			break;
		case AlFormatTag.TAG_TITLE_INFO:
			titleInfo = true;
			break;
		case AlFormatTag.TAG_BINARY:
			binaryId = attr(xp, "id");
		case AlFormatTag.TAG_BOOK_TITLE:
		case AlFormatTag.TAG_FIRST_NAME:
		case AlFormatTag.TAG_MIDDLE_NAME:
		case AlFormatTag.TAG_LAST_NAME:
			capture = new StringBuilder();
			break;
		case AlFormatTag.TAG_AUTHOR:
			if (titleInfo && body == 0)
				author = new StringBuilder();
			break;
		case AlFormatTag.TAG_SECTION:
			section++;
			break;
		case AlFormatTag.TAG_EMPTY_LINE:
			if (body > 0) {
				parserState.start_position = par.size();
				newEmptyTextParagraph();
			}
			break;
		case AlFormatTag.TAG_A:
			String href = attr(xp, "href");
			if (href != null && body > 0) {
				e.link = new Link();
				e.link.href = isExternal(href) ? href : resolve(file, href);
				String type = attr(xp, "type");
				e.link.note = "note".equals(type) || (type != null && type.contains("noteref"));
				e.link.start = mainPartition.size + (pendingSpace && currentParagraph.length > 0 ? 1 : 0);
			}
			break;
		case AlFormatTag.TAG_IMAGE:
		case AlFormatTag.TAG_IMG:
			String src = attr(xp, tag == AlFormatTag.TAG_IMG ? "src" : "href");
			if (src == null)
				break;
			src = src.startsWith("#") && !epub ? src.substring(1) : resolve(file, src);
			if (body > 0) {
				newParagraph();
				AlOneParagraph p = currentParagraph;
				p.positionS = p.positionE = par.size();
				p.sizeStart = mainPartition.size;
				p.paragraph = PAR_IMAGE | PAR_CENTER;
				p.image = src;
				p.add('\ufffc');
				mainPartition.size++;
				newParagraph();
				pendingSpace = false;
			} else if (titleInfo && coverName == null) {
				coverName = src;
			}
			break;
		default:
			if (isTitle(tag) && body > 0 && !notesBody && titleText == null) {
				titleText = new StringBuilder();
				titleStart = mainPartition.size;
			}
			break;
		}
	}

	private void endTag() {
		if (stack.isEmpty())
			return;
		Element e = stack.remove(stack.size() - 1);
		if (e.skip) {
			skip--;
			return;
		}
		String s = capture == null ? "" : capture.toString().trim();
		switch (e.tag) {
		case AlFormatTag.TAG_BODY:
			body--;
			break;
		case AlFormatTag.TAG_TITLE_INFO:
			titleInfo = false;
			break;
		case AlFormatTag.TAG_BOOK_TITLE:
			if (titleInfo && body == 0)
				bookTitle = s;
			capture = null;
			break;
		case AlFormatTag.TAG_FIRST_NAME:
		case AlFormatTag.TAG_MIDDLE_NAME:
		case AlFormatTag.TAG_LAST_NAME:
			if (author != null && !s.isEmpty())
				author.append(author.length() > 0 ? " " : "").append(s);
			capture = null;
			break;
		case AlFormatTag.TAG_AUTHOR:
			if (author != null && author.length() > 0)
				bookAuthors.add(author.toString());
			author = null;
			break;
		case AlFormatTag.TAG_BINARY:
			try {
				if (binaryId != null)
					images.put(binaryId, Base64.decode(s, Base64.DEFAULT));
			} catch (IllegalArgumentException ignored) {
			}
			capture = null;
			break;
		case AlFormatTag.TAG_SECTION:
			section--;
			break;
		case AlFormatTag.TAG_A:
			if (e.link != null && mainPartition.size > e.link.start) {
				e.link.end = mainPartition.size;
				links.add(e.link);
			}
			break;
		default:
			// the outermost title ends: it goes to the contents, h4..h6 only make a title paragraph
			if (isTitle(e.tag) && titleText != null && (stack.isEmpty() || !isTitle(stack.get(stack.size() - 1).tag))) {
				String name = titleText.toString().replaceAll("\\s+", " ").trim();
				int level = e.tag == AlFormatTag.TAG_TITLE ? Math.max(0, section - 1) : e.tag - AlFormatTag.TAG_H1;
				if (!name.isEmpty() && level < 3)
					addContent(name, titleStart, level, epub ? headings : content);
				titleText = null;
			}
			break;
		}
		if (isBlock(e.tag)) {
			newParagraph();
			pendingSpace = false;
		}
		styleStack.paragraph = e.style;
		if (e.id != null)
			ids.get(e.id)[1] = mainPartition.size;
	}

	@Override
	protected void doTextChar(char ch, boolean main) {
		if (ch == ' ' || ch == '\n' || ch == '\r' || ch == '\t') {
			pendingSpace = true;
			return;
		}
		if (ch < 0x20)
			return;
		AlOneParagraph p = currentParagraph;
		if (p.length == 0) {
			p.positionS = p.positionE = par.size();
			p.paragraph = styleStack.getActualParagraph();
			p.prop = styleStack.getActualProp();
			p.sizeStart = mainPartition.size;
		} else if (pendingSpace) {
			p.add(' ');
			mainPartition.size++;
		}
		pendingSpace = false;
		p.add(ch);
		p.haveLetter |= ch != '\u00a0';
		mainPartition.size++;
	}

	@Override
	public byte[] getImageData(String name) {
		byte[] res = super.getImageData(name);
		return res == null && zip != null && name != null ? zip.get(name) : res;
	}
}
