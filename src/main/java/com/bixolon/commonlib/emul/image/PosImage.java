/*
 * Hands out one process-wide PosImage and declares native methods for loading an image, building
 * its output forms and reading or clearing the resulting buffer. Only getInstance has a Java body,
 * and it returns the same instance to every caller.
 */
package com.bixolon.commonlib.emul.image;

import android.graphics.Bitmap;

public class PosImage {

    /**
     * Volatile so that the unlocked read in getInstance never sees a partly built object.
     */
    private static volatile PosImage posImage = null;

    public static PosImage getInstance()
    {
        if(posImage == null)
        {
            synchronized (PosImage.class)
            {
                // Second null test under the class lock keeps racing first callers from each
                // creating an instance.
                if(posImage == null)
                {
                    posImage = new PosImage();
                }
            }
        }
        return posImage;
    }

    public native boolean Load(String filePath);
    public native boolean Load(String filePath, boolean useColor);
    public native boolean Load(Bitmap bitmap);
    public native void    MakeBitmap(int dotLineCount, int realLineCount, int maxLines, int skipZeroByteLines);
    public native Bitmap GetBitmap();
    public native void    MakeESCStar(int gsType, int useDither, int dotDensity, int speedMode, int invert, int triple, int dotLineCount);
    public native void    MakeGSStar(int gsType, int useDither, int invert, int highDensity, int adjustLength, int dotLineCount);
    /**
     * MakeNVStore and MakeGSv0 take identical argument lists, so a call to the wrong one still
     * compiles.
     */
    public native void    MakeNVStore(int dotLineCount, int realLineCount, int paperWidth, int zoomHorz, int zoomVert, int blackPointAdj, int useDither);
    public native void    MakeGSv0(int dotLineCount, int realLineCount, int paperWidth, int zoomHorz, int zoomVert, int blackPointAdj, int useDither);
    /**
     * MakeGrayscale, MakeRLE and MakeLzma share one argument order ending in a compression mode.
     */
    public native void   MakeGrayscale(int dotLineCount, int realLineCount, int paperWidth, int zoomHorz, int zoomVert, int inverse, int compressionMode);
    public native void MakeRLE(int dotLineCount, int realLineCount, int paperWidth, int zoomHorz, int zoomVert, int inverse, int DefCompressionMode);
    public native void MakeLzma(int dotLineCount, int realLineCount, int paperWidth, int zoomHorz, int zoomVert, int inverse, int DefCompressionMode);
    public native void Pack(int Align, int DotLineCount);
    public native byte[] Buffer();
    public native byte[] PopAll();
    public native int BufferSize();
    public native void BufferClear();

}
