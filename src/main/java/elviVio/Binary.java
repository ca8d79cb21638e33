/*
 * Shows one binary status as a full-size colored label read over Modbus. init finds the device
 * host from the applet's code base and reads the "Instance" and "TimerMsDelay" parameters. It then
 * connects and starts two background loops that share comBas: a Timer that polls the value every
 * dly ms, and a SwingWorker that reconnects whenever the link is down. destroy stops both loops
 * through applet_running and tmr.cancel() and closes the connection.
 */
package elviVio;

import java.awt.Color;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import modbus.mod;

public class Binary extends JApplet {

    private static final long serialVersionUID = 1L;
    private String hostAddress;
    static boolean dbug_on = false;
    static String dbug_ip = "192.168.92.68";
    static int dbug_obj = 1;
    private mod.device comBas = new mod.device();
    private int obj_instance;
    private String obj_string;
    private final JPanel panel = new JPanel();
    private final JLabel label1 = new JLabel();
    private Timer tmr;
    private TimerTask tmr_task;
    private int dly = 1000;
    private String dly_string;
    private volatile boolean applet_running = true;
    private ConnectTask connect_task = new ConnectTask();
    

    /**
     * Create the applet.
     */
    public Binary() {
        initComponents();
    }

    // Applet Stub methods
    /**
     * Initialization method that will be called after the applet is loaded into
     * the browser.
     */
    @Override
    public void init() {
        // Derive the device host from the applet's code base
        hostAddress = getCodeBase().toString().toLowerCase();
        if (dbug_on) {
            hostAddress = dbug_ip;
        } else {
            // A page opened from disk has a file code base, so the device is taken to be on the
            // local machine.
            if (hostAddress.startsWith("file")) {
                hostAddress = "localhost";
            } else {
                hostAddress = hostAddress.replace("http://", "");
                hostAddress = hostAddress.split("[:/]")[0];
            }
        }
        if (!dbug_on) {
            obj_string = this.getParameter("Instance");
            if (obj_string != null) {
                try {
                    // Integer.decode also accepts hex such as "0x10". A bad value is ignored,
                    // leaving obj_instance at 0 here and dly at 1000 below.
                    obj_instance = Integer.decode(obj_string);
                } catch (NumberFormatException e) {
                }

            }
            dly_string = this.getParameter("TimerMsDelay");
            if (dly_string != null) {
                try {
                    dly = Integer.decode(dly_string);
                } catch (NumberFormatException e) {
                }

            }
        } else {
            obj_instance = dbug_obj;
        }
        comBas.Connect(hostAddress, 502, 3);
        tmr = new Timer();
        tmr_task = new TimerTask() {
            @Override
            public void run() {
                updateChnDisplay();
            }

        };
        // The first poll runs at once, then every dly ms on the Timer thread; a dly of zero or
        // less makes scheduleAtFixedRate throw IllegalArgumentException.
        tmr.scheduleAtFixedRate(tmr_task, 0, dly);
        connect_task.execute();
    }

    @Override
    public void destroy() {
        // Clearing the flag ends the ConnectTask loop after its current sleep.
        applet_running = false;
        tmr.cancel();
        comBas.Disconnect();
    }



    public void ProcessError(String text) {
        mod.err e = mod.err.getObj(text);
        // The four listed errors leave the connection open. Any other error disconnects, so
        // ConnectTask reconnects on its next pass.
        switch (e) {
            case ILLEGAL_FUNCTION:
            case ILLEGAL_DATA_ADDRESS:
            case ILLEGAL_DATA_VALUE:
            case ILLEGAL_OBJECT_INSTANCE:
                break;
            default:
                comBas.Disconnect();
                break;
        }

    }


    private void updateChnDisplay() {
        int value;
        // While disconnected the poll does nothing, and the label keeps its last color.
        if (!comBas.IsConnected()) {
            return;
        }
        try {
            value = comBas.ReadObjInt(obj_instance, 85);
            // Zero shows red and any other value shows green; a read failure shows gray instead.
            if (value == 0) {
                label1.setBackground(Color.RED);
            } else {
                label1.setBackground(Color.GREEN);
            }
        } catch (IOException ex) {
            label1.setBackground(Color.GRAY);
            ProcessError(ex.getMessage());
        }
    }

   private void initComponents() {
        // With null layouts, setBounds alone places each component. The label fills the 500x500
        // panel, and setOpaque lets its background color paint.
        getContentPane().setLayout(null);
       
       
        getContentPane().add(panel);
        panel.setLayout(null);
        panel.setBounds(0, 0, 500, 500);
        
        panel.add(label1);
        label1.setOpaque(true);
        label1.setBounds(0, 0, 500, 500);
}
    
    public class ConnectTask extends SwingWorker<Void, Void> {


        @Override
        public Void doInBackground() {
            // The link is checked every two seconds until destroy clears applet_running.
            // Interrupts are ignored, so the loop keeps going.
            while (applet_running) {
                if (!comBas.IsConnected()) {
                    comBas.Connect(hostAddress, 502, 3);
                }
                try {
                // Only try to connect once per 2 seconds
                    Thread.sleep(2000);
                } catch (InterruptedException ex) {
                }
            }
            return null;
        }


    }
}
