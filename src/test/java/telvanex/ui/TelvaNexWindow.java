package telvanex.ui;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/** The program's window, opened as main() opens it and worked as a user works it. */
class TelvaNexWindow {
    final JFrame frame;
    final JTabbedPane tabs;
    final TelvaNex vis;

    TelvaNexWindow() throws Exception {
        // The window is told apart from frames of earlier tests that may still exist.
        List before = Arrays.asList(Frame.getFrames());
        onEdt(() -> TelvaNex.main(new String[0]));
        JFrame found = null;
        for (Frame f : Frame.getFrames())
            if (!before.contains(f) && "TelvaNex".equals(f.getTitle()))
                found = (JFrame) f;
        frame = found;
        // The tabbed pane is the first child of the content pane; the robot panel holds the shared
        // model.
        tabs = (JTabbedPane) frame.getContentPane().getComponent(0);
        vis = ((TelvaNex.RobotPanel) tabs.getComponentAt(0)).vis;
    }

    void close() throws Exception {
        onEdt(() -> frame.dispose());
    }

    interface Action { void run() throws Exception; }

    static void onEdt(Action a) throws Exception {
        // An exception on the event thread is carried back and rethrown on the test thread.
        Exception[] thrown = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try { a.run(); } catch (Exception e) { thrown[0] = e; }
        });
        if (thrown[0] != null) throw thrown[0];
    }

    /** The button or menu item with this text, in the window's menus or under c. */
    AbstractButton button(Container c, String text) {
        // The menu bar is searched first, so a menu item wins over a button under c with the same
        // text.
        AbstractButton b = find(frame.getJMenuBar(), text);
        return b != null ? b : find(c, text);
    }

    static AbstractButton find(Container c, String text) {
        if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
            return (AbstractButton) c;
        // A JMenu keeps its items in its popup, not among its own components.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            AbstractButton b = child instanceof Container ? find((Container) child, text) : null;
            if (b != null)
                return b;
        }
        return null;
    }

    /**
     * Clicks like a user; a dialog that opens instead, such as "File error", fails the test and
     * is closed.
     */
    void click(AbstractButton b) throws Exception {
        boolean[] done = new boolean[1];
        // invokeLater, because a click that opens a modal dialog blocks the event thread until the
        // dialog closes. Polling lets the test find and close it.
        SwingUtilities.invokeLater(() -> { b.doClick(); done[0] = true; });
        while (!done[0]) {
            JDialog d = dialog();
            if (d != null) {
                onEdt(() -> d.dispose());
                fail("dialog: " + d.getTitle());
            }
            Thread.sleep(20);
        }
        // Waits for the events queued by the click.
        onEdt(() -> { });
    }

    void click(Container c, String text) throws Exception {
        click(button(c, text));
    }

    /** Clicks a button whose action opens a modal dialog, and returns the dialog. */
    JDialog clickForDialog(Container c, String text, String title) throws Exception {
        AbstractButton b = button(c, text);
        // invokeLater, because the modal dialog would block doClick.
        SwingUtilities.invokeLater(() -> b.doClick());
        return waitForDialog(title);
    }

    static JDialog waitForDialog(String title) throws Exception {
        // Up to 200 × 50 ms, about 10 s.
        for (int i = 0; i < 200; i++) {
            JDialog d = dialog();
            // A null title accepts any dialog that is showing.
            if (d != null && (title == null || title.equals(d.getTitle())))
                return d;
            Thread.sleep(50);
        }
        fail("no dialog " + title);
        return null;
    }

    /**
     * Only showing dialogs count, so a disposed one is never returned.
     */
    private static JDialog dialog() {
        for (Window w : Window.getWindows())
            if (w instanceof JDialog && w.isShowing())
                return (JDialog) w;
        return null;
    }

    /** Picks the file in the file chooser that File > Load or File > Save opens. */
    void choose(String menuItem, File file) throws Exception {
        JDialog d = clickForDialog(frame, menuItem, null);
        JFileChooser chooser = (JFileChooser) find(d.getContentPane(), JFileChooser.class);
        // Approving closes the chooser; the empty call after it waits for the load or save that
        // follows.
        onEdt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
        onEdt(() -> { });
    }

    static Component find(Container c, Class type) {
        for (Component child : c.getComponents()) {
            Component found = type.isInstance(child) ? child : child instanceof Container ? find((Container) child, type) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /** The item of the Examples menu, or of its submenu, with this text. */
    AbstractButton example(String submenu, String text) {
        JMenu menu = (JMenu) button(frame, "Examples");
        if (submenu != null)
            menu = (JMenu) find(menu, submenu);
        for (Component c : menu.getMenuComponents())
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
        return null;
    }

    /** A mouse event of the given button at the pane's point for the real (x, y). */
    static void mouse(Component pane, int id, int button, double x, double y, double low, double high) throws Exception {
        Insets in = ((Container) pane).getInsets();
        int w = pane.getWidth() - in.left - in.right, h = pane.getHeight() - in.top - in.bottom;
        // Both axes map low..high onto the inner area. For example, x = 0.1 on a 0..1 pane 300 px
        // wide lands at pixel 30 past the left inset.
        int px = in.left + (int) Math.round((x - low) / (high - low) * w);
        int py = in.top + (int) Math.round((y - low) / (high - low) * h);
        dispatch(pane, id, button, px, py);
    }

    /** A mouse event of the given button at the component's own pixel (x, y). */
    static void dispatch(Component c, int id, int button, int x, int y) throws Exception {
        // No modifiers, a click count of 1 and no popup trigger.
        onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, 1, false, button)));
    }

    /** Left clicks at the x,y pairs in a pane that shows low..high. */
    static void draw(Component pane, double low, double high, double... xy) throws Exception {
        for (int i = 0; i < xy.length; i += 2)
            mouse(pane, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, xy[i], xy[i + 1], low, high);
    }

    /** How many pixels of the painted pane have exactly this colour. */
    static int pixels(Component pane, int rgb) throws Exception {
        // getRGB returns an alpha byte, which the 0xffffff mask below removes before comparing.
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> pane.paint(image.getGraphics()));
        int n = 0;
        for (int x = 0; x < image.getWidth(); x++)
            for (int y = 0; y < image.getHeight(); y++)
                if ((image.getRGB(x, y) & 0xffffff) == rgb)
                    n++;
        return n;
    }

    static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        // Gives up after 600 × 50 ms, about 30 s, without failing; the caller's asserts then
        // report the failure.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
    }
}
