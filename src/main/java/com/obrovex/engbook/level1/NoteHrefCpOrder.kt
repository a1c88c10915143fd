/*
 * Orders note references by their cp value, smallest first.
 */
package com.obrovex.engbook.level1

private class NoteHrefCpOrder : Comparator<AlFilesDOC.NoteHref> {
    override fun compare(p: AlFilesDOC.NoteHref, o: AlFilesDOC.NoteHref): Int = compareValues(p.cp, o.cp)
}
