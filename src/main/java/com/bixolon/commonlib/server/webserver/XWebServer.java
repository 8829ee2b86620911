/*
 * Turns the socket server into an HTTP and WebSocket endpoint. Each received buffer goes through
 * receiveCompleted under the shared mutex. Once a session has finished the WebSocket handshake,
 * its bytes are parsed as a frame, and data frames go to webSocketFrameReceived. Otherwise the
 * bytes are parsed as an HTTP request, which either starts the upgrade handshake or goes to
 * httpRequestReceived. Within this class, Basic authorization is checked only during the
 * handshake, against a list of Base64 "id:password" tokens. While extra bytes are read directly
 * for an incomplete request or frame, the session's own thread is paused with setThreadRun(false)
 * and then resumed.
 */
package com.bixolon.commonlib.server.webserver;

import com.bixolon.commonlib.crypto.XCrypto;
import com.bixolon.commonlib.http.XHttpRequest;
import com.bixolon.commonlib.http.XHttpResponse;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.queue.BXLQueue;
import com.bixolon.commonlib.server.XServer;
import com.bixolon.commonlib.server.XSession;
import com.bixolon.commonlib.websocket.XWebSocketFrame;
import com.bixolon.commonlib.websocket.XWebSocketResponse;

import java.util.ArrayList;
import java.util.List;

public class XWebServer extends XServer {
	private final String TAG = "XWebServer";
	
	/**
	 * When false, which the constructor sets as the default, basicAuthorization accepts every
	 * request.
	 */
	private boolean enableBasicAuthorized;
	/**
	 * Encoded tokens, each stored once, compared verbatim with the text after "Basic " in the
	 * Authorization header.
	 */
	private List<String> authenticationList;
	
	public XWebServer() {
		super();
		
		enableBasicAuthorized = false;
		
		authenticationList = new ArrayList<String>();
	}
	
	public void setEnableBasicAuthorized(boolean enable) {
		enableBasicAuthorized = enable;
	}
	
	public void clearBasicAuthorizedList() {
		authenticationList.clear();
	}
	
	/**
	 * Builds the token the way a client does: id "a" and password "b" become "a:b" before
	 * encoding. getBytes uses the platform default charset, so non-ASCII credentials match only if
	 * the client encodes them the same way.
	 */
	public void addBasicAuthorizedList(String id, String password) {
		String temp = String.format("%s:%s", id, password);
		byte[] tempBytes = temp.getBytes();
		String authString = XCrypto.Base64Encode(tempBytes, tempBytes.length);
		addBasicAuthorizedList(authString);
	}
	
	/**
	 * Takes an already encoded token. A duplicate is ignored, so each token appears in the list
	 * once.
	 */
	public void addBasicAuthorizedList(String authString) {
		if(!authenticationList.contains(authString)) {
			authenticationList.add(authString);
		}
	}
	
	protected boolean basicAuthorization(XHttpRequest xHttpRequest) {
		if(!enableBasicAuthorized) {
			return true;
		}
		
		// Expected header form: "Basic <base64 of id:password>"
		String reqAuthorization = xHttpRequest.GetHeaderValue("Authorization");
		if(reqAuthorization == null || reqAuthorization.isEmpty()) {
			return false;
		}
		
		// The match is case sensitive and may occur anywhere in the value. Everything after the
		// six characters of "Basic " is taken as the token.
		int idx = reqAuthorization.indexOf("Basic ");
		if(idx == -1) {
			return false;
		}
		
		reqAuthorization = reqAuthorization.substring(idx + 6);
		
		LogService.LogD(2, TAG, "Req Auth received");
		
		// Exact string match, so an empty list rejects every request while authorization is
		// enabled.
		return authenticationList.contains(reqAuthorization);
	}
	
	@Override
	protected XSession createSession(int socket) {
		// Returns null when the session cannot be initialized with the server's SSL setting.
		// Otherwise it registers this server for the session's callbacks.
		synchronized (mutex) {
			XWebSession xWebSession = new XWebSession();
			if(!xWebSession.init(socket, sslMethod)) {
				return null;
			}
			xWebSession.registerCallbackFunc(this);
			
			return xWebSession;
		}
	}
	
