/*
 * Compares a piece's cp with a fixed key and returns the sign.
 */
package com.obrovex.engbook.level1

private class FindPieceSearchKey(private val key: Int) : (AlFilesDOC.Piece) -> Int {
    override fun invoke(piece: AlFilesDOC.Piece): Int = compareValues(piece.cp, key)
}
