/*
 * Parses a compound file container into named streams and lays each stream out in one flat virtual
 * address space, so subclasses can read stream bytes by address. parseAsMSCFB reads the header,
 * queues FAT, DIFAT, mini FAT and directory sector reads through lazyRead, and drains them with
 * doRead, whose handler extends the sector chains as more FAT entries arrive. It then walks the
 * directory tree, records each stream's start address and rebuilds segments for address
 * translation. lazyRead only queues; bytes are fetched from parent when doRead runs.
 */
package com.obrovex.engbook.level1

import java.io.IOException

abstract class AlFilesMSCFB: AlFiles()
{
    /**
     * Maps virtual address addr to file offset filePos; a segment extends up to the next segment's
     * addr.
     */
    private class Segment(val addr: Int, val filePos: Int)
    /**
     * One queued read of len bytes from file offset filePos into buf at pos; tag tells the doRead
     * handler what kind of sector arrived.
     */
    class Read(val filePos: Int, val buf: ByteArray, val pos: Int, val len: Int, val tag: Int)

    /**
     * Ends with an Int.MAX_VALUE sentinel; the initial identity map lets header and table sectors
     * be read at raw file offsets until parsing replaces it.
     */
    private val segments = mutableListOf(Segment(0, 0), Segment(Int.MAX_VALUE, Int.MAX_VALUE))
    protected var queue = mutableListOf<Read>()
    /**
     * Stream path, joined with "/" below the root, to its start address in the virtual space.
     */
    private val streamIndices = mutableMapOf<String, Int>()

