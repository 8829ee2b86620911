/*
 * Sends a printer firmware image over an open connection on a background thread and reports
 * progress through a registered callback. FirmwareDownload checks the connection, transport and
 * inputs, stops pinging on network connections, then calls the native Init and FirmwareFileParse.
 * A nonzero parse result is stored in firmwareType and selects which download routine the worker
 * thread runs. Each routine takes region images from the native getters in a fixed order and
 * streams them through writeFirmware in 4096-byte packets, announcing each fixed wait through
 * delayUpdate before sleeping. For the transfer, the worker raises the connection's packet size
 * and clears its delay, then restores both afterwards.
 */
package com.bixolon.commonlib.downloader;

import com.bixolon.commonlib.common.BXLFileHelper;
import com.bixolon.commonlib.common.BXLHelper;
import com.bixolon.commonlib.connectivity.BluetoothLEService;
import com.bixolon.commonlib.connectivity.BluetoothService;
import com.bixolon.commonlib.connectivity.ConnectivityManager;
import com.bixolon.commonlib.connectivity.NetworkService;
import com.bixolon.commonlib.connectivity.USBService;
import com.bixolon.commonlib.log.LogService;

public class XDownloader {
	
	private final String TAG = "XDownloader";

	/**
	 * Optional; every callback site checks for null, so a download runs silently when no callback
	 * is registered.
	 */
	private FirmwareCallbackFunc firmwareCallbackFunc;
	/**
	 * Set on the calling thread before the worker starts, and Thread.start makes the value visible
	 * to the worker; 0 makes FirmwareDownload return -1 without starting a worker.
	 */
	private int firmwareType = 0;
	
	/**
	 * Called on the worker thread. region names the image being sent, and transmitted and total
	 * are byte counts within that region. firmwareUpdateCompleted fires only after the chosen
	 * routine returns true.
	 */
	public interface FirmwareCallbackFunc {
		void progressUpdate(String region, int transmitted, int total);
		void delayUpdate(int delaySeconds);
		void exceptionUpdate(String errorMessage);
		void firmwareUpdateCompleted();
	}
	
	
	public void registerCallbackFunc(FirmwareCallbackFunc firmwareCallbackFunc) {
		this.firmwareCallbackFunc = firmwareCallbackFunc;
	}
	
	public long FirmwareDownload(final ConnectivityManager connectivityManager, String firmwareFilename, String modelName, final boolean isBypass) {

		// Only the name is checked here. Whatever ReadAll returns is checked by the array overload
		// after its connection checks, so an unconnected device yields 1006 even when the file is
		// unusable.
		if (firmwareFilename == null || firmwareFilename.isEmpty()) {
			return (long) 1004;
		}

		byte[] firmware = BXLFileHelper.ReadAll(firmwareFilename);

		return FirmwareDownload(connectivityManager, firmware, modelName, isBypass);

	}
	
