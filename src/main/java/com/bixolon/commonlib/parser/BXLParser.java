/*
 * Connects a native data parser to Java listeners. Each constructor asks native code to create a
 * parser for an index, and the second one also records a device id. RegisterCallback stores one
 * CallBackFunc and then registers a native callback for deviceId. Each public method ending in CB
 * passes its arguments unchanged to the matching listener method and drops the event while no
 * listener is set.
 */
package com.bixolon.commonlib.parser;

public class BXLParser {
    /**
     * Stays 0 unless the two-argument constructor ran; RegisterCallback passes it to the native
     * registration.
     */
    public int deviceId = 0;
    /**
     * Holds a single listener; a later RegisterCallback replaces the earlier one.
     */
    private CallBackFunc callBackFunc = null;

    public BXLParser(int idx) {
        CreateParser(idx);
    }

    public BXLParser(int idx, int id) {
        this.deviceId = id;
        CreateParser(idx, id);
    }

    public void RegisterCallback(CallBackFunc fun) {
        // The listener is stored before native registration, so an event that arrives right after
        // registering already finds it set.
        callBackFunc = fun;
        RegisterNativeCallback(deviceId);
    }

    public void PrinterAsbCB(int id, byte[] data, int len) {
        if(callBackFunc != null) {
            callBackFunc.onPrinterAsbCB(id, data, len);
        }
    }

    public void PrinterDataCB(int id, byte[] data, int len) {
        if(callBackFunc != null) {
            callBackFunc.onPrinterDataCB(id, data, len);
        }
    }

    public void SmartCardDataCB(int id, byte[] data, int len) {
        if(callBackFunc != null) {
            callBackFunc.onSmartCardDataCB(id, data, len);
        }
    }

    public void PrinterPowerStatusCB(int id, byte[] status, int len) {
        if(callBackFunc != null) {
            callBackFunc.onPrinterPowerStatusCB(id, status, len);
        }
    }

    public void ReceiveBgateAlarmCB(int id, int device, int type, int status) {
        if(callBackFunc != null) {
            callBackFunc.onReceiveBgateAlarmCB(id, device, type, status);
        }
    }

    /**
     * Size comes before data here, unlike the other forwarders, and the listener receives them in
     * that same order.
     */
    public void ReceiveBgatePnPCB(int id, int size, byte[] data) {
        if(callBackFunc != null) {
            callBackFunc.onReceiveBgatePnPCB(id, size, data);
        }
    }

    public void ReceiveUSbPeripheralCB(int id, byte[] data, int size) {
        if(callBackFunc != null) {
            callBackFunc.onReceiveUSbPeripheralCB(id, data, size);
        }
    }

    public native void CreateParser(int idx);
    public native void CreateParser(int idx, int id);
    public native void DeleteParser();
    public native void DeleteParser(int idx);
    public native void DataParser(byte[] data, int size);
    public native void DataParser(byte[] data, int size, int id);
    public native void SetSmartCardEnable(int enable);
    public native void SetSmartCardEnable(int enable, int id);
    public native int GetSmartCardEnable();
    public native int GetSmartCardEnable(int id);
    public native boolean GetAsbMode();
    public native boolean GetAsbMode(int id);
    public native void SetAsbMode(boolean asb);
    public native void SetAsbMode(boolean asb, int type);
    public native boolean GetSentinelEnable();
    public native boolean GetSentinelEnable(int id);
    public native void SetSentinelEnable(boolean sentinel);
    public native void SetSentinelEnable(boolean sentinel, int id);
    public native void RegisterNativeCallback();
    public native void RegisterNativeCallback(int id);

    /**
     * One method per event kind, with parameters in the same order as the forwarding method that
     * calls it.
     */
    public interface CallBackFunc {
        void onPrinterAsbCB(int id, byte[] buf, int size);
        void onPrinterDataCB(int id, byte[] buf, int size);
        void onSmartCardDataCB(int id, byte[] buf, int size);
        void onPrinterPowerStatusCB(int id, byte[] data, int size);
        void onReceiveBgateAlarmCB(int id, int alarm, int type, int status);
        void onReceiveBgatePnPCB(int id, int size, byte[] data);
        void onReceiveUSbPeripheralCB(int id, byte[] data, int size);
    }
}
