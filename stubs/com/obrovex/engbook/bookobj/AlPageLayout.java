// Part of the stand-in for the missing engine (com.obrovex.engbook.bookobj): lays the paragraphs
// of an AlFormat out in lines with android.graphics.Paint (indent, justification, hyphenation
// when word wrap is on, centred titles, images), fills pages of one or two columns and draws them.
package com.obrovex.engbook.bookobj;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.obrovex.engbook.forpublic.AlEngineOptions;
import com.obrovex.engbook.forpublic.AlOneBookmark;
import com.obrovex.engbook.forpublic.AlOneSearchResult;
import com.obrovex.engbook.forpublic.AlPublicProfileOptions;
import com.obrovex.engbook.forpublic.AlResourceFont;
import com.obrovex.engbook.level2.AlFormat;
import com.obrovex.engbook.level2.AlOneParagraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class AlPageLayout {
	static final class Line {
		int start, end;
		/** Full height with interline and paragraph spacing; the text box, its top and the baseline from the top. */
		int height, box, boxTop, baseline;
		/** x of the first char from the column left; natural and available width. */
		float indent, width, avail;
		boolean justify, hyphen;
		int style;
		String image;
		int imageW;
	}

	static final class PLine {
		Line line;
		int x, y;
		/** x of every char start, and of the end of the last one. */
		float[] xs;
	}

	static final class Page {
		int start, end;
		boolean last;
		int freeSpace;
		final ArrayList<PLine> lines = new ArrayList<>();
	}

	private static final HashMap<String, Typeface> faces = new HashMap<>();

	final AlFormat f;
	final int width, height, marginL, marginT, marginB, cols, colW, gap;
	private final AlPublicProfileOptions prof;
	private final Paint[] paints = new Paint[5];
	private final Paint fill = new Paint();
	private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Line[][] cache;
	private String imageName;
	private Bitmap image;

	AlPageLayout(AlFormat f, AlPublicProfileOptions prof, AlEngineOptions eng, int width, int height) {
		this.f = f;
		this.prof = prof;
		this.width = width;
		this.height = height;
		cache = new Line[f.par.size()][];
		marginL = Math.max(2, width * prof.margin_h / 200);
		marginT = prof.vertical_scroll ? 0 : height * prof.margin_top / 100;
		marginB = prof.vertical_scroll ? 0 : height * prof.margin_bottom / 100;
		cols = prof.two_column && !prof.vertical_scroll ? 2 : 1;
		gap = cols > 1 ? marginL : 0;
		colW = Math.max(1, (width - 2 * marginL - gap) / cols);
		for (int i = 0; i < paints.length; i++) {
			int style = i == 4 ? Typeface.BOLD : i;
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
			p.setTypeface(face(eng, prof.font_name, style));
			p.setTextSize(i == 4 ? prof.font_size * 5 / 4 : prof.font_size);
			p.setColor(prof.color_text);
			paints[i] = p;
		}
	}

	private static synchronized Typeface face(AlEngineOptions eng, String name, int style) {
		String key = name + "/" + style;
		Typeface res = faces.get(key);
		if (res == null) {
			if (eng != null && eng.font_resource != null && eng.appInstance != null) {
				for (AlResourceFont r : eng.font_resource) {
					if (r != null && r.name.equals(name)) {
						String path = style == Typeface.BOLD ? r.bold : style == Typeface.ITALIC ? r.italic : style == Typeface.BOLD_ITALIC ? r.boldItalic : r.regular;
						try {
							res = Typeface.createFromAsset(eng.appInstance.getAssets(), path);
						} catch (RuntimeException e) {
							try {
								res = Typeface.create(Typeface.createFromAsset(eng.appInstance.getAssets(), r.regular), style);
							} catch (RuntimeException ignored) {
							}
						}
					}
				}
			}
			if (res == null)
				res = Typeface.create(name, style);
			faces.put(key, res);
		}
		return res;
	}

	private static int styleOf(long paragraph) {
		if ((paragraph & AlFormat.PAR_TITLE) != 0)
			return 4;
		return ((paragraph & AlFormat.PAR_BOLD) != 0 ? Typeface.BOLD : 0) | ((paragraph & AlFormat.PAR_ITALIC) != 0 ? Typeface.ITALIC : 0);
	}

	Line[] lines(int p) {
		Line[] res = cache[p];
		if (res != null)
			return res;
		AlOneParagraph par = f.par.get(p);
		ArrayList<Line> out = new ArrayList<>();
		Paint paint = paints[styleOf(par.paragraph)];
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int box = fm.descent - fm.ascent;
		int lineH = box + box * prof.interline / 100;
		if ((par.paragraph & AlFormat.PAR_IMAGE) != 0)
			layoutImage(par, out, box);
		else
			layoutText(par, out, paint);
		for (Line l : out) {
			l.style = styleOf(par.paragraph);
			if (l.image == null) {
				l.box = box;
				l.height = lineH;
				l.boxTop = (lineH - box) / 2;
				l.baseline = l.boxTop - fm.ascent;
			}
		}
		Line last = out.get(out.size() - 1);
		if ((par.paragraph & AlFormat.PAR_TITLE) != 0 || last.image != null)
			last.height += box / 2;
		return cache[p] = out.toArray(new Line[0]);
	}

	private void layoutImage(AlOneParagraph par, ArrayList<Line> out, int box) {
		Line l = new Line();
		l.start = par.sizeStart;
		l.end = par.sizeStart + par.length;
		byte[] data = f.getImageData(par.image);
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		if (data != null)
			BitmapFactory.decodeByteArray(data, 0, data.length, o);
		if (o.outWidth > 0 && o.outHeight > 0) {
			float scale = Math.min(2f, Math.min((float) colW / o.outWidth, (float) (height - marginT - marginB - box) / o.outHeight));
			l.image = par.image;
			l.imageW = Math.max(1, (int) (o.outWidth * scale));
			l.height = l.box = Math.max(1, (int) (o.outHeight * scale));
			l.indent = (colW - l.imageW) / 2f;
		}
		out.add(l);
	}

	private void layoutText(AlOneParagraph par, ArrayList<Line> out, Paint paint) {
		int len = par.length, base = par.sizeStart;
		String s = f.text.substring(base, base + len);
		float[] w = new float[len];
		if (len > 0)
			paint.getTextWidths(s, w);
		boolean center = (par.paragraph & AlFormat.PAR_CENTER) != 0;
		float indent = center || (par.paragraph & AlFormat.PAR_NOINDENT) != 0 ? 0 : paint.getTextSize() * 1.5f;
		float hyphenW = paint.measureText("-");
		int i = 0;
		boolean first = true;
		do {
			if (!first)
				while (i < len && s.charAt(i) == ' ')
					i++;
			if (!first && i >= len)
				break;
			float avail = colW - (first ? indent : 0), x = 0;
			int j = i, brk = -1;
			while (j < len && x + w[j] <= avail) {
				if (s.charAt(j) == ' ')
					brk = j;
				x += w[j++];
			}
			int end = -1, next;
			boolean hyphen = false;
			if (j >= len) {
				end = next = len;
			} else {
				// the word that does not fit: hyphenate it when word wrap is on
				int ws = brk >= 0 ? brk + 1 : i, we = j;
				while (we < len && s.charAt(we) != ' ')
					we++;
				if (prof.hyphen && we - ws >= 4 && isWord(s, ws, we)) {
					float xw = sum(w, i, ws);
					int k = j;
					while (k - ws >= 2 && (we - k < 2 || xw + sum(w, ws, k) + hyphenW > avail || !canHyphen(s, ws, we, k)))
						k--;
					if (k - ws >= 2 && we - k >= 2) {
						end = k;
						hyphen = true;
					}
				}
				if (end < 0)
					end = brk >= 0 ? brk : Math.max(j, i + 1);
				next = hyphen || brk < 0 ? end : brk + 1;
			}
			Line l = new Line();
			l.start = base + i;
			l.end = base + end;
			l.avail = avail;
			int e = end;
			while (e > i && s.charAt(e - 1) == ' ')
				e--;
			l.width = sum(w, i, e) + (hyphen ? hyphenW : 0);
			l.hyphen = hyphen;
			l.justify = !center && next < len;
			l.indent = center ? Math.max(0, (colW - l.width) / 2) : first ? indent : 0;
			out.add(l);
			i = next;
			first = false;
		} while (i < len);
	}

	private static boolean isWord(String s, int from, int to) {
		for (int i = from; i < to; i++)
			if (!Character.isLetter(s.charAt(i)))
				return false;
		return true;
	}

	private static boolean isVowel(char ch) {
		return "aeiouyаеёиоуыэюяAEIOUYАЕЁИОУЫЭЮЯ".indexOf(ch) >= 0;
	}

	/** A break before k: both parts keep a vowel, and it falls between consonants or after a vowel before a syllable. */
	private static boolean canHyphen(String s, int ws, int we, int k) {
		boolean left = false, right = false;
		for (int i = ws; i < k; i++)
			left |= isVowel(s.charAt(i));
		for (int i = k; i < we; i++)
			right |= isVowel(s.charAt(i));
		char a = s.charAt(k - 1), b = s.charAt(k);
		return left && right && "ьъйЬЪЙ".indexOf(b) < 0 && (isVowel(a) ? !isVowel(b) && k + 1 < we && isVowel(s.charAt(k + 1)) : !isVowel(b));
	}

	private static float sum(float[] w, int from, int to) {
		float res = 0;
		for (int i = from; i < to; i++)
			res += w[i];
		return res;
	}

	private float[] xs(Line l, int x) {
		int n = l.end - l.start;
		float[] w = new float[n], res = new float[n + 1];
		if (n > 0 && l.image == null)
			paints[l.style].getTextWidths(f.text, l.start, l.end, w);
		int spaces = 0;
		for (int i = 0; i < n; i++)
			if (f.text.charAt(l.start + i) == ' ')
				spaces++;
		float extra = l.justify && spaces > 0 ? Math.max(0, (l.avail - l.width) / spaces) : 0;
		res[0] = x + l.indent;
		for (int i = 0; i < n; i++)
			res[i + 1] = res[i] + (l.image != null ? l.imageW : w[i] + (f.text.charAt(l.start + i) == ' ' ? extra : 0));
		return res;
	}

	/** Paragraph and line of the line that holds the position. */
	int[] locate(int pos) {
		pos = Math.max(0, Math.min(pos, f.size() - 1));
		int p = f.findParagraph(pos), li = 0;
		Line[] ls = lines(p);
		while (li + 1 < ls.length && ls[li + 1].start <= pos)
			li++;
		return new int[] {p, li};
	}

	/** The page from the line that holds pos, stopping before limit when limit >= 0. */
	Page page(int pos, int limit) {
		Page pg = new Page();
		int n = f.par.size();
		int[] loc = locate(pos);
		int p = loc[0], li = loc[1], col = 0, y = marginT;
		pg.start = lines(p)[li].start;
		while (true) {
			Line l = lines(p)[li];
			if (limit >= 0 && l.start >= limit)
				break;
			if (y + l.height > height - marginB && y > marginT) {
				if (++col >= cols)
					break;
				y = marginT;
				continue;
			}
			PLine pl = new PLine();
			pl.line = l;
			pl.x = marginL + col * (colW + gap);
			pl.y = y;
			pl.xs = xs(l, pl.x);
			pg.lines.add(pl);
			y += l.height;
			if (++li >= lines(p).length) {
				li = 0;
				if (++p >= n) {
					pg.last = true;
					break;
				}
			}
		}
		pg.end = pg.last ? f.size() : lines(p)[li].start;
		pg.freeSpace = Math.max(0, height - y);
		return pg;
	}

	/** The start of the page that ends before the line holding pos (the end of the book for pos >= size), or -1. */
	int prevStart(int pos) {
		int p, li;
		if (pos >= f.size()) {
			p = f.par.size();
			li = 0;
		} else {
			int[] loc = locate(pos);
			p = loc[0];
			li = loc[1];
		}
		int res = -1, col = 0, used = 0, cap = height - marginT - marginB;
		while (true) {
			if (--li < 0) {
				if (--p < 0)
					break;
				li = lines(p).length - 1;
			}
			Line l = lines(p)[li];
			if (used + l.height > cap && used > 0) {
				if (++col >= cols)
					break;
				used = 0;
			}
			used += l.height;
			res = l.start;
		}
		return res;
	}

	/** Lines before the one holding pos, nearest first, until their height reaches max. */
	List<Line> linesBefore(int pos, int max) {
		ArrayList<Line> res = new ArrayList<>();
		int[] loc = locate(pos);
		int p = loc[0], li = loc[1], used = 0;
		while (used < max) {
			if (--li < 0) {
				if (--p < 0)
					break;
				li = lines(p).length - 1;
			}
			res.add(lines(p)[li]);
			used += lines(p)[li].height;
		}
		return res;
	}

	/** The line under the point; with nearest, the closest line of the column. */
	PLine lineAt(Page pg, int x, int y, boolean nearest) {
		int colX = marginL + (cols > 1 && x >= marginL + colW + gap / 2 ? colW + gap : 0);
		PLine res = null;
		int dist = Integer.MAX_VALUE;
		for (PLine pl : pg.lines) {
			if (pl.x != colX)
				continue;
			int d = y < pl.y ? pl.y - y : y >= pl.y + pl.line.height ? y - pl.y - pl.line.height + 1 : 0;
			if (d < dist) {
				dist = d;
				res = pl;
			}
		}
		return dist == 0 || nearest ? res : null;
	}

	/** The text position under x in the line. */
	static int posAt(PLine pl, int x) {
		int n = pl.xs.length - 1, i = 0;
		while (i + 1 < n && pl.xs[i + 1] <= x)
			i++;
		return pl.line.start + i;
	}

	void draw(Page pg, Bitmap bmp, int selStart, int selEnd, List<AlOneBookmark> marks, List<AlOneSearchResult> found) {
		Canvas c = new Canvas(bmp);
		c.drawColor(prof.color_back);
		for (PLine pl : pg.lines) {
			Line l = pl.line;
			if (l.image != null) {
				Bitmap b = image(l.image);
				if (b != null)
					c.drawBitmap(b, null, new RectF(pl.xs[0], pl.y, pl.xs[0] + l.imageW, pl.y + l.box), imagePaint);
				if (selStart < l.end && selEnd > l.start)
					mark(c, pl, selStart, selEnd, prof.color_select & 0x80ffffff);
				continue;
			}
			if (marks != null)
				for (AlOneBookmark m : marks)
					mark(c, pl, m.pos_start, m.pos_end, prof.color_quote);
			if (found != null)
				for (AlOneSearchResult r : found)
					mark(c, pl, r.pos_start, r.pos_end, 0x80ffa000);
			mark(c, pl, selStart, selEnd, prof.color_select);
			Paint paint = paints[l.style];
			int n = l.end - l.start, i = 0;
			while (i < n) {
				while (i < n && f.text.charAt(l.start + i) == ' ')
					i++;
				int j = i;
				while (j < n && f.text.charAt(l.start + j) != ' ')
					j++;
				if (j > i)
					c.drawText(f.text, l.start + i, l.start + j, pl.xs[i], pl.y + l.baseline, paint);
				i = j;
			}
			if (l.hyphen)
				c.drawText("-", pl.xs[n], pl.y + l.baseline, paint);
			for (AlFormat.Link k : f.links) {
				int a = Math.max(k.start, l.start), b = Math.min(k.end, l.end);
				if (a < b)
					c.drawLine(pl.xs[a - l.start], pl.y + l.baseline + 2, pl.xs[b - l.start], pl.y + l.baseline + 2, paint);
			}
		}
	}

	private void mark(Canvas c, PLine pl, int from, int to, int color) {
		Line l = pl.line;
		int a = Math.max(from, l.start), b = Math.min(to, l.end);
		if (a >= b)
			return;
		fill.setColor(color);
		c.drawRect(pl.xs[a - l.start], pl.y + l.boxTop, pl.xs[b - l.start], pl.y + l.boxTop + l.box, fill);
	}

	private Bitmap image(String name) {
		if (!name.equals(imageName)) {
			byte[] data = f.getImageData(name);
			image = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
			imageName = name;
		}
		return image;
	}
}
