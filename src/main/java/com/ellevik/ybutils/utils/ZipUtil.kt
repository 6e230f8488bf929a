/*
 * Compresses and expands byte arrays with zlib Deflater and Inflater, copying output through a
 * reusable buffer of size bytes into a growing stream. compress returns an empty array for empty
 * input, while decompress returns null for empty input or any failure. Both release the native
 * stream in finally.
 */
package com.ellevik.ybutils.utils

import java.io.ByteArrayOutputStream
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.Inflater

object ZipUtil {
    @JvmStatic
    @JvmOverloads
    fun compress(input: ByteArray?, size: Int = 1024): ByteArray {
        if (input == null || input.isEmpty()) {
            return byteArrayOf()
        }

        val deflater = Deflater(Deflater.BEST_COMPRESSION)
        deflater.setInput(input)
        // Without finish, finished never turns true and the loop below would not end.
        deflater.finish()

        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(size)

        return try {
            while (!deflater.finished()) {
                // Loops until the stream is finished, since one call fills at most one buffer.
                val count = deflater.deflate(buffer)
                outputStream.write(buffer, 0, count)
            }
            outputStream.toByteArray()
        } finally {
            deflater.end()
        }
    }

    @JvmStatic
    @JvmOverloads
    fun decompress(input: ByteArray?, size: Int = 1024): ByteArray? {
        if (input == null || input.isEmpty()) {
            return null
        }
        val inflater = Inflater()
        inflater.setInput(input)

        val outputStream = ByteArrayOutputStream()
        val buffer = ByteArray(size)

        return try {
            while (!inflater.finished()) {
                val count = inflater.inflate(buffer)
                // Input that ends early, or asks for a dictionary, gives no more output.
                if (count == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    throw DataFormatException("Incomplete deflate data")
                outputStream.write(buffer, 0, count)
            }
            outputStream.toByteArray()
        } catch (e: Exception){
            e.printStackTrace()
            null
        } finally {
            inflater.end()
        }
    }
}