    protected fun parseAsMSCFB() {
        val h = ByteArray(512).read(0)
        // compound file header signature
        if (h.getInt(0) != -535703600 || h.getInt(4) != -518344287)
            throw IOException()
        if (h.getUShort(28) != 0xfffe)
            throw IOException()
        /**
         * Sizes are powers of two: shift 9 gives ss 512, shift 6 gives mss 64.
         */
        val ss_shift = h.getUShort(30)
        val mss_shift = h.getUShort(32)
        if (ss_shift < 7 || ss_shift > 15 || mss_shift > 15 || mss_shift >= ss_shift)
            throw IOException()
        val ss = 1 shl ss_shift
        val mss = 1 shl mss_shift
        /**
         * ss4 is 4-byte entries per sector; mss4 is mini sectors per sector, 8 for 512 and 64.
         */
        val ss4 = ss/4
        val mss4 = ss/mss
        val fatSects = h.getInt(44)
        if (fatSects < 0 || fatSects > Int.MAX_VALUE / ss)
            throw IOException()
        var fatLen = fatSects*ss4
        var dirSect = h.getInt(48)
        val miniCutoff = h.getInt(56)
        if (miniCutoff < ss)
            throw IOException()
        var miniFatSect = h.getInt(60)
        val miniFatSects = h.getInt(64)
        if (miniFatSects < 0 || miniFatSects > Int.MAX_VALUE / ss)
            throw IOException()
        var miniFatLen = miniFatSects*ss4
        var difatSect = h.getInt(68)
        var difatPos = 0
        /**
         * The filler makes any entry not yet read decode as a negative Int, so chain walks stop
         * there until its sector arrives.
         */
        val fat = ByteArray(fatLen*4) { 0xee.toByte() }
        /**
         * The header lists the first 109 FAT sectors; each read carries tag 0 so the handler
         * resumes chain walks after it.
         */
        for (i in 0..108) {
            if (i*ss4 >= fatLen)
                break
            fat.lazyRead(sectorPos(h.getInt(76 + 4*i), ss), i*ss, ss)
        }
        val difat = if (difatSect >= 0) ByteArray(ss).also { it.lazyRead(sectorPos(difatSect, ss), 0, ss, 1) } else null
        val miniFat = if (miniFatSect >= 0) ByteArray(miniFatLen*4).also {
            it.lazyRead(sectorPos(miniFatSect, ss), 0, ss, 2)
        } else null
        var miniFatPos = 0
        val dirSects = mutableListOf<ByteArray>()
        val dirSectSet = mutableSetOf<Int>()
        if (dirSect >= 0) {
            dirSectSet.add(dirSect)
            dirSects.add(ByteArray(ss).also { it.lazyRead(sectorPos(dirSect, ss), 0, ss, 3) })
        }

        /**
         * Reads arrive in file order; tag 0 (FAT sector) and tag 1 (DIFAT sector) may queue
         * further reads, tags 2 and 3 need no follow-up.
         */
        doRead {
            when (it.tag) {
                0 -> {
                    // Resumes from the last mini FAT sector queued and stops at an unread entry or
                    // chain end, continuing after the next FAT sector; miniFatPos passing the
                    // array end makes lazyRead throw.
                    while (miniFatSect >= 0) {
                        val next = fat.entryAt(miniFatSect)
                        if (next < 0)
                            break
                        miniFatPos += ss
                        miniFat!!.lazyRead(sectorPos(next.also { miniFatSect = it }, ss), miniFatPos, ss, 2)
                    }
                    while (dirSect >= 0) {
                        val next = fat.entryAt(dirSect)
                        if (next < 0)
                            break
                        // A repeated directory sector means a cycle.
                        if (!dirSectSet.add(next))
                            throw IOException()
                        dirSects.add(ByteArray(ss).also {
                            it.lazyRead(sectorPos(next.also { dirSect = it }, ss), 0, ss, 2)
                        })
                    }
                }
                1 -> {
                    // Each DIFAT sector lists ss4 - 1 FAT sector numbers and ends with the next
                    // DIFAT sector; with ss 512 the first covers FAT sectors 109 to 235.
                    for (i in 0 until ss4 - 1) {
                        val i2 = difatPos + 109 + i
                        if (i2*ss4 >= fatLen)
                            break
                        fat.lazyRead(sectorPos(difat!!.getInt(i*4), ss), i2*ss, ss, 0)
                    }
                    difatSect = difat!!.getInt(ss - 4)
                    // Follows the next DIFAT sector only while FAT sectors remain uncovered,
                    // computed in Long; reusing the buffer works because its FAT reads are already
                    // queued.
                    if (difatSect >= 0 && (difatPos + 109 + ss4 - 1).toLong()*ss4 < fatLen) {
                        difat.fill(0xee.toByte())
                        difatPos += ss4 - 1
                        difat.lazyRead(sectorPos(difatSect, ss), 0, ss, 1)
                    }
                }
            }
        }

        /**
         * From here on segments describes the stream layout, not raw offsets.
         */
        segments.clear()
        if (dirSects.isEmpty())
            throw IOException()
        /**
         * Directory entries are 128 bytes; entry 0's start sector is where the mini stream begins
         * and its child link starts the walk.
         */
        val entriesPerDirSect = ss/0x80
        val miniStreamBegin = dirSects[0].getInt(116)
        var pos = 0

        class Entry(val index: Int, val path: String)

        val stack = mutableListOf<Entry>()
        /**
         * Marks entries seen so a cyclic or shared link throws instead of looping.
         */
        val visited = BooleanArray(dirSects.size*entriesPerDirSect)

        dirSects[0].getInt(76).let { if (it >= 0) stack.add(Entry(it, "")) }
        while (stack.isNotEmpty()) {
            val entry = stack.removeAt(stack.size - 1)
            if (entry.index >= visited.size || visited[entry.index])
                throw IOException()
            visited[entry.index] = true
            val buf = dirSects[entry.index / entriesPerDirSect]
            val i = entry.index % entriesPerDirSect * 0x80
            // Left and right siblings share the parent's path.
            buf.getInt(i + 68).let { if (it >= 0) stack.add(Entry(it, entry.path)) }
            buf.getInt(i + 72).let { if (it >= 0) stack.add(Entry(it, entry.path)) }
            when (buf.getUByte(i + 66)) {
                1 -> {
                    val child = buf.getInt(i + 76)
                    var name = ""
                    // The byte length at 64 is halved and one character dropped, so 10 gives 4
                    // UTF-16 characters and anything under 4 gives an empty name.
                    for (ind in 0 until buf.getUShort(i + 64).coerceAtMost(64) / 2 - 1)
                        name += buf.getUShort(ind*2 + i).toChar()
                    if (child >= 0)
                        stack.add(Entry(child, entry.path + name + "/"))
                }
                2 -> {
                    var sect = buf.getInt(i + 116)
                    val bytes = buf.getInt(i + 120)
                    // Empty streams get no address, so stream() returns Int.MAX_VALUE for them.
                    if (bytes == 0)
                        continue
                    var name = ""
                    for (ind in 0 until buf.getUShort(i + 64).coerceAtMost(64) / 2 - 1)
                        name += buf.getUShort(ind*2 + i).toChar()
                    // Streams are laid out back to back in whole sectors, so each virtual span is
                    // the size rounded up.
                    streamIndices[entry.path + name] = pos
                    if (bytes >= miniCutoff) {
                        var count = 0
                        // Each pass collapses consecutive sectors into one segment: chain 5, 6, 7,
                        // 10 gives 3*ss at sector 5 and ss at sector 10. count caps the total at
                        // fatLen so a cyclic chain throws.
                        while (true) {
                            var next = fat.entryAt(sect)
                            var endSect = sect
                            while (next == endSect + 1)
                                next = fat.entryAt(++endSect)
                            count += endSect - sect + 1
                            if (count > fatLen || endSect - sect + 1 > (Int.MAX_VALUE - pos) / ss)
                                throw IOException()
                            // Called only for its range check on the run's last sector.
                            sectorPos(endSect, ss)
                            segments.add(Segment(pos, sectorPos(sect, ss)))
                            pos += (endSect - sect + 1)*ss
                            if (next >= 0)
                                sect = next
                            else
                                break
                        }
                    } else {
                        if (miniFat == null)
                            throw IOException()
                        var count = 0
                        while (true) {
                            if (sect < 0 || sect >= miniFat.size / 4)
                                throw IOException()
                            // Mini sector sect lies in mini stream sector sect / mss4 at offset
                            // (sect % mss4)*mss; with mss4 8, mini sector 10 is one FAT hop from
                            // miniStreamBegin, at offset 128.
                            var miniStreamSect = miniStreamBegin
                            var miniSect = sect
                            while (miniSect >= mss4) {
                                miniStreamSect = fat.entryAt(miniStreamSect)
                                miniSect -= mss4
                            }
                            var next = miniFat.entryAt(sect)
                            var endSect = sect
                            var endMiniStreamSect = miniStreamSect
                            var endMiniSect = miniSect
                            // A run may cross into the next mini stream sector only if the FAT
                            // puts it right after the current one; otherwise the next pass starts
                            // a new segment at endSect + 1.
                            while (next == endSect + 1) {
                                if (++endMiniSect >= mss4) {
                                    val nextFat = fat.entryAt(endMiniStreamSect)
                                    if (nextFat != endMiniStreamSect + 1)
                                        break
                                    endMiniStreamSect = nextFat
                                    endMiniSect = 0
                                }
                                next = miniFat.entryAt(++endSect)
                            }
                            count += endSect - sect + 1
                            if (count > miniFat.size / 4 || endSect - sect + 1 > (Int.MAX_VALUE - pos) / mss)
                                throw IOException()
                            sectorPos(endMiniStreamSect, ss)
                            val addr = sectorPos(miniStreamSect, ss) + miniSect*mss
                            segments.add(Segment(pos, addr))
                            pos += (endSect - sect + 1)*mss
                            if (next >= 0)
                                sect = next
                            else
                                break
                        }
                    }
                }
            }
        }
        /**
         * The sentinel bounds the last segment for lazyRead; pos only grows, so the sort keeps the
         * order.
         */
        segments += Segment(Int.MAX_VALUE, Int.MAX_VALUE)
        segments.sortBy { it.addr }
    }

