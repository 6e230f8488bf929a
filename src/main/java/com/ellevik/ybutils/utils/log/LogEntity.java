/*
 * Holds one log record together with the file-saving settings that control where and how it is
 * written. The saving settings are the path, the enable flag, the charset, the new-file interval,
 * and the file count and size limits. The record data are the tag, the numeric and text level, the
 * message, the timestamp, the custom text, the thread name and the source location. The copy
 * constructor carries only the saving settings, so a configured entity can serve as a template
 * that is cloned and then filled with fresh record data. Instances travel as a Parcelable, and the
 * Parcel constructor reads fields in exactly the order writeToParcel writes them.
 */
package com.ellevik.ybutils.utils.log;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.nio.charset.Charset;

public final class LogEntity implements Parcelable {
    //保存
    private File savePath;              //保存路径
    private boolean enableSave;         //是否启用保存
    //每隔预期时间 生成新的保存文件
    private long newLogFileIntervalSecond = 5 * 60;
    /**
     * Starts as the platform default charset, which is also what an entity rebuilt from a Parcel
     * gets, because the charset is not written to the parcel.
     */
    private Charset charset = Charset.defaultCharset();             //保存编码

    //打印
    private String tag;                 //打印日志的关键字
    /**
     * Numeric level, set only from within this package through setType; typeString holds a text
     * form separately, and nothing here keeps the two in step.
     */
    private int type;                   //打印的日志等级
    private String typeString;          //打印的日志等级
    private String message;             //打印的日志内容
    private long createTimestamp;       //打印日志的时间戳

    private String customMessage;       //自定义打印信息

    //线程
    private String threadName;          //线程名称

    //源
    private String sourceClassName;     //打印日志代码的源-所属类
    private String sourceMethodName;    //打印日志代码的源-所属方法
    private String sourceFileName;      //打印日志代码的源-所属文件
    /**
     * -1 means no source line has been recorded; setSource replaces it.
     */
    private int sourceLineNumber = -1;  //打印日志代码的源-所属行


    //保存配置
    private int logSaveMaxFileCount;            //保存最大文件数量
    private long logSaveMaxFileBytes;           //保存最大文件大小

