/*
 * A Swing program, run either as an applet or in its own frame, lets the user draw a polygonal
 * robot and an obstacle course, build a roadmap over the course step by step through a traceable
 * planner, add hint configurations by hand, and animate a path from a start pose to a goal pose.
 * The outer class owns the shared geometry (robot, course, sample robot, roadmap, prp planner and
 * eight Minkowski sums), and each of the five tab panels keeps a back-reference to it and reads or
 * mutates those objects. Every robot or course edit goes through robotOrCourseHasChanged, which
 * recomputes the difficult regions and wipes the roadmap. Files are line-based: a keyword line,
 * then name and data lines, which doLoad parses back in order. myRootPaneContainer must be set
 * before doInit, and doInit creates prp before buildUI because the panel constructors read it.
 */
package telvanex.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

import telvanex.core.StraightLineLocalPlanner;
import telvanex.core.TraceablePRP;
import telvanex.examples.Examples;
import telvanex.struc.PolyPoly;
import telvanex.struc.Roadmap;
import telvanex.struc.RobotOrientation;

public class TelvaNex extends JApplet {
  /**
   * Set to true only by init(). It disables Load, Save and Quit, and it skips creating the file
   * choosers.
   */
  private boolean runningAsApplet = false;
  /**
   * Read and cleared by start(), so only the first start() call posts to the event queue.
   */
  private boolean firstStart = true;
  /**
   * This is the content panel made in doInit. It is also the parent for every dialog, so dialogs
   * center over the program window.
   */
  private Component myRootComponent;
  JComponent myRootJComponent;
  /**
   * This is either the JFrame from main or the applet itself. doInit and buildUI reach the content
   * pane, glass pane and menu bar through it.
   */
  private RootPaneContainer myRootPaneContainer;
  /**
   * Made visible while BuildRoadmap runs so that it catches clicks. A click hides it again and
   * stops building, through MyGlassPaneListener.
   */
  private Component myGlassPane;

  /**
   * The robot and course objects are handed to prp and to several panes, and they are only ever
   * changed in place with clear and uniteWith. That way every holder keeps seeing the current
   * shape without being given a new reference.
   */
  PolyPoly robot = new PolyPoly();
  PolyPoly course = new PolyPoly();
  /**
   * Holds a copy of robot placed at sampleBotOrient. The Course, Roadmap and User Hints panes all
   * draw this same object.
   */
  private PolyPoly sampleBot = new PolyPoly();
  private SampleBotListener sampleBotListener = new SampleBotListener();
  /**
   * The course panes drag this pose directly. prevSampleBotOrient remembers the last pose that was
   * applied to sampleBot, so SampleBotListener can move and turn the polygon by the difference.
   */
  RobotOrientation sampleBotOrient = new RobotOrientation(0.5, 0.5, -Math.PI / 2);
  private RobotOrientation prevSampleBotOrient = new RobotOrientation(0.5, 0.5, -Math.PI / 2);

  /**
   * Covers the same 0..1 square that the course panes display, so roadmap nodes and course
   * polygons share one coordinate system.
   */
  Roadmap roadmap = new Roadmap(0.0, 0.0, 1.0, 1.0, 32, 32);
  TraceablePRP prp;
  private StraightLineLocalPlanner localPlanner = new StraightLineLocalPlanner(0.01);
  /**
   * Entry i is filled by updateMinkowski with the course summed with the mirrored robot turned by
   * i·2π/8. With eight entries that is 45° steps, so entry 2 uses the robot turned by π/2.
   */
  PolyPoly[] minkowski = {
    new PolyPoly(), new PolyPoly(), new PolyPoly(), new PolyPoly(),
    new PolyPoly(), new PolyPoly(), new PolyPoly(), new PolyPoly()
  };

  private CoursePanel coursePanel;
  private RobotPanel robotPanel;
  RoadmapPanel roadmapPanel;
  private UserHintsPanel userHintsPanel;
  private QueryPanel queryPanel;

  private JTabbedPane myTabbedPane;
  /**
   * Collects the "Colour difficult regions" box of every panel that has one, which is four panels.
   * updateMinkowski computes only when at least one of them is ticked.
   */
  private List/*<AbstractButton>*/ minkowskiCheckboxes = new LinkedList/*<AbstractButton>*/();

  /**
   * The filters and both choosers are created only when not running as an applet. They stay null
   * in applet mode, where the Load and Save items that would use them are disabled.
   */
  private SimpleFileFilter robotFileFilter;
  private SimpleFileFilter courseFileFilter;
  private SimpleFileFilter exampleFileFilter;
  private JFileChooser loadFileChooser;
  private JFileChooser saveFileChooser;



  /**
   * Standalone entry point. It hands the frame to the instance as its root pane container before
   * doInit, then packs, shows and calls start, as an applet host would do.
   */
  public static void main(String args[]) {
    JFrame frame = new JFrame("TelvaNex");
    frame.addWindowListener(new WindowAdapter() {
			// Closing the frame ends the whole JVM, not just the window.
			public void windowClosing(WindowEvent e) {
	  			System.exit(0);
			}
    });

    TelvaNex telvaNex = new TelvaNex();
    // Must come before doInit, because doInit calls setContentPane and getGlassPane on this
    // container.
    telvaNex.myRootPaneContainer = frame;
    telvaNex.doInit();

    frame.pack();
    frame.setVisible(true);

    telvaNex.start();
  }

  /**
   * Applet entry point. The applet itself becomes the root pane container, and the flag it sets
   * turns off the file-system menu items.
   */
  public void init() {
    runningAsApplet = true;
    myRootPaneContainer = this;
    doInit();
  }

  /**
   * Installs a fresh panel as the content pane, hooks the glass pane, sizes the window, creates
   * prp and then builds the tabs. prp has to exist before buildUI because RoadmapPanel's tracer
   * and QueryPanel's animation read vis.prp.
   */
  public void doInit() {    
    JPanel p = new JPanel();
    myRootPaneContainer.setContentPane(p);
    myRootComponent = p;
    myRootJComponent = p;
    
    myGlassPane = myRootPaneContainer.getGlassPane();
    myGlassPane.addMouseListener(new MyGlassPaneListener());

    Dimension scr;
    // If the screen size can't be obtained, 640x480 is assumed. The preferred size is the screen
    // capped at 900x700, so a 1280x1024 screen gives 900x700 and an 800x600 screen gives 800x600.
    try {
      scr = Toolkit.getDefaultToolkit().getScreenSize();
    } catch (Exception e) {
      scr = new Dimension(640, 480);
    }
    myRootJComponent.setPreferredSize(new Dimension(Math.min(900,scr.width),Math.min(700,scr.height)));

    // prp gets the very same robot, course and roadmap objects the panels show, so in-place edits
    // reach the planner directly.
    prp = new TraceablePRP(robot, localPlanner, course, roadmap);
    buildUI();
  }

