/*
 * Runs mod.device against a Device server on a free port. It covers a good read, two exception
 * replies that leave the link open, and a connect to a port with no listener.
 */
import static org.junit.Assert.*;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;

import modbus.mod;

public class ModTest {

    @Test
    public void readsValuesAndKeepsLinkOnExceptionReplies() throws IOException {
        mod.device dev = new mod.device();
        dev.Connect("localhost", Device.start(0, "1=0", "3=-7").getLocalPort(), 3);
        assertEquals(-7, dev.ReadObjInt(3, 85));
        // Instance 9 is not defined, so the server answers with code 0x40.
        IOException e = assertThrows(IOException.class, () -> dev.ReadObjInt(9, 85));
        assertEquals(mod.err.ILLEGAL_OBJECT_INSTANCE, mod.err.getObj(e.getMessage()));
        // Property 86 is not 85, so the server answers with code 2.
        e = assertThrows(IOException.class, () -> dev.ReadObjInt(3, 86));
        assertEquals(mod.err.ILLEGAL_DATA_ADDRESS, mod.err.getObj(e.getMessage()));
        assertTrue(dev.IsConnected());
        assertEquals(0, dev.ReadObjInt(1, 85));
    }

    @Test
    public void unreachableDeviceStaysDisconnected() throws IOException {
        // Binding and then closing yields a port with no listener.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        mod.device dev = new mod.device();
        dev.Connect("localhost", socket.getLocalPort(), 3);
        assertFalse(dev.IsConnected());
    }
}
