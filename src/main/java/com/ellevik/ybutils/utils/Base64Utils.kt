package com.ellevik.ybutils.utils

import android.annotation.SuppressLint

import java.nio.charset.Charset
import java.util.Base64

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.text.Charsets

/**
 * Base64编码工具
 */
object Base64Utils {
    /**
     * These are process-wide defaults. Default arguments are read at call time, so the setters
     * change every later call that omits flag or charset.
     */
    private var mDefaultFlags: Int            = android.util.Base64.NO_WRAP
    private var mDefaultCharset: Charset      = Charsets.UTF_8
    private var isJavaMode: Boolean           = false

    /**
     * 获取默认标识
     */
    @JvmStatic
    fun defaultFlag()           = mDefaultFlags
    /**
     * 获取默认编码集
     */
    @JvmStatic
    fun defaultCharset(): Charset = mDefaultCharset
    /**
     * 是否为java模式
     */
    @JvmStatic
    fun isJavaMode() = isJavaMode

    /**
     * 设置模式
     * @param mode 是否使用[java.util.Base64] 类来实现 Base64编码 VS
     *             [android.util.Base64] 类来实现 Base64编码
     * */
    @JvmStatic
    fun setJavaMode(mode: Boolean) {
        isJavaMode = mode
    }

    /**
     * 设置Base64标识
     */
    @JvmStatic
    fun setBase64Flags(flags: Int) {
        mDefaultFlags   = flags
    }

    /**
     * 设置编码方式
     */
    @JvmStatic
    fun setCharset(charset: Charset) {
        mDefaultCharset = charset
    }

    /**
     * Base64编码
     * @param data 要编码的资源字节数组
     * @param flag   要设置的标识
     * @return 编码后的字节数组
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun encode(data: ByteArray, flag: Int = mDefaultFlags): ByteArray {
        return if (isJavaMode) {
            // Java mode ignores flag and always uses the standard alphabet with padding and no
            // line breaks. java.util.Base64 exists only from API 26. The lint warning is
            // suppressed, but the limit still applies.
            Base64.getEncoder().encode(data)!!
        } else {
            // With the NO_WRAP default the output has no line breaks; e.g. "abc" encodes to
            // "YWJj".
            android.util.Base64.encode(data, flag)!!
        }
    }

    /**
     * Base64编码（字节数组）
     * @param data 要编码的资源字节数组
     * @param charset 编码类型
     * @param flag   要设置的标识
     * @return 编码后的字符串
     */
    @JvmStatic
    @JvmOverloads
    fun encodeToString(
        data: ByteArray,
        charset: Charset = mDefaultCharset,
        flag   : Int     = mDefaultFlags,
    ): String = if (data.isEmpty()) {
        ""
    } else {
        // The encoded bytes are ASCII, so any ASCII-compatible charset gives the same text.
        String(encode(
            data = data,
            flag = flag,
        ), charset)
    }

    /**
     * Base64编码（字符串）
     * @param data 要编码的字符串
     * @param charset 编码类型
     * @param flag   要设置的标识
     * @return 编码后的字符串
     */
    @JvmStatic
    @JvmOverloads
    fun encodeToString(
        data: String,
        charset: Charset = mDefaultCharset,
        flag   : Int     = mDefaultFlags,
    ): String = encodeToString(
        data    = data.toByteArray(charset),
        charset = charset,
        flag    = flag
    )

    /**
     * Base64解码
     * @param data 要解码的资源字节数组
     * @param flag   要设置的标识
     * @return 解码后的字节数组
     */
    @JvmStatic
    @SuppressLint("NewApi")
    @JvmOverloads
    fun decode(data: ByteArray, flag: Int = mDefaultFlags): ByteArray {
        return if (isJavaMode) {
            // Malformed input throws IllegalArgumentException in both modes. The Java decoder also
            // rejects line breaks and the URL-safe alphabet.
            Base64.getDecoder().decode(data)
        } else {
            android.util.Base64.decode(data, flag)
        }
    }

    /**
     * Base64解码
     * @param data 要解码的资源字节数组
     * @param charset 编码类型
     * @param flag   要设置的标识
     * @return 解码后的字符串
     */
    @JvmStatic
    @SuppressLint("NewApi")
    @JvmOverloads
    fun decodeToString(
        data: ByteArray,
        charset: Charset = mDefaultCharset,
        flag   : Int     = mDefaultFlags,
    ): String = String(decode(data, flag), charset)

    /**
     * Base64解码
     * @param data 要解码的字符串
     * @param charset 编码类型
     * @param flag   要设置的标识
     * @return 解码后的字符串
     */
    @JvmStatic
    @SuppressLint("NewApi")
    @JvmOverloads
    fun decodeToString(
        data: String,
        charset: Charset = mDefaultCharset,
        flag   : Int     = mDefaultFlags,
    ) = decodeToString(data.toByteArray(charset), charset, flag)
}
