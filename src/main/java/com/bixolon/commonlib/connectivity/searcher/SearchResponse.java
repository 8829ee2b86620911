/*
 * Decodes a printer's reply to a network search into fixed-size fields, then either renders them
 * as text or packs them back into bytes. parser picks a layout by connection type. A Wi-Fi reply
 * starts with an 18-byte text header and an Ethernet reply with a 4-byte one. Both then carry MAC,
 * IP, subnet mask, gateway, port, baud rate, version, DHCP and inactivity bytes in the same order.
 * The getters format these raw bytes when called, the two setters replace a field's buffer, and
 * getWirelessInfoToByteBuffer packs the fields into one block without the header.
 */
package com.bixolon.commonlib.connectivity.searcher;

import com.bixolon.commonlib.log.LogService;

import java.nio.ByteBuffer;
import java.util.Formatter;

public final class SearchResponse {
	
	private final String TAG = "SearchResponse";
	
	/**
	 * Holds the header bytes copied by the last parse; it stays null until a parse reaches the
	 * header, so getResponse and toString need a parse first.
	 */
	private ByteBuffer 	response; 						// 18 (Ethernet 4)
	private ByteBuffer 	macAddress 		= ByteBuffer.allocate(6); 
	private ByteBuffer 	ipAddress 		= ByteBuffer.allocate(4);
	private ByteBuffer 	subnetMask 		= ByteBuffer.allocate(4);
	private ByteBuffer 	gateway 		= ByteBuffer.allocate(4);
	private ByteBuffer 	port 			= ByteBuffer.allocate(2);
	private byte 		baudrate; 						// 1
	private ByteBuffer 	version			= ByteBuffer.allocate(2);
	private byte 		dhcp; 							// 1
	private ByteBuffer	inactivityTime 	= ByteBuffer.allocate(2); 		
	private byte 		https; 							// 1
	/**
	 * Never filled by parsing or by a setter; Wi-Fi parsing only steps over its two bytes, so
	 * getWirelessInfoToByteBuffer always packs it as two zeros.
	 */
	private ByteBuffer 	mask 			= ByteBuffer.allocate(2); 		// 2
	private ByteBuffer 	systemName 		= ByteBuffer.allocate(64); 		// 64
		
	public SearchResponse() {
		
	}

	// connectionType: 1 = Wi-Fi, 2 = Ethernet
	public boolean parser(byte[] buffer, int connectionType) {
		// A connection type other than 1 or 2 leaves the result false without reading the buffer.
		boolean isSuccess = false;
		if (connectionType == 1) {
			isSuccess = parserWiFi(buffer); 
		} else if (connectionType == 2) {
			isSuccess = parserEthernet(buffer);
		}
		return isSuccess;
	}
	
	private boolean parserWiFi(byte[] buffer) {
		// 111 is the full Wi-Fi layout: 18 header + 6 MAC + 12 address bytes + 3 port/baud + 3
		// version/DHCP + 3 inactivity/HTTPS + 2 mask = 47, plus the 64-byte system name.
		if (buffer == null || buffer.length < 111) {
			return false;
		}
		
		int posStart = 0;
		try {
			response = ByteBuffer.allocate(18); 	
			response.put(buffer, posStart, response.capacity()); 
			byte[] b = response.array();
			String r = new String(b);
			// new String decodes all 18 bytes with the platform charset, so the header must match
			// this text exactly, with no padding or trailing bytes.
			if (!r.equals("__[I_F]__[REG_RSP]")) {
				LogService.LogE(2, TAG, "Invalid response command : " + r);
				return false;
			}
			
			posStart += response.capacity();
			macAddress.put(buffer, posStart, macAddress.capacity()); 
			posStart += macAddress.capacity();
			
			ipAddress.put(buffer, posStart, ipAddress.capacity()); 
			posStart += ipAddress.capacity();
			
			subnetMask.put(buffer, posStart, subnetMask.capacity()); 
			posStart += subnetMask.capacity();
			
			gateway.put(buffer, posStart, gateway.capacity()); 
			posStart += gateway.capacity();
		
			port.put(buffer, posStart, port.capacity()); 
			// Each single-byte field sits directly after a two-byte field, so it is read at
			// posStart + 2 and the cursor then advances by 3.
			baudrate = buffer[posStart + port.capacity()]; 
			posStart += port.capacity() + 1;
		
			version.put(buffer, posStart ,version.capacity()); 
			dhcp = buffer[posStart + version.capacity()];
			posStart += version.capacity() + 1;
			
			inactivityTime.put(buffer, posStart, inactivityTime.capacity()); 
			https = buffer[posStart + inactivityTime.capacity()]; 
			posStart += inactivityTime.capacity() + 1;
			
			// Steps over the two mask bytes without copying them, landing at offset 47 where the
			// 64-byte name begins.
			posStart += mask.capacity();
			if (buffer.length > posStart) {
				systemName.put(buffer, posStart, systemName.capacity());
			}
		} catch (Exception e) {
			// Any exception, such as an overflow from put, is logged and reported as false; fields
			// copied before the failure keep their bytes.
			LogService.LogE(2, TAG, "XNetworkPrinter.parserWiFi : " + e.toString());
			return false;
		}
		return true;

	}
	
