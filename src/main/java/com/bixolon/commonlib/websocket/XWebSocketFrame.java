/*
 * Java binding for a WebSocket frame whose parsing and building run in native code. A frame is
 * either parsed from a byte buffer and read through the getters, or built with Make, MakePing,
 * MakePong or MakeClose and then sent as GetFrameBuffer.
 */
package com.bixolon.commonlib.websocket;

import com.bixolon.commonlib.queue.BXLQueue;

public class XWebSocketFrame {
	
	public native void InitVariable();
	public native void GenerateMaskKey();
	
	public native boolean IsMoreRead();
	
	public native void Make(int fin, int opcode, int mask, int reserved, int payloadLength, byte[] payload);
	
	public native void MakePing(int fin);
	public native void MakePing(int fin, int payloadLength, byte[] payload);
	
	public native void MakePong(int fin, int payloadLength, byte[] payload);
	
	public native void MakeClose(int fin, int payloadLength, byte[] payload);
	
	public native int ParseFrame(byte[] buffer, int bufferSize);
	
	/**
	 * Passes the queue's whole buffer and size, so parsing starts at the queue's first byte.
	 */
	public int ParseFrame(BXLQueue bxlQueue) {
		return ParseFrame(bxlQueue.getBuffer(), bxlQueue.size());
	}
	
	public native void MaskPayload();
	
	public native void UnmaskPayload();
	
	public native byte GetFin();
	
	public native byte GetOpcode();
	
	public native byte GetMask();
	
	public native long GetPayloadLength();
	
	public native byte[] GetMaskKey();
	
	public native byte[] GetPayload();
	
	public native byte[] GetFrameBuffer();

	public native void PrintDebug();
}
