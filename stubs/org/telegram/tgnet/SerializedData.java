// Stand-in for the host messenger app: reads objects written by TLRPC.User.serialize.
package org.telegram.tgnet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class SerializedData {

    protected byte[] bytes;
    private DataInputStream in;

    protected SerializedData() {
    }

    public SerializedData(byte[] data) {
        bytes = data;
    }

    public SerializedData(File file) throws IOException {
        this(Files.readAllBytes(file.toPath()));
    }

    private DataInputStream in() {
        if (in == null) {
            in = new DataInputStream(new ByteArrayInputStream(bytes));
        }
        return in;
    }

    /**
     * The exception flag is ignored here: reading past the end always throws, wrapped in a
     * RuntimeException.
     */
    public int readInt32(boolean exception) {
        try {
            return in().readInt();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    long readInt64() throws IOException {
        return in().readLong();
    }

    boolean readBool() throws IOException {
        return in().readBoolean();
    }

    String readString() throws IOException {
        return in().readBoolean() ? in().readUTF() : null;
    }

    public void cleanup() {
        in = null;
        bytes = null;
    }
}
