package com.ellevik.ybutils.utils

import android.content.Context
import android.os.Build
import android.text.Editable
import android.text.InputFilter
import android.text.Layout
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AlignmentSpan
import android.text.style.LeadingMarginSpan
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.ArrayRes
import androidx.annotation.RequiresApi
import com.ellevik.ybutils.utils.log.LogUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic
import kotlin.math.log
import kotlin.math.pow

object ObjUtils {
    /**
     * 获取单位数组
     * @param unitArrResId 单位数组id
     * @param unit 默认单位，无法从[unitArrResId]取得时使用
     */
    @JvmStatic
    private fun getUnit(context : Context?,
                        @ArrayRes unitArrResId : Int,
                        vararg unit : String) = context?.resources?.getStringArray(unitArrResId)
        ?: unit

    /**
     * 根据自定义模板处理成格式化数值
     * @param locale 地区
     * @param format 自定义模板
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数
     * @param mode 舍位模式
     */
    @JvmStatic
    fun toDecimalFormat(locale: Locale = LocaleUtil.getLocale(),
                        format : String, num : Double,
                        decimalCount : Int, mode : RoundingMode) : String = try {
        val dfFormat = StringBuilder(format)
        // Appends one '0' per decimal place to make a fixed-length fraction. Example: "#,###" with
        // decimalCount 2 becomes "#,###.00". Zero or negative counts add no fraction.
        if (decimalCount > 0) dfFormat.append(".").apply {
            for (i in 0 until decimalCount) append("0")
        }
        // Casts the locale instance to DecimalFormat. A locale whose NumberFormat is not a
        // DecimalFormat throws here and falls into the catch below.
        val df = DecimalFormat.getInstance(locale) as DecimalFormat
        df.roundingMode = mode
        // The symbols come from the same locale, so grouping and decimal separators follow it. The
        // pattern itself is always written with '.' and ','.
        df.decimalFormatSymbols = DecimalFormatSymbols.getInstance(locale)
        df.applyPattern(dfFormat.toString())
        // BigDecimal.valueOf uses the shortest decimal string of the double, so 0.1 formats as 0.1
        // and not its binary expansion.
        df.format(BigDecimal.valueOf(num))
    }catch (e : Exception){
        e.printStackTrace()
        // Any formatting failure, such as a malformed pattern, returns the plain Double string
        // instead of throwing.
        num.toString()
    }

    /**
     * 根据自定义模板处理成格式化数值，默认地区
     * @param format 自定义模板
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数
     * @param mode 舍位模式
     */
    @JvmStatic
    fun toDecimalFormat(format : String, num : Double,
                        decimalCount : Int, mode : RoundingMode): String =
        toDecimalFormat(LocaleUtil.getLocale(), format,
            num, decimalCount, mode)

    /**
     * 根据自定义模板处理成格式化数值
     * @param format 自定义模板
     * @param num 需要处理的源数值
     * @param mode 舍位模式，保留2位小数点
     */
    @JvmStatic
    fun toDecimalFormat(format : String, num : Double,
                        mode : RoundingMode): String =
        toDecimalFormat(format, num, 2, mode)

    /**
     * 根据自定义模板处理成格式化数值
     * @param num 需要处理的源数值
     * @param mode 舍位模式，模板format为 "###"
     */
    @JvmStatic
    fun toDecimalFormat(num : Double, mode : RoundingMode): String =
        toDecimalFormat("###", num, mode)

    /**
     * 根据自定义模板处理成格式化数值
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数，模板format为 "###"
     */
    @JvmStatic
    fun toDecimalFormat(num : Double, decimalCount: Int): String =
        toDecimalFormat("###", num, decimalCount, RoundingMode.DOWN)

    /**
     * 根据自定义模板处理成格式化数值
     * 舍位mode为 [RoundingMode.DOWN]
     * @param locale 地区
     * @param format 自定义模板
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toDecimalFormat(locale: Locale = LocaleUtil.getLocale(),
                        format : String, num : Double,
                        decimalCount: Int): String = toDecimalFormat(locale,
        format, num, decimalCount, RoundingMode.DOWN)

    /**
     * 根据自定义模板处理成格式化数值
     * 自定义模板为 "###"
     * @param locale 地区
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数
     * @param mode 舍位模式
     */
    @JvmStatic
    fun toDecimalFormat(locale: Locale = LocaleUtil.getLocale(),
                        num : Double, decimalCount: Int,
                        mode : RoundingMode): String =
        toDecimalFormat(locale, "###", num, decimalCount, mode)

