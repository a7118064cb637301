/*
 * Declares a logging sink whose six methods each take a tag and a message; implementations decide
 * where output goes.
 */
package com.telririo.ipcamlibrary.logger;

/**
 * LogTool
 */
public interface LogTool {

    void d(String tag, String message);

    void e(String tag, String message);

    void w(String tag, String message);

    void i(String tag, String message);

    void v(String tag, String message);

    void wtf(String tag, String message);
}
