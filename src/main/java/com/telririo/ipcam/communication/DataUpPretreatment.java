/*
 * Keeps one process-wide list of the Handlers that open screens register and remove again when
 * they close, storing each Handler at most once.
 */
package com.telririo.ipcam.communication;

import android.os.Handler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据上报预处理：登记当前打开的界面（activity、fragment）的handler，界面销毁时移除。
 */
public class DataUpPretreatment {

    /**
     * CopyOnWriteArrayList lets other threads iterate a snapshot of the list while screens add or
     * remove Handlers.
     */
    private static final List<Handler> handlers = new CopyOnWriteArrayList<>();

    public static void setDataUPAndCallBack(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public static void removeDataUPAndCallBack(Handler handler) {
        handlers.remove(handler);
    }
}
