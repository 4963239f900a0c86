/*
 * Works the real program as a user would: each test opens a fresh window through main() and
 * disposes it afterwards. It uses the TelvaNexWindow helpers to click menu items and buttons, send
 * synthetic mouse events to the drawing panes, pick files in the file chooser and count painted
 * pixels of a given colour. Swing calls go through onEdt. Besides the widgets, the tests read and
 * set state directly on vis, the single TelvaNex object behind all tabs: its robot, course,
 * roadmap, prp, minkowski layers and sampleBotOrient. Each test runs one job, from drawing and
 * undo through roadmap tracing, hints, queries and saving or loading files, to the examples and
 * the applet.
 */
package telvanex.ui;

import static java.awt.event.MouseEvent.*;
import static org.junit.Assert.*;
import static telvanex.ui.TelvaNexWindow.*;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import telvanex.struc.PolyPoly;

/** Each job of the window, worked through the program as main() opens it. */
public class TelvaNexTest {
    private TelvaNexWindow w;
    private TelvaNex vis;

    /**
     * Saved and loaded files go into this folder, which JUnit removes after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void open() throws Exception {
        w = new TelvaNexWindow();
        vis = w.vis;
    }

    @After
    public void close() throws Exception {
        w.close();
    }

    /**
     * The tab is selected on the event thread before its panel is returned, so later clicks act on
     * the panel being shown.
     */
    private Container tab(int i) throws Exception {
        onEdt(() -> w.tabs.setSelectedIndex(i));
        return (Container) w.tabs.getComponentAt(i);
    }

