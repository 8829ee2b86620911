/*
 * Talks to a USB device through Android's UsbManager. connect runs ConnectionCallable on the base
 * executor, which looks for a device with one of two vendor ids and an interface matching the
 * class, subclass and protocol constants, then opens it, claims that interface and picks its bulk
 * IN and OUT endpoints. On success, state 2 and event 1000 are set and ConnectedThread polls the
 * IN endpoint into the base buffer. Writes go out the OUT endpoint in maxPacketSize slices on the
 * caller's thread. A failure in either direction sets threadException and calls disconnect, which
 * fires 1001 and releases everything through initializeResource.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Process;

import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.listener.SendingProgressListener;
import com.bixolon.commonlib.log.LogService;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class USBService extends ConnectivityManager {
	private final static String TAG = "USBService"; 
	private final int VENDOR_ID = 0x1504;
	private final int PB_VENDOR_ID = 0x0D8F;
	
	private final int INTERFACE_CLASS = 0x07; 
	private final int INTERFACE_SUBCLASS = 0x01; 
	private final int INTERFACE_PROTOCOL = 0x02;

	private UsbManager usbManager = null;
	private UsbDeviceConnection usbDeviceConnection = null;
	private UsbInterface usbInterface = null;
	private UsbEndpoint endpointOut = null;
	private UsbEndpoint endpointIn = null;
	private ConnectedThread connectedThread;
	
	/**
	 * A single callable is reused for every connect; setAddress decides what the next call
	 * searches for.
	 */
	private ConnectionCallable connectionCallable = new ConnectionCallable();
	
	/**
	 * Timeout passed to both bulkTransfer directions. It is set from checkNoNullPacket for the
	 * chosen device's PID string and reset to 0 by initializeResource.
	 */
	private int readTimeout = 0;
	
	public USBService(Context context) {
		super(context);
		
		initializeResource();
	}

	@Override
	public void initializeResource() {
		LogService.LogI(2, TAG, "++ initializeResource() ++");
		
		try {
			if(usbManager == null) {
				usbManager = (UsbManager)mContext.getSystemService(Context.USB_SERVICE);
			}
			
			if(connectedThread != null && connectedThread.isAlive()) {
				connectedThread.interrupt();
				connectedThread = null;
			}
			
			if(usbDeviceConnection != null){
				if(usbInterface != null)
					usbDeviceConnection.releaseInterface(usbInterface);
				usbDeviceConnection.close();
			}
			
			readTimeout = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			usbDeviceConnection = null;
			usbInterface = null;
			endpointOut = null;
			endpointIn = null;
			connectedThread = null;
			
			super.initializeResource();
		}
	}

	@Override
	public int getConnectionType() {
		return 2;
	}
	
	@Override
	public String getBluetoothDeviceName() {
		return null;
	}

	@Override
	public int connect(String address, int port, int timeout, boolean secure) {
		synchronized (this) {
			LogService.LogI(2, TAG, "++ connect(address : " + address + ", port : " + port + ", timeout : " + timeout + ", secure : " + secure +") ++");
			
			if(usbManager == null) {
				LogService.LogE(2, TAG, "USB is not available");
				return 202;
			}
			
			if(getConnectionState() == 2) {
				LogService.LogE(2, TAG, "Device already opened");
				return 1;
			}
			
			initializeResource();
			
			boolean connected = false;
			connectionCallable.setAddress(address);

			try {
				setConnectionState(1);

				// A timeout above 0 bounds the wait in milliseconds, and 0 or less waits without
				// limit. A timed-out or failed get throws into the catch, which leaves connected
				// false.
				if(timeout > 0){
					connected = executorService.submit(connectionCallable).get(timeout, TimeUnit.MILLISECONDS);
				} else {
					
					connected = executorService.submit(connectionCallable).get();
				}
				
			} catch (Exception e) {
				LogService.LogE(2, TAG, "Connection fail : " + e);
			}finally {
				shutdownExecutor();
			}
			
			// The endpoint checks are needed because call returns true when no device matched at
			// all, leaving both endpoints null.
			if(connected == false || endpointOut == null || endpointIn == null) {
				initializeResource();
				return 1000;
			}
			
			threadException = false;
			
			setConnectionState(2);
			firePowerStateEvent(1000, threadException);
			
			connectedThread = new ConnectedThread();
			connectedThread.start();
			// A single zero byte is written right after the reader starts; its result is not
			// checked, and connect returns 0 regardless.
			write(new byte[] { 0 });
		}
		
		return 0;
	}

	@Override
	public int disconnect() {
		// Checked before taking the lock; a call made after state has left 2 returns 1006 and
		// fires no event.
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
		LogService.LogD(2, TAG, "++ write() ++");
		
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
			return write(buffstr.getBytes());
		}
	}
	
	private class ConnectionCallable implements Callable<Boolean> {

		private String address;
		
		/**
		 * Must be called before each submit, because call reads this field on the executor thread.
		 */
		public void setAddress(String addr) {
			LogService.LogI(3, TAG, "++ setAddress( " + addr + " )++"); 
			
			this.address = addr;
		}
		
		@Override
		public Boolean call() {
			
            try {
            	int pid = -1;
            	
            	// a four-digit hex address is taken as the product id
            	if(address != null && address.length() == 4) {
            		byte[] buffer = BXLHelper.HexStr2Hex(address);
            	    // The first byte becomes the high byte: if HexStr2Hex yields 0x12 and 0x34,
            	    // pid is 0x1234, which is 4660.
            	    pid = (BXLHelper.byteToUint(buffer[0]) << 8) | (BXLHelper.byteToUint(buffer[1]));
            	}
            	
            	// A non-null address other than a product id must equal the device name given by
            	// UsbManager; any other address means the first matching device found.
            	if(address != null && pid == -1) {
            		for(UsbDevice device : usbManager.getDeviceList().values()) {
            			LogService.LogI(3, TAG, "-> device.getDeviceName() : " + device.getDeviceName()); 
                    	if(device.getDeviceName().equals(address)) {
                    			
                    			usbInterface = isBixolonDevice(device);
                    			
                    			// pid is always -1 in this branch, so only the interface match
                    			// decides.
                    			if(usbInterface != null && (pid == -1 || pid == device.getProductId())) {
	                                if(usbManager.hasPermission(device) == false){
	                                	LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + device.getProductId());
	                                	return false;
	                                }
	                                		
	                                usbDeviceConnection = usbManager.openDevice(device);
	                                if(usbDeviceConnection == null) {
	                                	LogService.LogE(1, TAG, "USB open failed");
	                                	return false;
	                                }
                                    		
                                    if(usbDeviceConnection.claimInterface(usbInterface, true) == false) {
                                    	LogService.LogE(1, TAG, "USB claim interface failed");
                                    	return false;
                                    }
                                    
                                    // For product id 2587 (0x0A1B), this gives "PID_0A1B": four
                                    // uppercase hex digits. That string is the key
                                    // checkNoNullPacket receives here and in the reader.
                                    mAddress = String.format("PID_%04X", device.getProductId());
                                    
                                    readTimeout = checkNoNullPacket(mAddress);
                                    
                                    // Scans every endpoint, so if several bulk endpoints share a
                                    // direction, the last one found is used.
                                    for(int index = 0 ; index < usbInterface.getEndpointCount() ; index++) {
                                    	UsbEndpoint ep = usbInterface.getEndpoint(index);
                                    	
                                    	if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    		if(ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                    			endpointOut = ep;
                                    		} else if(ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                    			endpointIn = ep;
                                    		}
                                    	}
                                    }
                                    
                                    if(endpointOut  == null || endpointIn == null) {
                                    	return false;
                                    }
                                    
                                    // Stops at the device whose name matched, leaving the fields
                                    // set for connect.
                                    break;
                                }
                    		}
            			}
                    } else {
                    	// Reached for a null address or a four-digit PID. This loop has no break,
                    	// so every matching device is processed in turn and the fields end up
                    	// holding the last match.
                    	for(UsbDevice device : usbManager.getDeviceList().values()) {
                    		usbInterface = isBixolonDevice(device);
                    		
                    		if(usbInterface != null && (pid == -1 || pid == device.getProductId())) {
                    			
                    			if(usbManager.hasPermission(device) == false){
                                	LogService.LogE(3, TAG, "Has not given permission to UsbDevice : " + device.getProductId());
                                	return false;
                                }
                                	
                                usbDeviceConnection = usbManager.openDevice(device);
                                if(usbDeviceConnection == null) {
                                	LogService.LogE(1, TAG, "USB open failed");
                                	return false;
                                }
                                
                                if(usbDeviceConnection.claimInterface(usbInterface, true) == false) {
                                	LogService.LogE(1, TAG, "USB claim interface failed");
                                	return false;
                                }
                                	
                                mAddress = String.format("PID_%04X", device.getProductId());
                                
                                readTimeout = checkNoNullPacket(mAddress);
                                
                                for(int index = 0 ; index < usbInterface.getEndpointCount() ; index++) {
                                	UsbEndpoint ep = usbInterface.getEndpoint(index);
                                	
                                	if(ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                		if(ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                			endpointOut = ep;
                                		} else if(ep.getDirection() == UsbConstants.USB_DIR_IN) {
                                			endpointIn = ep;
                                		}
                                	}
                                }
                                
                                if(endpointOut  == null || endpointIn == null) {
                                	return false;
                                }
                            }
                    	}
                    }
                
            } catch (Exception e) {
            	e.printStackTrace();
            	return false;
            }
			return true;
		}
		
		/**
		 * Returns the first interface with the class, subclass and protocol constants on a device
		 * with either vendor id, or null; callers treat null as "not a candidate".
		 */
		private UsbInterface isBixolonDevice(UsbDevice device) {
			int count = 0;
			UsbInterface intf = null;
			
			if(device.getVendorId() == VENDOR_ID || device.getVendorId() == PB_VENDOR_ID){
				count = device.getInterfaceCount();
				for (int i=0 ; i < count ; i++) {
					intf = device.getInterface(i);
					if((intf.getInterfaceClass() == INTERFACE_CLASS) && 
							intf.getInterfaceSubclass() == INTERFACE_SUBCLASS && 
							intf.getInterfaceProtocol() == INTERFACE_PROTOCOL) {
						return intf;
					} 
				}
			}
			
			return null;
		}
		
	}
	
	private class ConnectedThread extends Thread {
		/**
		 * Each pass reads up to 2048 bytes with readTimeout, copies the first readBytes bytes into
		 * the base buffer, and sleeps 100 ms after any non-negative result.
		 */
		public void run() {
			byte[] readbuf = new byte[2048];
			byte[] rxbuf;
			
			int readBytes = 0;

			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			
			while (!Thread.currentThread().isInterrupted()) {
				try {
					if(endpointIn == null || getConnectionState() != 2) 
						break;
						
					readBytes = usbDeviceConnection.bulkTransfer(endpointIn, readbuf, readbuf.length, readTimeout);
					LogService.LogD(1, TAG,"---> bulkTransfer(endpointIn, buffer, buffer.length: " + readbuf.length + ", readTimeout: " + readTimeout + ")");
					if(readBytes >= 0) {
						if(readBytes > 0) {
							rxbuf = BXLHelper.Copy(readbuf, readbuf.length, 0, readBytes);
							if(rxbuf != null && rxbuf.length > 0) {
								addBuffer(rxbuf);
								
								LogService.DumpRx("[" + mAddress + "->HOST]", rxbuf, rxbuf.length);
	
								bufferClear(readbuf);
								
								rxbuf = null;
							}
						}
						sleep(100);
					} else {
						LogService.LogE(2, TAG, "Fail to read from USB end point");
						// A negative read is retried after 100 ms when checkNoNullPacket for this
						// device is above 0. Otherwise the thread disconnects with threadException
						// set, logging separately when getSerial returns null.
						if(checkNoNullPacket(mAddress) > 0) {
							sleep(100);
							continue;
						} else if(usbDeviceConnection != null && usbDeviceConnection.getSerial() == null) {
							LogService.LogE(2, TAG, "USB connection loss getSerial() failed");
							threadException = true;
							disconnect();
						} else {
							threadException = true;
							disconnect();
						}
						break;
					}
				} catch(Exception e) {
					LogService.LogE(2, TAG, "ReadThread Exception : " + e.getMessage());
					// An interrupt, or any exception while state is still 2, ends the thread
					// without disconnecting; other exceptions set threadException and call
					// disconnect.
					if ((e instanceof InterruptedException) || getConnectionState() == 2)
						break;
					
					threadException = true;
					disconnect();
					break;
				}
			}
		}
		
		/**
		 * Sends slices of at most maxPacketSize from offset nPos, sleeping delayTime between
		 * slices. If maxPacketSize were 512, a 1300-byte buffer would go out as 512, 512 and 276
		 * bytes.
		 */
		int write(byte[] buf) {
			LogService.LogD(2, TAG, "++ ConnectedThread -> write() ++");
			
			int nPos = 0;
			int nWrite = 0;
			int ret = 0;
			
			try {
				do {
					if((buf.length - nPos) > maxPacketSize) {
						nWrite = maxPacketSize;
					} else {
						nWrite = buf.length - nPos;
					}
					
					ret = usbDeviceConnection.bulkTransfer(endpointOut, buf, nPos, nWrite, readTimeout);
					// Any positive ret advances nPos by the full slice size, not by ret.
					if(ret > 0) {
						nPos += nWrite;
						
						if(nPos >= buf.length) {
							LogService.DumpTx("[HOST->" + mAddress + "]", buf, buf.length);
							return 0;
						}
						
						sleep(delayTime);
					}
					
					// A return of 0 neither advances nor fails, so the same slice is sent again
					// while state stays 2.
					if(ret < 0) {
						LogService.LogE(2, TAG, "Write fail : -1");
						threadException = true;
						disconnect();
						
						return 50;
					}

				} while(getConnectionState() == 2);
				
				// Reached only when state left 2 between slices; returns 4.
				LogService.LogE(2, TAG, "Device connection loss");
				return 4;
				
			} catch(Exception e) {
				LogService.LogE(2, TAG, "Write fail : " + e.getMessage());
				threadException = true;
				disconnect();
	
				return 50;
			}
		}
	}
}