	private boolean parserEthernet(byte[] buffer) {
		// 30 bytes cover 4 header + 6 MAC + 12 address bytes + 3 port/baud + 3 version/DHCP + 2
		// inactivity; Ethernet replies carry no mask or system name.
		if (buffer == null || buffer.length < 30) {
			return false;
		}
		
		int posStart = 0;
		try {
			response = ByteBuffer.allocate(4); 	
			response.put(buffer, posStart, response.capacity()); 
			byte[] b = response.array();
			String r = new String(b);
			if (!r.equals("IMIN")) {
				LogService.LogE(2, TAG, "Invalid response command : " + r);
				return false;
			}
			
			posStart += response.capacity();
			macAddress.put(buffer, posStart, macAddress.capacity()); 
			posStart += macAddress.capacity();
			
			ipAddress.put(buffer, posStart, ipAddress.capacity()); 
			posStart += ipAddress.capacity();
			
			subnetMask.put(buffer, posStart, subnetMask.capacity()); 
			posStart += subnetMask.capacity();
			
			gateway.put(buffer, posStart, gateway.capacity()); 
			posStart += gateway.capacity();
		
			port.put(buffer, posStart, port.capacity()); 
			baudrate = buffer[posStart + port.capacity()]; 
			posStart += port.capacity() + 1;
		
			version.put(buffer, posStart ,version.capacity()); 
			dhcp = buffer[posStart + version.capacity()];
			posStart += version.capacity() + 1;
			
			inactivityTime.put(buffer, posStart, inactivityTime.capacity()); 
			posStart += inactivityTime.capacity();
			// HTTPS flag is optional in Ethernet responses
			if (posStart < buffer.length) {
				// Read only when a 31st byte exists; otherwise https keeps its earlier value,
				// which is zero on a new instance.
				https = buffer[posStart]; posStart += 1; 
			}

		} catch (Exception e) {
			LogService.LogE(2, TAG, "XNetworkPrinter.parserEthernet : " + e.toString());
			return false;
		}
		return true;

	}
	
	public String getResponse() {
		return new String(response.array());
	}
	
	public String getMacAddress() {
		return getHexString(macAddress.array(), ':');
	}
	
	public String getIpAddress() {
		return getString(ipAddress.array(), '.');
	}
	
	public String getSubnetMask() {
		return getString(subnetMask.array(), '.');
	}
	
	public String getGateway() {
		return getString(gateway.array(), '.');
	}
	
	public short getPort() {
		// getShort reads big-endian, the ByteBuffer default, so the bytes 0x23 0x8C give 9100.
		return port.getShort(0);
	}
	
	public byte getBaudrate() {
		return baudrate;
	}
	
	public short getVersion() {
		return version.getShort(0);
	}
	
	public byte getDhcp() {
		return dhcp;
	}
	
