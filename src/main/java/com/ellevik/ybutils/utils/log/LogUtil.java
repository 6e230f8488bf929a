/*
 * A static Android logging facade with five levels, 0 (V) to 4 (E). Each call is clamped to that
 * range and filtered by the debug flag, the callback flag and a minimum level. It is then
 * formatted, with selected arguments optionally turned into JSON, and captured with its caller's
 * location in an immutable LogRecord. That record may go to a user callback and, in debug mode, to
 * Logcat in chunks. Files are written only through the callback: on one daemon thread, the
 * LogEntity the callback returns decides where to write. The file name is reused or rotated by age
 * and size, and old log_*.log files are trimmed. Settings live in volatile static fields and in
 * the shared ENTITY, so either setDebugEnable or setCallLogEnable must be switched on before any
 * call produces output.
 */
package com.ellevik.ybutils.utils.log;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;
import androidx.arch.core.util.Function;

import com.alibaba.fastjson.JSON;
import com.ellevik.ybutils.utils.SysUtil;
import com.ellevik.ybutils.utils.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** 开发人员尽量使用LogMessage类，由于没有在底层做统一加操作，可能会存在因格式化产生的错乱错误 */
@SuppressWarnings("unused, SpellCheckingInspection")
public class LogUtil {
    /**
     * Fallback tag used whenever no global tag has been set, and also the Logcat tag for this
     * class's own internal warnings about JSON, callbacks and missing save paths.
     */
    private static final String TAG = "YB_TAG";

    /**
     * Fixed header placed as the first bracketed field of every line that toLogcatMessage builds,
     * for Logcat output and file output alike.
     */
    private static final String LOG_HEADER = "YB";
    /**
     * Maximum number of message characters per Logcat call. printRecord slices longer messages
     * into pieces of this size, so an 8000-character message is printed as 3500, 3500 and 1000
     * characters, each with its own header.
     */
    private static final int LOGCAT_MESSAGE_CHUNK_SIZE = 3500;
    /**
     * Tag length limit enforced by toLogcatTag only on API levels up to N_MR1 (25). Newer levels
     * accept the full tag.
     */
    private static final int MAX_LEGACY_LOGCAT_TAG_LENGTH = 23;
    /**
     * Level labels indexed by level number 0..4. typeToString reads them, and setLogSaveTypeText
     * may overwrite entries in place even though the array reference is final.
     */
    private static final String[] STRING_LOG_TYPE = {"V", "D", "I", "W", "E"};
    /**
     * Shared settings template: save path, enable flag, charset, interval, file count and byte
     * limit are all written here by the public setters. callLog passes it to the LogEntity
     * constructor for every callback record, so the callback starts from the current settings.
     */
    private static final LogEntity ENTITY = new LogEntity();
    /**
     * One worker thread runs every callback and file write in submission order. This is why
     * lastSaveLogName and the append/rotate decisions need no locking: they are only touched
     * inside tasks on this executor.
     */
    private static final ExecutorService LOG_FILE_EXECUTOR = Executors
            .newSingleThreadExecutor(run -> {
                Thread thread = new Thread(run, "ybutils-log-writer");
                // Daemon, so queued log writes never keep the process alive; records still queued
                // when the process ends are not written.
                thread.setDaemon(true);
                return thread;
            });
    /**
     * Null means TAG is used. When set, it becomes the base of every Logcat tag and the default
     * display tag.
     */
    private static volatile String mTagOfGlobal                 = null;

    /**
     * isDebug gates Logcat printing and isCall gates the callback; isLoggable lets a call through
     * when either is on.
     */
    private static volatile boolean isDebug                     = false;
    private static volatile boolean isCall                      = false;
    /**
     * Levels below this value are rejected before any string work. setMinLogLevel keeps it within
     * 0..4.
     */
    private static volatile int mMinLogLevel                    = 0;
    private static volatile boolean isCallerInfoEnable          = true;

    /**
     * User hook that receives one LogEntity per record on the writer thread. Its returned entity
     * controls whether and where the record is written to a file, and a null return skips the
     * write.
     */
    private static volatile Function<LogEntity, LogEntity> mCallLog;

    /**
     * True (the default) passes format arguments to String.format unchanged. False first replaces
     * each argument accepted by shouldPrintJson with its JSON string.
     */
    private static volatile boolean isSkipLogPrintJson          = true;
    /**
     * Backed by a ConcurrentHashMap so that classes can be added or removed while logging threads
     * iterate the set in shouldPrintJson.
     */
    private static final Set<Class<?>> mLogPrintJsonClassSet    = Collections
            .newSetFromMap(new ConcurrentHashMap<>());

    /**
     * 设置日志编码
     * @param charset 编码
     */
    public static void setLogSaveCharset(@NonNull Charset charset) {
        ENTITY.setCharset(charset);
    }

    /**
     * 设置日志保存地址
     * @param savePath      保存地址
     * @param isEnableSave  是否开启日志记录功能，默认开启
     */
    public static void setLogSavePath(@NonNull File savePath, boolean isEnableSave) {
        ENTITY.setSavePath(savePath, isEnableSave);
    }

    /**
     * 设置日志保存地址
     * @param savePath  保存地址
     */
    public static void setLogSavePath(@NonNull File savePath) {
        setLogSavePath(savePath, true);
    }

    /**
     * 设置日志保存地址
     * @param savePath      保存地址
     * @param isEnableSave  是否开启日志文件记录功能，默认开启
     */
    public static void setLogSavePath(String savePath, boolean isEnableSave) {
        setLogSavePath(new File(savePath), isEnableSave);
    }

    /**
     * 设置日志保存地址
     * @param savePath  保存地址
     */
    public static void setLogSavePath(String savePath) {
        setLogSavePath(savePath, true);
    }

