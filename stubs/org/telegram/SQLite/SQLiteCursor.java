// Stand-in for the host messenger app: rows of a query of its local database (one byte column).
package org.telegram.SQLite;

import org.telegram.tgnet.NativeByteBuffer;

import java.util.List;

public class SQLiteCursor {

    private List<byte[]> mRows;
    private int mPosition = -1;

    SQLiteCursor(List<byte[]> rows) {
        mRows = rows;
    }

    public boolean next() {
        return ++mPosition < mRows.size();
    }

    public int byteArrayLength(int column) {
        return mRows.get(mPosition).length;
    }

    /** Copies the value into the buffer; returns its length. */
    public int byteBufferValue(int column, NativeByteBuffer buffer) {
        byte[] value = mRows.get(mPosition);
        System.arraycopy(value, 0, buffer.buffer(), 0, value.length);
        return value.length;
    }

    public void dispose() {
        mRows = null;
    }
}
