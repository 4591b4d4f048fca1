/*
 * Abstract endpoint with a name and address. send returns a boolean result, incoming bytes go to
 * the registered DataListener, and close ends the transport.
 */
package app.transport;

public abstract class Transport {
	public abstract void setListener(DataListener listener);
	public abstract String getName();
	public abstract String getAddress();
	public abstract void close();
	public abstract boolean send(byte[] data);
}