    /**
     * 根据自定义模板处理成格式化数值
     * 舍位mode为 [RoundingMode.DOWN]
     * 默认地区
     * @param format 自定义模板
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toDecimalFormat(format : String, num : Double, decimalCount: Int): String =
        toDecimalFormat(format, num, decimalCount, RoundingMode.DOWN)

    /**
     * 根据自定义模板处理成格式化数值
     * 自定义模板为 "###"
     * 舍位mode为 [RoundingMode.DOWN]
     * 默认地区
     * @param num 需要处理的源数值
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toDecimalFormat(locale: Locale = LocaleUtil.getLocale(),
                        num : Double, decimalCount: Int): String =
        toDecimalFormat(locale, num, decimalCount, RoundingMode.DOWN)

    /**
     * 根据自定义模板处理成格式化数值，不保留小数
     * 指定地区
     * @param locale 地区
     * @param format 自定义模板
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toDecimalFormat(locale: Locale = LocaleUtil.getLocale(),
                        format : String, num : Double): String =
        toDecimalFormat(locale, format, num, 0)

    /**
     * 根据自定义模板处理成格式化数值
     * 自定义模板为 "###"
     * 指定地区
     * @param locale 地区
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toDecimalFormat(locale: Locale = LocaleUtil.getLocale(),
                        num : Double): String = toDecimalFormat(locale, num, 0)

    /**
     * 根据自定义模板处理成格式化数值
     * 默认地区
     * @param format 自定义模板
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toDecimalFormat(format : String, num : Double): String =
        toDecimalFormat(LocaleUtil.getLocale(), format, num)

    /**
     * 根据自定义模板处理成格式化数值
     * 自定义模板为 "###"
     * 默认地区
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toDecimalFormat(num : Double): String = toDecimalFormat(LocaleUtil.getLocale(), num)

    /**
     * 将数值转为金额显示方式，会自动添加","
     * @param locale 地区
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toPriceDecimal(locale: Locale = LocaleUtil.getLocale(),
                       num : Double, decimalCount : Int): String =
        toDecimalFormat(locale, "#,###", num, decimalCount)

    /**
     * 将数值转为金额显示方式，不保留小数
     * @param locale 地区
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toPriceDecimal(locale: Locale = LocaleUtil.getLocale(),
                       num : Double): String = toPriceDecimal(locale, num, 0)

    /**
     * 将数值转为金额显示方式，使用默认地区
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toPriceDecimal(num : Double, decimalCount : Int): String =
        toPriceDecimal(LocaleUtil.getLocale(), num, decimalCount)

    /**
     * 将数值转为金额显示方式，使用默认地区
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toPriceDecimal(num : Double): String = toPriceDecimal(num, 0)

    /**
     * 以[String]返回数字大小
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?,
                            locale: Locale = LocaleUtil.getLocale(),
                            num : Double, decimalCount : Int,
                            disableRound : Boolean): Array<String> {
        // With a Context, the string array resource replaces the default units entirely. Without
        // one, the defaults "", K, M, B are used with a span of 1000.
        val unit = getUnit(context, R.array.stringToNumberSize, *mDefShorthandUnit)
        val result = toShorthand(locale, num, 1000, decimalCount, disableRound, *unit)
        // Splits on '.' only, so with a locale whose decimal separator is ',' no split occurs and
        // a zero fraction is kept.
        val splitOfPeriod = result[0].split(PERIOD.toString())
        if(splitOfPeriod.size >= 2) //小数部分为0时去掉小数
            // Drops an all-zero fraction, so "2.0" becomes "2" while "2.5" is kept.
            if (splitOfPeriod[1].toDouble() == 0.0) result[0] = splitOfPeriod[0]
        return result
    }

    /**
     * 以[String]返回数字大小，采用默认地区信息
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?, num : Double,
                            decimalCount : Int, disableRound : Boolean): Array<String> =
        toNumberSizeOfSplit(context, LocaleUtil.getLocale(), num, decimalCount, disableRound)

    /**
     * 以[String]返回数字大小，采用默认地区信息
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?, num : Double,
                            decimalCount : Int): Array<String> =
        toNumberSizeOfSplit(context, num, decimalCount, false)

    /**
     * 以[String]返回数字大小
     * 采用默认 保留1位位数
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?,
                            locale: Locale = LocaleUtil.getLocale(),
                            num : Double, disableRound : Boolean): Array<String> =
        toNumberSizeOfSplit(context, locale, num, 1, disableRound)

    /**
     * 以[String]返回数字大小
     * 采用默认保留点后1位位数，默认舍位模式
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?,
                            locale: Locale = LocaleUtil.getLocale(), num : Double
    ): Array<String> = toNumberSizeOfSplit(context, locale, num, false)

    /**
     * 以[String]返回数字大小，采用默认地区信息
     * 采用默认 保留1位位数
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?, num : Double,
                            disableRound : Boolean): Array<String> =
        toNumberSizeOfSplit(context, num, 1, disableRound)

    /**
     * 以[String]返回数字大小
     * 采用默认 保留1位位数，默认舍位模式
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toNumberSizeOfSplit(context: Context?, num : Double): Array<String> =
        toNumberSizeOfSplit(context, num, false)

    /**
     * 将[toNumberSizeOfSplit]返回的[String]进行拼接并返回
     * @see ObjUtils.toNumberSizeOfSplit
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSize(context: Context?,
                     locale: Locale = LocaleUtil.getLocale(),
                     num : Double, decimalCount : Int,
                     disableRound : Boolean): String {
        val tmps = toNumberSizeOfSplit(context, locale, num, decimalCount, disableRound)
        return "${tmps[0]}${tmps[1]}"
    }

    /**
     * 将[toNumberSizeOfSplit]返回的[String]进行拼接并返回，采用默认地区信息
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化
     * @param decimalCount 保留小数点后数位位数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSize(context: Context?, num : Double,
                     decimalCount: Int, disableRound: Boolean): String =
        toNumberSize(context, LocaleUtil.getLocale(), num, decimalCount, disableRound)

    /**
     * 将[toNumberSizeOfSplit]返回的[String]进行拼接并返回，采用默认地区信息
     * 默认舍位模式
     * @see ObjUtils.toNumberSize
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toNumberSize(context: Context?, num : Double, decimalCount: Int): String =
        toNumberSize(context, num, decimalCount, false)

    /**
     * 将[toNumberSizeOfSplit]返回的[String]进行拼接并返回
     * 采用默认 保留1位位数
     * @see ObjUtils.toNumberSize
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param disableRound 使用[Math]或[BigDecimal]舍位
     */
    @JvmStatic
    fun toNumberSize(context: Context?,
                     locale: Locale = LocaleUtil.getLocale(), num : Double,
                     disableRound: Boolean): String =
        toNumberSize(context, locale, num, 1, disableRound)

