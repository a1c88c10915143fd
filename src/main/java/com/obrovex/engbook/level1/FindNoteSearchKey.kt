/*
 * Compares a note reference's cp with a fixed key and returns the sign.
 */
package com.obrovex.engbook.level1

private class FindNoteSearchKey(private val key: Int) :
    (AlFilesDOC.NoteHref) -> Int {
    override fun invoke(note: AlFilesDOC.NoteHref): Int =
        compareValues(note.cp, key)
}
