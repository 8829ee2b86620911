/*
 * Keeps a growable byte buffer that works as a queue: bytes are appended with pushBack or
 * prepended with pushFront. They are read in place with getAt, getData, copy or getBuffer, and
 * removed from the front with popData or popAll. bufferLen counts the valid bytes and maxSize is
 * the capacity the code treats as available; an append that does not fit grows the array to
 * exactly the needed length. Discarded arrays are zero-filled first, and clearQueue and popAll
 * reset to a fresh 64-byte array.
 */
package com.bixolon.commonlib.queue;

import com.bixolon.commonlib.common.BXLHelper;

import java.util.Arrays;

public class BXLQueue {
    private byte[] buffer = null;
    private int bufferLen;
    private int maxSize;

    public BXLQueue() {
        init(64);
    }

    public BXLQueue(int size) {
        init(size);
    }

    /**
     * Calling init on a used queue zero-fills and drops the old contents before allocating.
     */
    public void init(int size) {
        if(buffer != null) {
            remove();
        }
        buffer = new byte[size];
        bufferLen = 0;
        maxSize = size;
    }

    /**
     * New length is bufferLen plus size, for example 60 held bytes plus 10 gives 70. maxSize is
     * not changed here; pushBack updates it after the copy.
     */
    public void Increase(int size) {
        byte[] newBuf = new byte[bufferLen + size];
        Arrays.fill(newBuf, (byte) 0);
        System.arraycopy(buffer, 0, newBuf, 0, bufferLen);
        remove();
        buffer = newBuf;
    }

    public void remove() {
        if(buffer != null) {
            Arrays.fill(buffer, (byte) 0);
            buffer = null;
        }
    }

    public int size() { return bufferLen; }

    public byte[] copy() {
        byte[] copy = BXLHelper.Copy(buffer, bufferLen);
        return copy;
    }

    /**
     * Appends the other queue's current contents, read through its getBuffer.
     */
    public int pushBack(BXLQueue src) {
        return pushBack(src.getBuffer());
    }

    public int pushBack(byte src) {
        byte[] bytes = new byte[1];
        bytes[0] = src;
        return pushBack(bytes);
    }

    public int pushBack(byte[] src) {
        if(src == null) {
            return 0;
        }
        return pushBack(src, src.length);
    }

    public int pushBack(byte[] src, int len) {
        int size = 0;
        if((src == null) || (len <= 0)) {
            return size;
        }

        // Example with maxSize 64 and bufferLen 60: a 4-byte push fits, while a 5-byte push grows
        // the array to 65 and sets maxSize to 65.
        if(maxSize >= (bufferLen + len)) {
            System.arraycopy(src, 0, buffer, bufferLen, len);
            bufferLen += len;
        } else {
            Increase(len);
            System.arraycopy(src, 0, buffer, bufferLen, len);
            bufferLen += len;
            maxSize = bufferLen;
        }
        size = len;

        return size;
    }

    public int pushFront(byte[] src) {
        int size = 0;
        if(src == null) {
            return size;
        }

        int srcLen = src.length;
        if(srcLen == 0) {
            return size;
        }

        // temp lays out src first and then the held bytes, so holding CD and pushing AB gives
        // ABCD.
        byte [] temp = new byte[bufferLen + srcLen];
        Arrays.fill(temp, (byte) 0);

        System.arraycopy(src, 0, temp, 0, srcLen);
        System.arraycopy(buffer, 0, temp, srcLen, bufferLen);

        // The array is reallocated only when the combined length exceeds maxSize; otherwise the
        // result is copied back into the existing array.
        if(maxSize < (bufferLen + srcLen)) {
            remove();
            buffer = new byte[bufferLen + srcLen];
        }

        Arrays.fill(buffer, (byte) 0);
        System.arraycopy(temp, 0, buffer, 0, bufferLen + srcLen);
        bufferLen += srcLen;
        if (maxSize < bufferLen + srcLen)
            maxSize = bufferLen;

        Arrays.fill(temp, (byte) 0);
        size = bufferLen;

        return size;
    }

    public void clearQueue() {
        init(64);
    }

    /**
     * Returns 0 for an empty queue or an index at or past bufferLen; nothing is removed.
     */
    public byte getAt(int index) {
        if(bufferLen == 0) {
            return 0;
        }
        return index < bufferLen ? buffer[index] : 0;
    }

    public byte[] getData(int len) {
        if(bufferLen == 0) {
            return null;
        }

        // A len of 0 means the whole content; a len larger than the content returns null.
        if(len == 0) {
            len = bufferLen;
        }

        if(bufferLen >= len) {
            return BXLHelper.Copy(buffer, len);
        }

        return null;
    }

    public byte[] popData(int len) {
        byte[] tempBuf = null;

        if (bufferLen == 0) {
            return null;
        }

        // Asking for more than is held returns everything and resets to an empty 64-byte buffer.
        if (bufferLen < len) {
            tempBuf = BXLHelper.Copy(buffer, bufferLen);
            clearQueue();
        } else {
            // Example with 10 held bytes and len 4: the first 4 bytes are returned, bufferLen
            // becomes 6, and the array is rebuilt from auxBuffer, after which maxSize equals 6, so
            // the next pushBack grows the array.
            byte[] auxBuffer = BXLHelper.Copy(buffer, bufferLen);
            tempBuf = BXLHelper.Copy(auxBuffer, len);
            bufferLen -= len;
            Arrays.fill(buffer, (byte) 0);
            buffer = BXLHelper.Copy(auxBuffer, auxBuffer.length, len, bufferLen);
            maxSize = bufferLen;
            Arrays.fill(auxBuffer, (byte)0);
        }

        return tempBuf;
    }

    public byte[] getBuffer() {
        return BXLHelper.Copy(buffer, bufferLen);
    }

    /**
     * Returns null when empty; otherwise returns the content and resets to an empty 64-byte
     * buffer.
     */
    public byte[] popAll() {
        byte[] buf;
        if(bufferLen == 0) {
            return null;
        }

        buf = BXLHelper.Copy(buffer, bufferLen);
        init(64);
        return buf;
    }
}
