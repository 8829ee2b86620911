/*
 * Hands out one process-wide LabelImage whose other methods are all native, so image loading,
 * label formatting and buffer access run through JNI. Every caller of getInstance gets the same
 * object.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;

public class LabelImage {

    /**
     * Volatile so that a thread reading a non-null reference also sees a fully constructed object.
     */
    private static volatile LabelImage labelImage = null;

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists.
     */
    public static LabelImage getInstance()
    {
        if(labelImage == null)
        {
            synchronized (LabelImage.class)
            {
                // Rechecked under the lock so that two threads that both saw null create only one
                // instance.
                if(labelImage == null)
                {
                    labelImage = new LabelImage();
                }
            }
        }
        return labelImage;
    }

    public native boolean Load(String filePath);
    public native boolean Load(String filePath, boolean useColor);
    public native boolean Load(Bitmap bitmap);

    public native void MakeLC(int dotLineCount, int realLineCount,
                          int labelHeightDots, int beforeFeed, int AfterFeed,
                          int labelGap, int labelBlackMark);

    /**
     * Takes the same seven ints as MakeLC but in a different order, with the line counts last;
     * MakeLD uses this order too, so callers must match the overload they call.
     */
    public native void MakeLCL(int labelHeightDots, int beforeFeed,
                               int AfterFeed, int labelGap, int labelBlackMark,
                           int realLineCount, int dotLineCount);
    public native void MakeLD(int labelHeightDots, int beforeFeed,
                               int AfterFeed, int labelGap, int labelBlackMark,
                           int realLineCount, int dotLineCount);

    public native void MakeBitmap(int dotLineCount, int realLineCount, int maxLines, int skipZeroByteLines);
    public native Bitmap GetBitmap();

    public native void MakePCXDelete(String Path);
    public native void MakePCXSave(String srcPath, String destPath);
    public native void MakePCXPrint(int x, int y, String path);

    public native void Pack(int Align, int DotLineCount);
    public native byte[] Buffer();
    public native byte[] PopAll();
    public native int BufferSize();
    public native void BufferClear();

}
