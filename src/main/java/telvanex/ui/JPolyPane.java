/*
 * Draws filled polygon sets, roadmap graphs and movable robot-orientation widgets on a panel that
 * maps a fixed real rectangle onto its inner area, and lets the user draw a new polygon by
 * clicking. paintComponent rasterizes each visible PolyPoly into horizontal spans per pixel row,
 * and mergeWithLineInfo splits overlapping spans so that shared parts take a colour from the
 * colour-combination table. The mouse handler collects clicked points and passes the list to
 * PolyDrawnListeners once a new edge meets an earlier one. Robot widgets are child components
 * placed by real coordinates; moving or turning one writes back into its RobotOrientation and
 * notifies RobotOrientationListeners.
 */
package telvanex.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

import telvanex.struc.PolyPoly;
import telvanex.struc.Roadmap;
import telvanex.struc.RobotOrientation;

public class JPolyPane extends JPanel {
    private static final Color EDIT_COLOR = new Color(61,163,27);
    
    /**
     * Real bounds of the drawing area; the constructor only accepts x1 < x2 and y1 < y2, so the
     * divisions by x2_ - x1_ and y2_ - y1_ never divide by zero.
     */
    private double x1_,y1_,x2_,y2_;
    
    private List pdListeners = new LinkedList();
    private List roListeners = new LinkedList();
    /**
     * Points of the polygon being drawn, stored flat as alternating x and y Doubles in real
     * coordinates, so the list size is always even; newPolyPoint is the latest mouse position,
     * drawn as the loose end of the outline.
     */
    private List newPolyPoints = new LinkedList();
    private Point2D.Double newPolyPoint;
    
    private List polyPolyList = new LinkedList();
    
    List robotOrientationList = new LinkedList();
    
    private List roadmapDisplayInfoList = new LinkedList();
    
    /**
     * One list per pixel row of the inner area, holding coloured spans kept in left-to-right order
     * by mergeWithLineInfo; rows without spans stay null.
     */
    private List[] lineInfo; // Indexable by y-coordinate
    
    /**
     * True when the last rasterization covered only part of the inner area, so the cached rows
     * cannot be reused.
     */
    private boolean lineInfoIncomplete;
    
    /**
     * Inner width at the last rasterization; setting it to -1 forces the next paint to rebuild
     * lineInfo.
     */
    private int previousWidth = -1;
    
    /**
     * Maps a first colour to a map from a second colour to the colour used where spans of those
     * two colours overlap.
     */
    private Map colorCombine;
    
    /**
     * location records the position the pane itself last gave the widget, so componentMoved can
     * ignore moves the pane caused; the constructor copies the point so the entry does not share
     * the caller's Point.
     */
    static class RobotOrientationListEntry {
        public RobotOrientation robot;
        public JRobotOrientation proxy;
        public Point location;
        public RobotOrientationListEntry(RobotOrientation robot,
                JRobotOrientation proxy, Point location)
        {
            this.robot = robot;
            this.proxy = proxy;
            this.location = new Point(location);
        }
    }
    
    /**
     * mode is passed to getColorCombination when this polygon's spans overlap earlier ones;
     * visible false leaves the polygon out of rasterization.
     */
    private static class PolyPolyListEntry {
        public PolyPoly poly;
        public Color color;
        public int mode;
        public boolean visible = true;
        public PolyPolyListEntry(PolyPoly poly, Color color, int mode)
        {
            this.poly = poly;
            this.color = color;
            this.mode = mode;
        }
    }
    
    private static class LineInfoWithColor {
        public Color color;
        public PolyPoly.LineInfo lineInfo;
        public LineInfoWithColor(PolyPoly.LineInfo lineInfo, Color color)
        {
            this.color = color;
            this.lineInfo = lineInfo;
        }
    }
    
    public static interface PolyDrawnListener {
        public void polyDrawn(List points);
    }
    