    /**
     * Searches depth first for a text field by its current text. Fields are found by their default
     * values, so the search must run before those values are changed.
     */
    private static JTextField field(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JTextField && text.equals(((JTextField) child).getText()))
                return (JTextField) child;
            JTextField f = child instanceof Container ? field((Container) child, text) : null;
            if (f != null)
                return f;
        }
        return null;
    }

    /**
     * Both items come from submenus. As the examples test shows, neither of them builds a roadmap.
     */
    private void tunnelWithRectangle() throws Exception {
        w.click(w.example("Robots", "Rectangle"));
        w.click(w.example("Courses", "Narrow Tunnel"));
    }

    @Test
    public void startOpensTheWindowWithMenusAndTabs() {
        assertTrue(w.frame.isShowing());
        JMenuBar bar = w.frame.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Examples", bar.getMenu(1).getText());
        assertEquals("Help", bar.getMenu(2).getText());
        String[] titles = {"Robot", "Course", "Roadmap Construction", "User Hints", "Query"};
        assertEquals(titles.length, w.tabs.getTabCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], w.tabs.getTitleAt(i));
        // In the window Quit is enabled; under applet init it is not.
        assertTrue(w.button(bar, "Quit").isEnabled());
    }

    @Test
    public void helpAboutShowsTheProgramInformation() throws Exception {
        // About opens a modal dialog, which click would treat as a failure, so clickForDialog is
        // used to fetch it instead.
        JDialog about = w.clickForDialog(w.frame, "About", "Program Information");
        assertEquals("Program Information", about.getTitle());
        onEdt(() -> about.dispose());
    }

    @Test
    public void robotTabDrawsAddsSubtractsUndoesAndClears() throws Exception {
        Container panel = tab(0);
        Component pane = panel.getComponent(0);
        // The robot pane shows -1/6..1/6 on both axes.
        double s = 1.0 / 6;
        // a box tall on the pane, with a stray point taken back by a right click, closed by
        // crossing its first side
        draw(pane, -s, s, -0.05, -0.12, 0.05, -0.12, 0.15, 0.15);
        // The right click comes after the point at (0.15, 0.15), and the final point (-0.02,
        // -0.14) crosses the first side at y -0.12.
        mouse(pane, MOUSE_CLICKED, BUTTON3, 0, 0, -s, s);
        draw(pane, -s, s, 0.05, 0.12, -0.05, 0.12, -0.02, -0.14);
        // the pane shows the robot pointing up, so the robot points along x
        PolyPoly.Rectangle box = vis.robot.boundingBox();
        // The 0.24 span comes from the pane's y extent, -0.12..0.12, now lying along x.
        assertEquals(0.24, box.x2 - box.x1, 0.01);
        assertEquals(0.10, box.y2 - box.y1, 0.01);
        String solid = vis.robot.toString();

        w.click(panel, "Subtract");
        // The small triangle closes when its fourth point crosses the first side.
        draw(pane, -s, s, -0.02, -0.02, 0.02, -0.02, 0, 0.02, -0.01, -0.04);
        assertTrue("a hole is a second loop", vis.robot.toString().contains(";"));
        // Undo restores the exact string from before the subtraction.
        w.click(panel, "Undo");
        assertEquals(solid, vis.robot.toString());
        w.click(panel, "Clear");
        assertTrue(vis.robot.isEmpty());
    }

    @Test
    public void courseTabDrawsUndoesClearsAndMovesTheSampleRobot() throws Exception {
        TelvaNex.CoursePanel panel = (TelvaNex.CoursePanel) tab(1);
        // The course pane shows 0..1. The point (0.15, 0.05) crosses the first side at y 0.1 and
        // closes the square.
        draw(panel.outlinePanel, 0, 1, 0.1, 0.1, 0.3, 0.1, 0.3, 0.3, 0.1, 0.3, 0.15, 0.05);
        String drawn = vis.course.toString();
        assertFalse(vis.course.isEmpty());
        w.click(panel, "Undo");
        assertTrue(vis.course.isEmpty());
        // The test expects a second Undo to bring the drawing back.
        w.click(panel, "Undo");
        assertEquals(drawn, vis.course.toString());
        w.click(panel, "Clear");
        assertTrue(vis.course.isEmpty());

        // drag by the box, then turn by the arrow tip from pointing up to pointing right
        Component bot = panel.outlinePanel.getComponent(0);
        // The sample robot's own component, pressed at its centre.
        int x = bot.getWidth() / 2, y = bot.getHeight() / 2;
        dispatch(bot, MOUSE_PRESSED, BUTTON1, x, y);
        dispatch(bot, MOUSE_DRAGGED, BUTTON1, x + 40, y);
        // An empty task waits until the drag's effects have run on the event thread.
        onEdt(() -> { });
        assertTrue(vis.sampleBotOrient.x > 0.55);
        // The press is at the top centre, where the arrow tip is when the robot points up.
        // Dragging to the middle of the right edge makes it point right, which is angle 0.
        dispatch(bot, MOUSE_PRESSED, BUTTON1, x, 0);
        dispatch(bot, MOUSE_DRAGGED, BUTTON1, bot.getWidth(), y);
        assertEquals(0, vis.sampleBotOrient.angle, 1e-9);
    }

    @Test
    public void colourDifficultRegionsGrowsTheCourseByTheTurnedRobot() throws Exception {
        tunnelWithRectangle();
        w.click(tab(1), "Colour difficult regions");
        // The test expects all 8 layers to be filled.
        for (int i = 0; i < 8; i++)
            assertFalse(vis.minkowski[i].isEmpty());
        // the rectangle is 0.08 long and 0.04 wide; layer 2 holds it turned by 90 degrees
        assertEquals(-0.04, vis.minkowski[0].boundingBox().x1, 1e-9);
        // At layer 0 the sum reaches 0.04, half the length, further left than at layer 2, where it
        // reaches 0.02, half the width.
        assertEquals(-0.02, vis.minkowski[2].boundingBox().x1, 1e-9);
        assertEquals(-0.02, vis.minkowski[0].boundingBox().y1, 1e-9);
    }

    @Test
    public void roadmapConstructionStepsRunsStopsAtBreakpointsAndResets() throws Exception {
        tunnelWithRectangle();
        TelvaNex.RoadmapPanel panel = (TelvaNex.RoadmapPanel) tab(2);
        // Fields are found by their defaults 500, 10 and 4. The test expects the unreadable "abc"
        // and the 0 to fall back to those defaults when stepping, while 20 is kept.
        JTextField nodes = field(panel, "500"), dist = field(panel, "10"), conn = field(panel, "4");
        onEdt(() -> { nodes.setText("20"); dist.setText("abc"); conn.setText("0"); });
        w.click(panel, "Step");
        w.click(panel, "Step");
        assertEquals(2, vis.prp.currentLine());
        assertEquals(1, vis.prp.nodeMarkerGroup(0).size());
        assertEquals("10", dist.getText());
        assertEquals("4", conn.getText());

        // a click on "add c to the roadmap" sets a breakpoint there
        Container lines = (Container) panel.tracer.getViewport().getView();
        // The trace view has one component per code line; the breakpoint is set on the component
        // at index 7.
        Component add = lines.getComponent(7);
        dispatch(add, MOUSE_CLICKED, BUTTON1, 1, 1);
        w.click(panel, "Run");
        // The glass pane is shown while a run is going, so its hiding marks the end of the run.
        waitFor(() -> !w.frame.getGlassPane().isVisible());
        assertEquals(7, vis.prp.currentLine());
        assertEquals(0, vis.roadmap.numNodes());

        // A second click takes the breakpoint away again.
        dispatch(add, MOUSE_CLICKED, BUTTON1, 1, 1);
        w.click(panel, "Run");
        waitFor(() -> !w.frame.getGlassPane().isVisible());
        assertTrue(panel.tracer.endOfCode());
        assertEquals(20, vis.roadmap.numNodes());
        assertEquals("20/", panel.generatedNodesCounter.getText());

        // a click on the window stops a run
        onEdt(() -> nodes.setText("100000"));
        // With 100000 nodes wanted, the run is still going when the glass pane is clicked.
        w.click(panel, "Run");
        Component glass = w.frame.getGlassPane();
        dispatch(glass, MOUSE_CLICKED, BUTTON1, 5, 5);
        int stopped = vis.roadmap.numNodes();
        Thread.sleep(300);
        // No nodes arrive after the stop, even 300 ms later.
        assertEquals(stopped, vis.roadmap.numNodes());
        assertTrue(stopped < 100000);

        w.click(panel, "Reset");
        assertEquals(0, vis.roadmap.numNodes());
        assertEquals(0, vis.prp.currentLine());
    }

    @Test
    public void roadmapGraphShowsNodesOrientationsAndEdgesOnDemand() throws Exception {
        // A top-level Examples item loads a robot, a course and a roadmap.
        w.click(w.example(null, "Narrow Tunnel"));
        TelvaNex.QueryPanel panel = (TelvaNex.QueryPanel) tab(4);
        int grey = 0x808080, white = 0xffffff;
        // Before any display option is on, no grey pixels are painted.
        assertEquals(0, pixels(panel.outlinePanel, grey));
        int robotsOnly = pixels(panel.outlinePanel, white);
        w.click(panel, "Show roadmap graph nodes");
        int nodes = pixels(panel.outlinePanel, grey);
        assertTrue(nodes > 0);
        w.click(panel, "Show roadmap graph node orientations");
        assertTrue(pixels(panel.outlinePanel, grey) > nodes);
        w.click(panel, "Show roadmap graph edges");
        // Edges add white pixels beyond those of the robots alone.
        assertTrue(pixels(panel.outlinePanel, white) > robotsOnly);
    }

    @Test
    public void hintAddsAFreeConfigurationOnly() throws Exception {
        tunnelWithRectangle();
        Container panel = tab(3);
        // The hint uses the sample robot's configuration, which is set directly here.
        vis.sampleBotOrient.x = 0.25;
        w.click(panel, "Hint");
        assertEquals(1, vis.roadmap.numNodes());
        vis.sampleBotOrient.x = 0.5;
        vis.sampleBotOrient.y = 0.2;
        // (0.5, 0.2) is expected to collide with this course, so the node count stays at 1.
        w.click(panel, "Hint");
        assertEquals(1, vis.roadmap.numNodes());
    }

    @Test
    public void queryAnimateDrivesTheRobotAndStops() throws Exception {
        w.click(w.example(null, "Narrow Tunnel"));
        TelvaNex.QueryPanel panel = (TelvaNex.QueryPanel) tab(4);
        int orange = 0xffbc55;
        // The animated robot is counted by its orange pixels. A second click on Animate stops it
        // and removes them.
        w.click(panel, "Animate");
        Thread.sleep(300);
        assertTrue(pixels(panel.outlinePanel, orange) > 0);
        w.click(panel, "Animate");
        assertEquals(0, pixels(panel.outlinePanel, orange));

        // without a roadmap there is no path, and nothing moves
        w.click(tab(2), "Reset");
        w.click(tab(4), "Animate");
        Thread.sleep(300);
        assertEquals(0, pixels(panel.outlinePanel, orange));
    }

    @Test
    public void saveWritesTheShownTabsPartAndAsksBeforeOverwriting() throws Exception {
        w.click(w.example(null, "Narrow Tunnel"));
        tab(0);
        w.choose("Save", new File(folder.getRoot(), "bot"));
        List lines = Files.readAllLines(new File(folder.getRoot(), "bot.robot").toPath());
        assertEquals("ROBOT", lines.get(0));
        assertEquals("Rectangle", lines.get(1));
        assertEquals(vis.robot.toString(), lines.get(2));

        tab(1);
        w.choose("Save", new File(folder.getRoot(), "course"));
        assertEquals("COURSE", Files.readAllLines(new File(folder.getRoot(), "course.course").toPath()).get(0));

        tab(2);
        // From the roadmap tab a whole example is written, with the roadmap under a ROADMAP line.
        w.choose("Save", new File(folder.getRoot(), "all.example"));
        lines = Files.readAllLines(new File(folder.getRoot(), "all.example").toPath());
        assertEquals("EXAMPLE", lines.get(0));
        assertEquals("ROADMAP", lines.get(7));
        assertEquals(vis.prp.toString(), lines.get(8));

        tab(0);
        // The same name again makes Save ask before overwriting. The answer is No.
        w.choose("Save", new File(folder.getRoot(), "bot"));
        JDialog ask = waitForDialog("Overwrite?");
        onEdt(() -> w.button(ask.getContentPane(), "No").doClick());
    }

    @Test
    public void loadReadsExamplesBackAndRefusesAnUnknownFormat() throws Exception {
        w.click(w.example(null, "Parking"));
        String robot = vis.robot.toString(), course = vis.course.toString(), roadmap = vis.prp.toString();
        File saved = new File(folder.getRoot(), "saved.example");
        tab(3);
        // The file is saved from the User Hints tab, and its ".example" name gives a whole
        // example.
        w.choose("Save", saved);
        w.click(tab(0), "Clear");
        w.click(tab(1), "Clear");
        // Clearing the robot and the course empties the roadmap too.
        assertEquals(0, vis.roadmap.numNodes());

        w.choose("Load", saved);
        assertEquals(robot, vis.robot.toString());
        assertEquals(course, vis.course.toString());
        assertEquals(roadmap, vis.prp.toString());

        File junk = folder.newFile("junk.robot");
        Files.write(junk.toPath(), "ROBOTS\n".getBytes());
        // The file chooser's dialog is fetched through clickForDialog, so the "File error" dialog
        // that follows the bad "ROBOTS" header can be awaited here rather than failing a click.
        w.choose("Load", junk);
        JDialog error = waitForDialog("File error");
        onEdt(() -> error.dispose());
    }

    @Test
    public void everyBundledExampleLoadsFromTheExamplesMenu() throws Exception {
        String[][] items = {{"Robots", "Rectangle"}, {"Robots", "Circle"}, {"Courses", "Halls'n'Hallways"},
            {"Courses", "The last parking space"}, {"Courses", "Narrow Tunnel"}, {"Courses", "Forest of Pillars"},
            {null, "Narrow Tunnel"}, {null, "Parking"}, {null, "Halls'n'Hallways"}, {null, "Forest of Pillars"}};
        for (String[] item : items) {
            // The clearing runs on the event thread so it happens before the next load.
            onEdt(() -> { vis.robot.clear(); vis.course.clear(); vis.roadmap.clear(); });
            w.click(w.example(item[0], item[1]));
            // A robot is expected unless the item is a course. A course is expected unless it is a
            // robot. Only top-level items are expected to build a roadmap, and item[1] names any
            // item that fails.
            assertEquals(item[1], !"Courses".equals(item[0]), !vis.robot.isEmpty());
            assertEquals(item[1], !"Robots".equals(item[0]), !vis.course.isEmpty());
            assertEquals(item[1], item[0] == null, vis.roadmap.numNodes() > 0);
        }
    }

    @Test
    public void appletInitDisablesLoadSaveAndQuit() throws Exception {
        TelvaNex applet = new TelvaNex();
        // Under applet init, the file items and Quit are disabled and Examples stays enabled.
        onEdt(() -> applet.init());
        JMenuBar bar = applet.getJMenuBar();
        assertFalse(find(bar, "Load").isEnabled());
        assertFalse(find(bar, "Save").isEnabled());
        assertFalse(find(bar, "Quit").isEnabled());
        assertTrue(find(bar, "Examples").isEnabled());
    }
}
