// AppletHost: a stand-in for an applet host, which no longer runs on Java 17. It does the host's
// part only: it puts a new TelvaNex applet into a frame, calls init() and start() as a host
// would, and shows it. Run it with: java -cp target/telvanex.jar applet/AppletHost.java

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import telvanex.ui.TelvaNex;

public class AppletHost {
  public static void main(String[] args) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JFrame frame = new JFrame("TelvaNex applet");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        TelvaNex applet = new TelvaNex();
        frame.getContentPane().add(applet);
        // init comes before pack, so the frame is sized to what init puts into the applet; start
        // follows once the frame shows.
        applet.init();
        frame.pack();
        frame.setVisible(true);
        applet.start();
      }
    });
  }
}