	public short getInactivityTime() {
		return inactivityTime.getShort(0);
	}
	
	public byte getHttps() {
		return https;
	}
	
	public String getSystemName() {
		// Returns all 64 bytes, so a shorter name comes back followed by NUL characters.
		return new String(systemName.array());
	}
	
	public void setSystemName(String systemName) {
		byte[] bytes = systemName.getBytes();
		// Both the character count and the encoded byte count must be at most 64; a longer name is
		// ignored silently. A shorter name is zero-padded because allocate zero-fills, so "ABC"
		// becomes 3 bytes followed by 61 zeros.
		if (systemName.length() > 64 || bytes.length > 64) return;
		ByteBuffer b = ByteBuffer.allocate(64);
		b.put(bytes);
		this.systemName = b;
	}
	
	public void setInactivityTime(short inactivityTime) {
		// Values outside 0 to 3600 are dropped silently; 300 is stored big-endian as 0x01 0x2C.
		if (inactivityTime > 3600 || inactivityTime < 0) return;
		ByteBuffer b = ByteBuffer.allocate(2);
		b.putShort(inactivityTime);
		this.inactivityTime = b;
	}
	
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Response: [" + getResponse() + "]\n");
		stringBuffer.append("MAC address: [" + getMacAddress() + "]\n");
		stringBuffer.append("IP address: [" + getIpAddress() + "]\n");
		stringBuffer.append("Subnet mask: [" + getSubnetMask() + "]\n");
		stringBuffer.append("Gateway: [" + getGateway() + "]\n");
		stringBuffer.append("Port: [" + getPort() + "]\n");
		// Masking with 0xFF prints the byte as unsigned, so 0xC8 shows as 200 rather than -56.
		stringBuffer.append("Baudrate: [" + (baudrate & 0xFF) + "]\n");
		stringBuffer.append("Version: [" + getVersion() + "]\n");
		stringBuffer.append("DHCP: [" + (dhcp & 0xFF) + "]\n");
		stringBuffer.append("Inactivity time: [" + getInactivityTime() + "]\n");
		stringBuffer.append("HTTPS: [" + (https & 0xFF) + "]\n");
		stringBuffer.append("SYSTEM NAME: [" + getSystemName() + "]\n");
		return stringBuffer.toString();
	}

	public ByteBuffer getWirelessInfoToByteBuffer() {
		// The size is 6+4+4+4+2+1+2+1+2+1+2+64 = 93, the Wi-Fi layout minus its 18-byte header.
		// The returned buffer's position is left at 93, so a reader must flip or rewind it, or use
		// array().
		ByteBuffer b = ByteBuffer.allocate(macAddress.capacity() + ipAddress.capacity()
										 + subnetMask.capacity() + gateway.capacity()
										 + port.capacity() + 1
										 + version.capacity() + 1
										 + inactivityTime.capacity() + 1
										 + mask.capacity()
										 + systemName.capacity());
		b.put(macAddress.array());
		b.put(ipAddress.array());
		b.put(subnetMask.array());
		b.put(gateway.array());
		b.put(port.array());
		b.put(baudrate);
		b.put(version.array());
		b.put(dhcp);
		b.put(inactivityTime.array());
		b.put(https);
		b.put(mask.array());
		b.put(systemName.array());
		
		return b;
	}
	
	private String getHexString(byte[] buf, char deliemter) 
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			// Each byte becomes two lowercase hex digits, so {0x00, 0x1A} with ':' gives "00:1a";
			// no delimiter follows the last byte.
			stringBuffer.append(new Formatter(new StringBuffer()).format("%02x", buf[i] & 0xFF).toString());
			if (i < buf.length - 1) {
				stringBuffer.append(deliemter);
			}
		}
		return stringBuffer.toString();
	}
	
	private String getString(byte[] buf, char deliemter) 
	{
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < buf.length; i++) {
			stringBuffer.append(buf[i] & 0xFF);
			if (i < buf.length - 1) {
				stringBuffer.append(deliemter);
			}
		}
		return stringBuffer.toString();
	}
}
