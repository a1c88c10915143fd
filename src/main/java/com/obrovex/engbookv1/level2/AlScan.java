/*
 * Supplies the shared text handling for scanners built on AlAXML: newParagraph and reset do
 * nothing, doTextChar appends filtered characters to y only while t.state_special_flag0 is set,
 * and toString reports C with use_cpR0.
 */
package com.obrovex.engbookv1.level2;

public abstract class AlScan extends AlAXML {
    @Override
    void newParagraph() {
    }

    @Override
    protected void doTextChar(char ch, boolean specChar) {
        if (t.state_special_flag0) {
            switch(ch) {
                case 0:
                    break;
                case ' ':
                case '\u00a0':
                case '\t':
                    // collapse runs of whitespace into a single space
                    if (y.length() > 0) {
                        if (y.charAt(y.length() - 1) != ' ') {
                            y.append(' ');
                        }
                    }
                    break;
                default:
                    // Characters below 32, such as line breaks, are dropped rather than turned
                    // into spaces.
                    if (ch >= 32) y.append(ch);
                    break;
            }
        }
    }

    @Override
    public String toString() {
        String tmp = "\r\n" + C + " cp:" + Integer.toString(use_cpR0)+"\r\n";
        return tmp;
    }

    public void reset() {
    }
}
