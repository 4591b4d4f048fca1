/*
 * Keeps a bounded set of reusable PacketImpl objects. acquire first takes a free packet from the
 * queue, creates a new one while fewer than capacity exist, and otherwise waits for one to be
 * released; release puts a packet back on the queue. The allocated and in-use counters change
 * under the pool's own lock. Each change in the in-use percentage is reported to the listener.
 */
package app.net;

import app.log.Logger2;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Bounded pool of reusable packets. acquire() allocates new packets up to the
 * capacity and otherwise waits up to the given timeout for a released one.
 */

public class PacketPool {
	public int capacity=0;
	public LinkedBlockingQueue<Packet> freePackets = null;
	/**
	 * Packets created so far; once this reaches capacity, acquire must wait for a released packet
	 * instead of creating one.
	 */
	public int allocated = 0;
	public int inUse = 0;
	public int dataSize = 0;
	public int lastPercent = 0;
	public final String name;

	public interface UsageListener{
		void onUsage(int percent);
	}
	
	public UsageListener listener = new UsageListener() {
		@Override
		public void onUsage(int percent) {
			
		}
	};
	
	public PacketPool(int poolSize, int payloadSize, String poolName) {

		Logger2.verbose("TopPacketPool", "TopPacketPool "+poolName+": capacity="+poolSize+" dataBufferSize="+payloadSize);
		capacity = poolSize;
		dataSize = payloadSize;
		//create the queue to contain the available elements
		freePackets = new LinkedBlockingQueue<Packet>();
		name = poolName;
	}
	
	public Packet acquire(long timeout) {
		// A non-blocking poll comes first, so a free packet is reused before any new allocation.
		PacketImpl packet = (PacketImpl) freePackets.poll();
		
		//allocate a new packet if the pool is not yet full
		if (packet == null) {
			synchronized (this) {
				// Checking the count under the lock keeps two threads from both creating the last
				// allowed packet.
				if (allocated < capacity) {
					try {
						packet = new PacketImpl(dataSize);
						//update counts
						allocated++;

					} catch (IllegalArgumentException ex) {
						Logger2.warn(this.name, "TopPacketImpl allocation ERROR:"+ex.getLocalizedMessage());
						packet = null;
					}
				}
			}
		}
		
		if (packet == null) {
			
			try {
				// The pool is full: block for up to timeout milliseconds for a release. An
				// interrupt leaves packet null.
				packet = (PacketImpl) freePackets.poll(timeout, TimeUnit.MILLISECONDS);
			} catch (InterruptedException IX) {

			}
		}
		
		if (packet == null){
			Logger2.debug(name, "Buffer allocation failed!");
		}
		else {
			synchronized (this) {
				inUse++;
				updateUsage();
			}
			// Clears the header fields and both buffers, so the caller always gets an empty packet
			// whether it was new or reused.
			packet.reset();
		}

		return packet;
	}
	
	public void cleanUp2() {
		PacketImpl packet; 
		packet = (PacketImpl) freePackets.poll();
		while (packet != null) {
			synchronized (this) {
				allocated--;
				inUse--;
			}
			packet.release();
			packet = (PacketImpl) freePackets.poll();
		}
		
		Logger2.debug("TopPacketPool", "cleanUp() Allocated:"+allocated+ ", InUse:"+ inUse);
		
	}
	
	public void release(Packet buff) 
	{
		freePackets.offer(buff);
		synchronized (this) {
			inUse--;
			updateUsage();
		}
	}

	public int available()
	{
		return freePackets.size();
	}
	
	public void setListener(UsageListener topListener){
		listener = topListener;
	}

	public final void updateUsage(){
		// A zero capacity would divide by zero, so no usage is reported then.
		if(capacity==0){
			return;
		}
		// Integer percent, for example 3 in use of capacity 8 gives 300/8 = 37. The listener is
		// called only when this differs from the last value sent.
		int percent  = (inUse*100)/capacity;
		if( percent != lastPercent){
			listener.onUsage(percent);
			lastPercent = percent;
		}

	}
}
