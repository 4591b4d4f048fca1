/*
 * Declares session operations: sending, offering, delivering and recycling packets, priority,
 * stopping.
 */
package app.net;

public interface Session {
    public abstract void send(Packet packet);

    public abstract void setPriority(int priority);

    public abstract void offer(Packet packet);

    public abstract Packet acquire(long timeout);

    public abstract void recycle(Packet p);

    public abstract void deliver(Packet packet);

    public abstract void stop();
}
