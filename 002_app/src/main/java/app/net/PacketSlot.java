package app.net;

/**
 * Holds a packet together with a timestamp
 */

public class PacketSlot {
	public PacketImpl packet = null;
	public long timestamp = 0;

	/**
	 * Starts empty with timestamp 0.
	 */
	public PacketSlot() {
		this.packet = null;
	}
	
	/**
	 * Drops only the packet; the timestamp keeps its value.
	 */
	public void clear() {
		this.packet = null;
	}
	
	/**
	 * @return the packet
	 */
	public PacketImpl getPacket() {
		return packet;
	}
	
	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * creates a slot holding the given packet
	 * @param topPacketImpl
	 */
	public PacketSlot(PacketImpl topPacketImpl) {
		this.packet = topPacketImpl;
	}
}
