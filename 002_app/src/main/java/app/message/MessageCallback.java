package app.message;

import android.os.Message;

/**
 * Messages of a running backup or clone task, delivered to the screen that follows it.
 */
public interface MessageCallback {
    void onFirstMessage(Message msg);

    void onSecondMessage(Message msg);

    void onThirdMessage(Message msg);

    void onReset();

    void onFourthMessage(Message msg);

    void onFifthMessage(Message msg);

    void onSixthMessage(Message msg);
}
