// Stand-in for the host messenger app: a buffer that SQLiteCursor.byteBufferValue fills.
package org.telegram.tgnet;

public class NativeByteBuffer extends SerializedData {

    public NativeByteBuffer(int size) {
        bytes = new byte[size];
    }

    public byte[] buffer() {
        return bytes;
    }

    public void reuse() {
        cleanup();
    }
}
