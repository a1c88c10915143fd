/*
 * Holds per-book parser state in public mutable fields: a parser state number, presence and mode
 * flags, a skip counter and start positions; fields without initializers start at false or 0 by
 * Java default.
 */
package com.obrovex.engbookv1.level2;

public class AlStateLevel2 {
    public int state_parser = 0;
    public boolean text_present, letter_present, isOpened;
    public boolean state_skipped_flag = false;
    public boolean state_special_flag0 = false;
    public boolean state_code_flag = false;
    public boolean insertFromTag = false;
    public int skip_count = 0;
    public int start_position_par, start_position_tag, start_position;
}