	public long FirmwareDownload(final ConnectivityManager connectivityManager, byte[] firmware, String modelName, final boolean isBypass) {
		
		// connection state 2 = connected
		if (connectivityManager == null || connectivityManager.getConnectionState() != 2) {
			return (long) 1006;
		}
		
		// Bluetooth and Bluetooth LE connections are refused with 1007 before the firmware or
		// model is examined.
		if (connectivityManager instanceof BluetoothService || connectivityManager instanceof BluetoothLEService) {
			return (long) 1007;
		}
		
		if (firmware == null || firmware.length == 0) {
			return (long) 1004;
		}
		
		if (modelName == null || modelName.isEmpty()) {
			return (long) 1004;
		}
		
		if (connectivityManager instanceof NetworkService) {
			((NetworkService) connectivityManager).stopPing();
		}
		
		// Init is called on every download before FirmwareFileParse, and the worker's Get calls
		// come only after the parse.
		Init();

		// The parse takes the model name and bypass flag; a result of 1 to 4 selects the worker's
		// routine, while 0 leads to -1.
		firmwareType = FirmwareFileParse(firmware, firmware.length, modelName, isBypass);
		if (firmwareType != 0) {
			
			Thread thread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The connection's packet size and delay are saved here. The restore comes
					// after a try block that catches exceptions, so it also runs after a failed
					// transfer.
					int tempMaxPacketSize = connectivityManager.getMaxPacketSize();
					int tempDelayTime = connectivityManager.getDelayTime();
					
					connectivityManager.setMaxPacketSize(4096);
					connectivityManager.setDelayTime(0);
					
					boolean isUpdate = true;
					try {
						if (firmwareType == 1) { // RX, NEC
							isUpdate = downloadRxNec(connectivityManager);
						} else if (firmwareType == 2) { // Gaza
                            isUpdate = downloadGaza(connectivityManager);
                        } else if (firmwareType == 3) { // Gaza Mobile
							isUpdate = downloadGazaMobile(connectivityManager);
						} else if (firmwareType == 4) { // BFS
							isUpdate = downloadBfs(connectivityManager);
						}
						
						// Completion is reported only on a true result; the routines report their
						// own failures through exceptionUpdate.
						if (isUpdate && firmwareCallbackFunc != null) {
							firmwareCallbackFunc.firmwareUpdateCompleted();
						}
					} catch (Exception e) {
						exceptionUpdate(e.toString());
					}
					
					connectivityManager.setMaxPacketSize(tempMaxPacketSize);
					connectivityManager.setDelayTime(tempDelayTime);
				}
			});
			
			thread.start();
			// 0 only means the worker started; the outcome arrives later through the callbacks.
			return 0;
		} else {
			return (long) -1;
		}
	}
	
	private boolean downloadRxNec(ConnectivityManager connectivityManager) {
		try {
			// Gap in milliseconds between packets: 100 by default, 0 over USB.
			int delayTime = 100;
			if (connectivityManager instanceof USBService) {
				delayTime = 0;
			}
			
			byte[] buf = GetApplication();
			// With no Application image the routine returns false without an error callback, so
			// neither completion nor an error is reported.
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Application");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
				// delayUpdate announces the wait in seconds just before the same wait is slept, 10
				// s here.
				delayUpdate(10);
				Thread.sleep(10000);
				return true;
			}
		} catch (Exception e) {
			exceptionUpdate(e.toString());
			return false;
		}
		return false;
	}
	
	private boolean downloadGaza(ConnectivityManager connectivityManager) {
		try {
			
			int delayTime = 100;
			if (connectivityManager instanceof USBService) {
				delayTime = 0;
			}
			
			// Each region is optional and skipped when its image is null or empty; the kernel is
			// followed by a 1 s wait and RootFS by a 10 s wait.
			byte[] buf = GetKernel();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Kernel");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
				delayUpdate(1);
				Thread.sleep(1000);
			}
			
			buf = GetRootFS();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "RootFS");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
				delayUpdate(10);
				Thread.sleep(10000);
			}
			
			buf = GetDefaultElement();
			if (buf != null && buf.length > 0) {
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "DefaultElement");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			// The final 20 s wait runs even when every region was skipped, after which the routine
			// returns true.
			delayUpdate(20);
			Thread.sleep(20000);
			
		} catch (Exception e) {
			exceptionUpdate(e.toString());
			return false;
		}
		return true;
	}
	
	private boolean downloadGazaMobile(ConnectivityManager connectivityManager) {
		try {
			int delayTime = 100;
			if (connectivityManager instanceof USBService) {
				delayTime = 0;
			}
			
			// Same order and waits as downloadGaza, extended by Application and Driver images sent
			// back to back before the final 20 s wait.
			byte[] buf = GetKernel();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Kernel");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
				delayUpdate(1);
				Thread.sleep(1000);
			}
			
			buf = GetRootFS();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "RootFS");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
				delayUpdate(10);
				Thread.sleep(10000);
			}
			
			buf = GetDefaultElement();
			if (buf != null && buf.length > 0) {
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "DefaultElement");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetApplication();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Application");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetDriver();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Driver");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			delayUpdate(20);
			Thread.sleep(20000);
			
		} catch (Exception e) {
			exceptionUpdate(e.toString());
			return false;
		}
		return true;
	}
	
	private boolean downloadBfs(ConnectivityManager connectivityManager) {
		try {
			
			// A fixed 25 ms gap applies on every transport, with no USB case.
			int delayTime = 25;
			
			// Six optional regions go out in the order Kernel, RootFS, Application, WebTools,
			// WebApplication, Bootloader, with no waits between them.
			byte[] buf = GetKernel();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Kernel");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetRootFS();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "RootFS");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetApplication();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Application");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetWebTools();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "WebTools");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetWebApplication();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "WebApplication");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			buf = GetBootloader();
			if (buf != null && buf.length > 0) {
				
				boolean isContinue = writeFirmware(connectivityManager, buf, delayTime, "Bootloader");
				if (!isContinue) {
					exceptionUpdate("Firmware data transfer failed.");
					return false;
				}
			}
			
			// A single 60 s wait follows the last region and is announced first through
			// delayUpdate.
			delayUpdate(60);
			Thread.sleep(60000);
			
		} catch (Exception e) {
			exceptionUpdate(e.toString());
			return false;
		}
		return true;
	}

	private boolean writeFirmware(ConnectivityManager connectivityManager, byte[] firmware, int delayTime, String region) {
		byte[] tempBuf;
		int cntSend;
		int cntSent;
		int result;
		
		cntSend = 0;
		// Matches the 4096-byte packet size the worker sets on the connection.
		int packetSize = 4096;
		int fileLength = firmware.length;
		do {
			try {
				
				int count = 0;
				// count is the smaller of 4096 and the bytes left. A 10000-byte image goes out as
				// 4096, 4096 and 1808 bytes, with progress reports of 4096, 8192 and 10000.
				if (fileLength - cntSend > packetSize) {
					count = packetSize;
				} else {
					count = firmware.length - cntSend;
				}
				tempBuf = BXLHelper.Copy(firmware, firmware.length, cntSend, count);
				// A copy that comes back null or short ends the region with false before anything
				// more is written.
				if (tempBuf == null || tempBuf.length != count) {
					return false;
				}
				
				// write's result drives the loop: 0 continues, and any other value ends the loop
				// so the method returns false.
				cntSent = connectivityManager.write(tempBuf);
				cntSend += count;
				if (firmwareCallbackFunc != null) {
					firmwareCallbackFunc.progressUpdate(region, cntSend, fileLength);
				}
				result = cntSent;
				// The method returns right after the last packet, so no delay follows it; success
				// needs that last write to return 0.
				if (cntSend >= fileLength)
					return result == 0;
				
				// The caller's per-region delay is applied here between packets, separate from the
				// connection's own delay, which the worker set to 0.
				Thread.sleep(delayTime);
			} catch (Exception e) {
				// An exception partway through a region is only logged here; the calling routine
				// then reports the generic transfer failure.
				LogService.LogE(3, TAG, e.toString());
				return false;
			}
		} while (result == 0);
		return result == 0;
	}
	
	private void delayUpdate(int delaySeconds) {
		if (firmwareCallbackFunc != null) {
			firmwareCallbackFunc.delayUpdate(delaySeconds);
		}
	}
	
	private void exceptionUpdate(String errorMessage) {
		if (firmwareCallbackFunc != null) {
			firmwareCallbackFunc.exceptionUpdate(errorMessage);
		}
	}

	/**
	 * Native entry points. The routines call the Get methods only after FirmwareFileParse and
	 * treat a null or empty array as an absent region.
	 */
	private native void Init();
	private native int FirmwareFileParse(byte[] firmware, int len, String productName, boolean isBypass);
	private native byte[] GetKernel();
	private native byte[] GetRootFS();
	private native byte[] GetDefaultElement();
	private native byte[] GetApplication();
	private native byte[] GetDriver();
	private native byte[] GetWebTools();
	private native byte[] GetWebApplication();
	private native byte[] GetBootloader();
	
}