    /**
     * 将[toNumberSizeOfSplit]返回的[String]进行拼接并返回
     * 采用默认保留点后1位位数，默认舍位模式
     * @see ObjUtils.toNumberSize
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化
     */
    @JvmStatic
    fun toNumberSize(context: Context?,
                     locale: Locale = LocaleUtil.getLocale(), num : Double): String =
        toNumberSize(context, locale, num, false)

    /**
     * 将[toNumberSizeOfSplit]返回的[String]进行拼接并返回，采用默认地区信息
     * 采用默认 保留1位位数，默认舍位模式
     * @see ObjUtils.toNumberSize
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化
     */
    @JvmStatic
    fun toNumberSize(context: Context?, num : Double): String = toNumberSize(context, num, 1)

    /**
     * 以[String]返回内存大小
     * 例如：num 为 1024 KB，则
     *      String[0] -> 1 (大小)
     *      String[1] -> MB (单位)
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toMemorySizeOfSplit(context: Context?,
                            locale: Locale = LocaleUtil.getLocale(),
                            num : Double, decimalCount : Int): Array<String> {
        // Used only when no Context is given. The memory scale steps by 1024 from bytes.
        val arr = arrayOf("B", "KB", "MB", "GB", "TB",
            "PB", "EB", "ZB", "YB", "BB", "NB", "DB", "CB")
        val unit = getUnit(context, R.array.stringToMemorySize, *arr)
        // Calls the overload whose disableRound defaults to false, so memory sizes are rounded by
        // String.format.
        return toShorthand(locale, num, 1024, decimalCount, false, *unit)
    }

    /**
     * 以[String]返回内存大小，采用默认地区信息
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toMemorySizeOfSplit(context: Context?,
                            num : Double, decimalCount : Int): Array<String> =
        toMemorySizeOfSplit(context, LocaleUtil.getLocale(), num, decimalCount)

    /**
     * 以[String]返回内存大小，默认保留小数点后2位
     * 例如：num 为 1024 KB，则
     *      String[0] -> 1 (大小)
     *      String[1] -> MB (单位)
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toMemorySizeOfSplit(context: Context?,
                            locale: Locale = LocaleUtil.getLocale(),
                            num : Double): Array<String> = toMemorySizeOfSplit(context, locale, num, 2)

    /**
     * 以[String]返回内存大小，采用默认地区信息，默认保留小数点后2位
     * 例如：num 为 1024 KB，则
     *      String[0] -> 1 (大小)
     *      String[1] -> MB (单位)
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toMemorySizeOfSplit(context: Context?, num : Double): Array<String> =
        toMemorySizeOfSplit(context, num, 2)

    /**
     * 将[toMemorySizeOfSplit]返回的[String]进行拼接并返回
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toMemorySize(context: Context?,
                     locale: Locale = LocaleUtil.getLocale(),
                     num : Double, decimalCount : Int): String {
        val arrStr = toMemorySizeOfSplit(context, locale, num, decimalCount)
        return "${arrStr[0]}${arrStr[1]}"
    }

    /**
     * 将[toMemorySizeOfSplit]返回的[String]进行拼接并返回，采用默认地区信息
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toMemorySize(context: Context?, num : Double, decimalCount : Int): String =
        toMemorySize(context, LocaleUtil.getLocale(), num, decimalCount)

    /**
     * 将[toMemorySizeOfSplit]返回的[String]进行拼接并返回
     * 采用默认 保留2位位数，默认舍位模式
     * @see ObjUtils.toMemorySize
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toMemorySize(context: Context?,
                     locale: Locale = LocaleUtil.getLocale(),
                     num : Double): String = toMemorySize(context, locale, num, 2)

    /**
     * 将[toMemorySizeOfSplit]返回的[String]进行拼接并返回，采用默认地区信息
     * 采用默认 保留2位位数，默认舍位模式
     * @see ObjUtils.toMemorySize
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化
     */
    @JvmStatic
    fun toMemorySize(context: Context?, num : Double): String = toMemorySize(context, num, 2)

