/*
 * Checks that Binary applets opened before the Device server starts later show green for a nonzero
 * value, red for zero and gray for an undefined instance. It also checks that no Timer thread
 * survives destroy.
 */
import static org.junit.Assert.*;

import java.awt.*;

import org.junit.Test;

import elviVio.Binary;

public class BinaryTest {

    static void expect(Color color, Binary applet) throws InterruptedException {
        Component label = ((Container) applet.getContentPane().getComponent(0)).getComponent(0);
        // Polls up to 100 times at 50 ms, about 5 s in all, before asserting.
        for (int i = 0; i < 100 && !color.equals(label.getBackground()); i++) {
            Thread.sleep(50);
        }
        applet.destroy();
        assertEquals(color, label.getBackground());
    }

    @Test
    public void followsPresentValueOnceDeviceIsUp() throws Exception {
        Binary green = AppletViewer.open("Instance=2", "TimerMsDelay=abc", "CodeBase=http://localhost:8080/web/");
        Binary red = AppletViewer.open("Instance=0x1", "TimerMsDelay=200");
        Binary gray = AppletViewer.open("Instance=9", "TimerMsDelay=200");
        Device.start(502, "1=0", "2=7");
        expect(Color.GREEN, green);
        expect(Color.RED, red);
        expect(Color.GRAY, gray);
        Thread.sleep(500);
        // java.util.Timer threads are named Timer-n by default.
        assertFalse(Thread.getAllStackTraces().toString().contains("Timer-"));
    }
}
