/*
 * Declares a logger set up through init, which returns its Settings. It is fed messages with
 * format arguments, raw JSON or XML strings, or a throwable together with a message.
 */
package com.telririo.ipcamlibrary.logger;

/**
 * define a logger printer interface
 */
public interface Printer {

    /**
     * Returns the same Settings type that getSettings exposes later.
     */
    Settings init(final String tag);

    Settings getSettings();

    /**
     * Returns a Printer, so a call can be chained straight into another call.
     */
    Printer t(String tag, int methodCount);

    void d(final String message, final Object... args);

    void e(final String message, final Object... args);

    void w(final String message, final Object... args);

    void i(final String message, final Object... args);

    void v(final String message, final Object... args);

    void wtf(final String message, final Object... args);

    void clear();
//--------------------------------------------------------------------

    void json(final String json);

    void xml(final String xml);

    void e(final Throwable throwable, final String message, final Object... args);

}
