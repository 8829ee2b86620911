/*
 * Finds printers on the local network by broadcasting UDP request strings and collecting the
 * replies, and can also broadcast a settings command. Each search method builds one
 * BroadcastThread for each selected interface type (wired, wireless or both). It runs them
 * together through invokeAll with the caller's timeout, and the tasks append parsed SearchResponse
 * entries to one shared list while holding that list's lock. Only after the executor has fully
 * terminated is the list read. search turns it into an address set and hands addresses, ports and
 * inactivity times to BXLNetwork, searchNetworkPrinter renders it as comma-joined JSON objects,
 * and searchWirelessPrinter returns it directly. sendSetNetWorkPrintersCmd instead queues
 * SenderCallable tasks that repeat a broadcast until invokeAll's timeout cancels them.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public final class NetworkSearcher {
	private static final String TAG = "NetworkSearcher";
	/**
	 * Wired exchanges bind local UDP port 48780 and broadcast to 48781, while wireless ones bind
	 * 9000 and broadcast to 3337.
	 */
	private static final int WIRED_LOCAL_PORT = 48780;
	private static final int WIRED_REMOTE_PORT = 48781;
	private static final String WIRED_SEARCH_REQUEST = "FIND";
	private static final String WIRED_SEARCH_RESPONSE = "IMIN";
	private static final String WIRED_SET_REQUEST = "SETT";
	private static final int WIRELESS_LOCAL_PORT = 9000;
	private static final int WIRELESS_REMOTE_PORT = 3337;
	private static final String WIRELESS_SEARCH_REQUEST = "__[I_F]__[PRT_REG]";
	private static final String WIRELESS_SEARCH_RESPONSE = "__[I_F]__[REG_RSP]";
	/**
	 * Pause in milliseconds between repeated broadcasts in SenderCallable.
	 */
	private static final int SLEEP_TIME = 500;
	private static final String WIRELESS_SET_REQUEST = "__[I_F]__[PRT_SET]";
	/**
	 * Bit flags that callers may combine: a target of 0x03 selects both interface types.
	 */
	public static final byte SEARCH_WIFI = 0x01;
	public static final byte SEARCH_ETHERNET = 0x02;
	/**
	 * Number of SenderCallable tasks queued for each selected target in sendSetNetWorkPrintersCmd.
	 */
	private static final int SET_BROADCAST_REPEAT_TIME = 5;
	
	/**
	 * Broadcasts one search request again and again until timeout milliseconds have passed. It
	 * parses every reply and adds new addresses to the shared list.
	 */
	public class BroadcastThread implements Callable<Void> {
		private final String localIp;
		private final int localPort;
		private final String remoteIp;
		private final int remotePort;
		private final int timeout;
		private final int searchType;
		byte searchResponse[];
		/**
		 * Shared with the sibling task of the other interface type, so call only touches it while
		 * synchronized on it.
		 */
		List<SearchResponse> searchResponseList;
		
		public BroadcastThread(String localIp, int localPort, String remoteIp,
				int remotePort, int timeout, int searchType, byte[] searchResponse, List<SearchResponse> searchResponseList) {
			super();
			this.localIp = localIp;
			this.localPort = localPort;
			this.remoteIp = remoteIp;
			this.remotePort = remotePort;
			this.timeout = timeout;
			this.searchType = searchType;
			this.searchResponse = searchResponse;
			this.searchResponseList = searchResponseList;
		}


		@Override
		public Void call() throws Exception 
		{			
			DatagramSocket datagramSocket = null;
			long sTime = 0;
			long eTime = 0;
			try
			{
				// Binds the fixed local port for this interface type. If the bind fails, control
				// goes to the catch below and the task ends with no results.
				datagramSocket = new DatagramSocket(localPort);
				datagramSocket.setBroadcast(true);
				if(!datagramSocket.getReuseAddress())
					datagramSocket.setReuseAddress(true);
				
				// The one-second receive timeout bounds each loop pass. When nothing replies, the
				// request is re-sent about once a second and the elapsed-time check still runs;
				// with timeout 5000 and silence, that is about five sends.
				datagramSocket.setSoTimeout(1000);
				
				String request = WIRELESS_SEARCH_REQUEST;
				// Only SEARCH_ETHERNET picks the wired request; any other type value sends the
				// wireless one.
				if(searchType == SEARCH_ETHERNET) request = WIRED_SEARCH_REQUEST;
				
				byte[] msg = request.getBytes();
				
				byte[] resData = new byte[1024];
				DatagramPacket sendPacket = new DatagramPacket(msg, request.length(), InetAddress.getByName(remoteIp), remotePort);
                DatagramPacket recvPacket = null;
                
                sTime = System.currentTimeMillis();
                // Each pass sends once and then receives at most one packet, so a burst of replies
                // is drained one packet per send.
                while(true){
                	datagramSocket.send(sendPacket);
                	
                    try
                    {
                    	recvPacket = new DatagramPacket(resData, resData.length);
                        datagramSocket.receive(recvPacket);
                        
                        int recvLen = recvPacket.getLength();
						if(recvLen > 0)
						{
							LogService.LogD(2, TAG, "RecvPacket : " + (searchType == SEARCH_WIFI ? "WI-FI" : "ETHERNET"));
							
							// Copies just the bytes received, because resData is reused and may
							// still hold the tail of a longer earlier packet.
							byte[] dstArr = new byte[recvLen];
							System.arraycopy(recvPacket.getData(), recvPacket.getOffset(), dstArr, 0, recvLen);
							boolean isDuplication = false;
							SearchResponse parseSearchResult = new SearchResponse();
							// Replies the parser rejects are dropped without any log.
							if(parseSearchResult.parser(dstArr, searchType))
							{
								// Locking is needed because the wired and wireless tasks add to
								// the same list at the same time.
								synchronized (searchResponseList) {
								// Deduplicates by IP address. The first reply for an address wins,
								// so a printer heard on both interfaces keeps whichever entry
								// arrived first.
								for(SearchResponse inf : searchResponseList) {
									if(inf.getIpAddress().equals(parseSearchResult.getIpAddress())) {
										isDuplication = true;
										break;
									}
								}
								
								if(isDuplication == false) {
									searchResponseList.add(parseSearchResult);
									LogService.LogD(2, TAG, "SearchResponse: " +parseSearchResult.getIpAddress() + ":" + parseSearchResult.getPort());
								}
								}
							}
						}
                    }
                    catch(SocketTimeoutException ex)
                    {
                    	// no reply within the receive timeout; send the request again
                    }
                    
                    eTime = System.currentTimeMillis();
                    // The check runs only after a receive returns or times out, so the loop can
                    // run up to about a second past timeout. By then invokeAll may already have
                    // cancelled this future, but the loop still ends only here, which is why
                    // callers wait for executor termination before reading the list.
                    if(eTime - sTime >= timeout) break;
                }
                
			}
			catch (Exception e) 
			{
				// Exceptions are swallowed, so the future completes normally and callers keep
				// whatever was gathered before the failure.
				e.printStackTrace();
			}
			finally
			{
				if(datagramSocket != null)
				{
					// Closing frees the fixed local port so that a later search can bind it again.
					datagramSocket.disconnect();
					datagramSocket.close();
				}
			}
			// Logs 0 as the duration if the socket setup failed before the loop started.
			LogService.LogD(2, TAG, "BroadcastThread END(" + searchType + ") : " + (eTime - sTime));
			return null;
		}
	}
    /**
     * Receives packets on a supplied socket until the thread is interrupted or receive throws, for
     * example SocketTimeoutException once timeout milliseconds pass with no packet. The socket is
     * closed on exit.
     */
    private class ReceiverCallable implements Callable<Void> {
        final DatagramSocket socket;
        final byte[] searchResponse;
        final int timeout;
        final List<SearchResponse> searchResponseList;
        
        public ReceiverCallable(DatagramSocket socket,
				byte[] searchResponse, int timeout, List<SearchResponse> searchResponseList) {
			super();
			this.socket = socket;
			this.searchResponse = searchResponse;
			this.timeout = timeout;
			this.searchResponseList = searchResponseList;
		}


		@Override
		public Void call() throws Exception {
			// The timeout applies to each receive, not to the whole loop, so every arriving packet
			// restarts the wait.
			socket.setSoTimeout(timeout);
            try {
    			while(!Thread.currentThread().isInterrupted())
    			{
    				byte[] receiveData = new byte[1024];
    				DatagramPacket pack = new DatagramPacket(receiveData, receiveData.length);
    				socket.receive(pack);

						boolean isDuplication = false;
                        SearchResponse parseSearchResult = new SearchResponse();
                        for(SearchResponse inf : searchResponseList) {
                            if (inf.getIpAddress().equals(parseSearchResult.getIpAddress())) {
                                isDuplication = true;
                                break;
                            }
                        }
                        if(!isDuplication) {
                            searchResponseList.add(parseSearchResult);
                            LogService.LogD(2, TAG, "SearchResponse: " + parseSearchResult.getIpAddress() + ":" + parseSearchResult.getPort());
                        }
    			}
            } finally {
                socket.close();
            }
            return null;
		}
    }

    /**
     * Sends data to the broadcast address on remotePort every SLEEP_TIME milliseconds until
     * interrupted. An interrupt during sleep throws InterruptedException, which ends the loop and
     * closes the socket. With a 2000 ms limit, a task sends at 0, 500, 1000 and 1500 ms, so four
     * packets.
     */
    private class SenderCallable implements Callable<Void> {
        final DatagramSocket socket;
        final byte[] data;
        final int remotePort;

        public SenderCallable(DatagramSocket socket, byte[] data, int remotePort) {
            this.socket = socket;
            this.data = data;
            this.remotePort = remotePort;
        }

        @Override
        public Void call() throws Exception {
            socket.setBroadcast(true);
            DatagramPacket pack = new DatagramPacket(data, data.length,
                    InetAddress.getByName("255.255.255.255"), remotePort);
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    socket.send(pack);
                    Thread.sleep(SLEEP_TIME);
                }
            } finally { socket.close(); }
            return null;
        }
    }    
	
    /**
     * Returns the distinct IP addresses found within timeout milliseconds and publishes their
     * ports and inactivity times to BXLNetwork as a side effect.
     */
    public Set<CharSequence> search(int timeout, byte searchTarget) throws SocketException, InterruptedException {

    	List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
    	List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();
    	String localIp = "0.0.0.0";
    	int localPort = WIRED_LOCAL_PORT;
		String remoteIp = "255.255.255.255";
		int remotePort = WIRED_REMOTE_PORT;
		int searchType = SEARCH_ETHERNET;
    	byte[] searchResponse = WIRED_SEARCH_RESPONSE.getBytes();
    	
    	// A zero or negative timeout becomes 5000 ms, and the same value is used for invokeAll and
    	// for the termination waits.
    	if(timeout <= 0) timeout = 5000;
    	
    	// A target of 0x03 runs both tasks. A target with neither bit set queues no task and
    	// yields an empty set.
    	if((searchTarget & SEARCH_ETHERNET) == SEARCH_ETHERNET)
    	{
    		BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, searchType, searchResponse, searchResponseList);
            tasks.add(broadcastThread);
    	}
    	
    	if((searchTarget & SEARCH_WIFI) == SEARCH_WIFI)
    	{
    		localIp = "0.0.0.0";
    		localPort = WIRELESS_LOCAL_PORT;
			remoteIp = "255.255.255.255";
			remotePort = WIRELESS_REMOTE_PORT;
			searchType = SEARCH_WIFI;
        	searchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();        
        	BroadcastThread wirelessBroadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, searchType, searchResponse, searchResponseList);
            tasks.add(wirelessBroadcastThread);
    	}
    	
		// A cached pool gives each task its own thread, so the wired and wireless searches run in
		// parallel.
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			// Blocks until every task finishes or the timeout expires. Unfinished tasks are
			// cancelled, and that shows up below as a CancellationException, which is only logged.
			List<Future<Void>> futures = executor.invokeAll(tasks, timeout,
					TimeUnit.MILLISECONDS);

			Set<CharSequence> result = new HashSet<CharSequence>();
			int portNumbers[];
			int inactivityTime[];
			
            for (Future<?> future : futures){
                try {
                    future.get();
                } catch (CancellationException | ExecutionException e) {
                    LogService.LogW(2, TAG, e.toString());
                } 
            }

            // Cancelled tasks may still be receiving; wait until all have ended before reading.
            executor.shutdown();
            // Loops until every task has truly stopped, since a cancelled BroadcastThread keeps
            // receiving until its own elapsed-time check.
            while (!executor.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
            }

            // Arrays are sized to the list. BroadcastThread already keeps addresses unique, so
            // each entry normally fills one slot in list order.
            portNumbers = new int[searchResponseList.size()];
            inactivityTime = new int[searchResponseList.size()];
            
            int i=0;
            for(SearchResponse per : searchResponseList){
                // Only the first entry for an address fills a port and an inactivity slot, and i
                // advances only then.
                if(result.add(per.getIpAddress()))
                {
                	portNumbers[i] = per.getPort();
                	inactivityTime[i++] = per.getInactivityTime();
                }
            }
            
            BXLNetwork.setSearchedAddress(result);
            BXLNetwork.setSearchedPort(portNumbers);
            BXLNetwork.setSearchedInactivityTime(inactivityTime);

            // Callers get a read-only view of the same set that was handed to BXLNetwork.
            return Collections.unmodifiableSet(result);
		}
		finally 
		{
			// Also runs when invokeAll or the wait above throws. A repeated shutdown has no
			// effect, and an interrupt ends the wait early, leaving tasks possibly still running.
			executor.shutdown();
			boolean terminated = false;
			while (!terminated) {
				try {
				    terminated = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				} 
				catch (InterruptedException ex) 
				{
				    LogService.LogW(2, TAG, ex.getMessage());
				    break;
				}
			}
		}
	}

    /**
     * Broadcasts a settings command for the selected targets for about timeout milliseconds.
     * Nothing checks that any printer received it.
     */
    public void sendSetNetWorkPrintersCmd(int timeout, byte setTarget, SearchResponse networkPrinterSettingInfo) throws SocketException, InterruptedException {
        List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
        
        if((setTarget & SEARCH_ETHERNET) == SEARCH_ETHERNET)
        {
            // One socket is shared by all five wired tasks, and each task closes it when it ends.
            DatagramSocket socket = new DatagramSocket(WIRED_LOCAL_PORT);
            for(int i=0; i< SET_BROADCAST_REPEAT_TIME; i++)
            {
            	SenderCallable sendThreadWired = new SenderCallable(socket, WIRED_SET_REQUEST.getBytes(), WIRED_REMOTE_PORT);
                tasks.add(sendThreadWired);	
            }	
        }
        
        if((setTarget & SEARCH_WIFI) == SEARCH_WIFI)
        {
        	DatagramSocket socket = new DatagramSocket(WIRELESS_LOCAL_PORT);
        	
        	// The wireless message is the set marker followed by the bytes of the settings
        	// object's wireless buffer, sized by that buffer's capacity. networkPrinterSettingInfo
        	// must therefore be non-null whenever the wireless bit is set.
        	ByteBuffer buff = ByteBuffer.allocate(WIRELESS_SET_REQUEST.length() + networkPrinterSettingInfo.getWirelessInfoToByteBuffer().capacity());
            buff.put(WIRELESS_SET_REQUEST.getBytes(), 0, WIRELESS_SET_REQUEST.length());
            buff.put(networkPrinterSettingInfo.getWirelessInfoToByteBuffer().array(), 0, networkPrinterSettingInfo.getWirelessInfoToByteBuffer().capacity());
            
            for(int i=0; i< SET_BROADCAST_REPEAT_TIME; i++)
            {
            	// All five tasks share the same socket and byte array, so up to five copies go out
            	// per SLEEP_TIME interval.
            	SenderCallable sendThreadWireless = new SenderCallable(socket, buff.array(), WIRELESS_REMOTE_PORT);
                tasks.add(sendThreadWireless);
            }
        }
                
        ExecutorService executor = Executors.newCachedThreadPool();
        try 
        {
            // Here the timeout is the broadcast duration, because SenderCallable only stops when
            // invokeAll cancels it.
            List<Future<Void>> futures = executor.invokeAll(tasks, timeout, TimeUnit.MILLISECONDS);
            for (Future<?> future : futures){
                try {
                    future.get();
                } catch (CancellationException | ExecutionException e) {
                	LogService.LogE(2, TAG, e.toString());
                }
            }

        } catch (Throwable error) {
            executor.shutdown();
            for (boolean terminated = false; !terminated;) {
            	try 
            	{
                    terminated = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
                } catch (InterruptedException ex) {
                	LogService.LogE(2, TAG, ex.getMessage());
                	break;
                }

            }

            throw error;
        }
        
        // Normal path: waits until every sender has ended, or stops waiting if interrupted.
        executor.shutdown();
        for (boolean terminated = false; !terminated;) {
        	try 
        	{
                terminated = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ex) {
            	LogService.LogE(2, TAG, ex.getMessage());
            	break;
            }
        }
    }

    /**
     * Wireless-only search that returns the raw deduplicated response list in arrival order,
     * including entries rejected by no later filter.
     */
    public List<SearchResponse> searchWirelessPrinter(int timeout) throws SocketException, InterruptedException {
    	List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
    	List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();
    	String localIp = "0.0.0.0";
    	int localPort = WIRELESS_LOCAL_PORT;
		String remoteIp = "255.255.255.255";
		int remotePort = WIRELESS_REMOTE_PORT;
		int searchType = SEARCH_WIFI;
    	byte[] searchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();
    	
    	// A zero or negative timeout becomes 5000 ms, as in search.
    	if(timeout <= 0) timeout = 5000;
    	
    	BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, searchType, searchResponse, searchResponseList);
        tasks.add(broadcastThread);
        
    	ExecutorService executor = Executors.newCachedThreadPool();
		List<Future<Void>> futures = executor.invokeAll(tasks, timeout,
				TimeUnit.MILLISECONDS);	
		
        for (Future<?> future : futures){
            try {
                future.get();
            } catch (CancellationException | ExecutionException e) {
                LogService.LogE(2, TAG, e.toString());
            } 
        }
        
        // The list is returned only after termination, because a cancelled BroadcastThread may
        // still be adding to it.
        executor.shutdown();
		boolean terminated = false;
		while (!terminated) {
			try {
			    terminated = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
			} 
			catch (InterruptedException ex) 
			{
			    LogService.LogE(2, TAG, ex.getMessage());
			    break;
			}
		}
        
    	return searchResponseList;
    }
    
    /**
     * Runs the same wired and wireless searches as search, using literal masks 0x02 and 0x01 that
     * equal the two constants. It returns the devices as JSON text.
     */
    public String searchNetworkPrinter(int timeout, byte searchTarget) throws SocketException, InterruptedException {
    	List<Callable<Void>> tasks = new LinkedList<Callable<Void>>();
    	List<SearchResponse> searchResponseList = new LinkedList<SearchResponse>();
    	String localIp = "0.0.0.0";
    	int localPort = WIRED_LOCAL_PORT;
		String remoteIp = "255.255.255.255";
		int remotePort = WIRED_REMOTE_PORT;
		int searchType = SEARCH_ETHERNET;
    	byte[] searchResponse = WIRED_SEARCH_RESPONSE.getBytes();
    	
    	if(timeout <= 0) timeout = 5000;
    	
    	if((searchTarget & 0x02) == 0x02)
    	{
    		BroadcastThread broadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout,searchType, searchResponse, searchResponseList);
            tasks.add(broadcastThread);
    	}
    	
    	if((searchTarget & 0x01) == 0x01)
    	{
    		localPort = WIRELESS_LOCAL_PORT;
			remotePort = WIRELESS_REMOTE_PORT;
			searchType = SEARCH_WIFI;
        	searchResponse = WIRELESS_SEARCH_RESPONSE.getBytes();        
        	BroadcastThread wirelessBroadcastThread = new BroadcastThread(localIp, localPort, remoteIp, remotePort, timeout, searchType, searchResponse, searchResponseList);
            tasks.add(wirelessBroadcastThread);
    	}
    	
		ExecutorService executor = Executors.newCachedThreadPool();
		try {
			List<Future<Void>> futures = executor.invokeAll(tasks, timeout,
					TimeUnit.MILLISECONDS);

			JSONObject result = new JSONObject();
			String jsonStr = "";
			String prevJsonStr = jsonStr;

            for (Future<?> future : futures){
                try {
                    future.get();
                } catch (CancellationException | ExecutionException e) {
                    LogService.LogE(2, TAG, e.toString());
                } 
            }

            // Cancelled tasks may still be receiving; wait until all have ended before reading.
            executor.shutdown();
            // Waits until every task has truly ended before reading the shared list.
            while (!executor.awaitTermination(timeout, TimeUnit.MILLISECONDS)) {
            }

            // Builds comma-joined JSON objects without enclosing brackets; two devices give
            // {...},{...}. An empty list returns an empty string.
            for(int i=0;i<searchResponseList.size();i++)
            {
            	try
            	{
            		JSONObject device = new JSONObject();
            		SearchResponse searchResult = searchResponseList.get(i);
            		device.put("macAddress", searchResult.getMacAddress());
            		device.put("address", searchResult.getIpAddress());
            		// The port is stored as a string, converted with Short.toString.
            		device.put("portNumber", Short.toString(searchResult.getPort()));
            		device.put("systemName", searchResult.getSystemName());
            		
            		String resutlTemp = device.toString();
            		// Skips a device whose serialized text already appears anywhere in the output
            		// built so far.
            		if(jsonStr.indexOf(resutlTemp) == -1)
            		{
            			if(jsonStr.length() > 0)
                		{
                			prevJsonStr = jsonStr;
                			jsonStr = prevJsonStr + ",";
                		}
                		
                		jsonStr = jsonStr + device.toString();
            		}           		
            	}
            	catch(JSONException ex)
            	{
            		// A JSON failure drops only that device; the rest are still added.
            		ex.printStackTrace();
            	}
            }
            
            return jsonStr;
		}
		finally 
		{
			executor.shutdown();
			boolean terminated = false;
			while (!terminated) {
				try {
				    terminated = executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
				} 
				catch (InterruptedException ex) 
				{
				    LogService.LogE(2, TAG, ex.getMessage());
				    break;
				}
			}
		}
	}
}
