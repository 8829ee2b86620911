/*
 * Abstract base for a device connection that holds the target address and port, packet and delay
 * settings, a connection state, and a byte queue that subclasses fill through addBuffer. Queued
 * bytes are consumed in one of two ways: read() polls and drains the queue, or a PortReadThread
 * drains it into a BXLParser whose callbacks become listener events. read() refuses to run while a
 * port read listener is registered, so callers pick one mode. For NetworkService instances in
 * state 2, disableInactivityTime can start a thread that writes a single zero byte at the device's
 * inactivity interval, which it looks up from BXLNetwork search results. initializeResource resets
 * threads, listeners, queue and state before reuse.
 */
package com.bixolon.commonlib.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Process;

import com.bixolon.commonlib.connectivity.searcher.BXLNetwork;
import com.bixolon.commonlib.listener.BgateAlarmEvent;
import com.bixolon.commonlib.listener.BgateAlarmListener;
import com.bixolon.commonlib.listener.BgatePnPEvent;
import com.bixolon.commonlib.listener.BgatePnPListener;
import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;
import com.bixolon.commonlib.queue.BXLQueue;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public abstract class ConnectivityManager {
	/**
	 * Class Tag
	 */
	private final static String TAG = "ConnectivityManager";
	
	/**
	 * Executor
	 */
	protected ExecutorService executorService;

	/**
	 * Android Context
	 */
	protected Context mContext = null;

	/**
	 * BluetoothAdapter for Bluetooth
	 */
	protected BluetoothAdapter bluetoothAdapter = null;

	/**
	 * Bluetooth Device
	 */
	protected BluetoothDevice bluetoothDevice = null;

	/**
	 * Address reference. IP Address / Bluetooth Address / Serial Port Name
	 */
	protected String mAddress = "";

	/**
	 * Port Number TCP Socket / Serial Baudrate
	 */
	protected int mPort;

	/**
	 * Bluetooth MaxPacketSize
	 */
	protected int maxPacketSize = 2048;

	/**
	 * Bluetooth DelayTime
	 */
	protected int delayTime = 0;

	/**
	 * USB max output bytes per line
	 */
	protected int maxPacketPerLine = 0;

	/**
	 * USB delay time per line
	 */
	protected int delayLine = 0;

	/**
	 * Connectivity State
	 */
	protected int state = 0;

	/**
	 * Thread Exception
	 */
	protected boolean threadException = false;

	/**
	 * Power state listener
	 */
	private PowerStateListener powerStateListener = null;

	/**
	 * Port read listener
	 */
	private PortReadListener portReadListener = null;

	/**
	 * Bgate alarm listener
	 */
	private BgateAlarmListener bgateAlarmListener = null;

	/**
	 * Bgate PnP listener
	 */
	private BgatePnPListener bgatePnPListener = null;

	/**
	 * Port read thread
	 */
	private PortReadThread portReadThread = null;

	/**
	 * Inactivity time thread
	 */
	private InactivityTimeThread inactivityTimeThread = null;

	/**
	 * The read buffer queue
	 */
	protected BXLQueue bxlQueue;

	/**
	 * The queue built here is also the monitor that every buffer method synchronizes on, and it is
	 * only assigned here.
	 */
	public ConnectivityManager(Context context) {
		mContext = context;
		bxlQueue = new BXLQueue();
	}

	/**
	 * Stops both background threads and drops all port listeners first, then keeps an existing
	 * executor or creates a single-thread one, empties the queue and sets state to 0 directly, so
	 * no state change is logged.
	 */
	public void initializeResource() {
		initializePortReadListener();

		if (executorService == null) {
			executorService = Executors.newSingleThreadExecutor();
		}

		bufferClear();
		powerStateListener = null;

		state = 0;
		mAddress = "";
		mPort = 0;
	}

	/**
	 * Expects executorService to be non-null. It first waits up to 1000 ms for a graceful
	 * shutdown, then forces shutdownNow and polls every 100 ms for up to 5000 ms. The field is
	 * nulled either way, so the next initializeResource creates a fresh executor.
	 */
	protected void shutdownExecutor() {
		try {
			executorService.shutdown();
			executorService.awaitTermination(1000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			LogService.LogE(1, TAG, "shutdownExecutor : " + e.toString());
		} finally {
			if (!executorService.isTerminated()) {
				executorService.shutdownNow();

				long sTime = System.currentTimeMillis();

				while (true) {
					if (executorService.isTerminated()) {
						break;
					}

					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					if (System.currentTimeMillis() - sTime > 5000) {
						LogService.LogE(3, TAG, "Failed to terminate thread pool");
						break;
					}
				}
			}

			executorService = null;
		}
	}

	/**
	 * Does nothing for a null or finished thread; otherwise it interrupts and polls isAlive every
	 * 100 ms. With timeout 5000 that is about 50 checks, after which it logs and returns even
	 * though the thread may still be running.
	 */
	protected void shutdownThread(Thread thread, int timeout) {
		if (thread != null && thread.isAlive()) {
			thread.interrupt();
			long sTime = System.currentTimeMillis();

			while (true) {
				if (!thread.isAlive()) {
					break;
				}

				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (System.currentTimeMillis() - sTime > timeout) {
					LogService.LogE(2, TAG, "Fail to ShutdownThread(timeout)");
					break;
				}
			}
		}
	}

	public abstract int connect(String name, int port, int timeout, boolean enableBLE);

	public abstract int write(String data);

	public abstract int write(byte[] data);

	public abstract int write(byte[] data, SendingProgressListener listener);

	public abstract int disconnect();

	public abstract int getConnectionType();

	public abstract String getBluetoothDeviceName();

	/**
	 * Each thread gets up to 5000 ms to stop. Nulling portReadListener here is also what makes
	 * read() usable again, and nulling the Bgate listeners silences any callbacks still arriving.
	 */
	public void initializePortReadListener() {
		LogService.LogD(2, TAG, "++ initializePortReadListener() ++");

		// Shutdown portReadThread
		shutdownThread(portReadThread, 5000);

		// Shutdown inactivityTimeThread
		shutdownThread(inactivityTimeThread, 5000);

		portReadListener = null;
		bgateAlarmListener = null;
		bgatePnPListener = null;
		portReadThread = null;
		inactivityTimeThread = null;
	}

	protected int getBufferSize() {
		synchronized (bxlQueue) {
			return bxlQueue.size();
		}
	}

	// Method for adding to buffer queue
	protected void addBuffer(byte[] buffer) {
		synchronized (bxlQueue) {
			bxlQueue.pushBack(buffer);
		}
	}

	// Method for getting a buffer from the queue
	protected byte[] getBuffer() {
		// Null, not an empty array, tells callers the queue had nothing, and the queue itself is
		// not asked for a buffer when its size is 0.
		byte[] buffer = null;

		synchronized (bxlQueue) {
			if (bxlQueue.size() > 0) {
				buffer = bxlQueue.getBuffer();
			}
		}

		return buffer;
	}

	// Method for popping all the buffers in the queue
	protected byte[] popBuffer() {
		// Returns whatever popAll yields under the lock for a non-empty queue, or null when the
		// queue is empty.
		byte[] buffer = null;

		synchronized (bxlQueue) {
			if (bxlQueue.size() > 0) {
				buffer = bxlQueue.popAll();
			}
		}

		return buffer;
	}

	// Method for deleting all the buffer in the queue
	public void bufferClear() {
		synchronized (bxlQueue) {
			bxlQueue.clearQueue();
		}
	}

	/**
	 * Overwrites the caller's array in place, first with 0xFF and then with zeros, so it ends all
	 * zero; a null array is ignored. PortReadThread uses it to wipe parsed input.
	 */
	public void bufferClear(byte[] buffer) {
		if (buffer != null) {
			Arrays.fill(buffer, (byte) -1);
			Arrays.fill(buffer, (byte) 0);
		}
	}

	public byte[] read() {
		// The default wait is 100000 ms.
		return read(100000); // default timeout value
	}

	/**
	 * Polling mode only: returns null while a port read listener is set or the queue is missing,
	 * and returns null after the timeout or when the sleep is interrupted.
	 */
	public byte[] read(int readTimeout) {
		if (portReadListener != null) {
			LogService.LogE(1, TAG, "Not support read mode");
			return null;
		}

		if (bxlQueue == null) {
			LogService.LogE(1, TAG, "Invalid read queue object");
			return null;
		}

		byte[] buffer = null;
		long startTime = System.currentTimeMillis(); // getting current time

		try {
			// The do-while checks the queue at least once even for a zero or negative timeout.
			// With readTimeout 200 there are about four or five checks 50 ms apart before the loop
			// gives up.
			do {
				int size = getBufferSize();

				if (size > 0) {
					buffer = popBuffer();
					break;
				}

				// wait for 50millis.
				Thread.sleep(50);
			} while ((System.currentTimeMillis() - startTime) < readTimeout);
		} catch (Exception e) {
			LogService.LogE(1, TAG, "No response data");
		}

		return buffer;
	}

	/**
	 * A non-null parser replaces the reader thread; the old one is interrupted but not waited for.
	 * A null parser goes through the full teardown, which also clears every port listener.
	 */
	public void setBxlParserEnable(BXLParser bxlParser) {
		if (bxlParser != null) {
			if (portReadThread != null) {
				portReadThread.interrupt();
				portReadThread = null;
			}

			portReadThread = new PortReadThread(bxlParser);
			portReadThread.start();
		} else {
			initializePortReadListener();
		}
	}

	protected void setConnectionState(int state) {
		LogService.LogD(1, TAG, "ConnectionState : " + this.state + " -> " + state);
		this.state = state;
	}

	public int getConnectionState() {
		return state;
	}

	public int getMaxPacketSize() {
		return maxPacketSize;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setMaxPacketSize(int size) {
		LogService.LogD(1, TAG, "++ setMaxPacketSize : " + size);
		maxPacketSize = size;
	}

	public void setDelayTime(int time) {
		LogService.LogD(1, TAG, "++ setDelayTime : " + time);
		delayTime = time;
	}

	public void setMaxPacketPerLine(int maxPacketPerLine) {
		LogService.LogD(1, TAG, "++ setMaxPacketPerLine : " + maxPacketPerLine);
		this.maxPacketPerLine = maxPacketPerLine;
	}

	public void setDelayLine(int delayLine) {
		LogService.LogD(1, TAG, "++ setDelayLine : " + delayLine);
		this.delayLine = delayLine;
	}

	public void addPowerStateListener(PowerStateListener listener) {
		powerStateListener = listener;
	}

	public void addPortReadListener(PortReadListener listener) {
		portReadListener = listener;
	}

	public void addBgateAlarmListener(BgateAlarmListener listener) {
		bgateAlarmListener = listener;
	}

	public void addBgatePnpListener(BgatePnPListener listener) {
		bgatePnPListener = listener;
	}

	protected void firePowerStateEvent(int powerStateInfo, boolean status) {
		if (powerStateListener != null) {
			final PowerStateEvent powerStateEvent = new PowerStateEvent(this, powerStateInfo, status);
			powerStateListener.powerStateOccurred(powerStateEvent);
		}
	}

	/**
	 * Only acts on a NetworkService in state 2. The lookup runs on a separate thread because
	 * getInactivityTime may start a network search. Passing false stops the keep-alive thread with
	 * a 3000 ms limit.
	 */
	public void disableInactivityTime(boolean inactivityTimeOff) {
		if (!(this instanceof NetworkService)) {
			LogService.LogE(2, TAG, "Not supported inactivity time.");
			return;
		}

		if (getConnectionState() != 2) {
			LogService.LogE(2, TAG, "Not connected device.");
			return;
		}

		if (inactivityTimeOff) {
			// A live keep-alive thread is left as is, so repeated true calls do not stack threads.
			if (inactivityTimeThread != null && inactivityTimeThread.isAlive()) {
				return;
			}

			new Thread(new Runnable() {
				@Override
				public void run() {
					int time = getInactivityTime();

					// A device interval of 0 starts nothing, and a negative result, meaning not
					// found, falls back to 3 seconds. For example, -1 becomes 3 and 30 stays 30.
					if (time == 0) {
						return;
					}
					int inactivityTime = time < 0 ? 3 : time;

					inactivityTimeThread = new InactivityTimeThread(inactivityTime);
					inactivityTimeThread.start();
				}
			}).start();
		} else {
			shutdownThread(inactivityTimeThread, 3000);
			inactivityTimeThread = null;
		}
	}

	/**
	 * Returns -1 for non-network connections, when no search results exist even after a fresh
	 * search, or when mAddress matches none of them. Cached results are used when present.
	 */
	protected int getInactivityTime() {
		if (!(this instanceof NetworkService)) {
			LogService.LogE(2, TAG, "Not supported inactivity time.");
			return -1;
		}

		int[] searchedInactivityTime;
		Set<CharSequence> searchedAddress = BXLNetwork.getSearchedAddress();
		searchedInactivityTime = BXLNetwork.getSearchedInactivityTime();

		if (searchedAddress == null || searchedAddress.size() == 0) {
			// Search the network printer
			BXLNetwork.setWifiSearchOption(3, 1.0f, (byte)0x03);
			BXLNetwork.getNetworkPrinters(2);
			searchedAddress = BXLNetwork.getSearchedAddress();
			searchedInactivityTime = BXLNetwork.getSearchedInactivityTime();
		}

		if (searchedAddress == null || searchedAddress.size() <= 0) {
			return -1; // Inactivity time is not found.
		}

		// Return the inactivity time of current connected device
		int i = 0;

		// i tracks the iteration position in the address set and indexes the parallel
		// inactivity-time array, so the two must be in the same order.
		for (CharSequence searchedIP : searchedAddress) {
			String ip = (String) searchedIP;
			if (mAddress.equals(ip)) {
				LogService.LogD(2, TAG, "Inactivity time is " + searchedInactivityTime[i]);
				return searchedInactivityTime[i];
			}

			i++;
		}

		return -1;
	}

	/**
	 * Maps substrings of the port name to a wait in milliseconds: 3000 for the first group, 1000
	 * for the second, and 0 otherwise. The second check runs last, so a name containing codes from
	 * both groups yields 1000.
	 */
	protected int checkNoNullPacket(String wPortName) {
		int nWaitTime = 0;

		LogService.LogD(2, TAG, "++ [S] checkNoNullPacket( "
			+ wPortName + " ) ++");

		if (wPortName.contains("0005") || wPortName.contains("008E") || wPortName.contains("008F")
				|| wPortName.contains("0096") || wPortName.contains("0143")) {
			nWaitTime = 3000;
		}

		if (wPortName.contains("0149") || wPortName.contains("014A")) {
			nWaitTime = 1000;
		}

		LogService.LogD(2, TAG, "++ [E] checkNoNullPacket() nTimeout : " + nWaitTime + " ++");

		return nWaitTime;
	}

	/**
	 * Inactivity time thread
	 */
	private class InactivityTimeThread extends Thread {
		/**
		 * Holds one second less than the device interval; for an interval of 3, a zero byte is
		 * written every 2 seconds.
		 */
		private final int inactivityTime;

		public InactivityTimeThread(int inactivityTime) {
			this.inactivityTime = inactivityTime - 1;
		}

		@Override
		public void run() {
			try {
				byte[] b = new byte[1];
				b[0] = 0x00;

				for (;;) {
					if (isInterrupted()) {
						break;
					}

					if (getConnectionState() != 2) {
						break;
					}

					write(b);
					sleep(inactivityTime * 1000);
				}
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Stop InactivityTimeThread : " + e.toString());
			}
		}
	}

	/**
	 * Drains the shared queue into a BXLParser and turns the parser's callbacks into listener
	 * events.
	 */
	private class PortReadThread extends Thread {
		private BXLParser bxlParser = null;

		public PortReadThread(BXLParser bxlParser) {
			this.bxlParser = bxlParser;
			// Callback types map to event types: printer data and power status go out as type 1,
			// ASB as 0, smart card data as 2 and USB peripheral data as 5. Bgate alarm and PnP
			// callbacks go to their own listeners.
			this.bxlParser.RegisterCallback(new BXLParser.CallBackFunc() {
				@Override
				public void onPrinterDataCB(int printerId, byte[] response, int size) {
					firePortReadEvent(printerId, 1, response);
				}

				@Override
				public void onPrinterAsbCB(int printerId, byte[] asb, int size) {
					firePortReadEvent(printerId, 0, asb);
				}

				@Override
				public void onSmartCardDataCB(int printerId, byte[] respData, int size) {
					firePortReadEvent(printerId, 2, respData);
				}

				@Override
				public void onPrinterPowerStatusCB(int printerId, byte[] powerInfo, int size) {
					firePortReadEvent(printerId, 1, powerInfo);
				}

				@Override
				public void onReceiveBgateAlarmCB(int printerId, int error, int cutterError, int hardwareError) {
					fireBgateAlarmEvent(printerId, error, cutterError, hardwareError);
				}

				@Override
				public void onReceiveBgatePnPCB(int printerId, int connectedCount, byte[] pnpStatus) {
					fireBgatePnpEvent(printerId, connectedCount, pnpStatus);
				}

				@Override
				public void onReceiveUSbPeripheralCB(int printerId, byte[] response, int size) {
					firePortReadEvent(printerId, 5, response);
				}
			});
		}

		@Override
		public void run() {
			// Background priority keeps parsing from competing with the caller's threads.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			byte[] readBuffer = null;
			int size = 0;

			try {
				// Each pass takes everything queued, hands it to the parser with the parser's
				// deviceId and then zeroes the array. When the queue is empty it sleeps 100 ms,
				// and an interrupt during that sleep throws into the catch and ends the thread.
				for (;;) {
					if (isInterrupted()) {
						break;
					}

					size = getBufferSize();

					if (size > 0) {
						readBuffer = popBuffer();

						if (readBuffer != null && readBuffer.length > 0) {
							size = readBuffer.length;
							bxlParser.DataParser(readBuffer, size, bxlParser.deviceId);
							bufferClear(readBuffer); // wipe the parsed data
							readBuffer = null;
						}
					} else {
						sleep(100);
					}
				}
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Stop PortReadThread : " + e.toString());
			}
		}

		/**
		 * The listener field is read at call time, so events are dropped once
		 * initializePortReadListener has nulled it; the event source is this thread, not the
		 * manager.
		 */
		private void firePortReadEvent(int id, int type, byte[] obj) {
			if (portReadListener != null) {
				final PortReadEvent portReadEvent = new PortReadEvent(this, id, type, obj);
				portReadListener.portReadOccurred(portReadEvent);
			}
		}

		private void fireBgateAlarmEvent(int printerId, int error, int cutterError, int hardwareError) {
			if (bgateAlarmListener != null) {
				final BgateAlarmEvent bgateAlarmEvent = new BgateAlarmEvent(this, printerId, error, cutterError,
						hardwareError);
				bgateAlarmListener.bgateAlarmOccurred(bgateAlarmEvent);
			}
		}

		/**
		 * The PnP status array is passed to the event as received from the parser.
		 */
		private void fireBgatePnpEvent(int printerId, int connectedCount, byte[] connectedStatus) {
			if (bgatePnPListener != null) {
				final BgatePnPEvent bgatePnpEvent = new BgatePnPEvent(this, printerId, connectedCount, connectedStatus);
				bgatePnPListener.bgatePnPOccurred(bgatePnpEvent);
			}
		}
	}

}
