/*
 * Wraps one value and converts it to numbers, booleans, bytes or chars through its string form,
 * falling back to zero, an empty string or a simpler parse instead of throwing. Each with call
 * makes a new instance, so conversions share no state, and every numeric method starts from the
 * cleaned string from toNumber.
 */
package com.ellevik.ybutils.utils

import android.os.Build
import androidx.annotation.RequiresApi

@Suppress("unused")
class ValueOf private constructor() {

    companion object {
        const val ZERO = '0'
        const val NULL = "null"

        /* 每次转换取新实例，多线程同时转换时互不覆盖 */
        @JvmStatic
        fun with(obj: Any?) = ValueOf().value(obj)
    }

    private var obj: Any? = null

    private fun value(obj: Any?): ValueOf{
        this.obj = obj
        return this
    }

    override fun toString() = try { toObject()?.toString() ?: "" } catch (ignore: Exception) { "" }

    fun toObject() = obj

    @JvmOverloads
    fun toShort(radix: Int = 10) = try {
        toNumber().toShort(radix)
    } catch (ignore: Exception) { toDouble().toInt().toShort() }

    @JvmOverloads
    fun toInt(radix: Int = 10) = try {
        toNumber().toInt(radix)
    } catch (ignore: Exception) { toDouble().toInt() }

    @JvmOverloads
    fun toLong(radix: Int = 10) = try {
        toNumber().toLong(radix)
    } catch (ignore: Exception) { toDouble().toLong() }

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun toUnsignedLong() = toUnsignedLong(10)

    @RequiresApi(api = Build.VERSION_CODES.O)
    fun toUnsignedLong(radix: Int) = try {
        java.lang.Long.parseUnsignedLong(toNumber(), radix)
    } catch (ignore: Exception) { toLong(radix) }

    fun toFloat() = try {
        toNumber().toFloat()
    } catch (ignore: Exception) { toDouble().toFloat() }

    fun toDouble() = try {
        toNumber().toDouble()
    } catch (e: Exception){ e.printStackTrace(); 0.0 }

    fun toBoolean(): Boolean {
        val strBoolean = toString()
        return "true".equals(strBoolean, ignoreCase = true) || "1" == strBoolean
    }

    @JvmOverloads
    fun toByte(radix: Int = 10) = try {
        toString().toByte(radix)
    } catch (e: Exception){ e.printStackTrace(); (0x00).toByte() }

    fun toChar() = toChars().run { if (isEmpty()) null else get(0) }

    fun toChars() = try {
        toString().toCharArray()
    } catch (e: Exception){ e.printStackTrace(); charArrayOf() }

    @Throws(NullPointerException::class)
    fun toNumber() = try {
        toString().run {
            (if (isEmpty() || NULL == this) "$ZERO" else replace("，", "")
                .replace(",", "")).trim { it <= ' ' }
        }
    } catch (e: Exception) { e.printStackTrace(); (obj ?: "$ZERO").toString() }
}
