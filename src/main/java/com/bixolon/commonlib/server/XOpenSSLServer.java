/*
 * Wraps native per-connection TLS state addressed by a slot index from 0 to 127. Each instance
 * claims the first free slot in a static table shared by all instances and passes it to every
 * native call. Disconnect frees the slot again. The static StartUp and CleanUp set up and tear
 * down the process-wide native side with the method, certificate and key files.
 */
package com.bixolon.commonlib.server;

import java.io.FileDescriptor;

public class XOpenSSLServer
{
	private int idx = -1;
	/**
	 * True marks a slot held by some instance.
	 */
	private static boolean isSSL[] = new boolean[128];
	
	public XOpenSSLServer()
	{
		getIndex();
	}
	/**
	 * An instance keeps the slot it already has. If all 128 slots are taken, idx stays -1.
	 */
	private void getIndex()
	{
		if (idx != -1) return;
		for (int i = 0; i < 128; i++)
		{
			if (!isSSL[i])
			{
				idx = i;
				isSSL[idx] = true;
				break;
			}
		}
	}
	public void removeIndex()
	{
		if (idx == -1) return;
		isSSL[idx] = false;
		idx = -1;
	}
	/**
	 * getIndex runs again so an instance whose slot was freed by Disconnect claims a new slot,
	 * which may differ from its old one.
	 */
	public boolean Accepted(int socket)
	{
		getIndex();
		return Accepted(idx, socket);
	}
	public boolean Accepted(FileDescriptor fd)
	{
		getIndex();
		return Accepted(idx, fd);
	}
	public void Disconnect()
	{
		// The native disconnect runs first, while idx still names the slot; freeing first would
		// pass -1.
		Disconnect(idx);
		removeIndex();
	}
	public int Send(byte[] sendBuf, int sendBufLength)
	{
		return Send(idx, sendBuf, sendBufLength);
	}
	public byte[] Receive()
	{
		return Receive(idx);
	}
	public int SendAsync(byte[] sendBuf, int sendBufLength)
	{
		return SendAsync(idx, sendBuf, sendBufLength);
	}
	public byte[] ReceiveAsync()
	{
		return ReceiveAsync(idx);
	}
	public String GetStateString()
	{
		return GetStateString(idx);
	}
	public byte[] GetEncryption(byte[] src, int srcLen)
	{
		return GetEncryption(idx, src, srcLen);
	}
	public byte[] GetDecryption(byte[] src, int srcLen)
	{
		return GetDecryption(idx, src, srcLen);
	}
	
	public native static void StartUp(int initFlag, String cafile, String keyfile);
	public native static void CleanUp();
	
	public native boolean Accepted(int idx, int socket);
	public native boolean Accepted(int idx, FileDescriptor fd);
	public native int Send(int idx, byte[] sendBuf, int sendBufLength);
	public native byte[] Receive(int idx);
	public native int SendAsync(int idx, byte[] sendBuf, int sendBufLength);
	public native byte[] ReceiveAsync(int idx);
	public native String GetStateString(int idx);
	public native void Disconnect(int idx);
	public native byte[] GetEncryption(int idx, byte[] src, int srcLen);
	public native byte[] GetDecryption(int idx, byte[] src, int srcLen);
}
