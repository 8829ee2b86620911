/*
 * Keeps one TCP connection to a device through XTcpSocket. connect opens the socket, sets state 2,
 * fires event 1000, and starts a background reader that feeds received bytes into the base-class
 * buffer; when pingCheck is on, it also starts a ping monitor. Writes are sent on the caller's
 * thread through the reader object's write method. Both threads and disconnect share the socket
 * and the threadException flag. disconnect sets state 0, fires 1001 with that flag, and then
 * initializeResource tears down the threads and the socket.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.os.Process;

import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.network.XTcpSocket;

public class NetworkService extends ConnectivityManager {
	private final static String TAG = "NetworkService";
	
	private XTcpSocket xTcpSocket;

	private ConnectedThread connectedThread = null;
	private PingThread pingThread = null;
	
	private boolean pingCheck=false;
	/**
	 * Number of consecutive failed pings allowed before disconnecting. It stays 0 with the
	 * one-argument constructor, where pingCheck is false and no ping thread is created.
	 */
	private long maxPingCount = 0;
	/**
	 * Pause in milliseconds between pings, passed to sleep in PingThread.
	 */
	private long interval = 0;
	
	public NetworkService(Context context) {
		super(context);
		
		initializeResource();
	}
	
	public NetworkService(Context context, boolean pingCheck) {
		super(context);
		
		initializeResource();
		this.pingCheck =pingCheck;
		maxPingCount = 3;
		interval = 1000;
	}
	
	public NetworkService(Context context, boolean pingCheck, long intervalTime , long maxPingCount) {
		super(context);
		
		initializeResource();
		this.pingCheck = pingCheck;
		this.maxPingCount = maxPingCount;
		this.interval = intervalTime;
	}

	public PingThread getPingThread(){return pingThread;}
	
	/**
	 * Has an effect only on a thread still in NEW state; connect starts each ping thread it
	 * creates, so such a thread is already past NEW.
	 */
	public void startPing() {
		if(pingThread != null && pingThread.getState() == Thread.State.NEW){
			pingThread.start();
		}
	}
	
	/**
	 * The interrupt stops the loop at its next isInterrupted check, or wakes it from
	 * sleep(interval) into the catch, which breaks out.
	 */
	public void stopPing(){
		if(pingThread !=null && pingThread.isRun){
			pingThread.interrupt();
		}
	}
	
	@Override
	public void initializeResource() {
		try {
			shutdownThread(connectedThread, 5000);
			
			if(xTcpSocket != null) {
				xTcpSocket.disconnect(false);
				xTcpSocket.deleteTcpSocket();
				xTcpSocket = null;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(pingThread != null) {
				pingThread.interrupt();
			}
			pingThread = null;
			connectedThread = null;
			super.initializeResource();
		}
	}

	@Override
	public int getConnectionType() {
		return 1;
	}
	
	@Override
	public String getBluetoothDeviceName() {
		return null;
	}

	@Override
	public int connect(String address, int port, int timeout, boolean secure) {
		synchronized (this) {
			if(getConnectionState() == 2) {
				LogService.LogE(2, TAG, "Device already opened");
				return 1;
			}
			
			if(address == null || address.isEmpty()) {
				LogService.LogE(2, TAG, "Invalid parameter");
				return 1004;
			}
			
			LogService.LogD(2, TAG, "Network Connect to : " + address + ", " + port + ", " + timeout);
			
			initializeResource();
			
			xTcpSocket = new XTcpSocket();
			if(xTcpSocket.connect(address, port, true, timeout) == false) {
				initializeResource();
				return 1000;
			}
			
			// Address and port are stored only after the socket connects; the reader and writer
			// use mAddress in their dump labels.
			mAddress = address;
			mPort = port;
			// Cleared so the 1000 event and a later disconnect report false unless a thread sets
			// it after a failure.
			threadException = false;
			
			setConnectionState(2);
			firePowerStateEvent(1000, threadException);

			connectedThread = new ConnectedThread();
			connectedThread.start();
			
			if(pingCheck){
				pingThread = new PingThread();
				pingThread.start();
			}
			
		}
		return 0;
	}

	@Override
	public int disconnect() {
		// This check runs before taking the lock; a call made after state has left 2 returns 1006
		// and fires no event.
		if(getConnectionState() != 2) {
			LogService.LogE(1, TAG, "Device not connected");
			return 1006;
		}
		
		synchronized (this) {
			LogService.LogD(2, TAG, "Disconnect to " + mAddress);
			setConnectionState(0);
			firePowerStateEvent(1001, threadException);
			
			initializeResource();
			
			return 0;
		}
	}

	@Override
	public int write(byte[] buf) {
		synchronized (this) {
			if(getConnectionState() != 2) {
				return 1006;
			}
			
			if(connectedThread == null)
				return 1006;
			
			if(buf == null || buf.length == 0)
				return 1004;
			
			return connectedThread.write(buf);
		}
	}

	@Override
	public int write(byte[] buf, SendingProgressListener listener) {
		synchronized (this) {
			if(getConnectionState() != 2) {
				return 1006;
			}
			
			if(connectedThread == null)
				return 1006;
			
			if(buf == null || buf.length == 0)
				return 1004;
			
			return connectedThread.write(buf);
		}
	}
	
	@Override
	public int write(String buffstr){
		synchronized(this) {
			if (buffstr==null || buffstr.length()==0) return 1004;
			// getBytes() with no argument encodes with the platform default charset; the lock is
			// reentrant, so calling write(byte[]) inside it is fine.
			return write(buffstr.getBytes());
		}
	}
		
	private class ConnectedThread extends Thread {
		private boolean isRun = false;
		
		public boolean isThreadRun(){ return isRun; }


		/**
		 * Polls every 100 ms, reads whatever getAvailable reports and appends it with addBuffer,
		 * looping without sleeping after a successful read. It ends when the socket is gone, state
		 * leaves 2, the pipe is broken (then it disconnects with threadException set), the thread
		 * is interrupted, or any exception is thrown.
		 */
		public void run() {
		
			byte[] rxbuf;
			int readBytes = 0;

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			isRun = true;
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if(xTcpSocket == null || getConnectionState() != 2) 
						return;
					
					if(xTcpSocket.isBroken()) {
						LogService.LogE(2, TAG, "SessionTerminated : BrokenPipe");
						threadException = true;
						disconnect();
						return;
					}
					
					readBytes = xTcpSocket.getAvailable();
					if(readBytes > 0) {
						rxbuf = xTcpSocket.recv(readBytes, 3000);
						if(rxbuf != null && rxbuf.length > 0) {
							addBuffer(rxbuf);
							
							LogService.DumpRx("[" + mAddress + "->HOST]", rxbuf, rxbuf.length);
							
							bufferClear(rxbuf);
							
							rxbuf = null;
							// more data may be pending, read again without waiting
							continue;
						} 
					}
					
					sleep(100);
				} catch(Exception e) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + e.toString());
					break;
				}
			}
			isRun = false;
		}
		
		/**
		 * Returns 1006 when not open, 4 after finding a broken pipe (having disconnected), and 0
		 * when send reports every byte written. Any other count returns 50, and no resend is
		 * attempted.
		 */
		int write(byte[] buf) {
			
			int ret;
			
			if(xTcpSocket == null || getConnectionState() != 2) {
				return 1006;
			}
			
			if(xTcpSocket.isBroken()) {
				LogService.LogE(2, TAG, "Device connection loss");
				threadException = true;
				disconnect();
				
				return 4;
			}
			
			ret = xTcpSocket.send(buf);
			if(ret == buf.length) {
				LogService.DumpTx("[HOST->" + mAddress + "]", buf, buf.length);

				return 0;
			}
			
			return 50;
		}
	}
	
	private class PingThread extends Thread {
		private boolean isRun = false;

		private int sendPing(){
			return BXLNetwork.testPing(mAddress , 1);
		}

		/**
		 * Each round checks the socket, pings mAddress once and sleeps interval. The finally block
		 * counts consecutive non-zero results and resets the count on a 0 result.
		 */
		public void run() {
			
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			isRun = true;
			int ping_retry_cnt = 0;
			while (!Thread.currentThread().isInterrupted()) {
				// counts as a failed ping unless sendPing() succeeds in this round
				int result = 1;
				try {
					if(xTcpSocket == null || getConnectionState() != 2)
						return;
					
					if(xTcpSocket.isBroken()) {
						LogService.LogE(2, TAG, "SessionTerminated : BrokenPipe");
						threadException = true;
						disconnect();
						return;
					}

					result = sendPing();

					// An interrupt during this sleep lands in the catch after this round's ping
					// result has already been stored.
					sleep(interval);
						
				} catch(Exception e) {
					LogService.LogE(2, TAG, "PingThread Exception : " + e);
					threadException = true;
					break;
				} finally {
					// disconnect after maxPingCount consecutive failures
					if(result != 0){
						ping_retry_cnt++;
						LogService.LogE(2, TAG, "ping failed result : " + result + " count : " + ping_retry_cnt);
						// With maxPingCount 3, the third consecutive failure makes the count 3,
						// and 3 > 2 calls disconnect.
						if(ping_retry_cnt > maxPingCount -1){
							disconnect();
						}
					}else
						ping_retry_cnt =0;
				}

			}
			isRun = false;
		}

	}
	
}
