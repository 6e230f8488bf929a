/*
 * Lets any implementing type, which is also Serializable, render itself as JSON through
 * LogUtil.toJSONString.
 */
package com.ellevik.ybutils.utils.log;

import java.io.Serializable;

public interface ILogPrintJson extends Serializable {
    /**
     * 以JSON格式输出
     */
    default String toJSONString(){
        return LogUtil.toJSONString(this);
    }
}
