/*
 * Builds the HTTP 101 reply to a WebSocket upgrade request. The status and headers are held
 * natively and rendered by ToString.
 */
package com.bixolon.commonlib.websocket;

import com.bixolon.commonlib.http.XHttpRequest;

public class XWebSocketResponse {
	private final String TAG = "XWebSocketResponse";
	
	/**
	 * Echoes the request's Upgrade and Connection headers. Sec-WebSocket-Accept is derived from
	 * the client's Sec-WebSocket-Key through XWebSocketUtil.
	 */
	public void makeHandshakeResponse(int status, XHttpRequest httpRequest) {
		InitVariable();
		SetHttpStatus(status);
		
		// Websocket handshake headers
		String upgradeValue = httpRequest.GetHeaderValue("Upgrade");
		AddHeader("Upgrade", upgradeValue);
		
		String connectionValue = httpRequest.GetHeaderValue("Connection");
		AddHeader("Connection", connectionValue);
		
		String key = httpRequest.GetHeaderValue("Sec-WebSocket-Key");
		
		String acceptBase64 = XWebSocketUtil.MakeAcceptString(key);
		AddHeader("Sec-WebSocket-Accept", acceptBase64);
		
		// Optional
		String protocol = httpRequest.GetHeaderValue("Sec-WebSocket-Protocol");
		// The requested subprotocol is echoed only when the request carried a non-empty value.
		if(!protocol.isEmpty()) {
			AddHeader("Sec-WebSocket-Protocol", protocol);
		}
	}

	public native void InitVariable();
	
	public native void SetHttpStatus(int status);
	
	public native void AddHeader(String name, String value);
	
	public native void AddBody(String body);
	
	public native String ToString();
}
