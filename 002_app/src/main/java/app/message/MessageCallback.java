/*
 * Each named default method forwards to one numbered slot, so a screen that implements only the
 * slots still receives every named message. A screen can override a named method to handle that
 * message directly. onAppsSizeEnd carries no message and leads to onReset.
 */
package app.message;

import android.os.Message;

/**
 * Messages of a running backup or clone task, delivered to the screen that follows it.
 *
 * The dispatchers name the messages by what they carry (onMessage, onStopMessage, ...); the
 * screens' callbacks fill the numbered slots. Each named message goes to its slot unless a
 * callback takes it under its name.
 */
public interface MessageCallback {
    void onFirstMessage(Message msg);

    void onSecondMessage(Message msg);

    void onThirdMessage(Message msg);

    /**
     * Takes no message. Among the defaults here, only onAppsSizeEnd calls it.
     */
    void onReset();

    void onFourthMessage(Message msg);

    void onFifthMessage(Message msg);

    /**
     * No named default leads to the sixth slot, so a dispatcher has to call it directly.
     */
    void onSixthMessage(Message msg);

    /**
     * Any task message without a slot of its own: the task's result.
     */
    default void onMessage(Message msg) {
        onFirstMessage(msg);
    }

    /**
     * Message 15: the storage cannot take the data, the task stops.
     */
    default void onStopMessage(Message msg) {
        onSecondMessage(msg);
    }

    /**
     * Messages 67 and 1057: the storage runs low.
     */
    default void onDataMessage(Message msg) {
        onThirdMessage(msg);
    }

    /**
     * The app sizes are all counted.
     */
    default void onAppsSizeEnd() {
        onReset();
    }

    /**
     * The new phone's answer on risky apps (message 1074).
     */
    default void onMessageReceived(Message msg) {
        onFourthMessage(msg);
    }

    /**
     * The old phone's device info and its request to open the FTP link have both arrived.
     */
    default void onOpenFtp(Message msg) {
        onFifthMessage(msg);
    }
}
