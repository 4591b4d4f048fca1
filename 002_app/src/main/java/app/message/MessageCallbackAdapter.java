/*
 * Gives the MessageCallback methods listed here empty bodies, so subclasses override only the
 * messages and reset they handle and ignore the rest.
 */
package app.message;

import android.os.Message;


public abstract class MessageCallbackAdapter implements MessageCallback {

    @Override
    public void onFirstMessage(Message msg) {}

    @Override
    public void onSecondMessage(Message msg) {}

    @Override
    public void onThirdMessage(Message msg) {}

    @Override
    public void onReset() {}

    @Override
    public void onFourthMessage(Message msg) {}

    @Override
    public void onFifthMessage(Message msg) {}

    @Override
    public void onSixthMessage(Message msg) {}
}
