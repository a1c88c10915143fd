/*
 * Reorders one line of an AlOneItem so that stretches containing Arabic come out in reversed run
 * order, while the characters inside each run keep their order. scanArabic splits the text into
 * typed runs in nnn and merges numbers joined by '%', '.', '/', '-' or ','. It then reverses the
 * whole line, or, when other letters are present, hands over to reverseSegments, which reverses
 * only Arabic stretches. reverseRange does each reversal through the scratch item temp. All three
 * fields are reused by every call, so calls on one instance must not overlap.
 */
package com.obrovex.engbook.util;

import com.obrovex.engbook.unicode.AlUnicode;

import java.util.ArrayList;

import unnamed.TextRun;

// Run types: 1 - arabic, 2 - space, 3 - other symbol, 4 - other letter, 5 - digit, 6 - control char
public class AlArabicReverse {

    /**
     * Copy target for reverseRange; scanArabic grows it until its realLength exceeds item.count.
     */
    private final AlOneItem temp = new AlOneItem();
    /**
     * Runs in text order, each covering start..end inclusive; adjacent runs touch, so together
     * they cover indexes 0 to count-1.
     */
    private final ArrayList<TextRun> nnn = new ArrayList<>();
    /**
     * One pattern char per run, so a match index in it is also an index into nnn.
     */
    private final StringBuilder temp_pattern = new StringBuilder();


    /**
     * Reverses the order of runs s1..s2 in place. The first pass sets the top style bit on runs
     * s1, s1+2, and so on, clears it on the others, and mirrors symbol runs. The second pass
     * writes the runs back to front into temp. The span is then copied back and style bit
     * 0x800000000L is cleared on it.
     */
    private void reverseRange(AlOneItem item, int s1, int s2) {
        int b, b2, i, l;
        boolean tv = true;
        // l counts down from the span's last index by each run's length, so each run's new start
        // is l + 1.
        l = nnn.get(s2).end;
        for (b = s1; b <= s2; b++) {
            for (b2 = nnn.get(b).start; b2 <= nnn.get(b).end; b2++) {
                if (tv) {
                    item.style[b2] |= 0x8000000000000000L;
                } else {
                    item.style[b2] &= 0x7fffffffffffffffL;
                }
            }
            // Symbol runs are always one character, so only their start char needs swapping.
            if (nnn.get(b).type == 3) {
                // mirror paired brackets and quotes
                switch (item.text[nnn.get(b).start]) {
                    case '(':
                        item.text[nnn.get(b).start] = ')';
                        break;
                    case ')':
                        item.text[nnn.get(b).start] = '(';
                        break;
                    case '[':
                        item.text[nnn.get(b).start] = ']';
                        break;
                    case ']':
                        item.text[nnn.get(b).start] = '[';
                        break;
                    case '{':
                        item.text[nnn.get(b).start] = '}';
                        break;
                    case '}':
                        item.text[nnn.get(b).start] = '{';
                        break;
                    case 171:
                        item.text[nnn.get(b).start] = 187;
                        break;
                    case 187:
                        item.text[nnn.get(b).start] = 171;
                        break;
                }
            }
            tv = !tv;
        }

        // Example: for runs [0..2] and [3..4], l starts at 4. The first run has length 3, so l
        // becomes 1 and the run lands at 2..4. The second has length 2, so l becomes -1 and it
        // lands at 0..1.
        for (b = s1; b <= s2; b++) {
            i = nnn.get(b).end - nnn.get(b).start + 1;
            l -= i;
            if (i == 1) {
                temp.text[l + 1] = item.text[nnn.get(b).start];
                temp.pos[l + 1] = item.pos[nnn.get(b).start];
                temp.style[l + 1] = item.style[nnn.get(b).start];
                temp.width[l + 1] = item.width[nnn.get(b).start];
            } else {
                System.arraycopy(item.text, nnn.get(b).start, temp.text, l + 1, i);
                System.arraycopy(item.pos, nnn.get(b).start, temp.pos, l + 1, i);
                System.arraycopy(item.style, nnn.get(b).start, temp.style, l + 1, i);
                System.arraycopy(item.width, nnn.get(b).start, temp.width, l + 1, i);
            }
        }

        l = nnn.get(s1).start;
        i = nnn.get(s2).end - nnn.get(s1).start + 1;

        System.arraycopy(temp.text, l, item.text, l, i);
        System.arraycopy(temp.pos, l, item.pos, l, i);
        System.arraycopy(temp.style, l, item.style, l, i);
        System.arraycopy(temp.width, l, item.width, l, i);

        for (b2 = 0; b2 < i; b2++) {
            item.style[l + b2] &= ~0x800000000L;
        }
    }

