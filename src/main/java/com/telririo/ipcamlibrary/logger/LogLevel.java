package com.telririo.ipcamlibrary.logger;

/**
 * Log日志的等级
 */
public enum LogLevel {
    /**
     * FULL lets log output through; NONE drops it.
     */
    FULL, // 开启log日志
    NONE   // 关闭log日志
}
