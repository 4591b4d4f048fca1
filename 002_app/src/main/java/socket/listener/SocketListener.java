/*
 * Contract for a listener that is started, stopped, released, given a config callback, and asked
 * whether it accepts a task thread.
 */
package socket.listener;

import app.util3.ConfigManager;

import app.task.OldFileCleanupThread;

/**
 * 定义统一的监听标准
 */
public interface SocketListener {
    boolean accept(OldFileCleanupThread taskThread);

    /** 启动监听 */
    void start();

    /** 停止监听 */
    void stop();

    /** 注销 */
    void release();

    void setCallback(ConfigManager.Callback callback );
}