  /**
   * Builds the File, Examples and Help menus, the five tab panels and, outside applet mode, the
   * load and save choosers. All panels are constructed before any orientation listener can fire,
   * because SampleBotListener repaints three of them.
   */
  public void buildUI() {
    JMenuBar mb = new JMenuBar();
    myRootPaneContainer.getRootPane().setJMenuBar(mb);

    JMenu fileMenu = new JMenu("File");
    fileMenu.setMnemonic(KeyEvent.VK_F);
    mb.add(fileMenu);

    JMenuItem item;

    item = new JMenuItem("Load",KeyEvent.VK_L);
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK));
    // In applet mode the item is still added but greyed out, so load() is never reached while
    // loadFileChooser is null.
    if (runningAsApplet) item.setEnabled(false);
    fileMenu.add(item);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        load();
      }
    });

    item = new JMenuItem("Save",KeyEvent.VK_S);
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
    if (runningAsApplet) item.setEnabled(false);
    fileMenu.add(item);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        save();
      }
    });

    item = new JMenuItem("Quit",KeyEvent.VK_Q);
    item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
    if (runningAsApplet) item.setEnabled(false);
    fileMenu.add(item);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        System.exit(0);
      }
    });

    JMenu examplesMenu = new JMenu("Examples");
    examplesMenu.setMnemonic(KeyEvent.VK_E);
    mb.add(examplesMenu);

    JMenuItem j;
    
    JMenu robotsMenu = new JMenu("Robots");
    examplesMenu.add(robotsMenu);
    
    // Each menu item gets its own listener holding one resource path. Clicking the item loads it
    // through the class loader.
    class LoadResourceActionListener implements ActionListener {
      private String res;
      public LoadResourceActionListener(String resource) {res = resource;}
      public void actionPerformed(ActionEvent e) {loadResource(res);}
    }
    
    // Examples.robots is read as flat pairs: even index is a file name under telvanex/examples/,
    // odd index is the menu label. The array must therefore have even length, or the last i+1 read
    // goes past the end.
    for (int i=0; i<Examples.robots.length; i+=2) {
      j = new JMenuItem(Examples.robots[i+1]);
      j.addActionListener(new LoadResourceActionListener("telvanex/examples/"+Examples.robots[i]));
      robotsMenu.add(j);
    }
    
    JMenu coursesMenu = new JMenu("Courses");
    examplesMenu.add(coursesMenu);
    
    for (int i=0; i<Examples.courses.length; i+=2) {
      j = new JMenuItem(Examples.courses[i+1]);
      j.addActionListener(new LoadResourceActionListener("telvanex/examples/"+Examples.courses[i]));
      coursesMenu.add(j);
    }

    // Full examples are added straight to the Examples menu, after the Robots and Courses
    // submenus.
    for (int i=0; i<Examples.examples.length; i+=2) {
      j = new JMenuItem(Examples.examples[i+1]);
      j.addActionListener(new LoadResourceActionListener("telvanex/examples/"+Examples.examples[i]));
      examplesMenu.add(j);
    }

    JMenu helpMenu = new JMenu("Help");
    helpMenu.setMnemonic(KeyEvent.VK_H);
    mb.add(helpMenu);

    item = new JMenuItem("About",KeyEvent.VK_A);
    helpMenu.add(item);
    item.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        aboutProgram();
      }
    });

    String description;
    
    // Each panel constructor registers the shared robot, course, roadmap and Minkowski objects
    // with its own pane, and its difficult-regions box with minkowskiCheckboxes.
    robotPanel = new RobotPanel(this);
    coursePanel = new CoursePanel(this);
    roadmapPanel = new RoadmapPanel(this);
    userHintsPanel = new UserHintsPanel(this);
    queryPanel = new QueryPanel(this);

    // Tab order is Robot, Course, Roadmap Construction, User Hints, Query. save() uses the
    // selected tab to pick a default filter and name.
    myTabbedPane = new JTabbedPane();
    Icon icon = null;

    description = "Construct yourself a cool robot";
    myTabbedPane.addTab("Robot", icon, robotPanel, description);
    
    description = "Design an extravagant obstacle course";
    myTabbedPane.addTab("Course", icon, coursePanel, description);

    description = "Watch a roadmap being built automatically";
    myTabbedPane.addTab("Roadmap Construction", icon, roadmapPanel, description);

    description = "Give hints to improve the roadmap";
    myTabbedPane.addTab("User Hints", icon, userHintsPanel, description);

    description = "Have the robot drive around";
    myTabbedPane.addTab("Query", icon, queryPanel, description);

    // A 1x1 grid lets the tabbed pane fill the whole content panel.
    myRootJComponent.setLayout(new GridLayout(1, 1));
    myRootJComponent.add(myTabbedPane);

    if (!runningAsApplet) {
      robotFileFilter = new SimpleFileFilter(new String[]{".robot"}, "Robots (*.robot)");
      courseFileFilter = new SimpleFileFilter(new String[]{".course"}, "Courses (*.course)");
      exampleFileFilter = new SimpleFileFilter(new String[]{".example"}, "Examples (*.example)");

      loadFileChooser = new JFileChooser();
      loadFileChooser.setDialogTitle("Load Robot/Course/Example");
      loadFileChooser.addChoosableFileFilter(robotFileFilter);
      loadFileChooser.addChoosableFileFilter(courseFileFilter);
      loadFileChooser.addChoosableFileFilter(exampleFileFilter);

      saveFileChooser = new JFileChooser();
      saveFileChooser.setDialogTitle("Save Robot/Course/Example");
      saveFileChooser.addChoosableFileFilter(robotFileFilter);
      saveFileChooser.addChoosableFileFilter(courseFileFilter);
      saveFileChooser.addChoosableFileFilter(exampleFileFilter);
      // Turning off "All files" means getFileFilter always returns one of the three
      // SimpleFileFilters. save() relies on that when it casts the filter.
      saveFileChooser.setAcceptAllFileFilterUsed(false);
    }

  }

  /**
   * Wraps one label in a plain panel.
   */
  private JComponent makeDummyPanel(String text) {
    JPanel p = new JPanel();
    JLabel l = new JLabel(text);
    p.add(l);
    return p;
  }

  /**
   * The Robot tab preselects the robot filter and robot name, the Course tab does the same for
   * courses, and any other tab preselects the example filter with no name. The filter left
   * selected in the dialog decides both the extension and which blocks are written.
   */
  private void save() {
    String defaultFileName = null;
    Component displayedPanel = myTabbedPane.getSelectedComponent();
    if (displayedPanel == robotPanel) {
      defaultFileName = robotPanel.getName();
      saveFileChooser.setFileFilter(robotFileFilter);
    }
    else if (displayedPanel == coursePanel) {
      defaultFileName = coursePanel.getName();
      saveFileChooser.setFileFilter(courseFileFilter);
    }
    else
      saveFileChooser.setFileFilter(exampleFileFilter);
    if (defaultFileName != null)
      saveFileChooser.setSelectedFile(new File(defaultFileName)); 
    int returnVal = saveFileChooser.showSaveDialog(myRootComponent);
    FileWriter f = null;
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      try {
        File file = saveFileChooser.getSelectedFile();
        // Reading the filter after the dialog closes means a filter the user switched to takes
        // effect. For example, "maze" saved with the course filter becomes "maze.course".
        SimpleFileFilter filter = (SimpleFileFilter)saveFileChooser.getFileFilter();
        file = filter.addExtensionIfNecessary(file);
        if (file.exists()) {
          int confirm = JOptionPane.showConfirmDialog(myRootComponent, file.getPath()+" exists!\nOverwrite?", "Overwrite?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
          // Declining the overwrite returns before the FileWriter is opened, so the existing file
          // is left untouched.
          if (confirm != JOptionPane.YES_OPTION) return;
        }
        f = new FileWriter(file);
        // A course file holds a COURSE block and a robot file holds a ROBOT block. An example
        // holds an EXAMPLE line and then ROBOT, COURSE and ROADMAP blocks, in that order, which
        // doLoad needs so that reading robot and course does not wipe the roadmap afterwards.
        if (filter == courseFileFilter) {
          writeCourse(f);
        }
        else if (filter == robotFileFilter) {
          writeRobot(f);
        }
        else {
          f.write("EXAMPLE\n");
          writeRobot(f);
          writeCourse(f);
          writeRoadmap(f);
        }
        f.close();
        // f is cleared after a successful close so the catch block won't close it a second time.
        f = null;
      }
      catch (Exception e) {
        // Any failure, including a ClassCastException or an IOException from writing, only shows a
        // dialog. A partly written file stays on disk.
        JOptionPane.showMessageDialog(myRootComponent, "File error: "+e.getMessage(), "File error", JOptionPane.ERROR_MESSAGE);
        try {if (f != null) f.close();} catch (Exception ex) {}
      }
    }
  }
  
  /**
   * The whole prp state is written on one line after the keyword. readRoadmap reads back exactly
   * one line, so it only round-trips while prp's text contains no line break.
   */
  private void writeRoadmap(FileWriter f) throws IOException {
    f.write("ROADMAP\n");
    f.write(prp.toString()+"\n");
  }
  
  /**
   * Writes the course name and its polygon text on separate lines. A name containing a line break
   * would shift every later line when the file is read back.
   */
  private void writeCourse(FileWriter f) throws IOException {
    f.write("COURSE\n");
    f.write(coursePanel.getName()+"\n");
    f.write(course.toString()+"\n");
  }

  private void writeRobot(FileWriter f) throws IOException {
    f.write("ROBOT\n");
    f.write(robotPanel.getName()+"\n");
    f.write(robot.toString()+"\n");
  }
  
  /**
   * Consumes the single data line after ROADMAP, hands it to the Roadmap panel, and then resets
   * RobotOrientation's seed to 0 the same way clearRoadmap does.
   */
  private void readRoadmap(BufferedReader f) throws IOException {
    String roadmap = f.readLine();
    if (roadmap == null) throw new RuntimeException("Premature end of data!");
    roadmapPanel.initRoadmapFrom(roadmap);
    RobotOrientation.setRandomSeed(0);
  }
  
  /**
   * readLine keeps returning null after end of input, so a missing name line also leaves robot
   * null. Checking robot alone therefore covers a block cut short at either line.
   */
  private void readRobot(BufferedReader f) throws IOException {
    String name = f.readLine();
    String robot = f.readLine();
    if (robot == null) throw new RuntimeException("Premature end of data!");
    robotPanel.setName(name);
    // Goes through newRobot, which clears the roadmap. That is why a ROADMAP block has to come
    // after any ROBOT block.
    robotPanel.newRobot(new PolyPoly(robot));
  }
  
  /**
   * Same two-line layout as readRobot. newCourse also clears the roadmap, so a roadmap read
   * earlier in the same file would be lost.
   */
  private void readCourse(BufferedReader f) throws IOException {
    String name = f.readLine();
    String course = f.readLine();
    if (course == null) throw new RuntimeException("Premature end of data!");
    coursePanel.setName(name);
    coursePanel.newCourse(new PolyPoly(course));
  }
  
  /**
   * Looks the path up on the class path. A missing resource yields null, which fails inside doLoad
   * and ends in the file-error dialog.
   */
  private void loadResource(String res) {
    ClassLoader cl = getClass().getClassLoader();
    doLoad(cl.getResource(res));
  }
  
  private void load() {
    int returnVal = loadFileChooser.showOpenDialog(myRootComponent);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = loadFileChooser.getSelectedFile();
      doLoad(file);
    }
  }

  /**
   * Accepts either a File or a URL. The first line must be EXAMPLE, ROBOT or COURSE, so a file
   * that starts with ROADMAP is rejected even though ROADMAP blocks are accepted later on. After
   * that, each keyword line dispatches to its reader and any other line, such as EXAMPLE itself,
   * is skipped.
   */
  private void doLoad(Object o) {
    BufferedReader r = null;
    try {
      if (o instanceof File) {
        r = new BufferedReader(new FileReader((File)o));
      }
      else {
        URL u = (URL)o;
        URLConnection c = u.openConnection();
        c.setDoInput(true);
        c.setDoOutput(false);
        InputStream is = c.getInputStream();
        r = new BufferedReader(new InputStreamReader(is));
      }
      String command = r.readLine();
      if (command == null || 
         !(command.equals("EXAMPLE") || command.equals("ROBOT") || command.equals("COURSE"))) 
       throw new RuntimeException("Unknown file format!");
      // Each reader consumes its own data lines, so the next readLine here lands on the following
      // keyword. For an example file the sequence is EXAMPLE (skipped), ROBOT, COURSE, ROADMAP.
      do {
        if (command.equals("ROBOT")) readRobot(r);
        else if (command.equals("COURSE")) readCourse(r);
        else if (command.equals("ROADMAP")) readRoadmap(r);
        command = r.readLine();
      } while (command != null);
      r.close();
    }
    catch (Exception e) {
      // Blocks read before the failure stay applied. For example, a bad ROADMAP line still leaves
      // the new robot and course in place.
      JOptionPane.showMessageDialog(myRootComponent, "File error: "+e.getMessage(), "File error", JOptionPane.ERROR_MESSAGE);
      try {if (r != null) r.close();} catch (Exception ex) {}
    }
  }


  /**
   * Recomputes the difficult regions first and then drops the roadmap, because the roadmap's nodes
   * and edges were built for the old geometry.
   */
  final void robotOrCourseHasChanged() {
    updateMinkowski();
    clearRoadmap();
  }
  
  /**
   * Rebuilds sampleBot from robot. It moves the shape to the pose's (x,y) and then rotates it
   * about that point, which gives the same result as rotating about the origin first.
   * prevSampleBotOrient is reset so that later drag deltas start from this pose.
   */
  public void updateSampleBot() {
    sampleBot.clear();
    sampleBot.uniteWith(robot);
    sampleBot.move(sampleBotOrient.x, sampleBotOrient.y);
    sampleBot.rotate(sampleBotOrient.angle, sampleBotOrient.x ,sampleBotOrient.y);
    prevSampleBotOrient = new RobotOrientation(sampleBotOrient);
  }

  /**
   * QueryPanel keeps its own start and goal copies of the robot, so they have to be rebuilt
   * whenever robot changes.
   */
  public void updateQueryBots() {
    queryPanel.updateQueryBots();
  }
  
  /**
   * Resetting the seed after the clear means sampling restarts the same way as after a load.
   */
  private void clearRoadmap() {
    roadmapPanel.clearRoadmap();
    RobotOrientation.setRandomSeed(0);
  }

  /**
   * Returns at once unless some difficult-regions box is ticked. When a box is ticked later, its
   * listener calls this method again. Otherwise p, a copy of robot, is turned about the origin by
   * 2π/8 after each sum, so the eight entries cover one full turn.
   */
  final void updateMinkowski() {
    boolean oneChecked = false;
    for (Iterator i = minkowskiCheckboxes.iterator(); i.hasNext(); ) {
      AbstractButton b = (AbstractButton)i.next();
      if (b.isSelected()) {
        oneChecked = true;
        break;
      }
    }

    if (!oneChecked) return;

    int n = minkowski.length;
    double dAngle = 2*Math.PI/n;
    PolyPoly p = new PolyPoly(robot);
    // start doubles as a flag. Once elapsed/1000 exceeds 10, meaning at least 11000 ms, the user
    // is asked once, and start is set to 0 so the question isn't repeated.
    long start = new Date().getTime();
    for (int i=0; i<n; ++i) {
      minkowski[i].clear();
      minkowski[i].uniteWith(course.minkowskiSumWithMirrored(p));
      
      long now = new Date().getTime();
      long elapsed = now-start;
      
      p.rotate(dAngle, 0, 0);
      long seconds = elapsed/1000;
      
      if (start != 0 && seconds > 10) {
        start = 0;
        int answer = JOptionPane.showConfirmDialog(myRootComponent, "Computing the difficult regions might take a LONG TIME!\nDo you really want the difficult regions to be computed?",
                                         "Time for a Coffee Break?", 
                                         JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
        // Answering no leaves the entries after the current one with whatever they held before.
        if (answer != JOptionPane.YES_OPTION) return;
      }
    }
  }

  /**
   * Only the first call posts a Runnable to the event queue, and that Runnable's body is empty.
   */
  public void start() {
  
    if (firstStart)
      SwingUtilities.invokeLater(new Runnable() {public void run() {}});

    firstStart = false;
  }

  public void stop() {
  }

  public void destroy() {
  }
  
  /**
   * Shows a modal information dialog centered on the root component.
   */
  private void aboutProgram() {
    JOptionPane.showMessageDialog(myRootComponent,
                "TelvaNex Version 1.2\n" +
                "Copyright (c) 2004 Alex Example\n\n" +
                "Send bug reports and comments to <bugs@mailhost.example>\n"+
                "The most recent version can be found at\n"+
                "http://downloads.example/telvanex/index.html",
                "Program Information",
                JOptionPane.INFORMATION_MESSAGE);  
  }


  /**
   * Query tab. The pane shows the course, the roadmap, draggable start and goal robots and an
   * animation robot. OrientationListener moves whichever query robot's pose was dragged, and
   * Animation asks prp for a road between the two poses and walks it on a Swing timer.
   */
  static class QueryPanel extends JPanel {

    Animation animation;
    JPolyPane outlinePanel;

    private PolyPoly queryStartBot;
    private PolyPoly queryEndBot;
    private PolyPoly animationBot;
    private RobotOrientation startOrient;
    private RobotOrientation prevStartOrient;
    private RobotOrientation endOrient;
    private RobotOrientation prevEndOrient;

    /**
     * Rebuilds both query robots from the current robot at their poses, moving to (x,y) and then
     * rotating about it. The prev poses are reset so later drags apply deltas from here.
     */
    public void updateQueryBots() {
      queryStartBot.clear();
      queryEndBot.clear();
      queryStartBot.uniteWith(vis.robot);
      queryEndBot.uniteWith(vis.robot);
      queryStartBot.move(startOrient.x, startOrient.y);
      queryEndBot.move(endOrient.x, endOrient.y);
      queryStartBot.rotate(startOrient.angle, startOrient.x ,startOrient.y);
      queryEndBot.rotate(endOrient.angle, endOrient.x ,endOrient.y);
      prevStartOrient = new RobotOrientation(startOrient);
      prevEndOrient = new RobotOrientation(endOrient);
    }
    
    final TelvaNex vis;
    public QueryPanel(TelvaNex vis) {
      this.vis = vis;
      // Animation is an inner class, so it is created here, where it can reach this panel's bots
      // and outlinePanel.
      animation = new Animation();
    
      queryStartBot = new PolyPoly();
      queryEndBot = new PolyPoly();
      animationBot = new PolyPoly();

      // Start sits at (0.25, 0.5) and goal at (0.75, 0.5), both facing -π/2. The prev copies start
      // equal so the first drag delta is measured from these poses.
      startOrient = new RobotOrientation(0.25, 0.5, -Math.PI / 2);
      prevStartOrient = new RobotOrientation(0.25, 0.5, -Math.PI / 2);
      endOrient = new RobotOrientation(0.75, 0.5, -Math.PI / 2);
      prevEndOrient = new RobotOrientation(0.75, 0.5, -Math.PI / 2);

      setLayout(new GridLayout(1, 2));

      // The 0..1 range matches the roadmap's bounds, so roadmap data and course polygons line up
      // in this pane.
      outlinePanel = new JPolyPane(0.0, 0.0, 1.0, 1.0);
      outlinePanel.setBorder(BorderFactory.createTitledBorder((Border) null));
      
      // mRes is 8. For layer i, the first colour blends (255,228,147) toward (180,0,0) by i/8 and
      // the third by (i+1)/8. For i=0 that gives (255,228,147) and (245,199,128), and for i=7 the
      // third colour reaches (180,0,0).
      int mRes = vis.minkowski.length;
      int mR0 = 255, mR1 = 180;
      int mG0 = 228, mG1 = 0;
      int mB0 = 147, mB1 = 0;
      Color courseShape = new Color(mR0, mG0, mB0);
      
      for (int i=0; i<mRes; ++i) {
        outlinePanel.add(vis.minkowski[i], courseShape, 1);
        // Every layer starts hidden and only appears when the difficult-regions box is ticked.
        outlinePanel.setVisible(vis.minkowski[i],false);
        outlinePanel.setColorCombination(
          new Color((mR0*(mRes-i)+mR1*i)/mRes,(mG0*(mRes-i)+mG1*i)/mRes,(mB0*(mRes-i)+mB1*i)/mRes),
          courseShape,
          new Color((mR0*(mRes-1-i)+mR1*(i+1))/mRes,(mG0*(mRes-1-i)+mG1*(i+1))/mRes,(mB0*(mRes-1-i)+mB1*(i+1))/mRes)
        );
      }
      
      // The same course object the Course tab edits, so drawing there changes what this pane shows
      // without adding it again.
      outlinePanel.add(vis.course, Color.BLACK, 0);
      
      
      RoadmapDisplayInfoImpl rdi = new RoadmapDisplayInfoImpl(vis.roadmap, new Color(128, 128, 128), 
                                       new Color(128, 128, 128), Color.WHITE);
      
      outlinePanel.add(rdi);

      // Each robot is followed by its draggable pose handle. Both handles report to the one
      // OrientationListener, which tells them apart by identity.
      outlinePanel.add(queryStartBot, new Color(101,122,255), 1);
      outlinePanel.setColorCombination(Color.BLACK, new Color(101,122,255), new Color(0,0,150));
      outlinePanel.add(startOrient, 30, 30, true, true, Color.WHITE);
      outlinePanel.add(queryEndBot, new Color(48,213,219), 1);
      outlinePanel.setColorCombination(Color.BLACK, new Color(48,213,219), new Color(20,91,94));
      outlinePanel.add(endOrient, 30, 30, true, true, Color.WHITE);
      outlinePanel.addRobotOrientationListener(new OrientationListener());
      // Stays empty until an animation starts, and stopAnimation empties it again.
      outlinePanel.add(animationBot, new Color(255,188,85), 0);

      add(outlinePanel);

      GridBagConstraints c0;
      GridBagLayout l0;
      JComponent p1;
      
      // The first constraint values are overwritten before any component is placed. The weights
      // 0.01 and 0.2 still carry over to the Animate row and the options box.
      l0 = new GridBagLayout();
      p1 = new JPanel(l0);
      c0 = new GridBagConstraints();
      c0.gridx = 0;
      c0.gridy = 0;
      c0.weightx = 0.01;
      c0.weighty = 0.2;
      c0.anchor = GridBagConstraints.WEST;
      c0.fill = GridBagConstraints.BOTH;

      c0.gridx = 0;
      // RELATIVE puts each later component in the next row below the previous one in column 0.
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.fill = GridBagConstraints.BOTH;
      JComponent p2 = new JPanel(new GridLayout(1,1));
      JButton b = new JButton("Animate");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Acts as a toggle: startAnimation stops a running animation instead of starting a
          // second one.
          animation.startAnimation();
        }
      });
      p2.add(b);
      l0.setConstraints(p2, c0);
      p1.add(p2);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.fill = GridBagConstraints.HORIZONTAL;
      JComponent optionPanel = Box.createVerticalBox();
      optionPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

      JCheckBox showDifficult = new JCheckBox("Colour difficult regions");
      showDifficult.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // By the time this fires the box already reports selected, so updateMinkowski sees at
          // least one ticked box and actually computes before the eight layers are shown.
          boolean show = showDifficult.isSelected();
          if (show) vis.updateMinkowski();
          for (int i=0; i<vis.minkowski.length; ++i)
            outlinePanel.setVisible(vis.minkowski[i], show);
          outlinePanel.repaint();
        }
      });
      // Registered so updateMinkowski also counts this box when robot or course changes.
      vis.minkowskiCheckboxes.add(showDifficult);
      optionPanel.add(showDifficult);
      
      // In this tab nodes, orientations and edges start hidden. The Roadmap and User Hints tabs
      // start with all three shown.
      JCheckBox showGraphNodes = new JCheckBox("Show roadmap graph nodes", false);
      optionPanel.add(showGraphNodes);
      JCheckBox showGraphOrientations = new JCheckBox("Show roadmap graph node orientations", false);
      optionPanel.add(showGraphOrientations);
      JCheckBox showGraphEdges = new JCheckBox("Show roadmap graph edges", false);
      optionPanel.add(showGraphEdges);
      
      // RoadmapViewListener is an inner, non-static class of TelvaNex while this panel is static,
      // so it needs an explicit outer instance.
      RoadmapViewListener rvl = vis.new RoadmapViewListener(outlinePanel, rdi, 
                                          showGraphNodes, showGraphEdges, showGraphOrientations);
      showGraphNodes.addActionListener(rvl);
      showGraphEdges.addActionListener(rvl);
      showGraphOrientations.addActionListener(rvl);
      // Pushes the initial box states into rdi once. The listener never reads the event, so null
      // is accepted.
      rvl.actionPerformed(null);
      
      l0.setConstraints(optionPanel, c0);
      p1.add(optionPanel);
      
      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.weighty = 0.9;
      c0.fill = GridBagConstraints.BOTH;
      JTextArea helpText = new JTextArea("* Drag box to move robot configuration\n* Drag arrow tip to define robot orientation\n* The blue robot marks the start configuration\n* The cyan robot marks the goal configuration\n* Click 'Animate' to see the path from start to goal (if the planner finds one)\n");
      helpText.setEditable(false);
      helpText.setLineWrap(true);
      helpText.setWrapStyleWord(true);
      helpText.setBackground(outlinePanel.getBackground());
      helpText.setBorder(BorderFactory.createTitledBorder("Help"));
      l0.setConstraints(helpText, c0);
      p1.add(helpText);
      
      add(p1);
    }

    /**
     * Plays the path segment by segment. Each timer tick asks the local planner for the next pose
     * of the current segment and, when a segment runs out, starts the next one from the last pose
     * shown. animOb is the planner's own state, returned by initAnimationFromTo and handed back on
     * each step.
     */
    class Animation implements ActionListener {
      /**
       * Passed unchanged to initAnimationFromTo for every segment.
       */
      private static final double RESOLUTION = 0.01;
      private Timer myTimer = new Timer(50, this); // about 20Hz
      private boolean animating = false;
      private RobotOrientation current;
      private RobotOrientation next;
      private RobotOrientation prevAnimationBotOrient;
      private Object animOb;
      /**
       * Remaining waypoints. It is consumed from the front as segments start, and an empty list
       * means the last segment is in progress.
       */
      private List/*<RobotOrientation>*/ path;

      /**
       * Empties animationBot and repaints its last box so no stale image remains. It also leaves
       * animationBot empty for the next startAnimation.
       */
      private void stopAnimation() {
        animating = false;
        myTimer.stop();
        PolyPoly.Rectangle last = animationBot.boundingBox();
        animationBot.clear();
        if (last != null)
          outlinePanel.repaint(last.x1, last.y1, last.x2, last.y2);
      }
  
      /**
       * Ticks that arrive after stopping are ignored through the animating flag. The loop crosses
       * segment borders within one tick, so each tick shows a new pose unless the whole path is
       * used up.
       */
      public void actionPerformed(ActionEvent e) {
        if (!animating) return;
        RobotOrientation o;
        do {
          o = vis.localPlanner.nextAnimationStep(animOb);
          if (o == null) {
            if (path.isEmpty()) {
              stopAnimation();
              return;
            }
            else { // go to next destination point
              // The next segment starts from the pose actually shown, not from the previous
              // waypoint, so the robot never jumps between segments.
              current = prevAnimationBotOrient;
              next = (RobotOrientation)path.remove(0);
              RobotOrientation nextnext = null;
              // The waypoint after next is passed as a look-ahead, or null when next is the last
              // one.
              if (!path.isEmpty()) nextnext = (RobotOrientation)path.get(0);
              animOb = vis.localPlanner.initAnimationFromTo(vis.robot, current, next, nextnext, RESOLUTION);
            }
          }
        } while (o == null);
        
        PolyPoly.Rectangle last = animationBot.boundingBox();
        
        // Applies the change since the last pose. For example, going from (0.20, 0.50, 0) to
        // (0.21, 0.50, 0.1) moves by (0.01, 0) and then turns by 0.1 about (0.21, 0.50).
        animationBot.move(o.x-prevAnimationBotOrient.x, o.y-prevAnimationBotOrient.y);
        animationBot.rotate(o.angle-prevAnimationBotOrient.angle, o.x, o.y);
        prevAnimationBotOrient = o;
        
        PolyPoly.Rectangle newBox = animationBot.boundingBox();
        
        // Both the old and the new bounding box are repainted, so the previous image is erased and
        // the new one drawn.
        if (last != null)
          outlinePanel.repaint(last.x1, last.y1, last.x2, last.y2);
        if (newBox != null)
          outlinePanel.repaint(newBox.x1, newBox.y1, newBox.x2, newBox.y2);
      }

      /**
       * Toggles the animation. Starting does nothing when the robot is empty or prp finds no road.
       * Otherwise the first waypoint becomes current and the second becomes next, or current again
       * when the road has one point, giving a zero-length first segment.
       */
      public void startAnimation() {
        if (animating)
          stopAnimation();
        else { // start the animation
          if (vis.robot.isEmpty()) return;
          path = vis.prp.roadFromTo(startOrient, endOrient, 0.2, 10, 10);
          if (path == null) return;
          current = (RobotOrientation)path.remove(0);
          if (path.isEmpty())
            next = current;
          else
            next = (RobotOrientation)path.remove(0);
          RobotOrientation nextnext = null;
          if (!path.isEmpty()) nextnext = (RobotOrientation)path.get(0);
          
          // animationBot is empty here, either new or emptied by stopAnimation. Rotating about the
          // origin and then moving gives the same pose as moving and then rotating about (x,y).
          animationBot.uniteWith(vis.robot);
          animationBot.rotate(current.angle);
          animationBot.move(current.x, current.y);
          prevAnimationBotOrient = current;
          PolyPoly.Rectangle last = animationBot.boundingBox();
          if (last != null)
            outlinePanel.repaint(last.x1, last.y1, last.x2, last.y2);
          
          animOb = vis.localPlanner.initAnimationFromTo(vis.robot, current, next, nextnext, RESOLUTION);
          animating = true;
          myTimer.start();
        }
      }

    }

    /**
     * Moves whichever query robot's pose was dragged. Any orientation that is not startOrient is
     * treated as the goal, which is correct as long as only those two handles are registered on
     * this pane.
     */
    private class OrientationListener implements JPolyPane.RobotOrientationListener {
      public void orientationChanged(RobotOrientation o) {
        PolyPoly p;
        RobotOrientation prevO;
        if (o == startOrient) {
          p = queryStartBot;
          prevO = prevStartOrient;
        }
        else {
          p = queryEndBot;
          prevO = prevEndOrient;
        }

        // Unchanged poses cause no work. The prev pose is updated field by field, so
        // prevStartOrient and prevEndOrient keep their identity.
        if (!o.equals(prevO)) {
          PolyPoly.Rectangle rOld = p.boundingBox();
          p.move(o.x-prevO.x, o.y-prevO.y);
          p.rotate(o.angle-prevO.angle, o.x, o.y);
          prevO.angle = o.angle;
          prevO.x = o.x;
          prevO.y = o.y;
          PolyPoly.Rectangle rNew = p.boundingBox();
          if (rOld != null)
            outlinePanel.repaint(rOld.x1,rOld.y1, rOld.x2, rOld.y2);
          if (rNew != null)
            outlinePanel.repaint(rNew.x1,rNew.y1, rNew.x2, rNew.y2);
        }
      }
    }

  }

  /**
   * User Hints tab. The user places the shared sample robot by hand, and the Hint button passes
   * that pose, together with the connection and distance limits, to the Roadmap panel's builder.
   */
  static class UserHintsPanel extends JPanel {
    JPolyPane outlinePanel;
    
    private JTextField candidateNeighbourMaxDist;
    private JTextField connectionsToAdd;
    
    /**
     * SampleBotListener calls these two methods so this pane redraws the sample robot's old and
     * new areas and refreshes its handle.
     */
    public void repaint(double x1, double y1, double x2, double y2) {
      outlinePanel.repaint(x1, y1, x2, y2);
    }
    
    public void update(RobotOrientation o) {
      outlinePanel.update(o);
    }
    
    /**
     * The field holds a percentage in (0, 100]. For example, "25" returns 0.25. Text that is not a
     * number, NaN (which fails r > 0), zero or more than 100 resets the field to "10" and returns
     * 0.1.
     */
    final double candidateMaxDist() {
      double r;
      try {
        r = Double.parseDouble(candidateNeighbourMaxDist.getText());
        if (!(r > 0) || !(r <= 100)) throw new NumberFormatException();
      }
      catch (NumberFormatException e) {
        candidateNeighbourMaxDist.setText("10");
        return 0.1;
      }
      return r / 100;
    }
    
    /**
     * Accepts 1..1000. Any other value or text resets the field to "4" and returns 4.
     */
    final int maxConnections() {
      int r;
      try {
        r = Integer.parseInt(connectionsToAdd.getText());
        if (r < 1 || r > 1000) throw new NumberFormatException();
      }
      catch (NumberFormatException e) {
        connectionsToAdd.setText("4");
        return 4;
      }
      return r;
    }
    
    final TelvaNex vis;
    public UserHintsPanel(TelvaNex vis) {
      this.vis = vis;
      setLayout(new GridLayout(1, 2));

      outlinePanel = new JPolyPane(0.0, 0.0, 1.0, 1.0);
      outlinePanel.setBorder(BorderFactory.createTitledBorder((Border) null));
      
      int mRes = vis.minkowski.length;
      int mR0 = 255, mR1 = 180;
      int mG0 = 228, mG1 = 0;
      int mB0 = 147, mB1 = 0;
      Color courseShape = new Color(mR0, mG0, mB0);
      
      for (int i=0; i<mRes; ++i) {
        outlinePanel.add(vis.minkowski[i], courseShape, 1);
        outlinePanel.setVisible(vis.minkowski[i],false);
        outlinePanel.setColorCombination(
          new Color((mR0*(mRes-i)+mR1*i)/mRes,(mG0*(mRes-i)+mG1*i)/mRes,(mB0*(mRes-i)+mB1*i)/mRes),
          courseShape,
          new Color((mR0*(mRes-1-i)+mR1*(i+1))/mRes,(mG0*(mRes-1-i)+mG1*(i+1))/mRes,(mB0*(mRes-1-i)+mB1*(i+1))/mRes)
        );
      }
      
      outlinePanel.add(vis.course, Color.BLACK, 0);
      
      RoadmapDisplayInfoImpl rdi = new RoadmapDisplayInfoImpl(vis.roadmap, new Color(128, 128, 128), 
                                       new Color(128, 128, 128), Color.WHITE);
      outlinePanel.add(rdi);

      // The same sampleBot and sampleBotOrient are added in the Course, Roadmap and User Hints
      // tabs, so a drag in one tab moves the robot in all three.
      outlinePanel.add(vis.sampleBot, Color.BLUE, 1);
      outlinePanel.setColorCombination(Color.BLACK, Color.BLUE, Color.DARK_GRAY);
      outlinePanel.add(vis.sampleBotOrient, 30, 30, true, true, Color.WHITE);
      outlinePanel.addRobotOrientationListener(vis.sampleBotListener);

      add(outlinePanel);

      GridBagConstraints c0;
      GridBagLayout l0;
      JComponent p1;
      
      l0 = new GridBagLayout();
      p1 = new JPanel(l0);
      c0 = new GridBagConstraints();
      c0.gridx = 0;
      c0.gridy = 0;
      c0.weightx = 0.01;
      c0.weighty = 0.2;
      c0.anchor = GridBagConstraints.WEST;
      c0.fill = GridBagConstraints.HORIZONTAL;

      JComponent p2 = Box.createVerticalBox();
      p2.setBorder(BorderFactory.createTitledBorder("Execute Options"));
      
      candidateNeighbourMaxDist = new JTextField("10",2);
      JComponent p3 = Box.createHorizontalBox(); 
      p3.add(candidateNeighbourMaxDist);
      p3.add(new JLabel(" percent max. candidate neighbour distance"));
      p2.add(p3);

      connectionsToAdd = new JTextField("4",2);
      p3 = Box.createHorizontalBox(); 
      p3.add(connectionsToAdd);
      p3.add(new JLabel(" connections max. for each new node"));
      p2.add(p3);

      l0.setConstraints(p2, c0);
      p1.add(p2);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.fill = GridBagConstraints.BOTH;
      p2 = new JPanel(new GridLayout(1,1));
      JButton b = new JButton("Hint");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A new RobotOrientation built from the sample pose is passed, rather than the dragged
          // object itself. The limits are read, and fixed if invalid, at the moment of the click.
          vis.roadmapPanel.testConfiguration(new RobotOrientation(vis.sampleBotOrient), maxConnections(), candidateMaxDist());
          outlinePanel.repaint();
        }
      });
      p2.add(b);
      l0.setConstraints(p2, c0);
      p1.add(p2);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.fill = GridBagConstraints.HORIZONTAL;
      
      JComponent optionPanel = Box.createVerticalBox();
      optionPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

      JCheckBox showDifficult = new JCheckBox("Colour difficult regions");
      showDifficult.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean show = showDifficult.isSelected();
          if (show) vis.updateMinkowski();
          for (int i=0; i<vis.minkowski.length; ++i)
            outlinePanel.setVisible(vis.minkowski[i], show);
          outlinePanel.repaint();
        }
      });
      vis.minkowskiCheckboxes.add(showDifficult);
      optionPanel.add(showDifficult);
      
      // Here nodes, orientations and edges start shown, unlike in the Query tab.
      JCheckBox showGraphNodes = new JCheckBox("Show roadmap graph nodes", true);
      optionPanel.add(showGraphNodes);
      JCheckBox showGraphOrientations = new JCheckBox("Show roadmap graph node orientations", true);
      optionPanel.add(showGraphOrientations);
      JCheckBox showGraphEdges = new JCheckBox("Show roadmap graph edges", true);
      optionPanel.add(showGraphEdges);
      
      RoadmapViewListener rvl = vis.new RoadmapViewListener(outlinePanel, rdi, 
                                          showGraphNodes, showGraphEdges, showGraphOrientations);
      showGraphNodes.addActionListener(rvl);
      showGraphEdges.addActionListener(rvl);
      showGraphOrientations.addActionListener(rvl);
      rvl.actionPerformed(null);
      
      l0.setConstraints(optionPanel, c0);
      p1.add(optionPanel);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.weighty = 0.9;
      c0.fill = GridBagConstraints.BOTH;
      JTextArea helpText = new JTextArea("* The percentage for candidate neighbour distance is relative to the width/height of the course.\n* Move the robot to the location/orientation for the hint and press the 'Hint' button.\n");
      helpText.setEditable(false);
      helpText.setLineWrap(true);
      helpText.setWrapStyleWord(true);
      helpText.setBackground(outlinePanel.getBackground());
      helpText.setBorder(BorderFactory.createTitledBorder("Help"));
      l0.setConstraints(helpText, c0);
      p1.add(helpText);
      
      add(p1);
    }
  }

  /**
   * Roadmap Construction tab. The pseudocode tracer runs prp one line at a time, through Step,
   * through Run in large timer-driven chunks, or through Animate at one line per second. The
   * counter label, the course pane and the trace overlay are refreshed after each action.
   */
  static class RoadmapPanel extends JPanel {

    JLabel generatedNodesCounter;
    private JTextField nodesToGenerate;
    private JTextField candidateNeighbourMaxDist;
    private JTextField connectionsToAdd;
    /**
     * Created in the constructor on prp. Step, BuildRoadmap and clearRoadmap all drive prp through
     * it.
     */
    JCodeTracer tracer;
    private BuildRoadmap builder;


    JPolyPane outlinePanel;
    
    public void repaint(double x1, double y1, double x2, double y2) {
      outlinePanel.repaint(x1, y1, x2, y2);
    }
    
    public void update(RobotOrientation o) {
      outlinePanel.update(o);
    }
    
    /**
     * Negative counts clamp to 0. Text that is not a number also gives 0, but unlike the other two
     * fields the field is not reset.
     */
    final int nodesToGenerate() {
      int r;
      try {
        r = Integer.parseInt(nodesToGenerate.getText());
        if (r < 0) r = 0;
      }
      catch (NumberFormatException e) {
        return 0;
      }
      return r;
    }

    final double candidateMaxDist() {
      double r;
      try {
        r = Double.parseDouble(candidateNeighbourMaxDist.getText());
        if (!(r > 0) || !(r <= 100)) throw new NumberFormatException();
      }
      catch (NumberFormatException e) {
        candidateNeighbourMaxDist.setText("10");
        return 0.1;
      }
      return r / 100;
    }

    final int maxConnections() {
      int r;
      try {
        r = Integer.parseInt(connectionsToAdd.getText());
        if (r < 1 || r > 1000) throw new NumberFormatException();
      }
      catch (NumberFormatException e) {
        connectionsToAdd.setText("4");
        return 4;
      }
      return r;
    }

    /**
     * Clears prp and restarts the tracer together, so the pseudocode position matches an empty
     * roadmap. The label reads "0/" in front of the target field, as in "0/500".
     */
    public void clearRoadmap() {
      vis.prp.clear();
      tracer.restart();
      generatedNodesCounter.setText("0/");
    }


    /**
     * Builds prp's state from one saved line and refreshes the "n/" counter from the roadmap's
     * node count.
     */
    public void initRoadmapFrom(String roadmap) {
      vis.prp.initFrom(roadmap);
      generatedNodesCounter.setText(vis.roadmap.numNodes()+"/");
    }

    /**
     * Goes through the builder so the node counter is refreshed after the hint is added.
     */
    public void testConfiguration(RobotOrientation o, int numConnections, double radius) {
      builder.testConfiguration(o,numConnections,radius);
    }
    
    public void stopBuilding() {
      builder.stopBuilding();
    }

    final TelvaNex vis;
    public RoadmapPanel(TelvaNex vis) {
      this.vis = vis;
      // Must exist before the Run and Animate buttons below register it as their listener.
      builder = new BuildRoadmap();

      setLayout(new GridLayout(1, 2));
      
      outlinePanel = new JPolyPane(0.0, 0.0, 1.0, 1.0);
      outlinePanel.setBorder(BorderFactory.createTitledBorder((Border) null));
      
      int mRes = vis.minkowski.length;
      int mR0 = 255, mR1 = 180;
      int mG0 = 228, mG1 = 0;
      int mB0 = 147, mB1 = 0;
      Color courseShape = new Color(mR0, mG0, mB0);
      
      for (int i=0; i<mRes; ++i) {
        outlinePanel.add(vis.minkowski[i], courseShape, 1);
        outlinePanel.setVisible(vis.minkowski[i],false);
        outlinePanel.setColorCombination(
          new Color((mR0*(mRes-i)+mR1*i)/mRes,(mG0*(mRes-i)+mG1*i)/mRes,(mB0*(mRes-i)+mB1*i)/mRes),
          courseShape,
          new Color((mR0*(mRes-1-i)+mR1*(i+1))/mRes,(mG0*(mRes-1-i)+mG1*(i+1))/mRes,(mB0*(mRes-1-i)+mB1*(i+1))/mRes)
        );
      }
      
      outlinePanel.add(vis.course, Color.BLACK, 0);
      
      
      RoadmapDisplayInfoImpl rdi = new RoadmapDisplayInfoImpl(vis.roadmap, new Color(128, 128, 128), 
                                       new Color(128, 128, 128), Color.WHITE);
      
      outlinePanel.add(rdi);

      // Traces prp itself, so whatever the current pseudocode step is working on can be drawn over
      // the roadmap.
      TraceableRoadmapDisplayInfo trdi = new TraceableRoadmapDisplayInfo(vis.prp,
                                               new Color[]{new Color(230, 20, 0),Color.YELLOW,Color.RED},
                                               new Color[]{new Color(230, 20, 0),Color.YELLOW,Color.RED},
                                               new Color[]{Color.RED,Color.YELLOW});

      outlinePanel.add(trdi);

      outlinePanel.add(vis.sampleBot, Color.BLUE, 1);
      outlinePanel.setColorCombination(Color.BLACK, Color.BLUE, Color.DARK_GRAY);
      outlinePanel.add(vis.sampleBotOrient, 30, 30, true, true, Color.WHITE);
      outlinePanel.addRobotOrientationListener(vis.sampleBotListener);

      add(outlinePanel);

      GridBagConstraints c0;
      GridBagLayout l0;
      JComponent p1;
      
      l0 = new GridBagLayout();
      p1 = new JPanel(l0);
      c0 = new GridBagConstraints();
      c0.gridx = 0;
      c0.gridy = 0;
      c0.weightx = 0.01;
      // Gives the tracer by far the largest vertical weight, compared with 0.05 and 0.1 for the
      // rows below.
      c0.weighty = 1.4;
      c0.anchor = GridBagConstraints.WEST;
      c0.fill = GridBagConstraints.BOTH;
      tracer = new JCodeTracer(vis.prp, "Pseudocode");
      l0.setConstraints(tracer, c0);
      p1.add(tracer);
      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.weighty = 0.05;

      JComponent p2 = Box.createVerticalBox();
      
      p2.setBorder(BorderFactory.createTitledBorder("Execute Options"));
      generatedNodesCounter = new JLabel("0/");
      
      JComponent p3 = Box.createHorizontalBox(); 
      p3.add(generatedNodesCounter);
      nodesToGenerate = new JTextField("500",4);
      p3.add(nodesToGenerate);
      p3.add(new JLabel(" nodes to generate (#nodes_wanted)"));
      
      p2.add(p3);

      candidateNeighbourMaxDist = new JTextField("10",2);
      p3 = Box.createHorizontalBox(); 
      p3.add(candidateNeighbourMaxDist);
      p3.add(new JLabel(" percent max. candidate neighbour distance (n_dist)"));
      p2.add(p3);

      connectionsToAdd = new JTextField("4",2);
      p3 = Box.createHorizontalBox(); 
      p3.add(connectionsToAdd);
      p3.add(new JLabel(" connections max. for each new node (#conn)"));
      p2.add(p3);
      
      l0.setConstraints(p2, c0);
      p1.add(p2);
      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.fill = GridBagConstraints.BOTH;
      c0.weighty = 0.1;
      p2 = new JPanel(new GridLayout(1,4));
      
      JButton b = new JButton("Step");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The current field values are pushed into prp before each step, so edits take effect on
          // the next step. A step that starts on a breakpoint steps over it instead of stopping
          // there again.
          vis.prp.setParameters(nodesToGenerate(), maxConnections(), candidateMaxDist());
          if (tracer.hitBreakpoint())
            tracer.stepOverBreakpoint();
          else
            tracer.step();
          generatedNodesCounter.setText(vis.roadmap.numNodes()+"/");
          outlinePanel.repaint();
        }
      });
      p2.add(b);
      // Run and Animate share one builder and are told apart by their action command.
      b = new JButton("Run");
      b.addActionListener(builder);
      b.setActionCommand("run");
      p2.add(b);
      b = new JButton("Animate");
      b.addActionListener(builder);
      b.setActionCommand("animate");
      p2.add(b);
      b = new JButton("Reset");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Goes through vis.clearRoadmap rather than this panel's own clearRoadmap, so the random
          // seed is reset as well.
          vis.clearRoadmap();
          outlinePanel.repaint();
        }
      });
      p2.add(b);
      
      l0.setConstraints(p2, c0);
      p1.add(p2);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.weighty = 0.05;
      
      JComponent optionPanel = Box.createVerticalBox();
      optionPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

      JCheckBox showDifficult = new JCheckBox("Colour difficult regions");
      showDifficult.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          boolean show = showDifficult.isSelected();
          if (show) vis.updateMinkowski();
          for (int i=0; i<vis.minkowski.length; ++i)
            outlinePanel.setVisible(vis.minkowski[i], show);
          outlinePanel.repaint();
        }
      });
      vis.minkowskiCheckboxes.add(showDifficult);
      optionPanel.add(showDifficult);
      
      JCheckBox showGraphNodes = new JCheckBox("Show roadmap graph nodes", true);
      optionPanel.add(showGraphNodes);
      JCheckBox showGraphOrientations = new JCheckBox("Show roadmap graph node orientations", true);
      optionPanel.add(showGraphOrientations);
      JCheckBox showGraphEdges = new JCheckBox("Show roadmap graph edges", true);
      optionPanel.add(showGraphEdges);
      
      RoadmapViewListener rvl = vis.new RoadmapViewListener(outlinePanel, rdi, 
                                          showGraphNodes, showGraphEdges, showGraphOrientations);
      showGraphNodes.addActionListener(rvl);
      showGraphEdges.addActionListener(rvl);
      showGraphOrientations.addActionListener(rvl);
      rvl.actionPerformed(null);
      
      l0.setConstraints(optionPanel, c0);
      p1.add(optionPanel);
      
      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.weighty = 0.2;
      c0.fill = GridBagConstraints.BOTH;
      JTextArea helpText = new JTextArea("* Click a pseudocode line to set/unset a breakpoint.\n* The percentage for candidate neighbour distance is relative to the width/height of the course.\n");
      helpText.setEditable(false);
      helpText.setLineWrap(true);
      helpText.setWrapStyleWord(true);
      helpText.setBackground(outlinePanel.getBackground());
      helpText.setBorder(BorderFactory.createTitledBorder("Help"));
      l0.setConstraints(helpText, c0);
      p1.add(helpText);
      
      add(p1);
    }

    /**
     * Runs the tracer in chunks on the event thread. Each chunk ends by restarting a one-shot
     * timer, which lets the UI repaint in between. The glass pane stays up while building and goes
     * down at a breakpoint or the end of the code, and a click on it clears building so the next
     * chunk returns at once.
     */
    private class BuildRoadmap implements ActionListener, Runnable {
      /**
       * Multiplier: a Run chunk executes about ten times as many steps as there are pseudocode
       * lines.
       */
      private static final int step = 10;
      private boolean building = false;
      private Random myRandom = new Random();
      private static final int RUN_BUILD = 0;
      private static final int ANIMATE_BUILD = 1;
      private int buildType = RUN_BUILD;
      private Timer runTimer;
      private Timer animateTimer;
      private Timer currentTimer;
      
      class Runner implements ActionListener {
	public void actionPerformed(ActionEvent e) {run();}
      }
      
      private Runner myRunner = new Runner();

      public BuildRoadmap() {
        // Both timers fire once per start. Run schedules the next chunk right away, and Animate
        // waits 1000 ms so each line can be seen.
        runTimer = new Timer(0, myRunner);
        runTimer.setRepeats(false);
        runTimer.setCoalesce(false);
        animateTimer = new Timer(1000, myRunner);
        animateTimer.setRepeats(false);
        animateTimer.setCoalesce(false);
      }
      
      /**
       * Any command other than "run" is treated as animate.
       */
      public void actionPerformed(ActionEvent e) {
        if (e.getActionCommand().equals("run")) {
          buildType = RUN_BUILD;
          currentTimer = runTimer;
        }
        else {
          buildType = ANIMATE_BUILD;
          currentTimer = animateTimer;
        }
        building = true;
        vis.myGlassPane.setVisible(true);
        // The first chunk runs after the current click event has finished, once the glass pane is
        // shown.
        SwingUtilities.invokeLater(this);
      }
      
      public void stopBuilding() {
        building = false;
      }

      public void run() {
        if (!building) return;
        
        vis.prp.setParameters(nodesToGenerate(), maxConnections(), candidateMaxDist());
        
        // A chunk is 10 times the line count plus a random extra in [0, lines). With 12 lines that
        // is 120 to 131 steps. nextInt needs a positive bound, so the tracer must report at least
        // one line.
        int todo = step*tracer.numPseudocodeLines()+
                   myRandom.nextInt(tracer.numPseudocodeLines());
        if (buildType == ANIMATE_BUILD) todo = 1;
        
        boolean endOfCode = tracer.endOfCode();
        
        // If the tracer already starts on a breakpoint, the first pass steps over it, so Run
        // resumes past a breakpoint. After that, any breakpoint that is hit ends the loop.
        while (todo > 0 && !endOfCode) {
          if (tracer.hitBreakpoint())
            tracer.stepOverBreakpoint();
          else
            tracer.step();
          endOfCode = tracer.hitBreakpoint() || tracer.endOfCode();
          todo--;
        }
        
        generatedNodesCounter.setText(vis.roadmap.numNodes()+"/");

        outlinePanel.repaint();
        
        // When building ends, the glass pane is hidden. Otherwise the one-shot timer is started
        // again to run the next chunk.
        if (endOfCode) {
          building = false;
          vis.myGlassPane.setVisible(false);
        }
        else {
          currentTimer.start();
        }
      }

      /**
       * Adds the given pose through prp and updates the node counter, without going through the
       * tracer.
       */
      public void testConfiguration(RobotOrientation o, int numConnections, double radius) {
        vis.prp.testConfiguration(o,numConnections,radius);
        generatedNodesCounter.setText(vis.roadmap.numNodes()+"/");
      }

    }
  }

  /**
   * The chunk already running still finishes. The next scheduled run() then sees building false
   * and returns.
   */
  private class MyGlassPaneListener implements MouseListener {
    public void mouseClicked(MouseEvent e) {
      myGlassPane.setVisible(false);
      roadmapPanel.stopBuilding();
    }
    
    public void mouseEntered(MouseEvent e) {}
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
  }

  /**
   * Course tab. Polygons drawn in the pane are added to or subtracted from the shared course, with
   * one level of undo. The sample robot can be dragged here to check it against the course.
   */
  static class CoursePanel extends JPanel {
    PolyPoly oldCourse;
    JPolyPane outlinePanel;

    private JTextField nameComponent;
    
    public void repaint(double x1, double y1, double x2, double y2) {
      outlinePanel.repaint(x1, y1, x2, y2);
    }
    
    public void update(RobotOrientation o) {
      outlinePanel.update(o);
    }
    
    /**
     * Overrides Component's name accessors to read and write the name field. save and the file
     * readers use these for the course name.
     */
    public String getName() {
      return nameComponent.getText();
    }

    public void setName(String s) {
      nameComponent.setText(s);
    }

    /**
     * The outgoing course is stored in oldCourse first. Undo therefore swaps the two courses:
     * pressing Undo twice returns to where it started, because the second Undo saves the restored
     * course as old.
     */
    public void newCourse(PolyPoly newCourse) {
      oldCourse.clear();
      oldCourse.uniteWith(vis.course);
      vis.course.clear();
      vis.course.uniteWith(newCourse);
      // The course was changed in place, so the panes and prp already hold the new shape. The only
      // remaining steps are recomputing the difficult regions, dropping the roadmap and
      // repainting.
      vis.robotOrCourseHasChanged();
      vis.myRootJComponent.repaint();
    }

    
    /**
     * 0 means Add and 1 means Subtract. The radio buttons set it, and each drawn polygon reads it.
     */
    int setOperation;
    final TelvaNex vis;
    public CoursePanel(TelvaNex vis) {
      this.vis = vis;
      setOperation = 0;
      oldCourse = new PolyPoly();

      setLayout(new GridLayout(1, 2));
      
      outlinePanel = new JPolyPane(0.0, 0.0, 1.0, 1.0);
      outlinePanel.setBorder(BorderFactory.createTitledBorder("Draw"));
      
      int mRes = vis.minkowski.length;
      int mR0 = 255, mR1 = 180;
      int mG0 = 228, mG1 = 0;
      int mB0 = 147, mB1 = 0;
      Color courseShape = new Color(mR0, mG0, mB0);
      
      for (int i=0; i<mRes; ++i) {
        outlinePanel.add(vis.minkowski[i], courseShape, 1);
        outlinePanel.setVisible(vis.minkowski[i],false);
        outlinePanel.setColorCombination(
          new Color((mR0*(mRes-i)+mR1*i)/mRes,(mG0*(mRes-i)+mG1*i)/mRes,(mB0*(mRes-i)+mB1*i)/mRes),
          courseShape,
          new Color((mR0*(mRes-1-i)+mR1*(i+1))/mRes,(mG0*(mRes-1-i)+mG1*(i+1))/mRes,(mB0*(mRes-1-i)+mB1*(i+1))/mRes)
        );
      }
      
      outlinePanel.add(vis.course, Color.BLACK, 0);
      // The result is built on a copy of the course, so newCourse can still save the current
      // course as oldCourse before replacing it.
      outlinePanel.addPolyDrawnListener(new JPolyPane.PolyDrawnListener() {
        public void polyDrawn(List points) {
          PolyPoly poly = new PolyPoly(points);
          PolyPoly result = new PolyPoly(vis.course);
          // setOperation 0 adds the drawn polygon, anything else subtracts it
          if (setOperation == 0)
            result.uniteWith(poly);
          else
            result.subtract(poly);
          newCourse(result);
        }
      });

      outlinePanel.add(vis.sampleBot, Color.BLUE, 1);
      outlinePanel.setColorCombination(Color.BLACK, Color.BLUE, Color.DARK_GRAY);
      outlinePanel.add(vis.sampleBotOrient, 30, 30, true, true, Color.WHITE);
      outlinePanel.addRobotOrientationListener(vis.sampleBotListener);

      add(outlinePanel);

      GridBagConstraints c0;
      GridBagLayout l0;
      JComponent p1;
      
      l0 = new GridBagLayout();
      p1 = new JPanel(l0);
      c0 = new GridBagConstraints();
      c0.gridx = 0;
      c0.gridy = 0;
      c0.weightx = 0.01;
      c0.weighty = 0.01;
      c0.anchor = GridBagConstraints.WEST;

      JComponent p2;
      
      JLabel l = new JLabel("Course Name: ");
      l0.setConstraints(l, c0);
      p1.add(l);

      c0.gridx = GridBagConstraints.RELATIVE;
      c0.gridy = 0;
      c0.fill = GridBagConstraints.HORIZONTAL;
      c0.weightx = 1.0;

      nameComponent = new JTextField("Kursi");
      l0.setConstraints(nameComponent, c0);
      p1.add(nameComponent);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.fill = GridBagConstraints.BOTH;

      p2 = new JPanel(new GridLayout(2,2));
      
      JButton b = new JButton("Undo");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A copy of oldCourse is passed, because newCourse clears oldCourse before it reads the
          // argument.
          newCourse(new PolyPoly(oldCourse));
        }
      });
      p2.add(b);
      b = new JButton("Clear");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Clear also goes through newCourse, so Undo can bring back the cleared course.
          newCourse(new PolyPoly());
        }
      });
      p2.add(b);
      JRadioButton r = new JRadioButton("Add");
      JRadioButton r2 = new JRadioButton("Subtract");
      r.setSelected(true);
      ButtonGroup bg = new ButtonGroup();
      bg.add(r);
      bg.add(r2);
      r.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setOperation = 0;
        }
      });
      r2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setOperation = 1;
        }
      });
      p2.add(r);
      p2.add(r2);
      
      l0.setConstraints(p2, c0);
      p1.add(p2);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.fill = GridBagConstraints.HORIZONTAL;
      
      JComponent optionPanel = Box.createVerticalBox();
      optionPanel.setBorder(BorderFactory.createTitledBorder("Display Options"));

      JCheckBox c = new JCheckBox("Colour difficult regions");
      c.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Same pattern as in the other tabs: the box already reports selected here, so
          // updateMinkowski runs before the layers are shown.
          boolean show = c.isSelected();
          if (show) vis.updateMinkowski();
          for (int i=0; i<vis.minkowski.length; ++i)
            outlinePanel.setVisible(vis.minkowski[i], show);
          outlinePanel.repaint();
        }
      });
      vis.minkowskiCheckboxes.add(c);
      optionPanel.add(c);
            
      l0.setConstraints(optionPanel, c0);
      p1.add(optionPanel);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.weighty = 0.9;
      c0.fill = GridBagConstraints.BOTH;
      JTextArea helpText = new JTextArea("* Left-click into Draw pane to start a new polygon and to add points to it\n* Crossing 2 lines will close the new polygon\n* Right-click to undo last point\n* Drag box to move robot\n* Drag arrow tip to rotate robot\n");
      helpText.setEditable(false);
      helpText.setLineWrap(true);
      helpText.setWrapStyleWord(true);
      helpText.setBackground(outlinePanel.getBackground());
      helpText.setBorder(BorderFactory.createTitledBorder("Help"));
      l0.setConstraints(helpText, c0);
      p1.add(helpText);
      
      add(p1);
    }
  }

  /**
   * Robot tab. The user draws the robot's shape around the origin, with one level of undo. Every
   * change rebuilds each copy of the robot that other tabs show.
   */
  static class RobotPanel extends JPanel {
    PolyPoly oldRobot;
    private PolyPoly displayBot;
    private JTextField nameComponent;
    
    public String getName() {
      return nameComponent.getText();
    }

    public void setName(String s) {
      nameComponent.setText(s);
    }

    /**
     * Saves the current robot for undo and replaces it in place. sampleBot, the query robots and
     * displayBot are rebuilt afterwards, because unlike robot itself they are separate copies.
     */
    public void newRobot(PolyPoly newRobot) {
      oldRobot.clear();
      oldRobot.uniteWith(vis.robot);
      vis.robot.clear();
      vis.robot.uniteWith(newRobot);
      vis.robotOrCourseHasChanged();
      vis.updateSampleBot();
      vis.updateQueryBots();
      updateDisplayBot();
      vis.myRootJComponent.repaint();
    }

    /**
     * Shows the robot turned by -π/2, which is the direction of the fixed arrow drawn at the
     * origin.
     */
    final void updateDisplayBot() {
      displayBot.clear();
      displayBot.uniteWith(vis.robot);
      displayBot.rotate(-Math.PI/2);
    }
    
    int setOperation;
    final TelvaNex vis;
    public RobotPanel(TelvaNex vis) {
      this.vis = vis;
      setOperation = 0;
      oldRobot = new PolyPoly();
      displayBot = new PolyPoly();

      setLayout(new GridLayout(1, 2));
      
      // This pane spans a third of a unit on each side, against the full unit of the course panes.
      // That is why a robot drawn here appears at a third of its size in the course.
      JPolyPane pp = new JPolyPane(-1.0/6.0, -1.0/6.0, 1.0/6.0, 1.0/6.0);
      pp.setBorder(BorderFactory.createTitledBorder("Draw"));
 
      pp.add(new RobotOrientation(0,0,-Math.PI/2),40,40,false,false,Color.BLACK);
      pp.add(displayBot, Color.BLUE, 0);
      pp.addPolyDrawnListener(new JPolyPane.PolyDrawnListener() {
        public void polyDrawn(List points) {
          // the pane shows the robot rotated by -PI/2, so turn the drawing back
          PolyPoly drawn = new PolyPoly(points);
          drawn.rotate(Math.PI/2);
          // Works on a copy so newRobot can still record the current robot for undo.
          PolyPoly result = new PolyPoly(vis.robot);
          if (setOperation == 0)
            result.uniteWith(drawn);
          else
            result.subtract(drawn);
          newRobot(result);
        }
      });
      add(pp);

      GridBagConstraints c0;
      GridBagLayout l0;
      JComponent p1;
      
      l0 = new GridBagLayout();
      p1 = new JPanel(l0);
      c0 = new GridBagConstraints();
      c0.gridx = 0;
      c0.gridy = 0;
      c0.weightx = 0.01;
      c0.weighty = 0.01;
      c0.anchor = GridBagConstraints.WEST;

      JComponent p2;
      
      JLabel l = new JLabel("Robot Name: ");
      l0.setConstraints(l, c0);
      p1.add(l);

      c0.gridx = GridBagConstraints.RELATIVE;
      c0.gridy = 0;
      c0.fill = GridBagConstraints.HORIZONTAL;
      c0.weightx = 1.0;

      nameComponent = new JTextField("Robbi");
      l0.setConstraints(nameComponent, c0);
      p1.add(nameComponent);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.fill = GridBagConstraints.BOTH;

      p2 = new JPanel(new GridLayout(2,2));
      
      JButton b = new JButton("Undo");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // newRobot clears oldRobot before reading its argument, so a copy is passed here.
          newRobot(new PolyPoly(oldRobot));
        }
      });
      p2.add(b);
      b = new JButton("Clear");
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          newRobot(new PolyPoly());
        }
      });
      p2.add(b);
      JRadioButton r = new JRadioButton("Add");
      JRadioButton r2 = new JRadioButton("Subtract");
      r.setSelected(true);
      ButtonGroup bg = new ButtonGroup();
      bg.add(r);
      bg.add(r2);
      r.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setOperation = 0;
        }
      });
      r2.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          setOperation = 1;
        }
      });
      p2.add(r);
      p2.add(r2);
      
      l0.setConstraints(p2, c0);
      p1.add(p2);

      c0.gridx = 0;
      c0.gridy = GridBagConstraints.RELATIVE;
      c0.gridwidth = 2;
      c0.weighty = 0.9;
      c0.fill = GridBagConstraints.BOTH;

      JTextArea helpText = new JTextArea("* Left-click into Draw pane to start a new polygon and to add points to it\n* Crossing 2 lines will close the new polygon\n* Right-click to undo last point\n* Robot will be scaled down by 1/3 when put in course\n");
      helpText.setEditable(false);
      helpText.setLineWrap(true);
      helpText.setWrapStyleWord(true);
      helpText.setBackground(pp.getBackground());
      helpText.setBorder(BorderFactory.createTitledBorder("Help"));
      l0.setConstraints(helpText, c0);
      p1.add(helpText);
      
      add(p1);
    }
  }

  /**
   * Matches files by name suffix. addExtensionIfNecessary uses the first extension as the default
   * for names that lack all of them.
   */
  private static class SimpleFileFilter extends FileFilter {
    String[] extensions;
    String description;
    

    /**
     * The match is case-sensitive. "bot" becomes "bot.robot", "bot.robot" stays as it is, and
     * "BOT.ROBOT" becomes "BOT.ROBOT.robot".
     */
    public File addExtensionIfNecessary(File f) {
      String name = f.getName();
      
      for (int i = 0; i<extensions.length; ++i) 
        if (name.endsWith(extensions[i]))
          return f;

      return new File(f.getPath()+extensions[0]);
    }

    public SimpleFileFilter(String[] extensions, String description) {
      this.extensions = new String[extensions.length];
      // Keeps its own copy of the array, so later changes to the caller's array do not affect the
      // filter.
      System.arraycopy(extensions, 0, this.extensions, 0, this.extensions.length);
      this.description = description;
    }

    public boolean accept(File f) {
      // Directories are always accepted so the user can still move through folders in the chooser.
      if (f.isDirectory()) return true;
      String name = f.getName();
      
      for (int i = 0; i<extensions.length; ++i) 
        if (name.endsWith(extensions[i]))
          return true;

      return false;
    }
    
    public String getDescription() { return description; }
  }



  /**
   * Shared by the Course, Roadmap and User Hints panes. It ignores its argument and always uses
   * the shared sampleBotOrient, because all three panes drag that one object.
   */
  private class SampleBotListener implements JPolyPane.RobotOrientationListener {
    public void orientationChanged(RobotOrientation o) {
      if (!sampleBotOrient.equals(prevSampleBotOrient)) {
        PolyPoly.Rectangle rOld = sampleBot.boundingBox();
        // Applies only the change since the last applied pose: move by the offset, then turn about
        // the new position.
        sampleBot.move(sampleBotOrient.x-prevSampleBotOrient.x, sampleBotOrient.y-prevSampleBotOrient.y);
        sampleBot.rotate(sampleBotOrient.angle-prevSampleBotOrient.angle, sampleBotOrient.x, sampleBotOrient.y);
        prevSampleBotOrient = new RobotOrientation(sampleBotOrient);
        PolyPoly.Rectangle rNew = sampleBot.boundingBox();
        if (rOld != null) {
          // All three panes draw sampleBot, so each of them repaints both the old and the new
          // area.
          coursePanel.repaint(rOld.x1,rOld.y1, rOld.x2, rOld.y2);
          roadmapPanel.repaint(rOld.x1,rOld.y1, rOld.x2, rOld.y2);
          userHintsPanel.repaint(rOld.x1,rOld.y1, rOld.x2, rOld.y2);
        }
        if (rNew != null) {
          coursePanel.repaint(rNew.x1,rNew.y1, rNew.x2, rNew.y2);
          roadmapPanel.repaint(rNew.x1,rNew.y1, rNew.x2, rNew.y2);
          userHintsPanel.repaint(rNew.x1,rNew.y1, rNew.x2, rNew.y2);
        }
        // Each pane also receives the new pose through update, including panes other than the one
        // being dragged.
        coursePanel.update(sampleBotOrient);
        roadmapPanel.update(sampleBotOrient);
        userHintsPanel.update(sampleBotOrient);
      }
    }
  }

  /**
   * Applies the three display boxes to one pane's roadmap view and repaints that pane. The event
   * is never read, so panels call it with null to apply the initial box states.
   */
  private class RoadmapViewListener implements ActionListener {
    private JPolyPane outlinePanel;
    private RoadmapDisplayInfo rdi;
    private AbstractButton showGraphNodesBox;
    private AbstractButton showGraphEdgesBox;
    private AbstractButton showGraphOrientationsBox;
  
    public RoadmapViewListener(JPolyPane outlinePanel, RoadmapDisplayInfo rdi, 
                               AbstractButton showGraphNodesBox, AbstractButton showGraphEdgesBox,
                               AbstractButton showGraphOrientationsBox) 
    {
      this.outlinePanel=outlinePanel;
      this.rdi=rdi;
      this.showGraphNodesBox=showGraphNodesBox;
      this.showGraphEdgesBox=showGraphEdgesBox;
      this.showGraphOrientationsBox=showGraphOrientationsBox;
    }
  
    public void actionPerformed(ActionEvent e) {
      // setView takes the values in the order nodes, edges, orientations, which matches the
      // constructor's parameter order but not the order the boxes are created in.
      rdi.setView(showGraphNodesBox.isSelected(), showGraphEdgesBox.isSelected(), showGraphOrientationsBox.isSelected());
      outlinePanel.repaint();
    }
  }

}
