// Stand-in for the browser that hosts the applet: a window holding
// elviVio.Binary; Name=value arguments are its parameters, CodeBase (else this folder) its code base.
import java.applet.*;
import java.io.File;
import java.net.*;
import java.util.*;
import javax.swing.JFrame;

import elviVio.Binary;

public class AppletViewer {

    public static void main(String[] args) throws MalformedURLException {
        open(args);
    }

    static Binary open(String... args) throws MalformedURLException {
        Map<String, String> params = new HashMap<>();
        for (String arg : args) {
            params.put(arg.split("=")[0], arg.split("=")[1]);
        }
        URL base = new URL(params.getOrDefault("CodeBase", new File("").toURI().toString()));
        Binary applet = new Binary();
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return base; }
            public URL getCodeBase() { return base; }
            public String getParameter(String name) { return params.get(name); }
            // Unlike a browser host, this stub gives a null applet context, and isActive returns
            // true even before start and after stop.
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        JFrame frame = new JFrame("Binary");
        frame.add(applet);
        frame.setSize(500, 500);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            applet.stop();
            applet.destroy();
        }));
        applet.init();
        applet.start();
        frame.setVisible(true);
        return applet;
    }
}
