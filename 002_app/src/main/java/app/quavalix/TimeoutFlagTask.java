package app.quavalix;

import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimeoutFlagTask extends TimerTask {
    public AtomicBoolean flag = new AtomicBoolean(false);

    // Returns true once after the timer has fired, clearing the flag again.
    public boolean tryConsume() {
        return this.flag.compareAndSet(true, false);
    }

    @Override
    public void run() {
        // The flag is set only from false, so a second firing before tryConsume changes nothing.
        this.flag.compareAndSet(false, true);
    }
}