    /**
     * Start address of a stream, or Int.MAX_VALUE when unknown, which lazyRead rejects for any
     * nonzero length.
     */
    protected fun stream(name: String): Int {
        return streamIndices.getOrDefault(name, Int.MAX_VALUE)
    }

    /**
     * File offset of a sector counted from byte 512: ss 512 and sector 3 give 2048. The bound
     * keeps the sector's end within Int range.
     */
    private fun sectorPos(sect: Int, ss: Int): Int {
        if (sect < 0 || sect > (Int.MAX_VALUE - 0x200) / ss - 1)
            throw IOException()
        return 0x200 + sect*ss
    }

    private fun ByteArray.entryAt(index: Int): Int {
        if (index < 0 || index >= this.size / 4)
            throw IOException()
        return getInt(4*index)
    }

    /**
     * Queues reads filling len bytes of this array at pos from virtual address addr, split at each
     * segment boundary.
     */
    protected fun ByteArray.lazyRead(addr: Int, pos: Int = 0, len: Int = size, tag: Int = 0) {
        if (addr < 0 || pos < 0 || len < 0 || len > this.size - pos || addr > Int.MAX_VALUE - len)
            throw IOException()
        var addr = addr
        var pos = pos
        var len = len
        // Index of the last segment whose addr is at most the target.
        var i = segments.binarySearchBy(addr) { it.addr }
        if (i < 0) i = -i - 2
        while (len > 0) {
            // With segments at addr 0 (file 2048) and 1536 (file 5120), addr 1000 and len 1000
            // queue 536 bytes from 3048, then 464 from 5120.
            var len2 = addr - segments[i].addr
            val filePos = len2 + segments[i].filePos
            len2 = segments[i+1].addr - segments[i].addr - len2
            if (len2 > len)
                len2 = len
            queue += Read(filePos, this, pos, len2, tag)
            addr += len2
            pos += len2
            len -= len2
            ++i
        }
    }

    /**
     * Drains the queue in file-offset order, calling handler after each read so it can queue more;
     * a short read throws.
     */
    protected fun doRead(handler: (Read) -> Unit = {}) {
        queue.sortBy { it.filePos }
        while (queue.isNotEmpty()) {
            var i = 0
            while (i < queue.size) {
                val entry = queue[i]
                if (parent!!.getByteBuffer(entry.filePos, entry.buf, entry.pos, entry.len) != entry.len)
                    throw IOException()
                val n = queue.size
                handler(entry)
                // When the handler queued reads, re-sort and find the finished entry again by
                // offset before removing it; reads sorted ahead of i are taken by the next outer
                // pass.
                if (queue.size != n) {
                    queue.sortBy { it.filePos }
                    i = queue.binarySearchBy(entry.filePos) { it.filePos }
                }
                queue.removeAt(i)
            }
        }
    }

    /**
     * Queues and completes a read of len bytes from addr into the start of this array, returning
     * it.
     */
    protected fun ByteArray.read(addr: Int, len: Int = size): ByteArray {
        lazyRead(addr,0, len,0)
        doRead()
        return this
    }
}