    /**
     * 设置日志保存地址<br/>
     * 默认：外部缓存目录下的logs，不可用时使用obb目录下的logs
     * @param app           {@link Application}
     * @param isEnableSave  是否开启日志文件记录功能，默认开启
     */
    public static void setLogSavePath(Application app, boolean isEnableSave) {
        // The external cache directory is tried first and the obb directory second. Each lookup's
        // exception is only printed, so a failure falls through to the next option instead of
        // aborting.
        File baseDir = null;
        try {
            //Here, the app-specific cache directory is obtained in advance
            //and set to the log cache directory by default.
            baseDir = app.getExternalCacheDir();
        }catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if(baseDir == null)
                baseDir = SysUtil.getObbDir(app);
        }catch (Exception e) {
            e.printStackTrace();
        }

        // When neither directory is available, the save path already held in ENTITY is left
        // unchanged.
        if(baseDir == null) return;
        // The result is the base directory plus "logs" and a trailing separator. saveLogFile
        // creates that directory on the first write if it is missing.
        setLogSavePath(baseDir.getAbsolutePath() + File.separator + "logs" + File.separator,
                isEnableSave);
    }

    /**
     * 设置日志保存地址<br/>
     * 默认：外部缓存目录下的logs，不可用时使用obb目录下的logs
     * @param app {@link Application}
     */
    public static void setLogSavePath(Application app) { setLogSavePath(app, true); }

    /**
     * 获取日志记录路径
     * @return 路径
     */
    public static File getLogSaveFile() { return ENTITY.getSavePath(); }

    /**
     * 获取日志记录路径
     * @return 路径字符串
     */
    public static String getLogSavePath() {
        File file = getLogSaveFile();
        // Null when no save path has been stored in ENTITY yet.
        return file == null ? null : file.getAbsolutePath();
    }

    /**
     * 是否开启日志记录功能
     * @return true：是
     */
    public static boolean isEnableSaveLog() { return ENTITY.isEnableSave(); }

    /**
     * 设置日志文件的创建间隔，每次创建文件都需要查询上一次的时间是否大于了设置值，大于则生成新的文件，否则还是使用之前的
     * @param second 最新创建日志文件间隔时间，时间间隔，单位秒
     */
    public static void setNewLogFileIntervalSecond(long second) {
        ENTITY.setNewLogFileIntervalSecond(second);
    }

    /**
     * 获取日志创建间隔，单位秒
     * @return 秒
     */
    public static long getNewLogFileIntervalSecond() {
        return ENTITY.getNewLogFileIntervalSecond();
    }

    /**
     * 设置日志最大存在数量，小于等于0则不限制<br/>
     * 当{@link #setNewLogFileIntervalSecond(long)}时间较小时，需要注意创建的文件也会被更多利用
     * @param maxFileCount 数量
     */
    public static void setLogSaveMaxFileCount(int maxFileCount) {
        ENTITY.setLogSaveMaxFileCount(maxFileCount);
    }

    public static int getLogSaveMaxFileCount() {
        return ENTITY.getLogSaveMaxFileCount();
    }

    /**
     * 设置单个日志文件最大字节数，小于等于0则写入到同一个文件
     * @param maxFileBytes 单个日志文件最大字节数
     */
    public static void setLogSaveMaxFileBytes(long maxFileBytes) {
        ENTITY.setLogSaveMaxFileBytes(maxFileBytes);
    }

    public static long getLogSaveMaxFileBytes() {
        return ENTITY.getLogSaveMaxFileBytes();
    }

    /**
     * 设置日志有哪些保存类型标识
     * @param logTypes 保存类型文字
     */
    public static void setLogSaveTypeText(@Size(5) String[] logTypes) {
        // Arrays shorter than five are ignored, and extra elements beyond five are never read.
        // Null entries keep the current label, so {null, "DBG", null, null, null} changes only the
        // debug label.
        if(logTypes == null || logTypes.length < 5) return;
        for (int i = 0; i < STRING_LOG_TYPE.length; i++) {
            if(logTypes[i] == null) continue;
            STRING_LOG_TYPE[i] = logTypes[i];
        }
    }

    /**
     * 设置打印全局Tag<br/>
     * 可能存在的情况：使用该工具类在多个模块使用，可以通过此设置加以区分
     * @param tagOfGlobal Tag
     */
    public static void setTagOfGlobal(@NonNull String tagOfGlobal) {
        mTagOfGlobal = tagOfGlobal;
    }

    /**
     * 是否调试
     * @return          调试状态
     */
    public static boolean isDebug() {
        return isDebug;
    }

    /**
     * 设置最小输出日志级别。<br/>
     * 默认值为 0（V），即输出所有类型日志。<br/>
     * 例如设置为 3（W）后，verbose/debug/info 日志会被直接忽略。
     * @param minLogLevel 最小日志级别，范围 0~4
     */
    public static void setMinLogLevel(int minLogLevel) {
        // Out-of-range values are clamped: 9 becomes 4, so only errors pass, and -1 becomes 0, so
        // everything passes.
        mMinLogLevel = normalizeLogType(minLogLevel);
    }

    /** 获取当前最小输出日志级别 */
    public static int getMinLogLevel() {
        return mMinLogLevel;
    }

    /**
     * 是否输出调用方类名、方法名和行号。<br/>
     * 默认开启，关闭后可避免每次打印日志时查找调用栈。
     * @param enable true：输出调用方信息
     */
    public static void setCallerInfoEnable(boolean enable) {
        isCallerInfoEnable = enable;
    }

    /** 是否输出调用方类名、方法名和行号 */
    public static boolean isCallerInfoEnable() {
        return isCallerInfoEnable;
    }

    /**
     * 设置是否调试模式输出日志
     * @param app       {@link Application}
     * @param isDebug   是否调试模式
     * @param isAuto    是否根据编译模式自动调试
     */
    public static void setDebugEnable(@NonNull Application app,
                                      boolean isDebug,
                                      boolean isAuto) {
        if (isAuto) {
            // In auto mode debug ends up on only when it was requested and the app's
            // FLAG_DEBUGGABLE bit is set. A release build called with isDebug true therefore ends
            // up with isDebug false.
            final ApplicationInfo applicationInfo = app.getApplicationInfo();
            final int applicationFlags = ApplicationInfo.FLAG_DEBUGGABLE;
            LogUtil.isDebug = isDebug && ((applicationInfo.flags & applicationFlags)
                    == applicationFlags);
        }else {
            LogUtil.isDebug = isDebug;
        }

        // Every setDebugEnable call also resets the save path to the default app directory with
        // saving enabled. This overwrites an earlier custom path, so call setLogSavePath
        // afterwards to choose another location.
        setLogSavePath(app);
    }

    public static void setDebugEnable(@NonNull Application app,
                                      boolean isDebug) {
        setDebugEnable(app, isDebug,false);
    }

    /**
     * 根据应用是否可调试自动设置调试状态
     * @param app {@link Application}
     */
    public static void setDebugEnableOfAuto(@NonNull Application app) {
        // Requests debug but leaves the final decision to the app's debuggable flag, through the
        // auto branch above.
        setDebugEnable(app, true,true);
    }

    /**
     * 设置是否监听输出日志并调用回调
     * @param isCall true：回调
     */
    public static void setCallLogEnable(boolean isCall) {
        // Turning this on alone, with isDebug off, still makes calls pass isLoggable. Records then
        // reach the callback and file writing but not Logcat.
        LogUtil.isCall = isCall;
    }

    /**
     * 是否监听输出日志并调用回调
     * @return 回调状态
     */
    public static boolean isCallLogEnable() {
        return LogUtil.isCall;
    }

    /**
     * 监听是否允许写入日志<br/>
     * 注：onCallLog需要在{@link #setCallLogEnable(boolean)}开启的情况下，才会回调。
     * 并且如果需要自定义日志输出，需要重新设置{@link #setLogSavePath(Application)}，亦或者
     * 通过{@link LogEntity#setCustomMessage(String)}来自定义消息内容，否则消息内容默认使用{@link LogEntity#getMessage()}
     * 返回null则不写入日志文件
     * @param onCallback 是否允许写入
     */
    public static void setOnCallLogListener(Function<LogEntity, LogEntity> onCallback) {
        // callLog reads this field once per record, so replacing the listener while records are
        // queued affects only records logged afterwards.
        LogUtil.mCallLog = onCallback;
    }

    /**
     * 设置是否跳过{@link ILogPrintJson}自动格式化，默认开启。
     * @param skipLogPrintJson 是否跳过ILogPrintJson
     */
    public static void setSkipLogPrintJson(boolean skipLogPrintJson) {
        LogUtil.isSkipLogPrintJson = skipLogPrintJson;
    }

    /**
     * 添加JSON转换后的日志打印Class，如不设置，只有实现了{@link ILogPrintJson}接口的类会转换
     * @param printJsonClas Calss
     */
    public static void addLogPrintJsonClass(Class<?> printJsonClas) {
        if(printJsonClas == null) return;
        // Backed by a set, so adding the same class twice has no extra effect. Subclasses and
        // implementers of an added class also match, through isInstance.
        mLogPrintJsonClassSet.add(printJsonClas);
    }

    /**
     * 添加JSON转换后的日志打印Class，如不设置，只有实现了{@link ILogPrintJson}接口的类会转换
     * @param printJsonClasArray Calss或Calss数组
     */
    public static void addLogPrintJsonClass(Class<?>... printJsonClasArray) {
        if(printJsonClasArray == null) return;
        for (Class<?> printJsonClas : printJsonClasArray)
            addLogPrintJsonClass(printJsonClas);
    }

    /**
     * 移除JSON转换后的日志打印Class
     * @param printJsonClas Calss
     */
    public static void removeLogPrintJsonClass(Class<?> printJsonClas) {
        if(printJsonClas == null) return;
        mLogPrintJsonClassSet.remove(printJsonClas);
    }

    /**
     * 清空JSON转换后的日志打印Class，清空后只有实现了{@link ILogPrintJson}接口的类会转换
     */
    public static void clearLogPrintJsonClass() {
        mLogPrintJsonClassSet.clear();
    }

    /**
     * 对象转JSON<br/>
     * 如 JSON.toJSONString发生异常时则，直接返回String.valueOf(msg)
     * @param msg {@link Object}，需要是非基本数据类型
     * @return JSON字符串，如 JSON.toJSONString发生异常时则，直接返回String.valueOf(msg)
     */
    public static String toJSONString(Object msg){
        try {
            // Any RuntimeException from fastjson is logged as a warning and replaced by
            // String.valueOf, so argument serialization never makes a logging call throw.
            return JSON.toJSONString(msg);
        }catch (RuntimeException e) {
            Log.w(TAG, "JSON serialization failed, fallback to String.valueOf.", e);
            return String.valueOf(msg);
        }
    }

    /**
     * Verbose
     * @param gTag      非字符串则调用{@link Class#getSimpleName()}，
     *                  否则调用{@link String#valueOf(Object)}
     * @param gMessage  消息
     * @param args      格式化参数，用于String.format
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <T, S> int v(T gTag, @Nullable S gMessage, Object... args) {
        // These tag-plus-message overloads all delegate with the current global JSON-skip flag.
        // The numbers 0 to 4 passed here are the level indices for V, D, I, W and E.
        return printLog(0, isSkipLogPrintJson, gTag, gMessage, args);
    }

    /**
     * Debug
     * @param gTag      参看v()
     * @param gMessage  消息
     * @param args      格式化参数，用于String.format
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <T, S> int d(T gTag, @Nullable S gMessage, Object... args){
        return printLog(1, isSkipLogPrintJson, gTag, gMessage, args);
    }

    /**
     * Information
     * @param gTag      参看v()
     * @param gMessage  消息
     * @param args      格式化参数，用于String.format
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <T, S> int i(T gTag, @Nullable S gMessage, Object... args){
        return printLog(2, isSkipLogPrintJson, gTag, gMessage, args);
    }

    /**
     * Warn<br/>
     * 合理的条件下使用，切记不做无效操作
     * @param gTag      参看v()
     * @param gMessage  消息
     * @param args      格式化参数，用于String.format
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <T, S> int w(T gTag, @Nullable S gMessage, Object... args){
        return printLog(3, isSkipLogPrintJson, gTag, gMessage, args);
    }

    /**
     * Error
     * @param gTag      参看v()
     * @param gMessage  消息
     * @param args      格式化参数，用于String.format
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <T, S> int e(T gTag, @Nullable S gMessage, Object... args){
        return printLog(4, isSkipLogPrintJson, gTag, gMessage, args);
    }

    /**
     * Verbose
     * @param gMessage  消息
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int v(S gMessage){
        // A null tag makes toDisplayTag fall back to the global tag. No format arguments are
        // passed, so the message is printed without String.format.
        return v(null, gMessage);
    }

    /**
     * Debug
     * @param gMessage  消息
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int d(S gMessage){
        return d(null, gMessage);
    }

    /**
     * Information
     * @param gMessage  消息
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int i(S gMessage){
        return i(null, gMessage);
    }

    /**
     * Warn<br/>
     * 合理的条件下使用，切记不做无效操作
     * @param gMessage  消息
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int w(S gMessage){
        return w(null, gMessage);
    }

    /**
     * Error
     * @param gMessage  消息
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int e(S gMessage){
        return e(null, gMessage);
    }

    /**
     * Verbose
     * @param logMessage {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static int v(@Nullable LogMessage logMessage) {
        // The LogMessage overloads resolve the text through LogMessage.get() inside printLog. A
        // null LogMessage results in an empty message, which is still printed as one header line.
        return printLog(0, null, logMessage);
    }
    /**
     * Debug
     * @param logMessage {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static int d(@Nullable LogMessage logMessage) {
        return printLog(1, null, logMessage);
    }
    /**
     * Information
     * @param logMessage {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static int i(@Nullable LogMessage logMessage) {
        return printLog(2, null, logMessage);
    }
    /**
     * Warn<br/>
     * 合理的条件下使用，切记不做无效操作
     * @param logMessage {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static int w(@Nullable LogMessage logMessage) {
        return printLog(3, null, logMessage);
    }
    /**
     * Error
     * @param logMessage {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static int e(@Nullable LogMessage logMessage) {
        return printLog(4, null, logMessage);
    }

    /**
     * Verbose
     * @param gTag          参看v
     * @param logMessage    {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return              日志记录结果，-1代表未输出到Logcat
     */
    public static <T> int v(T gTag, @Nullable LogMessage logMessage) {
        return printLog(0, gTag, logMessage);
    }

    /**
     * Debug
     * @param gTag          参看v
     * @param logMessage    {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return              日志记录结果，-1代表未输出到Logcat
     */
    public static <T> int d(T gTag, @Nullable LogMessage logMessage) {
        return printLog(1, gTag, logMessage);
    }

    /**
     * Information
     * @param gTag          参看v
     * @param logMessage    {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return              日志记录结果，-1代表未输出到Logcat
     */
    public static <T> int i(T gTag, @Nullable LogMessage logMessage) {
        return printLog(2, gTag, logMessage);
    }

    /**
     * Warn<br/>
     * 合理的条件下使用，切记不做无效操作
     * @param gTag          参看v
     * @param logMessage    {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return              日志记录结果，-1代表未输出到Logcat
     */
    public static <T> int w(T gTag, @Nullable LogMessage logMessage) {
        return printLog(3, gTag, logMessage);
    }

    /**
     * Error
     * @param gTag          参看v
     * @param logMessage    {@link LogMessage}，一般用于完全的自定义日志类型等情况
     * @return              日志记录结果，-1代表未输出到Logcat
     */
    public static <T> int e(T gTag, @Nullable LogMessage logMessage) {
        return printLog(4, gTag, logMessage);
    }

    /**
     * Verbose
     * @param gMessage  {@link String}
     * @param args      格式化参数，用于format格式化
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int v(S gMessage, Object[] args){
        // A null tag selects the global tag, and the given array is used directly as the
        // String.format arguments, as a copy inside printLog.
        return printLog(0, isSkipLogPrintJson, (String) null, gMessage, args);
    }

    /**
     * Debug
     * @param gMessage  {@link String}
     * @param args      格式化参数，用于format格式化
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int d(S gMessage, Object[] args){
        return printLog(1, isSkipLogPrintJson, (String) null, gMessage, args);
    }

    /**
     * Information
     * @param gMessage  {@link String}
     * @param args      格式化参数，用于format格式化
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int i(S gMessage, Object[] args){
        return printLog(2, isSkipLogPrintJson, (String) null, gMessage, args);
    }

    /**
     * Warn<br/>
     * 合理的条件下使用，切记不做无效操作
     * @param gMessage  {@link String}，如不使用gMessage，建议使用LogMessage的Warn
     * @param args      格式化参数，用于format格式化
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int w(S gMessage, Object[] args){
        return printLog(3, isSkipLogPrintJson, (String) null, gMessage, args);
    }

    /**
     * Error
     * @param gMessage  {@link String}
     * @param args      格式化参数，用于format格式化
     * @return          日志记录结果，-1代表未输出到Logcat
     */
    public static <S> int e(S gMessage, Object[] args){
        return printLog(4, isSkipLogPrintJson, (String) null, gMessage, args);
    }

    /**
     * The level is checked here first, so LogMessage.get() is not called for filtered records. The
     * inner printLog repeats the check on the already-clamped value.
     */
    private static <T> int printLog(int type, T tag, @Nullable LogMessage logMessage) {
        final int safeCurrentType = normalizeLogType(type);
        if (!isLoggable(safeCurrentType)) return -1;
        return printLog(safeCurrentType,
                isSkipLogPrintJson,
                tag,
                logMessage == null ? null : logMessage.get()
        );
    }

    /**
     * 格式化消息，回调并输出日志
     * @param gTag 标识
     * @param gMessage 消息
     */
    private static <T, S> int printLog(int type,
                                       boolean isSkipLogPrintJson,
                                       T gTag,
                                       S gMessage,
                                       Object... args) {
        // The early exit comes before any tag, format or stack work. It returns -1 when both
        // output paths are off or the level is below the minimum.
        final int safeCurrentType = normalizeLogType(type);
        if (!isLoggable(safeCurrentType)) return -1;

        //DEBUG and CALL log status
        final boolean      currentIsDebug           = isDebug;
        // Both flags are read once into locals, so a concurrent toggle cannot give this record a
        // callback decision and a Logcat decision based on different settings.
        final boolean      currentIsCall            = isCall;
        // The display tag is shown inside the message brackets, while logcatTag is the
        // global-prefixed, possibly shortened tag handed to android.util.Log.
        final String       displayTag               = toDisplayTag(gTag);
        final String       logcatTag                = toLogcatTag(displayTag);
        String             currentMsg               = toMessage(gMessage);
        // A null message becomes the empty string, so the format and length calls below never see
        // null.
        if (currentMsg == null || currentMsg.length() == 0) currentMsg = "";
        if (args != null && args.length > 0) {
            // Copied so that swapping arguments for their JSON strings never changes the caller's
            // array.
            Object[] currentParams = Arrays.copyOf(args, args.length);
            try {
                if (!isSkipLogPrintJson) {
                    for (int i = 0; i < currentParams.length; i++) {
                        Object param = currentParams[i];
                        if (!shouldPrintJson(param)) continue;
                        currentParams[i] = toJSONString(param);
                    }
                }
                // Formatting is attempted only when at least one argument is given, so a message
                // containing a bare % without arguments is printed literally. For example, "id=%s"
                // with {42} gives "id=42".
                currentMsg = String.format(currentMsg, currentParams);
            } catch (Exception e) {
                // A bad pattern or mismatched arguments keep the raw pattern and append the
                // exception text instead of failing. For example, "n=%d" with "x" gives "n=%d |
                // format error: " followed by the exception message.
                currentMsg += " | format error: " + e.getMessage();
            }
        }

        long               createTimestamp          = DateTime.currentTimeMillis();
        // The stack is walked only when caller info is enabled. CallerInfo.EMPTY fails hasSource,
        // so no "at" line is appended to the output.
        CallerInfo         caller                   = isCallerInfoEnable
                ? findCaller()
                : CallerInfo.EMPTY;

        LogRecord record = new LogRecord(
                safeCurrentType,
                typeToString(safeCurrentType),
                logcatTag,
                displayTag,
                Thread.currentThread().getName(),
                createTimestamp,
                currentMsg,
                caller
        );

        // The callback runs before the debug check, so file saving through the callback keeps
        // working in builds where isDebug is off but isCall is on.
        if(currentIsCall) callLog(record);//回调日志
        //只匹配debug状态，正式版本无此类日志，log的回调日志暂时使用isCall来生效不过滤，否则回调将会失效
        if(!currentIsDebug) return -1;
        return printRecord(record);
    }

    private static int printRecord(@NonNull LogRecord record) {
        final String msg = record.message;
        final int length = msg.length();
        if (length == 0) {
            return printTypeLog(
                    record.logcatTag,
                    record.toLogcatMessage(""),
                    record.type
            );
        }

        int result = 0;
        // Each chunk is printed with the full header and caller line repeated. The method returns
        // only the last chunk's Log result.
        for (int beginIndex = 0; beginIndex < length; beginIndex += LOGCAT_MESSAGE_CHUNK_SIZE) {
            int endIndex = Math.min(length, beginIndex + LOGCAT_MESSAGE_CHUNK_SIZE);
            String subMsg = msg.substring(beginIndex, endIndex);
            result = printTypeLog(
                    record.logcatTag,
                    record.toLogcatMessage(subMsg),
                    record.type
            );
        }
        return result;
    }

    private static int printTypeLog(@NonNull String logcatTag, @NonNull String message, int type) {
        // The type has already been clamped to 0..4, so the final else is reached only for 0
        // (verbose).
        if(type == 1)
            return Log.d(logcatTag, message);
        else if (type == 2)
            return Log.i(logcatTag, message);
        else if (type == 3)
            return Log.w(logcatTag, message);
        else if (type == 4)
            return Log.e(logcatTag, message);
        else
            return Log.v(logcatTag, message);
    }

    /**
     * Name of the file chosen by the most recent write task, set even when that write failed. It
     * drives the append-or-truncate choice and keeps new-name generation from reusing it. Only the
     * writer thread reads or writes it.
     */
    private static String lastSaveLogName = null;

    private static void callLog(@NonNull LogRecord record) {
        final Function<LogEntity, LogEntity> callLog = mCallLog;
        if (callLog == null) return;

        // All record data is captured on the logging thread. The user callback and the file I/O
        // then run later on the writer thread, so a slow callback never blocks the logging call.
        final LogEntity callbackData = new LogEntity(ENTITY)
                .setTag(record.logcatTag)
                .setType(record.type)
                .setTypeString(record.typeString)
                .setMessage(record.toFileMessage())
                .setThreadName(record.threadName)
                .setSource(
                        record.caller.className,
                        record.caller.methodName,
                        record.caller.fileName,
                        record.caller.lineNumber);
        callbackData.setCreateTimestamp(record.createTimestamp);

        LOG_FILE_EXECUTOR.execute(() -> {
            LogEntity entity;
            try {
                //Get user settings
                entity = callLog.apply(callbackData);
            } catch (RuntimeException e) {
                // A RuntimeException from the callback is logged as a warning and only this record
                // is dropped; later records are still processed.
                Log.w(TAG, "Log callback failed.", e);
                return;
            }
            // A null entity, or one with saving disabled, skips the file, letting the callback
            // veto individual records.
            if(entity == null) return;
            else if(!entity.isEnableSave()) return;

            //未设置保存路径则不写入
            final File savePathFile = entity.getSavePath();
            // The path is taken from the returned entity, so the callback can redirect a single
            // record to another directory.
            String logPath = savePathFile == null ? null : savePathFile.getPath();
            if (TextUtils.isEmpty(logPath)) {
                Log.w(TAG, "If the log saving function is enabled, you must set the log path!");
                return;
            }

            String logName = null;
            try {
                // A custom message is written exactly as given, with no newline added. The default
                // message is the full formatted record plus a trailing newline.
                String message = TextUtils.isEmpty(entity.getCustomMessage())
                        ? entity.getMessage() + "\n"
                        : entity.getCustomMessage();
                byte[] msgBytes = message.getBytes(entity.getCharset());
                // File choice happens in two stages: first reuse-or-new by age, then a switch to a
                // fresh name if appending would exceed the byte limit.
                logName = getLogName(lastSaveLogName, entity.getNewLogFileIntervalSecond());
                logName = getWritableLogName(
                        logPath,
                        logName,
                        msgBytes.length,
                        entity.getLogSaveMaxFileBytes()
                );
                // Only a continuation of the previous file appends; any other name is opened with
                // truncation. The first write after start-up has a null previous name and
                // therefore never appends.
                boolean append = logName.equals(lastSaveLogName);

                //写入文件
                saveLogFile(logPath, logName, msgBytes, append);
                //文件清理
                trimLogFiles(
                        logPath,
                        entity.getLogSaveMaxFileCount(),
                        logName
                );
            }catch (Exception e) {
                e.printStackTrace();
            }finally {
                // The name is remembered even after a failed write, so the next record continues
                // the same file, or becomes null if naming itself threw.
                lastSaveLogName = logName;
            }
        });
    }

    /**
     * Recovers the creation time from the previous name and reuses that name while it is younger
     * than the interval; otherwise it makes a new timestamped name.
     */
    @NonNull
    private static String getLogName(@Nullable String lastFileName, long newLogFileIntervalSecond) {
        final String prefix = "log_";
        final String postfix = ".log";
        long lastCreateTime = -1;

        // Only names shaped like log_<stamp>.log are parsed. Anything else, including a null
        // previous name, leaves lastCreateTime at -1 and forces a new name.
        if (lastFileName != null
                && lastFileName.startsWith(prefix)
                && lastFileName.endsWith(postfix)) {
            try {
                String timestamp = lastFileName.substring(
                        prefix.length(),
                        lastFileName.length() - postfix.length()
                );
                // Names from createAvailableLogName carry an _N suffix, so the text after log_ is
                // cut to 14 characters, the length of the six-part yyyyMMddHHmmss pattern, before
                // parsing.
                if (timestamp.length() > 14) timestamp = timestamp.substring(0, 14);
                lastCreateTime = DateTime.parse(
                        timestamp,
                        "yyyy", "MM", "dd", "HH", "mm", "ss"
                );
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Example: an interval of 3600 s is 3,600,000 ms. A previous file stamped 30 minutes ago
        // is reused, while one stamped 2 hours ago gets a new name. An interval of zero or less
        // always creates a new name.
        long newLogFileIntervalMillis = newLogFileIntervalSecond * 1000L;
        if (lastCreateTime != -1
                && newLogFileIntervalMillis > 0
                && System.currentTimeMillis() - lastCreateTime < newLogFileIntervalMillis)
            return lastFileName;

        return createLogName();
    }

    /**
     * The name has one-second resolution, so two calls within the same second return the same
     * name, which createAvailableLogName resolves with numeric suffixes.
     */
    @NonNull
    private static String createLogName() {
        return "log_" + DateTime.nows("yyyy", "MM", "dd", "HH", "mm", "ss") + ".log";
    }

    /**
     * Keeps the proposed name unless adding the new bytes would push an existing file past the
     * limit.
     */
    @NonNull
    private static String getWritableLogName(@NonNull String logPath,
                                             @NonNull String logName,
                                             int newDataLength,
                                             long maxFileBytes) {
        if (maxFileBytes <= 0) return logName;

        File logFile = new File(logPath, logName);
        // Example: with a limit of 1000, an existing 900-byte file and 150 new bytes, 1050 > 1000,
        // so a new name is chosen. A missing file always accepts the record, even one larger than
        // the limit.
        if (!logFile.exists() || logFile.length() + newDataLength <= maxFileBytes)
            return logName;

        return createAvailableLogName(logPath);
    }

    /**
     * Builds a fresh name that is neither the file just written nor already on disk, falling back
     * to numbered variants.
     */
    @NonNull
    private static String createAvailableLogName(@NonNull String logPath) {
        final String postfix = ".log";
        String baseName = createLogName();
        File baseFile = new File(logPath, baseName);
        // When the plain timestamp name is taken, candidates log_<stamp>_1.log, log_<stamp>_2.log
        // and so on are tried in order until a free one appears.
        if (!baseName.equals(lastSaveLogName) && !baseFile.exists()) return baseName;

        String logBaseName = baseName.substring(0, baseName.length() - postfix.length());
        for (int index = 1; index < Integer.MAX_VALUE; index++) {
            String candidate = logBaseName + "_" + index + postfix;
            if (!candidate.equals(lastSaveLogName)
                    && !new File(logPath, candidate).exists())
                return candidate;
        }
        // Only reached if every numbered candidate up to Integer.MAX_VALUE is taken; this name
        // uses epoch milliseconds instead of the formatted stamp.
        return "log_" + System.currentTimeMillis() + postfix;
    }

    private static void saveLogFile(@NonNull String logPath,
                                    @NonNull String logName,
                                    @NonNull byte[] messageBytes,
                                    boolean append) throws IOException {
        File logFile = new File(logPath, logName);
        File parentFile = logFile.getParentFile();
        // The log directory is created on demand. A failure throws IOException, which callLog
        // catches and prints, so that record is lost.
        if (parentFile != null
                && !parentFile.exists()
                && !parentFile.mkdirs())
            throw new IOException("Unable to create directory: "
                    + parentFile.getAbsolutePath());

        // try-with-resources closes the stream even when write or flush throws. Append mode
        // continues the file, otherwise it is truncated.
        try (FileOutputStream outputStream = new FileOutputStream(logFile, append)) {
            outputStream.write(messageBytes);
            outputStream.flush();
        }
    }

    private static void trimLogFiles(@NonNull String logPath,
                                     int maxFileCount,
                                     @Nullable String activeLogName) {
        // Zero or negative means no limit, so nothing is ever deleted.
        if (maxFileCount <= 0) return;

        File logDir = new File(logPath);
        // Only regular files named log_*.log are counted or deleted; other files in the same
        // directory are never touched.
        File[] logFiles = logDir.listFiles(file ->
                file != null && file.isFile()
                        && file.getName().startsWith("log_")
                        && file.getName().endsWith(".log")
        );
        if (logFiles == null || logFiles.length <= maxFileCount) return;

        // Oldest modification time first, with name order breaking ties so that files with equal
        // timestamps are handled in a fixed order.
        Arrays.sort(logFiles, Comparator
                .comparingLong(File::lastModified)
                .thenComparing(File::getName)
        );
        // Example: 12 matching files with a maximum of 10 deletes the two oldest. The active file
        // and any file whose delete fails are skipped, and the next files in order are tried
        // instead.
        int deleteCount = logFiles.length - maxFileCount;
        int deletedCount = 0;
        for (File logFile : logFiles) {
            if (deletedCount >= deleteCount) break;
            if (logFile != null
                    && !logFile.getName().equals(activeLogName)
                    && logFile.delete())
                deletedCount++;
        }
    }

    /**
     * 日志的标识 空则获取全局的
     */
    @NonNull
    private static <T> String toDisplayTag(@Nullable T gTag) {
        // A null tag, or a tag whose text is "null" in any case after trimming, falls back to the
        // global tag; any other result of toTag is returned unchanged.
        String finalGTag = mTagOfGlobal == null ? TAG : mTagOfGlobal;
        String customTag = toTag(gTag);
        if ("null".equalsIgnoreCase(customTag.trim())) customTag = finalGTag;
        return customTag;
    }

    /**
     * Strings are used as-is, a Class gives its simple name, and any other object gives its
     * runtime class's simple name. Null becomes "null", which toDisplayTag then replaces.
     */
    @NonNull
    private static <T> String toTag(@Nullable T gTag) {
        if (gTag == null || gTag instanceof String) return String.valueOf(gTag);
        if (gTag instanceof Class) return ((Class<?>) gTag).getSimpleName();
        return gTag.getClass().getSimpleName();
    }

    @NonNull
    private static String toLogcatTag(@NonNull String displayTag) {
        String globalTag = mTagOfGlobal == null ? TAG : mTagOfGlobal;
        // Example: global "YB_TAG" with display "Main" gives "YB_TAG_Main". A display tag equal to
        // the global tag is not repeated.
        String logTag = globalTag.equals(displayTag)
                ? globalTag
                : globalTag + "_" + displayTag;

        // On API 25 and below a tag longer than 23 characters becomes a prefix, an underscore and
        // up to six trailing hex digits of its hash. With six digits, a 30-character tag keeps its
        // first 16 characters, giving exactly 23.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1
                && logTag.length() > MAX_LEGACY_LOGCAT_TAG_LENGTH) {
            String hash = Integer.toHexString(logTag.hashCode());
            if (hash.length() > 6) hash = hash.substring(hash.length() - 6);
            int prefixLength = MAX_LEGACY_LOGCAT_TAG_LENGTH - hash.length() - 1;
            if (prefixLength <= 0)
                return hash.substring(0, MAX_LEGACY_LOGCAT_TAG_LENGTH);
            return logTag.substring(0, Math.min(prefixLength, logTag.length()))
                    + "_"
                    + hash;
        }
        return logTag;
    }

    @Nullable
    private static <T> String toMessage(@Nullable T gMessage) {
        if (gMessage == null) return null;
        // Throwables are rendered as their full stack trace text instead of toString, so passing
        // an exception as the message logs the trace.
        if (gMessage instanceof Throwable)
            return Log.getStackTraceString((Throwable) gMessage);
        return String.valueOf(gMessage);
    }

    /**
     * Accepts ILogPrintJson implementers and instances of any registered class, subclasses
     * included; null arguments are never converted.
     */
    private static boolean shouldPrintJson(@Nullable Object param) {
        if (param == null) return false;
        if (param instanceof ILogPrintJson) return true;
        for (Class<?> clas : mLogPrintJsonClassSet) {
            if (clas == null || !clas.isInstance(param)) continue;
            return true;
        }
        return false;
    }

    /**
     * 将日志类型限定在 0（V）~ 4（E）范围内
     * @return  限定后的日志类型
     */
    private static int normalizeLogType(int type) {
        // Clamps instead of rejecting, so any int maps to some level: -3 becomes 0 and 7 becomes
        // 4.
        if (type < 0) return 0;
        if (type > 4) return 4;
        return type;
    }

    /**
     * Passes only when at least one output path, Logcat or callback, is enabled and the clamped
     * level reaches the current minimum.
     */
    private static boolean isLoggable(int type) {
        return (isDebug || isCall) && normalizeLogType(type) >= mMinLogLevel;
    }

    /**
     * Looks up the possibly customized label for a level, returning the verbose label for an index
     * outside the array.
     */
    @NonNull
    private static String typeToString(int type) {
        if (type < 0 || type >= STRING_LOG_TYPE.length)
            return STRING_LOG_TYPE[0];
        return STRING_LOG_TYPE[type];
    }

    /**
     * Walks the current stack from the innermost frame outward and returns the first frame outside
     * LogUtil and its nested classes. That frame is the code that called v, d, i, w or e,
     * including callers inside other helper classes.
     */
    @NonNull
    private static CallerInfo findCaller() {
        StackTraceElement[] stackElements = new Throwable().getStackTrace();
        String selfClassName = LogUtil.class.getName();

        for (StackTraceElement stackElement : stackElements) {
            String className = stackElement.getClassName();
            if (className == null
                    || className.equals(selfClassName)
                    || className.startsWith(selfClassName + "$"))
                continue;
            return new CallerInfo(
                    className,
                    stackElement.getMethodName(),
                    stackElement.getFileName(),
                    stackElement.getLineNumber()
            );
        }
        // Reached only when every frame belongs to LogUtil, in which case no source line is shown.
        return CallerInfo.EMPTY;
    }

    /**
     * Formats the record time with milliseconds. A new SimpleDateFormat is built each call, since
     * that class cannot be shared safely between logging threads.
     */
    @NonNull
    private static String formatTimestamp(long createTimestamp) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
                .format(new Date(createTimestamp));
    }

    /**
     * Immutable snapshot of one logging call, built once in printLog and then used for both the
     * Logcat chunks and the callback's file message, so both show the same time, thread and
     * caller.
     */
    private static final class LogRecord {
        private final int type;
        @NonNull
        private final String typeString;
        @NonNull
        private final String logcatTag;
        @NonNull
        private final String displayTag;
        @NonNull
        private final String threadName;
        /**
         * Captured once from DateTime when the record is built, so each Logcat chunk and the file
         * line all show the same instant.
         */
        private final long createTimestamp;
        @NonNull
        private final String message;
        @NonNull
        private final CallerInfo caller;

        private LogRecord(int type,
                          @NonNull String typeString,
                          @NonNull String logcatTag,
                          @NonNull String displayTag,
                          @NonNull String threadName,
                          long createTimestamp,
                          @NonNull String message,
                          @NonNull CallerInfo caller) {
            this.type = type;
            this.typeString = typeString;
            this.logcatTag = logcatTag;
            this.displayTag = displayTag;
            this.threadName = threadName;
            this.createTimestamp = createTimestamp;
            this.message = message;
            this.caller = caller;
        }

        @NonNull
        private String toLogcatMessage(@NonNull String messagePart) {
            // Produces "[YB][D][thread][yyyy-MM-dd HH:mm:ss.SSS][Tag] text". When the caller is
            // known, a second line "    at Class.method(File:line)" follows.
            StringBuilder builder = new StringBuilder()
                    .append("[").append(LOG_HEADER).append("]")
                    .append("[").append(typeString).append("]")
                    .append("[").append(threadName).append("]")
                    .append("[").append(formatTimestamp(createTimestamp)).append("]")
                    .append("[").append(displayTag).append("] ")
                    .append(messagePart);
            if (caller.hasSource())
                builder.append('\n').append(caller.toStackTraceLine());
            return builder.toString();
        }

        /**
         * Formats the whole message as one string, without the 3500-character chunking that Logcat
         * output gets.
         */
        @NonNull
        private String toFileMessage() {
            return toLogcatMessage(message);
        }
    }

    /**
     * Location of the logging call site; fields are never null, so formatting needs no null
     * checks.
     */
    private static final class CallerInfo {
        /**
         * Placeholder with empty fields and line -1, which hasSource rejects, so no location line
         * is printed.
         */
        private static final CallerInfo EMPTY = new CallerInfo("", "", "", -1);
        @NonNull
        private final String className;
        @NonNull
        private final String methodName;
        @NonNull
        private final String fileName;
        private final int lineNumber;

        private CallerInfo(@Nullable String className,
                           @Nullable String methodName,
                           @Nullable String fileName,
                           int lineNumber) {
            // Null names, such as a frame without file information, are stored as empty strings.
            this.className = className == null ? "" : className;
            this.methodName = methodName == null ? "" : methodName;
            this.fileName = fileName == null ? "" : fileName;
            this.lineNumber = lineNumber;
        }

        private boolean hasSource() {
            // All three names must be non-empty and the line positive. Frames reporting an unknown
            // or native line number therefore print no location line.
            return !TextUtils.isEmpty(className)
                    && !TextUtils.isEmpty(methodName)
                    && !TextUtils.isEmpty(fileName)
                    && lineNumber > 0;
        }

        @NonNull
        private String toStackTraceLine() {
            // Matches the shape of a Java stack trace line; Locale.US keeps the line number in
            // ASCII digits whatever the device locale.
            return String.format(
                    Locale.US,
                    "    at %s.%s(%s:%d)",
                    className,
                    methodName,
                    fileName,
                    lineNumber
            );
        }
    }
}