    /**
     * 以[Double]返回内存大小
     * @param context [Context]，用于取[unit]字符信息
     * @param locale 地区
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toMemorySizeOfDouble(context: Context?,
                             locale: Locale = LocaleUtil.getLocale(),
                             num : Double, decimalCount : Int): Double =
        NumberFormat.getInstance(locale).parse(toMemorySizeOfSplit(context, locale, num, decimalCount)[0])!!.toDouble()

    /**
     * 以[Double]返回内存大小，采用默认地区信息
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     * @param decimalCount 保留小数点后数位位数
     */
    @JvmStatic
    fun toMemorySizeOfDouble(context: Context?, num : Double, decimalCount: Int): Double =
        toMemorySizeOfDouble(context, LocaleUtil.getLocale(), num, decimalCount)

    /**
     * 以[Double]返回内存大小，默认保留小数点后2位
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toMemorySizeOfDouble(context: Context?,
                             locale: Locale = LocaleUtil.getLocale(),
                             num : Double): Double = toMemorySizeOfDouble(context, locale, num, 2)

    /**
     * 以[Double]返回内存大小，采用默认地区信息，默认保留小数点后2位
     * @param context [Context]，用于取[unit]字符信息
     * @param num 需要处理的格式化的源数
     */
    @JvmStatic
    fun toMemorySizeOfDouble(context: Context?, num : Double): Double =
        toMemorySizeOfDouble(context, num, 2)

