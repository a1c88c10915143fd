package com.obrovex.engbook.level1

/**
 * Visits the entries that follow a directory header, with a shared instance as the entry point.
 */
internal class ForEachEntry private constructor() :
    (ByteArray, Int, (ByteArray, Int) -> Boolean) -> Unit {
    override fun invoke(buffer: ByteArray, dirStart: Int, callAction: (ByteArray, Int) -> Boolean) {
        this.forEachEntry(buffer, dirStart, callAction)
    }

    // Walks the entries of a directory until the action returns true
    fun forEachEntry(buffer: ByteArray, dirStart: Int, callAction: (ByteArray, Int) -> Boolean) {
        val dirLen = read32(buffer, dirStart + 4)
        val dirEnd = dirLen.toLong() + dirStart
        var pos = dirStart + 8
        // Stops at the directory's declared end, when fewer than 8 bytes remain, or as soon as the
        // action returns true.
        while (pos.toLong() < dirEnd && pos <= buffer.size - 8 && !callAction(buffer, pos)) {
            val next = NextEntryOffset.instance.offset(buffer, pos)
            // An offset that does not move forward, from a zero or negative length, ends the walk
            // instead of looping.
            if (next <= pos) break
            pos = next
        }
    }

    companion object {
        val instance = ForEachEntry()
    }
}
