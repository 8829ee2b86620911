/*
 * Provides a lazily created shared Kicc and declares native methods that add entries and read
 * back, drain or clear a byte buffer. Each Add and PushBack call returns a long.
 */
package com.bixolon.commonlib.emul.van;

public class Kicc {

    private static volatile Kicc vanKicc = null;

    /**
     * Same double-checked locking as the other singletons; the volatile field makes publication
     * visible to every thread.
     */
    public static Kicc getInstance()
    {
        if(vanKicc == null)
        {
            synchronized (Kicc.class)
            {
                if(vanKicc == null)
                {
                    vanKicc = new Kicc();
                }
            }
        }
        return vanKicc;
    }

    public native long AddDeviceInfo();
    public native long AddIntegrity();
    public native long AddCreditTransaction(int Amount, String Extra);
    public native long AddFallbackTransaction(int Amount, int CurrentState);
    /**
     * Sizes are passed separately from the arrays they describe, so each size must agree with its
     * array.
     */
    public native long AddSecondGenerate(byte[] RecvData1, int RecvSize, byte[] SendData1, int Amount, byte[] SendData2, int SignSize, byte[] SendData3, int MacSize);
    public native long AddCancelTransaction();
    public native long PushBack(byte[] Data, int Size);
    public native void Pack(int Align, int DotLineCount);
    public native byte[] Buffer();
    public native byte[] PopAll();
    public native int BufferSize();
    public native void BufferClear();
}