    /**
     * 以[Array]返回大小
     * 例如：num 为 1024 KB，span为 1024，则
     *      String[0] -> 1 (大小)
     *      String[1] -> MB (单位)
     * @param locale 地区
     * @param num 需要处理的格式化的源数
     * @param span 跨度(倍数)
     * @param decimalCount 保留小数点后数位位数
     * @param disableRound 是否使用[BigDecimal]舍位
     * @param unit 自定义单位，若为Empty，则采用默认单位
     */
    @JvmStatic
    fun toShorthand(locale: Locale = LocaleUtil.getLocale(),
                    num : Double, span : Int, decimalCount : Int,
                    disableRound : Boolean = false,
                    vararg unit : String): Array<String>{
        // An empty vararg falls back to the default shorthand units, so unit[0] below always
        // exists.
        val unit = unit.ifEmpty { mDefShorthandUnit }
        // Zero, negative or NaN-free non-positive input skips the log, which would be undefined,
        // and returns the raw number with the first unit. A span of 0 or 1 is not rejected here.
        if (num <= 0 || span < 0) return arrayOf(num.toString(), unit[0])
        // Picks the unit index as the integer part of log base span of num. Example: num 1536,
        // span 1024 gives logNum 1, result 1.5.
        val logNum = log(num, span.toDouble()).toInt().coerceIn(0, unit.size - 1)
        val result = num / span.toDouble().pow(logNum.toDouble())

        LogUtil.e("TAG", "Memory -> " +
                "result: $result, " +
                "format: ${toDecimalFormat(locale, result, decimalCount)}")

        // Index 0 holds the formatted value and index 1 holds the unit.
        val tmp = Array(2) { "" }
        // When disableRound is true the value goes through DecimalFormat with RoundingMode.DOWN
        // (truncation). Otherwise String.format rounds half-up. Example: 1.99 with one decimal
        // gives 1.9 versus 2.0.
        tmp[0] = if (disableRound) {
            toDecimalFormat(locale, result, decimalCount)
        } else {
            val format = "%.${decimalCount}f"
            String.format(locale, format, result)
        }
        // The index is clamped into the unit array, so values beyond the last unit keep the last
        // unit and show a larger leading number. Example: 1000^5 with units "", K, M, B gives
        // "1000000" and "B".
        tmp[1] = unit[logNum]
        return tmp
    }

    /**
     * 以[Array]返回大小
     * 例如：num 为 1024 KB，span为 1024，则
     *      String[0] -> 1 (大小)
     *      String[1] -> MB (单位)
     * @param num 需要处理的格式化的源数
     * @param span 跨度(倍数)
     * @param decimalCount 保留小数点后数位位数
     * @param unit 自定义单位，若为Empty，则采用默认单位
     */
    @JvmStatic
    fun toShorthand(num : Double, span : Int,
                    decimalCount : Int, vararg unit : String): Array<String> =
        toShorthand(LocaleUtil.getLocale(), num, span, decimalCount, false, *unit)

    /**
     * 以[Array]返回大小
     * 例如：num 为 1024 KB，span为 1024，则
     *      String[0] -> 1 (大小)
     *      String[1] -> MB (单位)
     * @param num 需要处理的格式化的源数
     * @param span 跨度(倍数)
     * @param unit 自定义单位，若为Empty，则采用默认单位
     */
    @JvmStatic
    fun toShorthand(num : Double, span : Int,
                    vararg unit : String): Array<String> =
        toShorthand(LocaleUtil.getLocale(), num, span, 0, false, *unit)

    /**
     * 是否包含中文字符
     */
    @JvmStatic
    fun isChineseChar(s: String) =
        Pattern.compile("[\\u4e00-\\u9fa5]").matcher(s).find()

    /**
     * 是否为英文字符
     */
    @JvmStatic
    fun isEnglishChar(c: Char) =
        c in 'A'..'Z' || c in 'a'..'z'

    /**
     * 是否全为英文字符
     */
    @JvmStatic
    fun isEnglishChar(s: String?)=
        if (s.isNullOrEmpty()) false else s.all { isEnglishChar(it) }

    /**
     * 是否为编号
     */
    @JvmStatic
    fun isNumber(c: Char) = c in '0'..'9'

    /**
     * 是否为字符串编号
     */
    @JvmStatic
    fun isNumber(s: String?) =
        if (s.isNullOrEmpty()) false else s.all { isNumber(it) }

    /**
     * 是否为小数
     */
    @JvmStatic
    fun isDecimalNumber(s: String?): Boolean {
        if (s.isNullOrEmpty()) return false
        var periodCount = 0
        // Counts periods while checking that every other character is an ASCII digit.
        if (!s.all {
                if (it == PERIOD) { periodCount++; true }
                else isNumber(it)
        }) return false
        // A valid decimal needs exactly one period, a digit before it, and at least two
        // characters. "1." passes, while ".5" and "1" fail.
        return !(s.startsWith(PERIOD.toString())
                || s.length <= 1
                || periodCount!=1)
    }

    /**
     * 是否全为英文字符或数字
     */
    @JvmStatic
    fun isEnglishOrNumber(s: String?): Boolean {
        if (s.isNullOrEmpty()) return false
        return s.all { isEnglishChar(it) || isNumber(it) }
    }

