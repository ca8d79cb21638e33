/*
 * Reads 32-bit integer properties of object instances from a Modbus TCP server with function 0x41.
 * Connect replaces any earlier socket. ReadObjInt sends one request and reads its reply on that
 * socket. It turns an exception reply into an IOException named after an err constant, which
 * getObj maps back.
 */
package modbus;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class mod {

    public enum err {
        ILLEGAL_FUNCTION, ILLEGAL_DATA_ADDRESS, ILLEGAL_DATA_VALUE,
        // Code 0x40: no such object.
        ILLEGAL_OBJECT_INSTANCE,
        UNKNOWN;

        static err getCode(int code) {
            // Example: 0x40 gives ILLEGAL_OBJECT_INSTANCE, 2 gives values()[1],
            // ILLEGAL_DATA_ADDRESS, and 0 or 4 gives UNKNOWN.
            return code == 0x40 ? ILLEGAL_OBJECT_INSTANCE : code > 0 && code < 4 ? values()[code - 1] : UNKNOWN;
        }

        public static err getObj(String text) {
            try {
                // An unknown name or null makes valueOf throw, and the catch then returns UNKNOWN.
                return valueOf(text);
            } catch (RuntimeException e) {
                return UNKNOWN;
            }
        }
    }

    public static class device {
        private Socket sock;
        private DataInputStream in;
        private int unit;
        private short transaction;

        public synchronized void Connect(String host, int port, int unit) {
            // If opening fails, sock ends null, so IsConnected reports false.
            Disconnect();
            try {
                sock = new Socket(host, port);
                in = new DataInputStream(sock.getInputStream());
                this.unit = unit;
            } catch (IOException e) {
                Disconnect();
            }
        }

        public synchronized void Disconnect() {
            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e) {
                }
                sock = null;
            }
        }

        public synchronized boolean IsConnected() {
            return sock != null;
        }

        /**
         * putInt(6) writes protocol id 0 and length 6 in one call, so the frame is 2+4+1+1+2+2 =
         * 12 bytes.
         */
        public synchronized int ReadObjInt(int instance, int property) throws IOException {
            // MBAP header, then unit id, function, instance, property.
            sock.getOutputStream().write(ByteBuffer.allocate(12).putShort(++transaction).putInt(6)
                    .put((byte) unit).put((byte) 0x41).putShort((short) instance).putShort((short) property).array());
            in.readInt(); // transaction and protocol ids
            byte[] reply = new byte[in.readUnsignedShort()]; // unit id, function, data
            in.readFully(reply);
            // A set high bit in the function byte marks an exception reply, and its code is the
            // byte after it.
            if ((reply[1] & 0x80) != 0) {
                throw new IOException(err.getCode(reply[2] & 0xFF).name());
            }
            // The value sits after the unit id, the function and the byte count.
            return ByteBuffer.wrap(reply).getInt(3);
        }
    }
}
