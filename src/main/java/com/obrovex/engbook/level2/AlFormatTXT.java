/*
 * Turns a plain-text byte stream into paragraphs. initState picks a code page, either detected,
 * the default or the one given, then parser reads the file in 64 KiB chunks and decodes each byte
 * sequence to one char with that code page. Each char then goes through the paragraph rule chosen
 * by textMode. doTextChar opens or extends currentParagraph and counts chars in
 * mainPartition.size, while newParagraph and newEmptyTextParagraph close paragraphs at line feeds.
 * parserState.start_position carries each char's byte offset into the paragraph positions, and in
 * modes 1 and 2 parserState.state_parser records whether the previous char was a line feed.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.unicode.AlUnicode;
import com.obrovex.engbook.unicode.CP932;
import com.obrovex.engbook.unicode.CP936;
import com.obrovex.engbook.unicode.CP949;
import com.obrovex.engbook.unicode.CP950;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlFormatTXT extends AlFormat {

	// 0 - every line feed ends a paragraph, 1 - an empty line ends a paragraph,
	// 2 - a line starting with a space or tab begins a new paragraph
	private int textMode;

	@Override
	public void initState(final AlBookOptions _bookOptions, final AlFiles _aFiles, final AlPreferenceOptions _op) {
		super.initState(_bookOptions, _aFiles, _op);

		formatName = "TEXT";

		// A codePage of -1 asks for detection.
		autoCodePage = (_bookOptions.codePage == -1);

		parserState.state_parser = 0;

		if (autoCodePage) {
			setCP(detectCodePage(true, true, true, true));

			// If detection leaves use_cpR0 at -1, the book falls back to codePageDefault.
			if (use_cpR0 == -1)
				setCP(_bookOptions.codePageDefault);
		} else {
			setCP(_bookOptions.codePage);
		}

		textMode = 0;
		if ((_bookOptions.formatOptions & 1) != 0)
			applyFormatOptions();

		// Reset so that in modes 1 and 2 the first char is read as mid-line.
		parserState.state_parser = 0;

		parser(0, aFiles.getSize());
	}

	void applyFormatOptions() {}


	@Override
	protected void doTextChar(final char ch, final boolean main) {
		// A paragraph is already open, so the char is appended and the end position moves to this
		// char's byte offset.
		if (currentParagraph.length > 0) {
			if (ch == '\u00ad')
				softHyphenCount++;
			currentParagraph.add(ch);
			mainPartition.size++;
			currentParagraph.positionE = parserState.start_position;
			currentParagraph.haveLetter = currentParagraph.haveLetter || (ch != '\u00a0' && ch != ' ');
			// Very long paragraphs are split once they pass 16384 chars, but only at a char that
			// is neither letter nor digit, only while insertFromTag is false and only in state 0,
			// so words are not cut.
			if (currentParagraph.length > 16384 && !AlUnicode.isLetterOrDigit(ch) && !parserState.insertFromTag && parserState.state_parser == 0)
				newParagraph();
			return;
		}

		// A space never opens a paragraph, which drops leading spaces, including the spaces that
		// tabs turn into.
		if (ch == ' ')
			return;

		currentParagraph.positionS = currentParagraph.positionE = parserState.start_position;
		currentParagraph.paragraph = styleStack.getActualParagraph();
		currentParagraph.prop = styleStack.getActualProp();

		currentParagraph.tableStart = currentTable.start;
		currentParagraph.tableCounter = currentTable.counter;

		// sizeStart marks where this paragraph begins in the partition's running char count.
		currentParagraph.sizeStart = mainPartition.size;
		currentParagraph.haveLetter = (ch != '\u00a0' && ch != ' ');
		mainPartition.size++;

		currentParagraph.add(ch);
	}

	@Override
	protected void parser(int start_point, final int end_point) {
		int sz, i;

		while (start_point < end_point) {
			// Each pass processes 0x10000 bytes but reads two more, so a multibyte char that
			// starts near the end can still read its trailing bytes. i may then pass sz, and
			// start_point += i resumes right after that char. The last chunk is clamped to
			// end_point.
			sz = ((start_point+0x10000) > end_point) ? Math.min(aFiles.getByteBuffer(start_point, parserBuffer, end_point - start_point + 2), (end_point - start_point)) : aFiles.getByteBuffer(start_point, parserBuffer, 0x10002) - 2;

			for (i = 0; i < sz; ) {
				parserState.start_position = start_point + i;
				char ch;
				switch (use_cpR0) {
				default:
					// For single-byte code pages, bytes 0x80-0xFF map through data_cp and lower
					// bytes pass through unchanged.
					if ((ch = (char) ((char) parserBuffer[i++] & 0x0ff)) >= 0x80)
						ch = data_cp[ch - 0x80];
					break;
				case 65001:
					ch = (char) ((char) parserBuffer[i++] & 0x0ff);
					if ((ch & 0x80) == 0)
						break;

					if ((ch & 0x20) == 0) {
						ch = (char) (((ch & 0x1f) << 6) + ((char) parserBuffer[i++] & 0x3f));
						break;
					}

					// Three-byte form: E2 82 AC gives ((0x02<<6) + 0x02)<<6 + 0x2C = 0x20AC.
					if ((ch & 0x10) == 0) {
						ch = (char) (((((ch & 0x1f) << 6) + ((char) parserBuffer[i++] & 0x3f)) << 6) + ((char) parserBuffer[i++] & 0x3f));
						break;
					}

					// Four- to six-byte sequences do not fit in one char, so their continuation
					// bytes are skipped and '?' stands in.
					if ((ch & 0x8) == 0)
						i += 3;
					else if ((ch & 0x4) == 0)
						i += 4;
					else if ((ch & 0x2) == 0)
						i += 5;

					ch = '?';
					break;
				// 1200 reads UTF-16 byte pairs low byte first; 1201 reads them high byte first.
				case 1200:
					ch = (char) (((char) parserBuffer[i++] & 0xff) | (((char) parserBuffer[i++] << 8)));
					break;
				case 1201:
					ch = (char) (((char) parserBuffer[i++] << 8) | (char) parserBuffer[i++] & 0xff);
					break;
				case 932:
					if ((ch = (char) ((char) parserBuffer[i++] & 0x0ff)) < 0x80)
						break;

					// Bytes that start no valid char become 0, which the text-mode switch below
					// ignores.
					if (ch == 0x80 || ch == 0xfd || ch == 0xfe || ch == 0xff) {
						ch = 0;
						break;
					}

					// Single-byte half-width katakana: 0xA1 + 0xFEC0 = 0xFF61.
					if (ch > 0x0a0 && ch <= 0x0df) {
						ch += 0xfec0;
						break;
					}

					char ch2 = (char) ((char) parserBuffer[i++] & 0x0ff);
					// A trail byte out of range gives 0, but that byte is still consumed.
					if (ch2 < 64 || ch2 > 0xfc) {
						ch = 0;
						break;
					}

					ch = CP932.getChar(ch, ch2);
					break;
				case 936:
					if ((ch = (char) ((char) parserBuffer[i++] & 0x0ff)) < 0x80)
						break;

					if (ch == 0x80) {
						// Lead byte 0x80 maps straight to U+20AC.
						ch = 0x20ac;
						break;
					}

					if (ch == 0xff) {
						ch = 0;
						break;
					}

					ch2 = (char) ((char) parserBuffer[i++] & 0x0ff);
					if (ch2 < 64 || ch2 > 0xfe) {
						ch = 0;
						break;
					}

					ch = CP936.getChar(ch, ch2);
					break;
				case 950:
					if ((ch = (char) ((char) parserBuffer[i++] & 0x0ff)) < 0x80)
						break;

					if (ch == 0x80 || ch == 0xff) {
						ch = 0;
						break;
					}

					ch2 = (char) ((char) parserBuffer[i++] & 0x0ff);
					if (ch2 < 64 || ch2 > 0xfe) {
						ch = 0;
						break;
					}

					ch = CP950.getChar(ch, ch2);
					break;
				case 949:
					if ((ch = (char) ((char) parserBuffer[i++] & 0x0ff)) < 0x80)
						break;

					if (ch == 0x80 || ch == 0xff) {
						ch = 0;
						break;
					}

					ch2 = (char) ((char) parserBuffer[i++] & 0x0ff);
					// Trail bytes start at 65 here, not at 64 as for the other double-byte pages.
					if (ch2 < 65 || ch2 > 0xfe) {
						ch = 0;
						break;
					}

					ch = CP949.getChar(ch, ch2);
					break;
				}


				// Chars 0xE400-0xE7FF and 0xEC00-0xEFFF become 0 and are dropped.
				if ((ch & 0xf400) == 0xe400)
					ch = 0;

				switch (textMode) {
				default:
					switch (ch) {
					// A line feed with no open paragraph still records an empty paragraph, so
					// blank lines are kept.
					case 10:
						if (currentParagraph.length > 0)
							newParagraph();
						else
							newEmptyTextParagraph();
						break;
					case 9:
						doTextChar(' ', true);
						break;
					default:
						// Chars below 0x20, including CR and decoded zeros, are dropped, so CRLF
						// acts like LF.
						if (ch >= 0x20)
							doTextChar(ch, true);
						break;
					}
					break;
				case 1:
					switch (parserState.state_parser) {
					case 0:
						switch (ch) {
						case 10:
							// The line feed is held back: the next char decides between joining
							// the lines and ending the paragraph.
							parserState.state_parser = 1;
							break;
						case 9:
							doTextChar(' ', true);
							break;
						default:
							if (ch >= 0x20)
								doTextChar(ch, true);
							break;
						}
						break;
					case 1:
						// Text after a single LF joins with a space, so "a\nb" gives "a b", while
						// a second LF in "a\n\nb" ends the paragraph. CR leaves state 1 as is, so
						// CRLF pairs behave the same.
						if (ch >= 0x20) {
							doTextChar(' ', true);
							doTextChar(ch, true);
							parserState.state_parser = 0;
						} else 	if (ch == 10) {
							if (currentParagraph.length > 0)
								newParagraph();
							else
								newEmptyTextParagraph();
							parserState.state_parser = 0;
						} else if (ch == 9) {
							doTextChar(' ', true);
							parserState.state_parser = 0;
						}
						break;
					}
					break;
				case 2:
					switch (parserState.state_parser) {
					case 0:
						switch (ch) {
						case 10:
							parserState.state_parser = 1;
							break;
						case 9:
							doTextChar(' ', true);
							break;
						default:
							if (ch >= 0x20)
								doTextChar(ch, true);
							break;
						}
						break;
					case 1:
						// An indented next line (space, no-break space or tab) starts a new
						// paragraph, and other text joins with a space. Further LFs leave state 1
						// unchanged, so blank lines do not split paragraphs here.
						if (ch == ' ' || ch == 0xa0 || ch == 9) {
							if (currentParagraph.length > 0)
								newParagraph();
							else
								newEmptyTextParagraph();
							parserState.state_parser = 0;
						} else if (ch >= 0x20) {
							doTextChar(' ', true);
							doTextChar(ch, true);
							parserState.state_parser = 0;
						}
						break;
					}
					break;
				}
			}

			start_point += i;
		}
		// Flushes the last paragraph, since it has no closing line feed.
		newParagraph();
	}

}
