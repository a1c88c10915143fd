/*
 * Reorders a line's characters in place for right-to-left display. scanArabic splits the line into
 * typed runs and merges digit runs joined by '.', '/', '-' or ',' or followed by '%'. It then
 * reverses the whole line, or, when a non-Arabic letter is present, lets reorder reverse only the
 * Arabic segments. reverseRun reverses the order of runs through ff but keeps each run's
 * characters in order. rr, ff and so are reused by every call, so scanArabic must fill rr and size
 * ff before the other methods run.
 */
package com.obrovex.engbookv1.util;

import com.obrovex.engbookv1.unicode.AlUnicode;

import java.util.ArrayList;

import unnamed.ArabicRun;

public class AlArabicReverse {

    /**
     * Scratch copy that reverseRun writes mirrored runs into; scanArabic grows it past line.count
     * before any reversal.
     */
    private final AlOneItem ff = new AlOneItem();
    /**
     * Runs in text order that cover every character without gaps, each with inclusive start and
     * end indices and a type code.
     */
    private final ArrayList<ArabicRun> rr = new ArrayList<>();
    /**
     * Holds one code per run, so an indexOf result here is also an rr index.
     */
    private final StringBuilder so = new StringBuilder();

    /**
     * Reverses runs pos1 through pos2; because runs are contiguous, the span covers text indices
     * rr[pos1].start to rr[pos2].end.
     */
    private void reverseRun(AlOneItem line, int pos1, int pos2) {
        int p1 = pos1;
        int p2 = pos2;
        boolean what = true;
        // Runs are placed from the span's last index leftward. With A at 4..6, a space at 7 and B
        // at 8..9, maxPos starts at 9: A lands at 7..9, the space at 6 and B at 4..5.
        int maxPos = rr.get(pos2).end;
        for (int i = p1; i <= p2; i++) {
        	int from = rr.get(i).start;
        	int to = rr.get(i).end;
            for (int j = from; j <= to; j++) {
                long tStyle = line.style[j];
                // The 0x10000000000000L style bit alternates per run in original order: it is set
                // on the first run, cleared on the second, set on the third, and so on.
                if (what) {
                    tStyle |= 0x10000000000000L;
                } else {
                    tStyle &= ~0x10000000000000L;
                }
                line.style[j] = tStyle;
            }
            // Type 3 runs are single characters, so only text[from] is checked; brackets and
            // guillemets are swapped with their mirror partners.
            if (rr.get(i).type == 3) {
                switch (line.text[from]) {
                case '(':
                    line.text[from] = ')';
                    break;
                case ')':
                    line.text[from] = '(';
                    break;
                case '[':
                    line.text[from] = ']';
                    break;
                case ']':
                    line.text[from] = '[';
                    break;
                case '{':
                    line.text[from] = '}';
                    break;
                case '}':
                    line.text[from] = '{';
                    break;
                case '\u00ab':
                    line.text[from] = '\u00bb';
                    break;
                case '\u00bb':
                    line.text[from] = '\u00ab';
                    break;
                }
            }
            what =! what; 
        }

        for (int i = p1; i <= p2; i++) {
        	int l = rr.get(i).end - rr.get(i).start + 1;
        	
        	maxPos -= l;
        	int realFrom = maxPos + 1;
        	
            int from = rr.get(i).start;

            if (l == 1) {
                ff.text[realFrom] = line.text[from];
                ff.pos[realFrom] = line.pos[from];
                ff.style[realFrom] = line.style[from];
                ff.width[realFrom] = line.width[from];
            } else {
                System.arraycopy(line.text, from, ff.text, realFrom, l);
                System.arraycopy(line.pos, from, ff.pos, realFrom, l);
                System.arraycopy(line.style, from, ff.style, realFrom, l);
                System.arraycopy(line.width, from, ff.width, realFrom, l);
            }
        }
        
        // p1 and p2 are reused as the span's first text index and its length, so the reordered
        // span can be copied back from ff into line.
        p1 = rr.get(pos1).start;
        p2 = rr.get(pos2).end - rr.get(pos1).start + 1;
            
        System.arraycopy(ff.text, p1, line.text, p1, p2);
        System.arraycopy(ff.pos, p1, line.pos, p1, p2);
        System.arraycopy(ff.style, p1, line.style, p1, p2);
        System.arraycopy(ff.width, p1, line.width, p1, p2);
        for (int j = 0; j < p2; j++) {
			line.style[p1 + j] &= ~0x800000000L;
		}
  }
    
    /**
     * Reverses each Arabic segment that holds at least two Arabic runs. A segment opens at an
     * Arabic run, is extended backward, and closes at a letter run or at the end of the runs.
     */
    private void reorder(AlOneItem line) {
        int start = -1;
        int cnt = 0;
        int realSpace = -1;
        
        for (int i = 0; i < rr.size(); i++) {
        	if (start != -1 && rr.get(i).type == 1) {
        		cnt++;
        		realSpace = -1;
        	}
            // Walks back over digit, control, Arabic and punctuation runs other than '<' or '>',
            // and stops at a space, a letter run, '<' or '>'; start ends on the run just past the
            // stop, or on 0.
            if (start == -1 && rr.get(i).type == 1) {
                // find start of arabic
                for (start = i; start > 0; start--) {
                    switch (rr.get(start - 1).type) {
                        case 1:
                        case 5:
                        case 6:
                            continue;
                        case 2:
                        case 4:
                            break;
                        case 3:
                            char what = line.text[rr.get(start - 1).start];
                            if (what == '<' || what == '>') {
                            } else {
                                continue;
                            }
                                break;
                    }
                    break;
                }
                cnt = 1;
            } else
                if (start != -1 && rr.get(i).type == 2) {
                  // realSpace ends as the last space after the latest Arabic run, or, if no space
                  // came, the first '<' or '>' after it. The segment stops just before it, so
                  // trailing spaces stay outside.
                  realSpace = i;
            } else
              if (start != -1 && rr.get(i).type == 3) {
                  char what = line.text[rr.get(i).start];
                  if (what == '<' || what == '>') {
                	  if (realSpace == -1) {
                          realSpace = i; 
                  	  }
                  }
              } else
              if (start != -1 && rr.get(i).type == 4) {
                // reverse run
                int stop;
                if (realSpace == -1) {
                	stop = i - 1;
                } else {
                    stop = realSpace - 1;
                }
                // Trace: runs letter, space, Arabic X, space, Arabic Y, space, letter at indices 0
                // to 6 open at 2 and record realSpace 5. At index 6 this calls reverseRun(2, 4),
                // which gives Y, space, X.
                if (cnt > 1) reverseRun(line, start, stop);
                start = -1;
            }
        }

        // if last item was arabic and was not followed by non arabic, reverse it now
        if (start != -1) {
            int end = rr.size() - 1;
            if (cnt > 1) reverseRun(line, start, end);
        }
    }

