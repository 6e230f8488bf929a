/*
 * Supplies custom log text on demand through a single get call.
 */
package com.ellevik.ybutils.utils.log;

/**
 * 自定义日志内容
 */
public interface LogMessage {
    String get();
}