    //拷贝
    public LogEntity(){}
    /**
     * Copies only the saving configuration; tag, level, message, timestamp, custom message, thread
     * name and source keep their defaults, so sourceLineNumber is -1 in the copy. The File and
     * Charset references are shared with the source entity.
     */
    public LogEntity(@NonNull LogEntity entity){
        this.savePath                   = entity.savePath;
        this.enableSave                 = entity.enableSave;
        this.newLogFileIntervalSecond   = entity.newLogFileIntervalSecond;
        this.charset                    = entity.charset;
        this.logSaveMaxFileCount        = entity.logSaveMaxFileCount;
        this.logSaveMaxFileBytes        = entity.logSaveMaxFileBytes;
    }
    /**
     * Reads fields in the same order writeToParcel writes them, so any change on one side must be
     * mirrored on the other, or values land in the wrong fields. savePath and charset are not in
     * the parcel, so the result has a null path and the default charset.
     */
    public LogEntity(Parcel in) {
        this.enableSave                 = in.readByte() != 0;
        this.newLogFileIntervalSecond   = in.readLong();
        this.tag                        = in.readString();
        this.type                       = in.readInt();
        this.typeString                 = in.readString();
        this.message                    = in.readString();
        this.createTimestamp            = in.readLong();
        this.customMessage              = in.readString();
        this.threadName                 = in.readString();
        this.sourceClassName            = in.readString();
        this.sourceMethodName           = in.readString();
        this.sourceFileName             = in.readString();
        this.sourceLineNumber           = in.readInt();
        this.logSaveMaxFileCount        = in.readInt();
        this.logSaveMaxFileBytes        = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The boolean goes out as one byte, 1 for true and 0 for false, and the Parcel constructor
        // reads any non-zero byte as true.
        dest.writeByte((byte) (enableSave ? 1 : 0));
        dest.writeLong(newLogFileIntervalSecond);
        dest.writeString(tag);
        dest.writeInt(type);
        dest.writeString(typeString);
        dest.writeString(message);
        dest.writeLong(createTimestamp);
        dest.writeString(customMessage);
        dest.writeString(threadName);
        dest.writeString(sourceClassName);
        dest.writeString(sourceMethodName);
        dest.writeString(sourceFileName);
        dest.writeInt(sourceLineNumber);
        dest.writeInt(logSaveMaxFileCount);
        dest.writeLong(logSaveMaxFileBytes);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Static field that Android's Parcelable mechanism looks up to rebuild instances through the
     * Parcel constructor.
     */
    public static final Creator<LogEntity> CREATOR = new Creator<LogEntity>() {
        @Override
        public LogEntity createFromParcel(Parcel in) {
            return new LogEntity(in);
        }

        @Override
        public LogEntity[] newArray(int size) {
            return new LogEntity[size];
        }
    };

    @Override
    @NonNull
    public String toString() {
        return "LogEntity{" +
                "savePath=" + savePath +
                ", enableSave=" + enableSave +
                ", newLogFileIntervalSecond=" + newLogFileIntervalSecond +
                ", charset=" + charset +
                ", tag='" + tag + '\'' +
                ", type=" + type +
                ", typeString='" + typeString + '\'' +
                ", message='" + message + '\'' +
                ", createTimestamp=" + createTimestamp +
                ", customMessage='" + customMessage + '\'' +
                ", threadName='" + threadName + '\'' +
                ", sourceClassName='" + sourceClassName + '\'' +
                ", sourceMethodName='" + sourceMethodName + '\'' +
                ", sourceFileName='" + sourceFileName + '\'' +
                ", sourceLineNumber=" + sourceLineNumber +
                ", logSaveMaxFileCount=" + logSaveMaxFileCount +
                ", logSaveMaxFileBytes=" + logSaveMaxFileBytes +
                '}';
    }

    /**
     * 设置文件保存的路径
     * @param savePath 需要保存的路径
     * @param enable   是否启用保存文件
     * @return LogEntity
     */
    public LogEntity setSavePath(File savePath, boolean enable){
        // Sets the path and the enable flag together, unlike the single-argument setSavePath,
        // which leaves enableSave as it was.
        this.savePath = savePath;
        this.enableSave = enable;
        return this;
    }

    /**
     * 获取设置文件保存的路径
     * @return File
     */
    @Nullable
    public File getSavePath(){
        // Null until a path is set, and after rebuilding from a Parcel.
        return savePath;
    }

    /**
     * 设置是否启用文件保存
     * @param enable 是否保存
     * @return LogEntity
     */
    public LogEntity setEnableSave(boolean enable){
        enableSave = enable;
        return this;
    }

    /**
     * 是否启用文件保存
     * @return true=保存
     */
    public boolean isEnableSave(){
        return enableSave;
    }

    /**
     * 设置新的保存的文件间隔时间
     * @param second 时间秒数
     */
    public void setNewLogFileIntervalSecond(long second){
        // Returns nothing, so it cannot be chained like most setters here; the value is stored as
        // given, including zero or negative values.
        newLogFileIntervalSecond = second;
    }

    /**
     * 获取新的保存的文件间隔时间
     * @return 时间秒数
     */
    public long getNewLogFileIntervalSecond(){
        return newLogFileIntervalSecond;
    }

    /**
     * 设置打印的日志等级
     * @param type 日志等级
     * @return LogEntity
     */
    LogEntity setType(int type) {
        // Package-private, like setTypeString and setCreateTimestamp, so only code in this package
        // fills in the level and creation time.
        this.type = type;
        return this;
    }

    /**
     * 获取打印的日志等级
     * @return 日志等级
     */
    public int getType() {
        return type;
    }

    /**
     * 获取打印的日志等级内容（text）
     * @return 日志等级
     */
    public String getTypeString(){
        return typeString;
    }

    /**
     * 设置打印的日志等级内容（text）
     * @param typeString 日志等级
     * @return LogEntity
     */
    LogEntity setTypeString(String typeString){
        this.typeString = typeString;
        return this;
    }

    /**
     * 获取日志创建后时间戳
     * @return 时间戳
     */
    public long getCreateTimestamp() {
        return createTimestamp;
    }

    /**
     * 设置日志创建后时间戳
     * @param timestamp 时间戳
     */
    void setCreateTimestamp(long timestamp) {
        createTimestamp = timestamp;
    }

    /**
     * 设置自定义消息
     * @param message 消息
     */
    public void setCustomMessage(String message) {
        // Not chainable; the custom message survives parcelling but is not carried by the copy
        // constructor.
        customMessage = message;
    }

    /**
     * 获取自定义消息
     * @return 消息
     */
    public String getCustomMessage() {
        return customMessage;
    }

    /**
     * 设置编码
     * @return LogEntity
     */
    public LogEntity setCharset(Charset charset) {
        this.charset = charset;
        return this;
    }

    /**
     * 获取编码
     * @return 编码
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * 设置Tag
     * @return LogEntity
     */
    public LogEntity setTag(String tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 获取Tag
     * @return tag
     */
    public String getTag() {
        return tag;
    }

    /**
     * 设置日志的信息
     * @return LogEntity
     */
    public LogEntity setMessage(String message) {
        this.message = message;
        return this;
    }

    /**
     * 获取日志的信息
     * @return message
     */
    public String getMessage() {
        return message;
    }

    /**
     * 设置保存文件路径
     * @return LogEntity
     */
    public LogEntity setSavePath(File path){
        // Changes only the path; the enable flag keeps its previous value.
        savePath = path;
        return this;
    }

    /**
     * 设置自定义线程名称
     * @param name 名称
     * @return LogEntity
     */
    public LogEntity setThreadName(String name){
        threadName = name;
        return this;
    }

    /**
     * 获取自定义线程名称
     * @return 名称
     */
    public String getThreadName(){
        return threadName;
    }

    /**
     * 设置源
     * @return LogEntity
     */
    public LogEntity setSource(String className,String methodName,String fileName,int lineNumber){
        // Replaces all four location fields in one call, so class, method, file and line are
        // always supplied together.
        sourceClassName = className;
        sourceMethodName = methodName;
        sourceFileName = fileName;
        sourceLineNumber = lineNumber;
        return this;
    }

    /**
     * 获取打印日志的源-所属类
     * @return 所属类
     */
    public String getSourceClassName(){
        return sourceClassName;
    }

    /**
     * 获取打印日志的源-所属方法
     * @return 所属方法
     */
    public String getSourceMethodName(){
        return sourceMethodName;
    }

    /**
     * 获取打印日志的源-所属文件
     * @return 所属文件
     */
    public String getSourceFileName(){
        return sourceFileName;
    }

    /**
     * 获取打印日志的源-所属行
     * @return 所属行
     */
    public int getSourceLineNumber() {
        return sourceLineNumber;
    }

    /**
     * 设置日志保存最大文件数
     *
     * @return LogEntity
     */
    public LogEntity setLogSaveMaxFileCount(int count){
        // Negative counts are clamped to 0; for example -3 becomes 0, while 10 stays 10.
        logSaveMaxFileCount = Math.max(0,count);
        return this;
    }

    /**
     * 获取日志保存最大文件数
     *
     * @return 最大文件数
     */
    public int getLogSaveMaxFileCount(){
        return logSaveMaxFileCount;
    }

    /**
     * 设置日志保存最大文件大小
     *
     * @return LogEntity
     */
    public LogEntity setLogSaveMaxFileBytes(long size){
        // Negative sizes are clamped to 0; for example -1024 becomes 0. The value is in bytes, as
        // the getter documents.
        logSaveMaxFileBytes = Math.max(0,size);
        return this;
    }

    /**
     * 获取日志保存最大文件大小
     *
     * @return 文件大小 (字节)
     */
    public long getLogSaveMaxFileBytes(){
        return logSaveMaxFileBytes;
    }
}
