/*
 * Provides a lazily created shared Nice whose native methods add entries to a byte buffer, which
 * can be read back, drained or cleared, and build byte arrays from supplied inputs.
 */
package com.bixolon.commonlib.emul.van;

public class Nice {

    private static volatile Nice vanNice = null;

    /**
     * Lock-free fast path after the first call; the locked recheck ensures a single instance.
     */
    public static Nice getInstance()
    {
        if(vanNice == null)
        {
            synchronized (Nice.class)
            {
                if(vanNice == null)
                {
                    vanNice = new Nice();
                }
            }
        }
        return vanNice;
    }

    /**
     * TransMode is a Java byte, so values above 127 must be passed as negative bytes.
     */
    public native long AddCreditTransaction(int Type, int Amount, String Extra, byte TransMode);
    public native long AddCancelTransaction();
    public native long AddFallbackTransaction(int Amount);
    public native long AddInitMutualAuth(byte[] Data);
    public native long AddCompleteMutualAuth(byte[] Data);
    public native long AddMessageSessionKey(byte[] Data);
    public native long AddDeviceInfo();
    public native long AddIntegrity();
    public native long AddSecondGenerate(byte[] RecvData1, byte[] RecvData2, byte[] SendData1, byte[] SendData2, byte[] SendData3);

    public native long AddReset(int Type);
    public native long PushBack(byte[] Data, int Size);
    public native void Pack(int Align, int DotLineCount);
    public native byte[] Buffer();
    public native byte[] PopAll();
    public native int BufferSize();
    public native void BufferClear();

    /**
     * These Create methods hand their result back as a byte array rather than a long status.
     */
    public native byte[] CreateEncryptedRND(byte[] RND, byte[] N, byte[] E);
    public native byte[] CreateRandomNum();
    public native byte[] CreateAuthSessionKey(byte[] Cnt, byte[] AuthSessionKey, byte[] IV);
    public native byte[] CreateMSK(byte[] Data1, byte[] Data2, byte[] Data3);

    /**
     * Type is a Java byte here, as in AddSafeCardKeyDownload below.
     */
    public native long AddSafeCardKeySync(byte Type, String SrcCardKey);
    public native long AddSafeCardKeyDownload(byte Type, byte[] Cmac, String SrcCardKey, byte[] MSK, byte[] CMSK, byte[] VMSK, byte[] CNonce, byte[] VNonce);
}
