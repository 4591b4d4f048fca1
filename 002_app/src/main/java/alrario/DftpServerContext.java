/*
 * Runs one client's DFTP server session. Each incoming frame is decoded into a command that
 * executes against this context, and file-data packets go to a receive task that writes them to
 * disk on a single-thread executor. startRecv registers a RecvFileRunnable as the registry's
 * latest and submits it. queueRecvData then feeds packets into that task's queue, and the task
 * replies through respond with "200" or "500". channel must be set before frames or data arrive,
 * because handleFrame, queueRecvData, respond and the task all send through it.
 */
package alrario;

import app.alrario.DftpServerFile;
import app.net.Packet;
import app.net.Session;
import dftp.protocol.Command;
import dftp.command.CommandFactory;
import app.log.Logger2;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class DftpServerContext
{
	/**
	 * Maps client ids to receive tasks and remembers the id registered last. All access is
	 * synchronized on the registry, because the executor thread unregisters while network threads
	 * register and look up.
	 */
	public class RecvFileRegistry 
	{
		public String latestId=null;
		public final HashMap<String,RecvFileRunnable> recvTasks=new HashMap<>();
		public RecvFileRegistry(){
			
		}
		public synchronized void register(String id,RecvFileRunnable task){
			recvTasks.put(id,task);
			// Registering an existing id replaces its task, and the id still becomes the latest.
			latestId=id;
		}
		/**
		 * Returns null before any registration, and also after the latest id was unregistered,
		 * because unregister never clears latestId.
		 */
		public synchronized RecvFileRunnable getLatest(){
			return recvTasks.get(latestId);
		}
		public synchronized RecvFileRunnable unregister(String id){
			RecvFileRunnable task=recvTasks.remove(id);
			return  task;
		}
	};
	 
	/**
	 * Handles one upload. offerData runs on the caller's thread as the producer, and run drains
	 * the same queue on the executor thread.
	 */
	public  class RecvFileRunnable implements Runnable{
		public final DftpServerFile file;
		/**
		 * Sum of buffer limits of every packet passed to offerData.
		 */
		public long recvSize=0;
		/**
		 * Consecutive 30 s polls that returned nothing. Each received packet resets it.
		 */
		public long timeoutPollCount=0;
		public final String clientId;
		public final LinkedBlockingQueue<Packet> recvDataQueue = new LinkedBlockingQueue<>();
		public RecvFileRunnable(String id,DftpServerFile file){
			this.file=file;
			this.clientId=id;
		}
		public final void deleteFile(){
			file.close();
			if(!file.deleteFile()){
				Logger2.error(TAG,"delete file failed");
			}
		}
		/**
		 * Queues received data for the writer thread, retrying when interrupted.
		 * The writer thread responds 200 once the whole file has been written.
		 * 
		 * @param e received packet
		 * @return whether the packet was queued
		 */
	     public boolean offerData(Packet e)  {
	       // Waits up to 30 s for the offer. LinkedBlockingQueue's default capacity is
	       // Integer.MAX_VALUE, so the offer normally succeeds at once. An interrupt repeats the
	       // attempt, and any other outcome leaves after one try through the break. The interrupt
	       // flag is restored in finally.
	       boolean ret=false; 
	       boolean interrupted=false;
	       try  {
	       while(!ret)  		  {
	       try  			{
	    	   ByteBuffer buf=e.getBuffer();
	    	   int len=buf.limit();
	    	   ret=recvDataQueue.offer(e, 30000, TimeUnit.MILLISECONDS);
	    	   recvSize+=len;
	    	   // Only logs. For example, a 1000-byte file fed two 600-byte packets gives recvSize
	    	   // 1200, which trips this.
	    	   if(recvSize>file.getFileTotalLength()){
	    		   Logger2.debug(TAG,"mRecvDataQueue cId="+clientId+" mRecvSize="+recvSize);
	    	   }
	       } catch (InterruptedException ie)  			{
	    	  interrupted=true;
	    	 Logger2.error(TAG,"offer interrupted");
	    	 continue;
	       }
	    	break;  			}
	       }finally  			{
	    	   if(interrupted)
	    	   Thread.currentThread().interrupt();
	       }
	       return ret;
	     }
	     
		@Override
		public void run() {
			
			Logger2.debug(TAG,"startWrite cId="+clientId+" file="+file.getPath());
			// Holds the file's monitor for the entire write loop.
			synchronized(file){
			 boolean interrupted=false;
			 try  			 {
  			while(true)  			{
  				Packet pt;
  				try  			 {
  				 pt=	recvDataQueue.poll(30000,TimeUnit.MILLISECONDS);  				 } 				   
  				catch (InterruptedException e)  			 {
  				 interrupted=true;		
  					Logger2.error(TAG,"RecvFileRunnable interrupted");
  					break;  			 }
  				if(pt !=null ) 	{
  					timeoutPollCount=0;
  					// A packet arriving after the file is complete is not written. The file is
  					// closed, the task leaves the registry, and the loop ends.
  					if(file.getRemainingSize()<=0){
  						file.close();
  						recvRegistry.unregister(clientId);  						
  						channelOf(DftpServerContext.this).send(pt);
  						break;  					}
  					// If a write fails, the partial file is deleted and "500" is sent before
  					// exiting.
  					if(!file.write(pt.getBuffer())){
  						Logger2.error(TAG,"write file error");
  						deleteFile();	
  						respond(clientId, "500");
  						channelOf(DftpServerContext.this).send(pt);
  						break;  					}
  					// "200" is sent as soon as a write brings the remaining size to zero. The loop
  					// keeps polling afterwards.
  					if(file.getRemainingSize()<=0){
  						respond(clientId, "200");
  					}
  					channelOf(DftpServerContext.this).send(pt);
  					continue;  					}
  				else {
  					Logger2.debug(TAG,"mRecvDataQueue.poll data null");
  					timeoutPollCount++;
  					// The fourth consecutive empty poll, about 120 s without data, deletes the
  					// file and answers "500".
  					if(timeoutPollCount> 3){
  						Logger2.error(TAG,"RecvFileRunnable timeout reach limit");
  						deleteFile();	
  						respond(clientId, "500");
  						break;  					}
  					else 
  						continue;  					}}}
  			 finally  				{
  				// Re-sets the interrupt flag cleared by poll, so the executor still sees it.
  				if(interrupted)
  				Thread.currentThread().interrupt();  				
  				Logger2.info(TAG,"RecvFileRunnable exit write cId="+clientId+" len="+file.getFileTotalLength()+" remain="+file.getRemainingSize());  				
  				}
		}}
	}
	
    /**
     * Locks the same object as startRecv, so no task is submitted between its isShutdown check and
     * execute. shutdownNow interrupts a running task, and run then exits through its interrupt
     * branch.
     */
    public  void shutdownRecvPool(){
    	synchronized (recvExecutor) {
    		recvExecutor.shutdownNow();			}
    }
    public static Session channelOf(DftpServerContext ctx){
    	return ctx.channel;
    }
    public DftpServerContext(String id,DftpServerListener cb){
    	callback= cb;
    	clientId=id;
    	// A single thread runs receive tasks one at a time in submission order, while
    	// queueRecvData always targets the newest registered task.
    	recvExecutor=Executors.newSingleThreadExecutor();
    }
    public DftpServerListener callback=null; 
    public String clientId=null;
	public Session channel;
    public final ExecutorService recvExecutor;

	  
      public RecvFileRegistry recvRegistry=new RecvFileRegistry(); 
  	private  static final String TAG="DftpServerContext";
	
	public synchronized String getClientId() {
		return clientId;
	}

	public synchronized Session getChannel() {
		return channel;
	}
	
	/**
	 * The frame is passed to channel.send right after decoding, even if decoding fails. A command
	 * without an "ID" parameter is dropped with no reply. Only a command with an id but a null
	 * type gets "400", because the reply needs that id.
	 */
	public void handleFrame(Packet data){
		Command command=CommandFactory.receive(data);
    	channel.send(data);
		if (command ==null){
			Logger2.error(TAG,"server DftpCommandFactory.decodeFrame null");
			return;}
		
		String command_type = command.getType();
		String clientId=command.getParam("ID");
		if(clientId==null){
			Logger2.error(TAG,"server not valid command");
			return;}
		if (command_type==null) {
			Logger2.error(TAG,"server unhandled command");
			respond(clientId,"400"); //response 400 Bad Request immdieately
			return;}
		command.execute(this);
	}
	
    /**
     * Routing ignores which client sent the packet: it always goes to the most recently registered
     * task. With no task, the packet is only passed to channel.send.
     */
    public void queueRecvData(Packet data){
    	 RecvFileRunnable task=recvRegistry.getLatest();
    	 if(task==null){
    		Logger2.error(TAG,"mRecvFileThreadDeque getLatest null, data discarded"); 		 
    		channel.send(data);
    		return;
    	 }
    	 task.offerData(data);
         
    }
    /**
     * Builds a response command for the id and code, then sends it over channel with callback.
     */
    public void respond(String clientId,String code){
    	Logger2.debug(TAG,"respond method start rsp cId="+clientId+" errcode="+code);
    	Command cmd=CommandFactory.newRspCommand(clientId,code);
    	CommandFactory.sendCommand(cmd,channel,callback);
    }
 
	
	public synchronized void setChannel(Session channel) {
		this.channel = channel;
	}
	
	/**
	 * start write file
	 * @param clientId
	 * @param localfile
	 */
	public void startRecv(String clientId,final DftpServerFile localfile){
		// Once the executor is shut down, nothing is registered and the caller gets no signal.
		synchronized(recvExecutor)
		{
  			Logger2.debug(TAG,"startRecv cId="+clientId+" file="+localfile);
  			if(recvExecutor.isShutdown()) {
  				Logger2.debug(TAG,"mRecvFilePool aready shutdown");
  				return;
  			}
  			else
  			{ 	 
  			RecvFileRunnable task=new RecvFileRunnable(clientId,localfile); 
  			recvRegistry.register(clientId,task);
  			 recvExecutor.execute(task);
  		} 
	}
    	  
}
}