	@Override
	protected void receiveCompleted(int socket, final BXLQueue data) {
		synchronized (mutex) {
			// The handshake flag is read before getWebSocketFrame runs, because that call may send
			// a close frame and disconnect the socket.
			XWebSession xWebSession = (XWebSession)getSession(socket);
			boolean wsHandshake = xWebSession != null && xWebSession.isWSHandshake();
			XWebSocketFrame xWebSocketFrame = getWebSocketFrame(socket, data);
			// Frames with no payload are not passed on. Control frames never reach this point,
			// because getWebSocketFrame answers them itself and returns null.
			if(xWebSocketFrame != null && xWebSocketFrame.GetPayloadLength() > 0) {
				webSocketFrameReceived(socket, xWebSocketFrame);
				return;
			}
			// On an upgraded session, anything that is not a deliverable frame stops here, so it
			// is never reparsed as HTTP.
			if(wsHandshake) {
				return;
			}
			
			XHttpRequest xHttpRequest = new XHttpRequest();
			if(isHttpRequest(xHttpRequest, socket, data)) {
				// A failed handshake drops the connection. isHandshakeCompleted also disconnects
				// when the socket has no session.
				if(xHttpRequest.IsWebSocketRequest()) {
					if(!isHandshakeCompleted(socket)) {
						if(!webSocketHandshake(xHttpRequest, socket)) {
							disconnect(socket, false);
						}
					}
				}
				else {
					httpRequestReceived(socket, xHttpRequest);
				}
			}
			else {
				// A request that still does not parse after the extra reads closes the connection.
				LogService.LogD(2, TAG, "-- Invalid Http Request --");
				LogService.LogD(2, TAG, "  -> Content-Length : " + xHttpRequest.GetContentLength());
				LogService.LogD(2, TAG, "  -> readBytes : " + data.size());
				disconnect(socket, false);
			}
		}
	}

	/**
	 * Called under the mutex for each parsed request that is not an upgrade. It does nothing here,
	 * so subclasses override it.
	 */
	protected void httpRequestReceived(int socket, XHttpRequest xHttpRequest) {
		
	}
	
	/**
	 * Called once the 101 response has been sent in full and the session has been marked as
	 * upgraded.
	 */
	protected void webSocketConnectionEstablished(int socket, XHttpRequest xHttpRequest) {
		
	}
	
	/**
	 * Receives only frames with the mask bit set, a non-control opcode and a payload length above
	 * zero.
	 */
	protected void webSocketFrameReceived(int socket, XWebSocketFrame xWebSocketFrame) {
		
	}
	
	/**
	 * A short send is only logged, never retried. The byte count is compared with the string's
	 * char count, and the two agree only for single-byte text.
	 */
	public void sendHttpResponse(int socket, XHttpResponse xHttpResponse) {
		synchronized (mutex) {
			String resStr = xHttpResponse.ToString();
			int sendBytes = send(socket, resStr.getBytes());
			if(sendBytes < resStr.length()) {
				LogService.LogD(2, TAG, "-- Send error --");
				LogService.LogD(2, TAG, "  -> " + sendBytes + " / " + resStr.length());
				LogService.LogD(2, TAG, "  -> Socket : " + socket);
			}
		}
	}
	
	public void sendWebSocketFrame(int socket, XWebSocketFrame xWebSocketFrame) {
		synchronized (mutex) {
			// An empty frame buffer sends nothing. The length that is checked comes from the same
			// queue whose buffer is sent.
			BXLQueue bxlQueue = new BXLQueue();
			
			bxlQueue.pushBack(xWebSocketFrame.GetFrameBuffer());
			
			if (bxlQueue.size() > 0) {
				int sendBytes = send(socket, bxlQueue.getBuffer());
				if (sendBytes < bxlQueue.size()) {
					LogService.LogD(2, TAG, "-- Send error --");
					LogService.LogD(2, TAG, "  -> " + sendBytes + " / " + bxlQueue.size());
					LogService.LogD(2, TAG, "  -> Socket : " + socket);
				}
				bxlQueue.clearQueue();
			}
		}
	}

	/**
	 * The close frame is sent before disconnecting, so it goes out while the socket is still open.
	 */
	public void sendWebSocketCloseFrame(int socket) {
		XWebSocketFrame xWebSocketFrame = new XWebSocketFrame();
		xWebSocketFrame.MakeClose(0, 0, null);
		
		sendWebSocketFrame(socket, xWebSocketFrame);
		
		disconnect(socket, false);
	}
	
	/**
	 * Sends a ping with no payload and keeps the connection open. Any pong that comes back is only
	 * logged.
	 */
	public void sendWebSocketPingFrame(int socket) {
		XWebSocketFrame xWebSocketFrame = new XWebSocketFrame();
		xWebSocketFrame.MakePing(0, 0, null);
		
		sendWebSocketFrame(socket, xWebSocketFrame);
	}
	
	/**
	 * When parsing fails and a session exists, this pauses the session thread. It then reads more
	 * bytes with a 3000 timeout argument, appends them to data and reparses. The loop ends only on
	 * a successful parse or when receive returns 0.
	 */
	private boolean isHttpRequest(XHttpRequest xHttpRequest, int socket, BXLQueue data) {
		if(xHttpRequest.GetParseStatus() == 5) {
			return false;
		}
		
		XWebSession xWebSession = (XWebSession)getSession(socket);
		boolean result = xHttpRequest.parse(data);
		
		if(result == false && xWebSession != null) {
			xWebSession.setThreadRun(false);
			
			BXLQueue moreRead = new BXLQueue();
			int readed;
			
			do {
				LogService.LogD(2, TAG, "++xWebSession.receive(moreRead)");
				
				readed = xWebSession.receive(moreRead, 0, 3000);
				if(readed > 0) {
					data.pushBack(moreRead.popAll());
					result = xHttpRequest.parse(data);
				}
			} while(result == false && readed != 0);
			
			// One last parse of everything accumulated before giving up.
			if(result == false) {
				result = xHttpRequest.parse(data);
			}
			
			// The session thread is resumed on every path through this branch.
			xWebSession.setThreadRun(true);
		}
		
		return result;
	}
	