    public static interface RobotOrientationListener {
        public void orientationChanged(RobotOrientation newOrientation);
    }
    
    
    public JPolyPane(double x1, double y1, double x2, double y2)
    {
        // A null layout lets the robot widgets be placed by setBounds and setLocation alone.
        super(null);
        if (x1 >= x2 || y1 >= y2) {
            throw new IllegalArgumentException("JPolyPane: illegal coordinates");
        } else {
            x1_ = x1;
            y1_ = y1;
            x2_ = x2;
            y2_ = y2;
            colorCombine = new HashMap();
        }
        // A resize changes the real-to-screen mapping, so every robot widget is re-centred on its
        // real position.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                for (Iterator j = robotOrientationList.iterator();
                        j.hasNext();) {
                    repositionRobotOrientation(
                        (RobotOrientationListEntry)j.next());
                }
            }
        });
        
        MouseEventHandler mouseEventHandler = new MouseEventHandler(this);
        addMouseListener(mouseEventHandler);
        addMouseMotionListener(mouseEventHandler);
    }
    
    /**
     * Converts the real corners to screen points and widens the region by one pixel on each side,
     * so the region from p - 1 to q + 1 is repainted; it expects x1 <= x2 and y1 <= y2.
     */
    public void repaint(double x1, double y1, double x2, double y2)
    {
        Point p = realToScreenCoordinates(x1,y1);
        p.x--; p.y--;
        Point q = realToScreenCoordinates(x2,y2);
        repaint(0, p.x, p.y, q.x - p.x + 2, q.y - p.y + 2);
    }
    
    public void addPolyDrawnListener(PolyDrawnListener listener)
    {
        // contains uses equals, so adding the same listener twice registers it only once.
        if (!pdListeners.contains(listener))
            pdListeners.add(listener);
    }
    
    public void addRobotOrientationListener(RobotOrientationListener listener)
    {
        if (!roListeners.contains(listener))
            roListeners.add(listener);
    }
    
    /**
     * The widget gets the given size at the origin and is then centred on the robot's real
     * position; one listener object receives both its angle changes and its moves.
     */
    public void add(RobotOrientation ro, int width, int height, 
            boolean movable, boolean rotatable, Color c)
    {
        JRobotOrientation jro = new JRobotOrientation(ro.angle,c, 
            movable, rotatable);
        add(jro);
        jro.setBounds(0,0,width,height);
        RobotOrientationListEntry robotPanelPair 
            = new RobotOrientationListEntry(ro,jro,new Point(0,0));
        robotOrientationList.add(robotPanelPair);
        PolyPaneJRobotOrientationListener listener 
            = new PolyPaneJRobotOrientationListener(robotPanelPair);
        jro.addAngleChangedListener(listener);
        jro.addComponentListener(listener);
        repositionRobotOrientation(robotPanelPair);
    }
    
    /**
     * Matches entries by identity, so only widgets built for this very RobotOrientation object are
     * moved and turned.
     */
    public void update(RobotOrientation ro)
    {
        Iterator i = robotOrientationList.iterator();
        while (i.hasNext()) {
            RobotOrientationListEntry entry =
                (RobotOrientationListEntry)i.next();
            if (entry.robot == ro) {
                repositionRobotOrientation(entry);
                entry.proxy.setAngle(ro.angle);
            }
        }
    }
        
    
    /**
     * The polygon is not repainted here; it appears at the next paint, which rebuilds lineInfo.
     */
    public void add(PolyPoly poly, Color color, int mode)
    {
        PolyPolyListEntry entry = new PolyPolyListEntry(poly,color,mode);
        polyPolyList.add(entry);
    }
    
    public void add(RoadmapDisplayInfo rmdi)
    {
        roadmapDisplayInfoList.add(rmdi);
    }
    
    public void setVisible(PolyPoly poly, boolean visible)
    {
        Iterator i = polyPolyList.iterator();
        while (i.hasNext()) {
            PolyPolyListEntry entry = (PolyPolyListEntry)i.next();
            if (entry.poly == poly)
                entry.visible = visible;
        }
    }
    
    /**
     * Both colours null clears the whole table; c1 null removes c2 from every inner map and drops
     * maps left empty; c2 null removes every entry for c1; c null removes the single pair;
     * otherwise c is stored. For example, setColorCombination(RED, BLUE, MAGENTA) makes an overlap
     * of an earlier red span and a later blue span in mode 1 draw magenta.
     */
    public void setColorCombination(Color c1, Color c2, Color c)
    {
        if (c1 == null && c2 == null) {
            colorCombine.clear();
            return;
        }
        if (c1 == null) {
            Iterator i = colorCombine.values().iterator();
            while (i.hasNext()) {
                Map m = (Map)i.next();
                m.remove(c2);
                if (m.isEmpty())
                    i.remove();
            }
            return;
        }
        if (c2 == null) {
            colorCombine.remove(c1);
            return;
        }
        Map m = (Map)colorCombine.get(c1);
        if (c == null) {
            if (m == null)
                return;
            m.remove(c2);
            if (m.isEmpty())
                colorCombine.remove(c1);
            return;
        }
        if (m == null) {
            m = new HashMap();
            colorCombine.put(c1,m);
        }
        m.put(c2,c);
    }
    
    /**
     * Falls back to c2, the colour of the span being merged in, when mode is not 1 or no
     * combination for the pair is stored.
     */
    public Color getColorCombination(Color c1, Color c2, int mode)
    {
        if (mode != 1) {
            return c2;
        } else {
            Map m = (Map)colorCombine.get(c1);
            if (m == null) 
                return c2;
            Color c = (Color)m.get(c2);
            if (c == null)
                return c2;
            else 
                return c;
        }
    }
    
    /**
     * Centres the widget's inner area on the robot's screen point. entry.location is updated
     * before setLocation, so the componentMoved event this causes finds the location equal and is
     * ignored.
     */
    final void repositionRobotOrientation(RobotOrientationListEntry entry)
    {
        JRobotOrientation jro = entry.proxy;
        Insets insets = jro.getInsets();
        int width = jro.getWidth() - insets.left - insets.right;
        int height = jro.getHeight() - insets.top - insets.bottom;
        int x = insets.left + width / 2;
        int y = insets.top + height / 2;
        Point p = realToScreenCoordinates(entry.robot.x, entry.robot.y);
        p.x -= x;
        p.y -= y;
        entry.location.x = p.x; entry.location.y = p.y;
        jro.setLocation(p);
    }
    
    /**
     * Linear map from real to screen coordinates, rounded to the nearest pixel. With x from 0 to
     * 10, an inner width of 200 and a left inset of 5, x = 2.5 maps to 5 + round(2.5 * 200 / 10) =
     * 55.
     */
    private Point realToScreenCoordinates(double x, double y)
    {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        int x1 = insets.left, y1 = insets.top;
        x -= x1_;
        y -= y1_;
        x1 += (int)Math.round(x * width / (x2_ - x1_));
        y1 += (int)Math.round(y * height / (y2_ - y1_));
        return new Point(x1,y1);
    }
    
    /**
     * Inverse of realToScreenCoordinates without rounding; with the same numbers, screen x 55 maps
     * back to 0 + 10 * 50 / 200 = 2.5.
     */
    private Point2D.Double screenToRealCoordinates(int x, int y)
    {
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        int x1 = insets.left, y1 = insets.top;
        x -= x1;
        y -= y1;
        double rx1 = x1_ + (x2_ - x1_) * x / width;
        double ry1 = y1_ + (y2_ - y1_) * y / height;
        return new Point2D.Double(rx1,ry1);
    }
    
    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        Insets insets = getInsets();
        int width = getWidth() - insets.left - insets.right;
        int height = getHeight() - insets.top - insets.bottom;
        // With no inner area nothing is drawn, not even the roadmaps or the polygon outline.
        if (width <= 0 || height <= 0)
            return;
        int x1 = insets.left, y1 = insets.top;
        // The clip is clamped to the inner area, so later row indices stay within lineInfo.
        Rectangle clip = g.getClipBounds();
        if (clip == null)
            clip = new Rectangle(x1,y1,width,height);
        else {
            int x2 = clip.x + clip.width, y2 = clip.y + clip.height;
            int x3 = x1 + width, y3 = y1 + height;
            if (clip.x < x1)
                clip.x = x1;
            if (clip.y < y1)
                clip.y = y1;
            if (x2 > x3)
                x2 = x3;
            if (y2 > y3)
                y2 = y3;
            clip.width = x2 - clip.x;
            clip.height = y2 - clip.y;
        }
        // clip origin relative to the inner area
        int yOffset = clip.y - y1;
        int xOffset = clip.x - x1;
        
        // Raster data is reused only while a polygon is being drawn, and only when it covers the
        // full area at the same size; a partial clip marks it incomplete so the next paint
        // rebuilds it.
        if (lineInfo == null || lineInfoIncomplete ||
                height != lineInfo.length || previousWidth != width ||
                newPolyPoints.isEmpty()) {
            // Real bounds of the clip, mapping pixel 0 to x1_ and pixel width - 1 to x2_; with a
            // width of 101 over 0 to 10, pixel 100 maps to 10.
            double rx1 = x1_ + (double) xOffset / (width - 1) * (x2_ - x1_);
            double rx2 = x1_ + (double) (xOffset + clip.width - 1) / (width - 1) * (x2_ - x1_);
            double ry1 = y1_ + (double) yOffset / (height - 1) * (y2_ - y1_);
            double ry2 = y1_ + (double) (yOffset + clip.height - 1) / (height - 1) * (y2_ - y1_);
            // A new array is sized to the full inner height on every rebuild; rows outside the
            // clip stay null.
            lineInfo = new List[height];
            lineInfoIncomplete = (clip.height != height || 
                clip.width != width);
            previousWidth = width;
            Iterator i = polyPolyList.iterator();
            while (i.hasNext()) {
                PolyPolyListEntry entry = (PolyPolyListEntry)i.next();
                if (!entry.visible)
                    continue;
                // Spans are shifted by the clip offset so their rows and columns index the inner
                // area; polygons later in polyPolyList are merged over those before them.
                Iterator j = entry.poly.rasterize(rx1,ry1,rx2,ry2,clip.width,clip.height);
                while (j.hasNext()) {
                    PolyPoly.LineInfo liwoColor = (PolyPoly.LineInfo)j.next();
                    liwoColor.y += yOffset;
                    liwoColor.left += xOffset;
                    liwoColor.right += xOffset;
                    mergeWithLineInfo(liwoColor,entry.color,entry.mode);
                }
            }
        }
        // Each span is filled as a one-pixel-high rectangle; only rows inside the clip are drawn.
        for (int i = yOffset; i < yOffset + clip.height; i++) {
            if (lineInfo[i] == null)
                continue;
            Iterator j = lineInfo[i].iterator();
            while (j.hasNext()) {
                LineInfoWithColor entry = (LineInfoWithColor)j.next();
                g.setColor(entry.color);
                g.fillRect(x1 + entry.lineInfo.left, y1 + i,
                    entry.lineInfo.right - entry.lineInfo.left + 1, 1);
            }
        }
        
        // paint the RoadmapDisplayInfo's
        {
            Iterator i = roadmapDisplayInfoList.iterator();
            while (i.hasNext()) {
                RoadmapDisplayInfo rmdi = (RoadmapDisplayInfo)i.next();
                // Each node in a connection group gets a line to each of its successors in the
                // group's colour, using the same mapping as realToScreenCoordinates.
                for (int j = 0; j < rmdi.numConnectionGroups(); j++) {
                    g.setColor(rmdi.connectionColor(j));
                    for (Iterator k = rmdi.connectionsIterator(j);
                            k.hasNext();) {
                        Roadmap.Node node = (Roadmap.Node)k.next();
                        RobotOrientation ronode = node.orientation();
                        int nx = x1 + (int)Math.round((ronode.x - x1_)*width/(x2_-x1_));
                        int ny = y1 + (int)Math.round((ronode.y - y1_)*height/(y2_ - y1_));
                        for (Iterator l = node.successors(); l.hasNext();) {
                            ronode = ((Roadmap.Node)l.next()).orientation();
                            int nx2 = x1 + (int)Math.round((ronode.x - x1_)*width/(x2_-x1_));
                            int ny2 = y1 + (int)Math.round((ronode.y - y1_)*height/(y2_ - y1_));
                            g.drawLine(nx,ny,nx2,ny2);
                        }
                    }
                }
                for (int j = 0; j < rmdi.numDirectionGroups(); j++) {
                    g.setColor(rmdi.directionColor(j));
                    for (Iterator k = rmdi.directionsIterator(j); 
                            k.hasNext();) {
                        Roadmap.Node node = (Roadmap.Node)k.next();
                        // Each direction node gets a 10-pixel tick from its position along its
                        // angle, taken in radians by Math.cos and Math.sin.
                        double length = 10.0;
                        RobotOrientation ronode = node.orientation();
                        int nx = x1 + (int)Math.round((ronode.x - x1_)*width/(x2_-x1_));
                        int ny = y1 + (int)Math.round((ronode.y - y1_)*height/(y2_ - y1_));
                        double xdiff = length * Math.cos(ronode.angle);
                        double ydiff = length * Math.sin(ronode.angle);
                        g.drawLine(nx,ny,nx + (int)Math.round(xdiff),
                            ny + (int)Math.round(ydiff));
                    }
                }
                for (int j = 0; j < rmdi.numLocationGroups(); j++) {
                    g.setColor(rmdi.locationColor(j));
                    for (Iterator k = rmdi.locationsIterator(j);
                            k.hasNext();) {
                        Roadmap.Node node = (Roadmap.Node)k.next();
                        RobotOrientation ronode = node.orientation();
                        int nx = x1 + (int)Math.round((ronode.x - x1_)*width/(x2_-x1_));
                        int ny = y1 + (int)Math.round((ronode.y - y1_)*height/(y2_ - y1_));
                        // A 3 by 3 pixel square centred on the node's screen point.
                        g.fillRect(nx - 1,ny - 1,3,3);
                    }
                }
            }
        }
                
        
        // paint the newPolyPoints
        if (!newPolyPoints.isEmpty()) {
            g.setColor(EDIT_COLOR);
            // The loop body runs once: it joins the stored points in order and then draws the
            // loose edge to newPolyPoint. The list is known to hold at least one pair here, and
            // newPolyPoint is set on every click that adds a point.
            for (Iterator i = newPolyPoints.iterator();;) {
                double x = ((Double)i.next()).doubleValue();
                double y = ((Double)i.next()).doubleValue();
                Point p = realToScreenCoordinates(x,y);
                for (;i.hasNext();) {
                    Point p1 = p;
                    x = ((Double)i.next()).doubleValue();
                    y = ((Double)i.next()).doubleValue();
                    p = realToScreenCoordinates(x,y);
                    g.drawLine(p1.x,p1.y,p.x,p.y);
                }
                Point p1 = p;
                p = realToScreenCoordinates(newPolyPoint.x,newPolyPoint.y);
                g.drawLine(p1.x,p1.y,p.x,p.y);
                break;
            }
        }
        
    }
    
    /**
     * Inserts a span into its row so the row stays sorted by position. On an overlap the existing
     * span is removed and both spans are split with intersectLineInfo: the new span's leading
     * piece keeps c1, the old span's leading piece keeps its colour, and the shared middle gets
     * the combined colour. Any trailing piece of the new span continues the scan against later
     * spans.
     */
    private void mergeWithLineInfo(PolyPoly.LineInfo li1, Color c1, int mode)
    {
        int y = li1.y;
        // The first span on an empty row needs no merging.
        if (lineInfo[y] == null) {
            lineInfo[y] = new LinkedList();
            lineInfo[y].add(new LineInfoWithColor(li1,c1));
            return;
        }
        ListIterator i = lineInfo[y].listIterator();
        while (i.hasNext()) {
            LineInfoWithColor entry = (LineInfoWithColor)i.next();
            PolyPoly.LineInfo li2 = entry.lineInfo;
            if (li2.after(li1)) {
                // Stepping back makes the add insert in front of the span that lies after li1.
                i.previous();
                i.add(new LineInfoWithColor(li1,c1));
                return;
            }
            else if (li2.trueOverlapWith(li1)) {
                i.remove();
                PolyPoly.LineInfo[] segments1 
                    = PolyPoly.LineInfo.intersectLineInfo(li1,li2);
                PolyPoly.LineInfo[] segments2
                    = PolyPoly.LineInfo.intersectLineInfo(li2,li1);
                if (segments1[0] != null)
                    i.add(new LineInfoWithColor(segments1[0],c1));
                if (segments2[0] != null)
                    i.add(new LineInfoWithColor(segments2[0],entry.color));
                if (segments1[1] != null) 
                    i.add(new LineInfoWithColor(segments1[1],
                        getColorCombination(entry.color,c1,mode)));
                // When nothing of the new span remains, the old span's trailing piece, if any,
                // ends the merge.
                if (segments1[2] == null) {
                    if (segments2[2] != null)
                        i.add(new LineInfoWithColor(segments2[2],entry.color));
                    return;
                }
                li1 = segments1[2];
            }
        }
        // Whatever is left of the new span lies after every span in the row and goes at the end.
        i.add(new LineInfoWithColor(li1,c1));
    }
    
    private static class MouseEventHandler extends MouseInputAdapter {
        private final JPolyPane pane;
        
        private MouseEventHandler(JPolyPane pane)
        {
            this.pane = pane;
        }
        
        /**
         * Clicks are ignored unless someone listens for finished polygons; the left button adds a
         * point and the right button removes the last one.
         */
        public void mouseClicked(MouseEvent e)
        {
            if (pane.pdListeners.isEmpty())
                return;
            int modifiers = e.getModifiers();
            if ((modifiers & InputEvent.BUTTON1_MASK) != 0) {
                Point2D.Double p 
                    = pane.screenToRealCoordinates(e.getX(),e.getY());
                pane.newPolyPoint = p;
                List list = pane.newPolyPoints;
                
                // Don't add the point if it is yet again the same point
                if (!list.isEmpty()) {
                    double x = p.x;
                    double y = p.y;
                    // The last two entries are the previous vertex; a click within 1e-11 of it in
                    // both coordinates is dropped.
                    double x1 = ((Double)list.get(list.size()-2))
                        .doubleValue();
                    double y1 = ((Double)list.get(list.size()-1))
                        .doubleValue();
                    if (Math.abs(x1 - x) < 1e-11
                            && Math.abs(y1 - y) < 1e-11)
                        return;
                    
                // Check for overlapping line segments
                    {
                        // Tests the new edge from the previous vertex to the click against every
                        // earlier edge. A type of 0 is accepted, and a type of 1 only for the edge
                        // ending at the previous vertex, which the new edge always touches; any
                        // other result closes the polygon.
                        boolean overlapping = false;
                        Iterator k = list.iterator();
                        double x2 = ((Double)k.next()).doubleValue();
                        double y2 = ((Double)k.next()).doubleValue();
                        while (k.hasNext()) {
                            
                            double x3 = x2; 
                            double y3 = y2;
                            x2 = ((Double)k.next()).doubleValue();
                            y2 = ((Double)k.next()).doubleValue();
                            int type = PolyPoly.lineIntersectionType(x1,y1,x,y,
                                x3,y3,x2,y2);
                            if (type == 0)
                                continue;
                            if (type == 1
                                    && x2 == x1 && y2 == y1)
                                continue;
                            // Otherwise, we have overlapping line segments
                            overlapping = true;
                            break;
                        }
                        // The point is stored even when it closes the polygon, so the list handed
                        // to listeners ends with the closing click.
                        list.add(new Double(x));
                        list.add(new Double(y));
                        // an intersection closes the polygon
                        if (overlapping) {
                            // A fresh list is started so later clicks do not alter the list the
                            // listeners received, and previousWidth = -1 forces the raster to be
                            // rebuilt.
                            pane.previousWidth = -1;
                            pane.newPolyPoints = new LinkedList();
                            Iterator i = pane.pdListeners.iterator();
                            while (i.hasNext()) {
                                PolyDrawnListener entry = (PolyDrawnListener) i.next();
                                entry.polyDrawn(list);
                            }
                        }
                    }
                    
                } 
                
                // list.isEmpty()
                else {
                    // The first click only starts the outline; with a single point there is no
                    // edge to test.
                    list.add(new Double(p.x));
                    list.add(new Double(p.y));
                }
                
                pane.repaint();
            }
            
            // Right control was clicked, remove last point
            else if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
                List list = pane.newPolyPoints;
                if (list.isEmpty())
                    return;
                Point2D.Double p
                    = pane.screenToRealCoordinates(e.getX(),e.getY());
                
                pane.newPolyPoint = p;
                // Removes y and then x of the last pair; when the list becomes empty, the loose
                // outline disappears at the next paint.
                list.remove(list.size() - 1);
                list.remove(list.size() - 1);
                pane.repaint();
            }
        }
        
        /**
         * The loose end follows the mouse only while a polygon is being drawn and someone listens
         * for it.
         */
        public void mouseMoved(MouseEvent e)
        {
            if (pane.newPolyPoints.isEmpty())
                return;
            if (pane.pdListeners.isEmpty())
                return;
            pane.newPolyPoint 
                = pane.screenToRealCoordinates(e.getX(),e.getY());
            pane.repaint();
        }
    }
    
    /**
     * One listener per widget, tied to its list entry, turning the widget's angle changes and
     * moves into RobotOrientation updates.
     */
    private class PolyPaneJRobotOrientationListener 
            implements JRobotOrientation.AngleChangedListener, 
                ComponentListener {
        private RobotOrientationListEntry entry;
        
        public PolyPaneJRobotOrientationListener(
                RobotOrientationListEntry entry)
        {
            this.entry = entry;
        }
        
        /**
         * Writes the angle straight into the RobotOrientation object shared with the caller before
         * notifying listeners.
         */
        public void angleChanged(double newAngle)
        {
            entry.robot.angle = newAngle;
            notifyRobotOrientationListeners();
        }
        
        
        public void componentHidden(ComponentEvent e) { }
        public void componentResized(ComponentEvent e) { }
        public void componentShown(ComponentEvent e) { }
        public void componentMoved(ComponentEvent e)
        {
            JRobotOrientation jro = entry.proxy;
            Point p = jro.getLocation();
            if (p.equals(entry.location))  // the change wasn't a move
                return;
            // Converts the widget's inner centre back to real coordinates, reversing
            // repositionRobotOrientation, and stores them in the robot.
            Insets insets = jro.getInsets();
            int width = jro.getWidth() - insets.left - insets.right;
            int height = jro.getHeight() - insets.top - insets.bottom;
            int x = insets.left + width / 2;
            int y = insets.top + height / 2;
            p.x += x; p.y += y;
            Point2D.Double real = screenToRealCoordinates(p.x,p.y);
            entry.robot.x = real.x; entry.robot.y = real.y;
            notifyRobotOrientationListeners();
        }
        
        private void notifyRobotOrientationListeners()
        {
            Iterator i = roListeners.iterator();
            while (i.hasNext()) {
                RobotOrientationListener listener = (RobotOrientationListener)i.next();
                listener.orientationChanged(entry.robot);
            }
        }
    }
    
    
}