    /**
     * 是否由英文字符与数字组成
     */
    @JvmStatic
    fun isEnglishAndNumber(s: String?,
                           minEnglishCount : Int,
                           minNumberCount : Int): Boolean {
        if (s.isNullOrEmpty()) return false

        var englishCount = 0
        var numberCount = 0

        // all() stops at the first character that is neither letter nor digit, so the counts can
        // fall short. The length check below then rejects the string.
        s.all {
            val isEnglish = isEnglishChar(it)
            val isNumber = isNumber(it)

            if (isEnglish) englishCount++
            if (isNumber) numberCount++

            isEnglish || isNumber
        }

        // Requires at least minEnglishCount ASCII letters and minNumberCount digits, and nothing
        // else in the string.
        return englishCount >= minEnglishCount
                && numberCount >= minNumberCount
                && (englishCount + numberCount) == s.length

    }

    @JvmStatic
    fun isEnglishAndNumber(s: String?,) = isEnglishAndNumber(s, 1, 1)

    @JvmStatic
    fun valueOf(`object`: Any?): ValueOf = ValueOf.with(`object`)

    @JvmStatic
    fun parseString(`object`: Any?): String = valueOf(`object`).toString()

    @JvmStatic
    fun parseObject(`object`: Any?): Any? = valueOf(`object`).toObject()

    @JvmStatic
    fun parseByte(`object`: Any?, radix : Int): Byte =
        valueOf(`object`).toByte(radix)

    @JvmStatic
    fun parseByte(`object`: Any?): Byte = valueOf(`object`).toByte()

    @JvmStatic
    fun parseDouble(`object`: Any?): Double = valueOf(`object`).toDouble()

    @JvmStatic
    fun parseShort(`object`: Any?): Short = valueOf(`object`).toShort()

    @JvmStatic
    fun parseShort(`object`: Any?, radix : Int): Short =
        valueOf(`object`).toShort(radix)

    @JvmStatic
    fun parseInt(`object`: Any?, radix : Int): Int =
        valueOf(`object`).toInt(radix)

    @JvmStatic
    fun parseInt(`object`: Any?): Int = valueOf(`object`).toInt()

    @JvmStatic
    fun parseLong(`object`: Any?, radix : Int): Long =
        valueOf(`object`).toLong(radix)

    @JvmStatic
    fun parseLong(`object`: Any?): Long = valueOf(`object`).toLong()

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun parseUnsignedLong(`object`: Any?, radix : Int): Long =
        valueOf(`object`).toUnsignedLong(radix)

    @JvmStatic
    @RequiresApi(Build.VERSION_CODES.O)
    fun parseUnsignedLong(`object`: Any?): Long =
        valueOf(`object`).toUnsignedLong()

    @JvmStatic
    fun parseFloat(`object`: Any?): Float = valueOf(`object`).toFloat()

    @JvmStatic
    fun parseChars(`object`: Any?): CharArray = valueOf(`object`).toChars()

    @JvmStatic
    fun parseChar(`object`: Any?): Char? = valueOf(`object`).toChar()

    @JvmStatic
    fun parseBoolean(`object`: Any?): Boolean = valueOf(`object`).toBoolean()

    @JvmStatic
    fun parseNumberString(`object`: Any?): String = valueOf(`object`).toNumber()