    /**
     * Returns false for an empty line and whenever a non-Arabic letter sends the line through
     * reorder; returns true only when the whole line was reversed.
     */
    public final boolean scanArabic(AlOneItem line) {
        int itemLen = line.count;
        
        rr.clear();
        
        ArabicRun p1 = null;

        int wtype, what;
        char c;

        wtype = 0;
        int hasLetter = 0;

        for (int i = 0; i < itemLen; i++) {
            c = line.text[i];

            // Arabic is tested first, so a character that passes both tests is type 1. The types
            // are 1 Arabic, 4 other letter, 5 decimal digit, 6 below 0x20, 2 space and 3 anything
            // else.
            if (AlUnicode.isArabic(c)) {
                what = 1;
            } else
                if (AlUnicode.isLetter(c)) {
                    what = 4;
                    hasLetter = 1;
                } else
                    if (AlUnicode.isDecDigit(c)) {
                        what = 5;
                    } else
                        if (c < 0x20) {
                            what = 6;
                        } else
                            if (c == 0x20) {
                                what = 2;
                            } else {
                                what = 3;
                            }

            // type changed, add run item and create new run
            if (wtype != what) {
                if (wtype != 0) {
                    rr.add(p1);
                }

                p1 = new ArabicRun();
                p1.start = i;
                p1.end = i;
                p1.type = what;

            } else
                p1.end = i;

            // Types 1, 4 and 5 extend across equal neighbours and are added when the type changes
            // or at the last character. Every other type becomes a one-character run, so two
            // spaces give two runs.
            switch (what) {
            case 1:
            case 5:
            case 4:
            	if (i == itemLen - 1) {
            		rr.add(p1);
            	}
            	break;
            default:
            	// every other character forms a run of its own
            	rr.add(p1);
            	wtype = 0;
            	continue;
            }
            wtype = what;
        }
        
        if (rr.size() > 0) {
        	boolean retVal = false;
        	
            // grow the work buffer while the line does not fit
        	
            while (line.count >= ff.realLength) {
            	AlOneItem.incItemLength(ff);
            }
            
            int p;
            
            // merge numbers with their separators
            do {
            	so.setLength(0);
            	
            	for (int i = 0; i < rr.size(); i++) {
            		switch (rr.get(i).type) {
            		case 1: so.append('a'); break;
            		case 2: so.append(' '); break;
            		case 3:
            			switch (line.text[rr.get(i).start]) {
            			case ',':so.append(',');break;
            			case '%':so.append('%');break;
            			case '/':so.append('/');break;
            			case '.':so.append('.');break;
            			case '-':so.append('-');break;
            			
            			default:
            				so.append('!');break;
            			}
            			break;
            		case 4: so.append('n');break;
            		case 5: so.append('d');break;
            		case 6: so.append('o');break;
            		}
            	}

            	// Each match folds the following runs into the digit run and rescans, until none
            	// of the five patterns remains. For "12.5%" the codes "d.d%" first merge "5%" at
            	// index 2, then "d.d" merges everything into one run 0..4.
            	p = so.indexOf("d%");
            	if (p != -1) {
            		rr.get(p).end = rr.get(p + 1).end;
            		rr.remove(p + 1);
            		continue;
            	}

            	p = so.indexOf("d.d");
            	if (p != -1) {
            		rr.get(p).end = rr.get(p + 2).end;
            		rr.remove(p + 1);
            		rr.remove(p + 1);
            		continue;
            	}

            	p = so.indexOf("d/d");
            	if (p != -1) {
            		rr.get(p).end = rr.get(p + 2).end;
            		rr.remove(p + 1);
            		rr.remove(p + 1);
            		continue;
            	}

            	p = so.indexOf("d-d");
            	if (p != -1) {
            		rr.get(p).end = rr.get(p + 2).end;
            		rr.remove(p + 1);
            		rr.remove(p + 1);
            		continue;
            	}

            	p = so.indexOf("d,d");
            	if (p != -1) {
            		rr.get(p).end = rr.get(p + 2).end;
            		rr.remove(p + 1);
            		rr.remove(p + 1);
            		continue;
            	}
            	
            	break;
            } while (true);
            
            // hasLetter is set only by non-Arabic letters, so a line of Arabic, digits and
            // punctuation alone is reversed as a whole, even one with no Arabic.
            if (hasLetter != 0) {
            	reorder(line);
            } else {
            	if (rr.size() > 0) {
            		reverseRun(line, 0, rr.size() - 1);
            		retVal = true;
            	}
            }

            return retVal;
        }
        return false;
    }
}