    /**
     * Opens a stretch at an Arabic run and closes it before an other-letter run or at the end of
     * the list. Only a stretch holding more than one Arabic run is reversed. isBegin is the open
     * stretch's first run or -1. canEnd marks a space or angle-bracket run where the stretch may
     * be cut short.
     */
    private void reverseSegments(AlOneItem item) {
        int isBegin = -1;
        int arabicCount = 0;
        int canEnd = -1;
        for (int b = 0; b < nnn.size(); b++) {
            if ((isBegin != -1) && (nnn.get(b).type == 1)) {
                arabicCount++;
                canEnd = -1;
            }
            if ((isBegin == -1) && (nnn.get(b).type == 1)) {
                // Walks back over preceding digit, control and other symbol runs, stopping after a
                // space, other-letter, '<' or '>' run.
                for (isBegin = b; isBegin > 0; isBegin--) {
                    if ((nnn.get(isBegin - 1).type == 2) || (nnn.get(isBegin - 1).type == 4)
                            || ( (nnn.get(isBegin - 1).type == 3) &&
                                   ( (item.text[nnn.get(isBegin - 1).start] == '<') || (item.text[nnn.get(isBegin - 1).start] == '>')
                                    ) ) ) break;
                }
                arabicCount = 1;
            } else
                if ((isBegin != -1) && (nnn.get(b).type == 2)) {
                    // Each later space moves the cut point, and an Arabic run clears it again; an
                    // angle bracket sets it only when none is set.
                    canEnd = b;
                } else
                    if ((isBegin != -1) && (nnn.get(b).type == 3)) {
                        if (((item.text[nnn.get(b).start] == '<') || (item.text[nnn.get(b).start] == '>')) && (canEnd == -1)) {
                            canEnd = b;
                        }
                    } else
                        if ((isBegin != -1) && (nnn.get(b).type == 4)) {
                            // Cutting at canEnd leaves the trailing spaces and the text after them
                            // in place.
                            int endE = b - 1;
                            if (canEnd != -1) endE = canEnd - 1;
                            if (arabicCount > 1) reverseRange(item, isBegin, endE);
                            isBegin = -1;
                        }
        }
        if ((isBegin != -1)) {
            int endE = nnn.size() - 1;
            if (arabicCount > 1) reverseRange(item, isBegin, endE);
        }
    }

    /**
     * Returns true only after reversing the whole line; an empty line or the segment path returns
     * false.
     */
    public final boolean scanArabic(AlOneItem item) {
        int maxLen = item.count;

        nnn.clear();

        TextRun curRun = null;
        int last = 0;
        boolean isIAl = false;
        for (int b = 0; b < maxLen; b++) {
            int tt;
            // Runs of Arabic, other letters or digits grow while the type repeats; each space,
            // control char or other symbol forms its own one-character run.
            if (AlUnicode.isArabic(item.text[b])) tt = 1;
            else
            if (AlUnicode.isLetter(item.text[b])) {tt = 4; isIAl = true; }
            else
            if (AlUnicode.isDecDigit(item.text[b])) tt = 5;
            else
            if (item.text[b] < 32) tt = 6;
            else
            if (item.text[b] == 32) tt = 2;
            else tt = 3;

            if (last != tt) {
                if (last != 0) nnn.add(curRun);
                curRun = new TextRun();
                curRun.start = b;
                curRun.end = b;
                curRun.type = tt;
            } else curRun.end = b;

            if ((tt == 1) || (tt == 4) || (tt == 5)) {
                // A letter or digit run is added when a different type arrives or, as here, at the
                // last character.
                if (b == maxLen - 1) nnn.add(curRun);
            } else {
                nnn.add(curRun);
                // Resetting last forces the next character to open a new run even if it has the
                // same type.
                last = 0;
                continue;
            }
            last = tt;
        }

        if (nnn.size() <= 0) return false;

        while (item.count >= temp.realLength ) AlOneItem.incItemLength(temp);

        // merge numbers joined by separators into single runs
        while (true) {
            // Rebuilt after every merge, since removing runs shifts the indexes in nnn.
            temp_pattern.setLength(0);
            for (int b = 0; b < nnn.size(); b++) {
                switch (nnn.get(b).type) {
                    case 1:
                        temp_pattern.append('a');
                        break;
                    case 4:
                        temp_pattern.append('n');
                        break;
                    case 5:
                        temp_pattern.append('d');
                        break;
                    case 6:
                        temp_pattern.append('o');
                        break;
                    case 2:
                        temp_pattern.append(' ');
                        break;
                    case 3:
                        switch (item.text[nnn.get(b).start]) {
                            case '.':
                                temp_pattern.append('.');
                                break;
                            case ',':
                                temp_pattern.append(',');
                                break;
                            case 37:
                                temp_pattern.append('%');
                                break;
                            case '/':
                                temp_pattern.append('/');
                                break;
                            case '-':
                                temp_pattern.append('-');
                                break;
                            default:
                                temp_pattern.append('!');
                                break;
                        }
                        break;
                }
            }

            // Example: "12.5%" gives the pattern d.d%. The d% match merges 5 and %, leaving d.d,
            // which then merges into one type-5 run covering all five characters.
            int nNum = temp_pattern.indexOf("d%");
            if (nNum != -1) {
                nnn.get(nNum).end = nnn.get(nNum + 1).end;
                nnn.remove(nNum + 1);
                continue;
            }
            nNum = temp_pattern.indexOf("d.d");
            if (nNum != -1) {
                nnn.get(nNum).end = nnn.get(nNum + 2).end;
                nnn.remove(nNum + 2);
                nnn.remove(nNum + 1);
                continue;
            }
            nNum = temp_pattern.indexOf("d/d");
            if (nNum != -1) {
                nnn.get(nNum).end = nnn.get(nNum + 2).end;
                nnn.remove(nNum + 2);
                nnn.remove(nNum + 1);
                continue;
            }
            nNum = temp_pattern.indexOf("d-d");
            if (nNum != -1) {
                nnn.get(nNum).end = nnn.get(nNum + 2).end;
                nnn.remove(nNum + 2);
                nnn.remove(nNum + 1);
                continue;
            }
            nNum = temp_pattern.indexOf("d,d");
            if (nNum != -1) {
                nnn.get(nNum).end = nnn.get(nNum + 2).end;
                nnn.remove(nNum + 2);
                nnn.remove(nNum + 1);
                continue;
            }
            break;
        }


        // With any non-Arabic letter on the line, only Arabic stretches are reversed; otherwise
        // every run is.
        if (isIAl) {
            reverseSegments(item);
        } else {
            if (nnn.size() > 0) {
                reverseRange(item, 0, nnn.size() - 1);
                return true;
            }
        }

        return false;
    }
}
