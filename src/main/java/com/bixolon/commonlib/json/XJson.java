/*
 * Gives each XJson its own slot in a table of 256, and every public method forwards the slot index
 * to a private native method. A slot stays claimed from construction until Remove, so the first
 * instance gets slot 0, the second slot 1, and after the first is removed the next new one reuses
 * 0.
 */
package com.bixolon.commonlib.json;

public class XJson {

    /**
     * Slot index, or -1 when none is held; -1 stays if all 256 slots were taken at construction.
     */
    private int idx = -1;
    /**
     * Slot table shared by every instance; it is read and written only while holding the XJson
     * class lock, so instances created on different threads claim different slots.
     */
    private static boolean[] isJson = new boolean[256];

    public XJson()
        {
            synchronized (XJson.class)
            {
            // Claims the lowest free slot and stops at the first match.
            for (int i = 0; i < 256; i++)
            {
                if (!isJson[i])
                {
                    idx = i;
                    isJson[idx] = true;
                    break;
                }
            }
            }
        }

        public void Remove()
        {
            // The guard makes a second Remove a no-op.
            if (idx != -1)
            {
                // Native data is freed while the slot is still marked taken, so no new instance
                // can claim it in between.
                Remove(idx);
                synchronized (XJson.class)
                {
                    isJson[idx] = false;
                }
                // Reset so that later calls pass -1 and a repeated Remove does nothing.
                idx = -1;
            }
        }

        public boolean Parse(String json)
        {
            // Forwards this instance's slot index; after Remove or a failed claim that index is
            // -1.
            return Parse(idx, json);
        }

        public boolean Has(String path)
        {
            return Has(idx, path);
        }

        public int GetInt(String path)
        {
            return GetInt(idx, path);
        }

        public boolean GetBool(String path)
        {
            return GetBool(idx, path);
        }

        public double GetDouble(String path)
        {
            return GetDouble(idx, path);
        }

        public float GetFloat(String path)
        {
            return GetFloat(idx, path);
        }

        public String GetString(String path)
        {
            return GetString(idx, path);
        }

        public int GetStringLength(String path)
        {
            return GetStringLength(idx, path);
        }

        public int GetType(String path)
        {
            return GetType(idx, path);
        }

        public String[] GetMemberListA(String path)
        {
            return GetMemberListA(idx, path);
        }

        private native boolean Parse(int idx, String json);
        private native void Remove(int idx);

        private native int GetType(int idx, String path);
        private native int GetInt(int idx, String path);
        private native boolean GetBool(int idx, String path);
        private native double GetDouble(int idx, String path);
        private native float GetFloat(int idx, String path);
        private native boolean Has(int idx, String path);
        private native String GetString(int idx, String path);
        private native int GetStringLength(int idx, String path);
        private native String[] GetMemberListA(int idx, String path);
}
