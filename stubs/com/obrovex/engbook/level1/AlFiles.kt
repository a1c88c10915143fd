// Stands in for the missing engine classes com.obrovex.engbook.level1.AlFiles (a book file read
// by position, through an AlFileDecrypt when one is given) and AlFileZipEntry, and for the byte
// helpers that the level1 code calls.
package com.obrovex.engbook.level1

import com.obrovex.engbook.forpublic.AlFileDecrypt
import java.io.RandomAccessFile

open class AlFiles {
    var size = 0
    var position = 0
    /** The file this one reads its bytes from, for files inside files. */
    var parent: AlFiles? = null
    private var file: RandomAccessFile? = null
    private var decrypt: AlFileDecrypt? = null

    /** Opens the file, or its decrypted content; returns 0 on success. */
    fun initState(fileName: String, decrypt: AlFileDecrypt?): Int {
        if (decrypt != null) {
            if (decrypt.realOpen(fileName) != 0)
                return 1
            this.decrypt = decrypt
            size = decrypt.size
        } else {
            val f = RandomAccessFile(fileName, "r")
            file = f
            size = f.length().toInt()
        }
        return 0
    }

    fun getByteBuffer(pos: Int, dst: ByteArray, len: Int): Int = getByteBuffer(pos, dst, 0, len)

    /** Reads up to len bytes at pos; returns how many were read. */
    open fun getByteBuffer(pos: Int, dst: ByteArray, off: Int, len: Int): Int {
        val count = minOf(len, size - pos, dst.size - off)
        var n = 0
        while (n < count) {
            val r = read(pos + n, dst, off + n, count - n)
            if (r <= 0)
                break
            n += r
        }
        return n
    }

    private fun read(pos: Int, dst: ByteArray, off: Int, len: Int): Int {
        val d = decrypt
        if (d != null) {
            d.seek(pos)
            return d.read(dst, off, len)
        }
        val f = file ?: return -1
        f.seek(pos.toLong())
        return f.read(dst, off, len)
    }

    fun readWord(): Char {
        val b = ByteArray(2)
        getByteBuffer(position, b, 2)
        position += 2
        return readUnsignedShortLE(b, 0).toChar()
    }

    fun readLong(): Int {
        val b = ByteArray(4)
        getByteBuffer(position, b, 4)
        position += 4
        return readIntLE(b, 0)
    }

    open fun close() {
        file?.close()
        decrypt?.close()
        file = null
        decrypt = null
    }
}

/** An entry of a zipped book. */
class AlFileZipEntry

internal fun read8(buffer: ByteArray, index: Int): Int = readUnsignedByte(buffer, index)

internal fun read16(buffer: ByteArray, index: Int): Int = readUnsignedShortLE(buffer, index)

internal fun read32(buffer: ByteArray, index: Int): Int = readIntLE(buffer, index)

internal fun ByteArray.getUByte(index: Int): Int = readUnsignedByte(this, index)

internal fun ByteArray.getUShort(index: Int): Int = readUnsignedShortLE(this, index)

internal fun ByteArray.getInt(index: Int): Int = readIntLE(this, index)
