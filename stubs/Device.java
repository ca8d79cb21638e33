// Stand-in for the controller: a Modbus TCP server holding the present
// values (property 85) of the instances in its instance=value arguments and input lines.
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.util.*;

public class Device {

    static final Map<Integer, Integer> values = new Hashtable<>();

    public static void main(String[] args) throws IOException {
        start(502, args);
        for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
            set(in.nextLine());
        }
    }

    static void set(String pair) {
        String[] kv = pair.trim().split("=");
        values.put(Integer.decode(kv[0]), Integer.decode(kv[1]));
    }

    static ServerSocket start(int port, String... pairs) throws IOException {
        for (String pair : pairs) {
            set(pair);
        }
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            try {
                while (true) {
                    Socket client = server.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException e) {
            }
        }).start();
        return server;
    }

    static void serve(Socket client) {
        try (client) {
            DataInputStream in = new DataInputStream(client.getInputStream());
            while (true) {
                int ids = in.readInt(); // transaction and protocol ids
                byte[] request = new byte[in.readUnsignedShort()]; // unit id, function, data
                in.readFully(request);
                ByteBuffer data = ByteBuffer.wrap(Arrays.copyOf(request, 6));
                byte function = data.get(1);
                Integer value = values.get(data.getShort(2) & 0xFFFF);
                int code = function != 0x41 ? 1 : value == null ? 0x40 : data.getShort(4) != 85 ? 2 : 0;
                ByteBuffer reply = ByteBuffer.allocate(13).putInt(ids).putShort((short) (code == 0 ? 7 : 3)).put(data.get(0));
                if (code == 0) {
                    reply.put(function).put((byte) 4).putInt(value);
                } else {
                    reply.put((byte) (function | 0x80)).put((byte) code);
                }
                client.getOutputStream().write(reply.array(), 0, reply.position());
            }
        } catch (IOException e) {
        }
    }
}
