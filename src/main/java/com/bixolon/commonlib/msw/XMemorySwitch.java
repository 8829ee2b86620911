/*
 * Wraps a native grid of byte values addressed by row and column, each cell of which can also
 * carry a display name.
 */
package com.bixolon.commonlib.msw;

public class XMemorySwitch {

    public XMemorySwitch(int nRow, int nCol) {
        // Create runs at construction, so the grid is sized before any Get or Set call.
        Create(nRow, nCol);
    }

    public native void Create(int nRow, int nCol);
    public native byte GetValue(int nRow, int nCol);
    public native byte[] GetAllData();
    public native byte[] GetRowValue(int nRow);
    public native boolean SetValue(int nRow, int nCol, byte byNewVal);
    /**
     * The two SetRowValue overloads place nCol in different positions, so argument order picks the
     * overload.
     */
    public native boolean SetRowValue(int nRow, int nCol, byte[] abyNewVal, int nLen);
    public native boolean SetRowValue(int nRow, byte[] abyNewVal, int nCol);
    public native void DeleteData();
    public native void DeleteDisplayName();
    public native void SetDisplayName(int nRow, int nCol, String pszDisplayName);
    public native String GetDisplayName(int nRow, int nCol);
}
