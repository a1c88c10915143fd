// Stands in for the missing engine class com.obrovex.engbook.level1.AlFilesDOC: the main text of
// a Word 97-2003 document, read through AlFilesMSCFB and given out as UTF-16LE bytes, with every
// paragraph, cell or line end turned into a line feed and field instructions left out.
package com.obrovex.engbook.level1

import java.io.IOException

class AlFilesDOC : AlFilesMSCFB() {
    class BinEntry(val offset: Int, val fc: Int)
    class NoteHref(val cp: Int)
    class Piece(val cp: Int, val fc: Int)
    class Section(val cp: Int)

    private var text = ByteArray(0)

    /** Reads the document from parent; returns 0 on success. */
    fun initState(parent: AlFiles): Int {
        this.parent = parent
        try {
            parseAsMSCFB()
            val doc = stream("WordDocument")
            val fib = ByteArray(0x200).read(doc)
            val flags = fib.getUShort(0x0a)
            // not Word 97 or later, or encrypted
            if (fib.getUShort(0) != 0xa5ec || (flags and 0x0100) != 0)
                return 1
            val table = stream(if ((flags and 0x0200) != 0) "1Table" else "0Table")
            val ccpText = fib.getInt(0x4c)
            val lcbClx = fib.getInt(0x1a6)
            if (ccpText <= 0 || lcbClx <= 0)
                return 1
            val clx = ByteArray(lcbClx).read(table + fib.getInt(0x1a2))
            var i = 0
            while (i < lcbClx && clx[i].toInt() == 1)
                i += 3 + clx.getUShort(i + 1)
            if (i + 5 > lcbClx || clx[i].toInt() != 2)
                return 1
            val plc = i + 5
            val n = (clx.getInt(i + 1) - 4) / 12
            val pieces = (0..n).map { Piece(clx.getInt(plc + it * 4), if (it < n) clx.getInt(plc + (n + 1) * 4 + it * 8 + 2) else 0) }
            val out = ByteArray(ccpText * 2)
            for (k in 0 until n) {
                val start = pieces[k].cp
                val len = minOf(pieces[k + 1].cp, ccpText) - start
                if (start < 0 || len <= 0)
                    continue
                val fc = pieces[k].fc
                // compressed pieces hold one cp1252 byte per char, read into the second half of
                // their place and widened by Cp1252Decoder
                if ((fc and 0x40000000) != 0)
                    out.lazyRead(doc + (fc and 0x3fffffff) / 2, start * 2 + len, len, 1)
                else
                    out.lazyRead(doc + fc, start * 2, len * 2, 0)
            }
            doRead()
            for (k in 0 until n) {
                val start = pieces[k].cp
                val len = minOf(pieces[k + 1].cp, ccpText) - start
                if (start >= 0 && len > 0 && (pieces[k].fc and 0x40000000) != 0)
                    Cp1252Decoder.instance.decode(Read(0, out, start * 2 + len, len, 1))
            }
            text = plainText(out)
        } catch (e: IOException) {
            return 1
        } catch (e: IndexOutOfBoundsException) {
            return 1
        }
        size = text.size
        return 0
    }

    private fun plainText(src: ByteArray): ByteArray {
        val res = ByteArray(src.size)
        var j = 0
        var field = 0
        var i = 0
        while (i + 1 < src.size) {
            var ch = read16(src, i)
            i += 2
            when (ch) {
                0x13 -> { field++; continue }
                0x14, 0x15 -> { if (field > 0) field--; continue }
                7, 11, 12, 13 -> ch = 10
            }
            if (field > 0)
                continue
            res[j++] = ch.toByte()
            res[j++] = (ch shr 8).toByte()
        }
        return res.copyOf(j)
    }

    override fun getByteBuffer(pos: Int, dst: ByteArray, off: Int, len: Int): Int {
        val count = minOf(len, text.size - pos, dst.size - off)
        if (count <= 0)
            return 0
        System.arraycopy(text, pos, dst, off, count)
        return count
    }
}
