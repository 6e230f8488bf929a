/*
 * Encrypts and decrypts data with AES through javax.crypto Cipher, and separately compresses and
 * expands bytes with raw deflate. The String functions turn text, key and IV into bytes with one
 * charset and hand them to encryptBytes or decryptBytes. Those functions build a Cipher through
 * createCipher and optionally pass the result through Base64Utils, encoding after encryption and
 * decoding before decryption. Deflate and Inflate form a matching pair that none of the cipher
 * functions call.
 */
package com.ellevik.ybutils.utils

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.SecureRandom
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object AESUtil {
    private const val AES = "AES"
    private val defaultCharset = Charsets.UTF_8

    private const val BLOCK_SIZE = 16

    /**
     * One SecureRandom instance is shared by every generateRandomIV call.
     */
    private val secureRandom = SecureRandom()

    enum class Mode(val value: String) {
        ECB("ECB"), CBC("CBC"), CTR("CTR"), OFB("OFB"), CFB("CFB")
    }

    enum class Padding(val value: String) {
        PKCS5("PKCS5Padding"), PKCS7("PKCS7Padding"), NO_PADDING("NoPadding")
    }

    private fun createCipher(
        mode: Mode,
        padding: Padding,
        key: ByteArray,
        iv: ByteArray?,
        opMode: Int
    ): Cipher {
        // 16, 24 or 32 bytes select AES-128, 192 or 256; any other size fails before the Cipher
        // lookup.
        require(key.size == 16 || key.size == 24 || key.size == 32) {
            "AES key length must be 16 / 24 / 32 bytes"
        }

        // With the defaults this builds "AES/CBC/PKCS5Padding"; Cipher.getInstance throws if the
        // provider lacks the requested combination.
        val transformation = "$AES/${mode.value}/${padding.value}"
        val cipher = Cipher.getInstance(transformation)
        val keySpec = SecretKeySpec(key, AES)

        // ECB takes no IV, so any iv passed in is ignored; every other mode needs exactly
        // BLOCK_SIZE bytes.
        when (mode) {
            Mode.ECB -> cipher.init(opMode, keySpec)
            else -> {
                if (iv == null || iv.size != BLOCK_SIZE) {
                    throw IllegalArgumentException(
                        "IV must be $BLOCK_SIZE bytes for AES-${mode.value}"
                    )
                }
                cipher.init(opMode, keySpec, IvParameterSpec(iv))
            }
        }
        return cipher
    }

    @JvmStatic
    fun generateRandomIV(): ByteArray {
        // Each call returns fresh bytes; decryption needs the same IV, so the caller must keep it
        // alongside the ciphertext.
        val iv = ByteArray(BLOCK_SIZE)
        secureRandom.nextBytes(iv)
        return iv
    }

    @JvmOverloads
    @JvmStatic
    fun encryptBytes(
        data: ByteArray,
        key: ByteArray,
        iv: ByteArray? = null,
        mode: Mode = Mode.CBC,
        padding: Padding = Padding.PKCS5,
        base64: Boolean = false,
        base64Flags: Int = Base64Utils.defaultFlag()
    ): ByteArray {
        if (data.isEmpty()) throw IllegalArgumentException("Encrypt data is empty")

        val cipher = createCipher(mode, padding, key, iv, Cipher.ENCRYPT_MODE)
        val encrypted = cipher.doFinal(data)
        // With base64 set, the result holds the encoded text bytes rather than the raw cipher
        // output.
        return if (base64) Base64Utils.encode(encrypted, base64Flags) else encrypted
    }

    @JvmOverloads
    @JvmStatic
    fun decryptBytes(
        data: ByteArray,
        key: ByteArray,
        iv: ByteArray? = null,
        mode: Mode = Mode.CBC,
        padding: Padding = Padding.PKCS5,
        base64: Boolean = false,
        base64Flags: Int = Base64Utils.defaultFlag()
    ): ByteArray {
        if (data.isEmpty()) throw IllegalArgumentException("Decrypt data is empty")

        // Base64 is undone before decryption, the reverse of encryptBytes; doFinal throws if the
        // padding does not check out, for example with a wrong key or IV.
        val raw = if (base64) Base64Utils.decode(data, base64Flags) else data
        val cipher = createCipher(mode, padding, key, iv, Cipher.DECRYPT_MODE)
        return cipher.doFinal(raw)
    }

    /**
     * The key is encoded with the same charset as the text, so under UTF-8 a 16-character ASCII
     * key gives a 16-byte AES-128 key, while each non-ASCII character adds extra bytes and can
     * break the length check.
     */
    @JvmOverloads
    @JvmStatic
    fun encrypt(
        text: String,
        key: String,
        iv: String? = null,
        charset: Charset = defaultCharset,
        mode: Mode = Mode.CBC,
        padding: Padding = Padding.PKCS5,
        base64: Boolean = true,
        base64Flags: Int = Base64Utils.defaultFlag()
    ): String = encryptBytes(
        text.toByteArray(charset),
        key.toByteArray(charset),
        iv?.toByteArray(charset),
        mode,
        padding,
        base64,
        base64Flags
        // Without Base64 the raw cipher bytes are kept one char per byte, so decrypt can read them back.
    ).toString(if (base64) charset else Charsets.ISO_8859_1)

    /**
     * Non-Base64 input is read back as ISO_8859_1 to mirror encrypt, while the decrypted plaintext
     * is decoded with the caller's charset.
     */
    @JvmOverloads
    @JvmStatic
    fun decrypt(
        text: String,
        key: String,
        iv: String? = null,
        charset: Charset = defaultCharset,
        mode: Mode = Mode.CBC,
        padding: Padding = Padding.PKCS5,
        base64: Boolean = true,
        base64Flags: Int = Base64Utils.defaultFlag()
    ): String = decryptBytes(
        text.toByteArray(if (base64) charset else Charsets.ISO_8859_1),
        key.toByteArray(charset),
        iv?.toByteArray(charset),
        mode,
        padding,
        base64,
        base64Flags
    ).toString(charset)

    object Deflate {
        // Raw deflate output, without zlib header or checksum
        @JvmStatic
        fun compress(input: ByteArray): ByteArray {
            // Empty input comes back as the same array instead of an encoded empty stream; Inflate
            // treats empty input the same way.
            if (input.isEmpty()) return input
            val bos = ByteArrayOutputStream()
            // The second argument, true, makes the Deflater skip the zlib header and checksum.
            val deflater = Deflater(Deflater.DEFAULT_COMPRESSION, true)
            // Closing the stream leaves a Deflater it was handed to the caller, so it is ended
            // here.
            try {
                DeflaterOutputStream(bos, deflater).use { it.write(input) }
            } finally {
                deflater.end()
            }
            return bos.toByteArray()
        }
    }

    object Inflate {
        // Expects raw deflate input, as produced by Deflate.compress
        @JvmStatic
        fun decompress(input: ByteArray): ByteArray {
            if (input.isEmpty()) return input
            val bis = ByteArrayInputStream(input)
            // The argument true expects raw deflate input, matching the Deflater setting in
            // Deflate.compress.
            val inflater = Inflater(true)
            val iis = InflaterInputStream(bis, inflater)
            val buffer = ByteArray(8192)
            val bos = ByteArrayOutputStream()
            try {
                iis.use { var len: Int
                    // read returns -1 at the end of the stream, so the loop stops on any value
                    // that is not positive and copies only the len bytes actually filled.
                    while (true){ len = it.read(buffer); if (len<=0) break
                        bos.write(buffer, 0, len)
                    }
                }
            } finally {
                // The stream was given an explicit Inflater, so closing the stream leaves that
                // Inflater's native memory to this call, also when a read throws.
                inflater.end()
            }
            return bos.toByteArray()
        }
    }
}