    @JvmStatic
    fun afterTextChangedOfCheckDecimal(et: EditText?,
                                       edit: Editable?,
                                       tw: TextWatcher?,
                                       maxLength : Int,
                                       decimalCount : Int) {
        et?:return
        edit?:return
        tw?:return
        try {
            var content = edit.toString()
            val period = PERIOD.toString()
            val zero = "0"
            // Detaches the watcher before editing so the replace calls below do not re-enter
            // afterTextChangedOfCheckDecimal. It is re-attached at the end.
            et.removeTextChangedListener(tw)
            // Replaces every existing input filter with a single length filter on each call.
            et.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(maxLength))
            var index: Int = content.indexOf(period)//获取小数点的位置
            if (index > -1) {//如果含有小数点时
                // Truncates the fraction to decimalCount digits. Example: "3.14159" with 2 becomes
                // "3.14".
                if (content.length - index - 1 > decimalCount) {//如果小数点后的字数超过了最大限制
                    content = content.substring(0, index + decimalCount + 1)//截取
                    edit.replace(0, edit.length, content.trim())//替换
                }
            }
            if (content.trim() == period) { //输入小数点时，前面加0
                content = zero + content
                edit.replace(0, edit.length, content.trim())//替换
            }
            //下面判断字符串是否以零开头
            if (content.startsWith(zero) && content.trim().length > 1
                    && !content.startsWith(period, 1)) {
                // Removes only one leading zero per call. "007" becomes "07", and the edit
                // triggers another pass once the watcher is attached again.
                edit.replace(0, 1, "") //以零开头且后面不是小数点时，去掉开头的零
            }
            // On an exception the watcher is not re-added, because this line is skipped.
            et.addTextChangedListener(tw)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun afterTextChangedOfCheckDecimal(et: EditText?,
                                       edit: Editable?,
                                       tw: TextWatcher?) {
        // Defaults are a 16-character limit and 2 decimals.
        afterTextChangedOfCheckDecimal(et, edit, tw, 16, 2)
    }

    @JvmStatic
    fun toNewIntArrays(start : Int, end : Int, centre: IntArray? = null) =
        if (centre == null || centre.isEmpty()) intArrayOf(start, end) else
            IntArray(centre.size + 2).apply {
                this[0] = start
                this[this.size - 1] = end
                System.arraycopy(centre, 0, this, 1, centre.size)
            }

    @JvmStatic
    fun substringSafe(text: String, startIndex: Int, endIndex: Int): String {
        // 确保 endIndex 不大于实际长度
        val endPosition = text.codePointCount(0,
            minOf(endIndex, text.length)
        )
        // 计算实际的 startIndex 和 endIndex
        val realStartIndex = text.offsetByCodePoints(0, startIndex)
        // Converts the code-point count back to a char offset, so a surrogate pair is never split
        // at the end.
        val realEndIndex = text.offsetByCodePoints(0, endPosition)
        // 返回正确的切割结果
        return text.substring(realStartIndex, realEndIndex)
    }

    @JvmOverloads
    fun setFirstLineIndent(tv: TextView,
                           text: SpannableString,
                           indentEveryLine: Boolean = false,
                           indentChars : Int = 2,
                           updateText: Boolean = true) : SpannableString {
        // The indent width is indentChars times the text size in pixels, which is roughly one
        // full-width character each.
        val indentSpaceWidth = indentChars * tv.textSize.toInt()

        if(indentEveryLine){ //给每一行添加缩进
            var start = 0
            // Each span covers one line without its '\n'. start skips the newline by adding 1,
            // keeping offsets aligned with the original text.
            text.split("\n").forEach {
                val end = start + it.length
                text.setSpan(
                    LeadingMarginSpan.Standard(indentSpaceWidth, 0),
                    start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                start = end + 1
            }
        }else{ //只给第一行添加缩进
            text.setSpan(
                LeadingMarginSpan.Standard(indentSpaceWidth, 0),
                0, text.indexOf('\n').takeIf { it != -1 } ?: text.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        if(updateText) tv.text = text

        return text
    }

    @JvmOverloads
    fun setFirstLineIndent(tv: TextView,
                           text: String,
                           indentEveryLine: Boolean = false,
                           indentChars : Int = 2,
                           updateText: Boolean = true) : SpannableString =
        setFirstLineIndent(tv, SpannableString(text), indentEveryLine, indentChars, updateText)

    @JvmOverloads
    fun setRightJustifiedText(tv: TextView,
                              text: SpannableString = SpannableString(tv.text),
                              updateText: Boolean = true, vararg rightText : String)
    : SpannableString {

        // With no right-side strings it returns a copy of the view text and ignores the passed
        // text and updateText.
        if(rightText.isEmpty()) return SpannableString(tv.text)

        rightText.forEach {
            // The span runs from the last occurrence of each string to the end of the text. Each
            // later string adds a span that may overlap earlier ones.
            val signatureStart = text.lastIndexOf(it)
            val signatureEnd = text.length

            // ALIGN_OPPOSITE aligns to the right in left-to-right text.
            val alignmentSpan = AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE)
            text.setSpan(alignmentSpan, signatureStart, signatureEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        if(updateText) tv.text = text
        return text
    }

    /**
     * The decimal separator used by the input checks and the fraction splitting. It does not
     * depend on the locale.
     */
    private const val PERIOD = '.'

    /**
     * Index 0 is an empty unit for values under one span.
     */
    private val mDefShorthandUnit = arrayOf("", "K", "M", "B")
}