	private boolean isHandshakeCompleted(int socket) {
		XWebSession xWebSession = (XWebSession)getSession(socket);
		
		if(xWebSession == null) {
			disconnect(socket, false);
			return false;
		}
		
		return xWebSession.isWSHandshake();
	}
	
	/**
	 * A non-GET method, a missing session or failed authorization returns false without sending
	 * anything, and receiveCompleted then disconnects.
	 */
	private boolean webSocketHandshake(XHttpRequest xHttpRequest, int socket) {
		if(!xHttpRequest.GetMethod().equals("GET")) {
			LogService.LogD(2, TAG, "Invalid Request : " + xHttpRequest.GetMethod());
			return false;
		}
		
		XWebSession xWebSession = (XWebSession)getSession(socket);
		if(xWebSession == null) {
			return false;
		}
		
		if(!basicAuthorization(xHttpRequest)) {
			LogService.LogD(2, TAG, "WebSocket Handshake NG : authorization failed");
			return false;
		}
		
		XWebSocketResponse xWebSocketResponse = new XWebSocketResponse();
		xWebSocketResponse.makeHandshakeResponse(101, xHttpRequest);
		
		String resStr = xWebSocketResponse.ToString();
		
		int sendBytes = send(socket, resStr.getBytes());
		if(sendBytes < resStr.length()) {
			LogService.LogD(2, TAG, "WebSocket Handshake NG"  );
			LogService.LogD(2, TAG, "Send error : " + sendBytes + " / " + resStr.length()  );
			return false;
		}
		
		// The session is marked as upgraded only after the whole 101 response has gone out, so
		// later data on this socket is parsed as frames.
		xWebSession.setWSHandshake(true);
		xWebSession.setUrl(xHttpRequest.GetUrl());
		
		LogService.LogD(2, TAG, "WebSocket Handshake OK"  );
		LogService.LogD(2, TAG, "WebSocketConnectionEstablished url : " + xHttpRequest.GetUrl()  );
		webSocketConnectionEstablished(socket, xHttpRequest);
		
		return true;
	}
	
	/**
	 * Returns a frame only for an upgraded session. While the parser reports IsMoreRead, it reads
	 * more bytes with the session thread paused. It gives up with null when receive returns 0 or
	 * less.
	 */
	private XWebSocketFrame getWebSocketFrame(int socket, BXLQueue data) {
		XWebSession xWebSession = (XWebSession)getSession(socket);
		if(xWebSession == null || !xWebSession.isWSHandshake()) {
			return null;
		}
		
		xWebSession.setThreadRun(false);
		
		XWebSocketFrame xWebSocketFrame = new XWebSocketFrame();
		xWebSocketFrame.InitVariable();

		BXLQueue recvQ = new BXLQueue();
		BXLQueue moreRead = new BXLQueue();
		int readed;
		
		// Further reads are appended to recvQ, not to the caller's data.
		recvQ.pushBack(data);
		
		while(recvQ.size() > 0) {
			// Each pass parses recvQ from its first byte into the same frame object.
			xWebSocketFrame.ParseFrame(recvQ);
			
			if(xWebSocketFrame.IsMoreRead()) {
						
				readed = xWebSession.receive(moreRead, 0, 3000);
				if(readed > 0) {
					recvQ.pushBack(moreRead.popAll());
				}
				else {
					xWebSession.setThreadRun(true);
					return null;
				}
			}
			else {
				xWebSession.setThreadRun(true);
				
				// Frame fully parsed: handle control frames
				if(xWebSocketFrame.GetOpcode() == 0x09) {
					LogService.LogD(2, TAG, "Receive PING and send PONG");
					
					xWebSocketFrame.MakePong(0, (int)xWebSocketFrame.GetPayloadLength(), xWebSocketFrame.GetPayload());
					sendWebSocketFrame(socket, xWebSocketFrame);
					
					return null;
				}
				else if(xWebSocketFrame.GetOpcode() == 0x0A) {
					LogService.LogD(2, TAG, "Receive PONG");
					return null;
				}
				else if(xWebSocketFrame.GetOpcode() == 0x08) {
					LogService.LogD(2, TAG, "OPCODE value is connection close");
					sendWebSocketCloseFrame(socket);
					return null;
				}
				// Client frames must have the mask bit set
				else if(xWebSocketFrame.GetMask() != (byte)0x80) {
					LogService.LogD(2, TAG, "Mask is off, connection close");
					sendWebSocketCloseFrame(socket);
					return null;
				}
				else {
					return xWebSocketFrame;
				}
			}
		}
		
		// Reached only when data was empty, so no frame was parsed.
		xWebSession.setThreadRun(true);
		return null;
	}
}
