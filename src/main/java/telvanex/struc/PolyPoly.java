package telvanex.struc;

import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An area covered by polygons; it may be empty and may have holes. The JDK's Area does the
 * union, difference and transformations, so no polygon clipping of our own is needed. Every
 * change is made in place, because the panes and the planner hold the same objects.
 */
public class PolyPoly {

    private Area area;

    /**
     * The closed outlines as x,y pairs, one array per loop. They are read off area when needed
     * and dropped at every change of area.
     */
    private double[][] loops;

    public PolyPoly()
    {
        area = new Area();
    }

    public PolyPoly(PolyPoly p)
    {
        // The copy has its own Area, so changing one PolyPoly leaves the other as it is.
        area = new Area(p.area);
    }

    private PolyPoly(Area area)
    {
        this.area = area;
    }

    /** Reads what toString wrote: loops separated by ';', each a list of x y pairs. */
    public PolyPoly(String s)
    {
        // Even-odd filling makes a loop inside another loop a hole.
        Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
        StringTokenizer loopTokens = new StringTokenizer(s, ";");
        while (loopTokens.hasMoreTokens()) {
            StringTokenizer t = new StringTokenizer(loopTokens.nextToken());
            // Each loop must hold at least one x y pair, and every x needs its y; an empty string
            // gives an empty area.
            path.moveTo(Double.parseDouble(t.nextToken()), Double.parseDouble(t.nextToken()));
            while (t.hasMoreTokens())
                path.lineTo(Double.parseDouble(t.nextToken()), Double.parseDouble(t.nextToken()));
            path.closePath();
        }
        area = new Area(path);
    }

    /**
     * Builds the polygon that a drawing in JPolyPane closes, from its points as x,y Doubles. The
     * newest segment crosses or touches the first earlier segment found from the start, so the
     * loop runs from that crossing point through the points drawn after the crossed segment and
     * back. A drawing without such a crossing is taken as one closed polygon.
     */
    public PolyPoly(List points)
    {
        // The values alternate x and y; an odd last value is ignored, as n counts whole points.
        double[] p = new double[points.size()];
        Iterator it = points.iterator();
        for (int i = 0; i < p.length; i++)
            p[i] = ((Double)it.next()).doubleValue();
        int n = p.length / 2;
        double[] loop = p;
        for (int k = 0; k + 2 < n; k++) {
            // the newest segment runs from point n-2 to point n-1; the segment ending in point
            // n-2 shares that point with it, which is no crossing (see JPolyPane)
            double ax = p[2*n-4], ay = p[2*n-3], bx = p[2*n-2], by = p[2*n-1];
            double cx = p[2*k], cy = p[2*k+1], dx = p[2*k+2], dy = p[2*k+3];
            int type = lineIntersectionType(ax, ay, bx, by, cx, cy, dx, dy);
            // The segment before the newest one touches it only at their shared point; that touch
            // is skipped, any other touch closes the loop.
            if (type == 0 || type == 1 && dx == ax && dy == ay)
                continue;
            double denominator = (bx - ax) * (dy - cy) - (by - ay) * (dx - cx);
            // The loop holds the crossing point and points k+1 to n-2: with 6 points and a
            // crossing of segment 1, that is 4 points, 8 values.
            loop = new double[2 * (n - 1 - k)];
            if (denominator == 0) {
                // segments on one line enclose nothing; the loop only needs a start
                loop[0] = dx;
                loop[1] = dy;
            } else {
                // t is where the line through a and b meets the line through c and d, measured
                // along a to b.
                double t = ((cx - ax) * (dy - cy) - (cy - ay) * (dx - cx)) / denominator;
                loop[0] = ax + t * (bx - ax);
                loop[1] = ay + t * (by - ay);
            }
            System.arraycopy(p, 2*k+2, loop, 2, loop.length - 2);
            break;
        }
        area = new Area();
        // Fewer than three points enclose nothing, and the area stays empty.
        if (loop.length >= 6) {
            Path2D.Double path = new Path2D.Double(Path2D.WIND_EVEN_ODD);
            path.moveTo(loop[0], loop[1]);
            for (int i = 2; i < loop.length; i += 2)
                path.lineTo(loop[i], loop[i+1]);
            path.closePath();
            area = new Area(path);
        }
    }

    public void clear()
    {
        // reset empties the same Area, so every holder of this object sees it empty.
        area.reset();
        loops = null;
    }

    public boolean isEmpty()
    {
        return area.isEmpty();
    }

    public void uniteWith(PolyPoly p)
    {
        area.add(p.area);
        loops = null;
    }

    public void subtract(PolyPoly p)
    {
        area.subtract(p.area);
        loops = null;
    }

    public void move(double dx, double dy)
    {
        area.transform(AffineTransform.getTranslateInstance(dx, dy));
        loops = null;
    }

    /**
     * Turns by angle about (cx, cy); as y grows downwards on screen, a positive angle turns
     * clockwise there, as JRobotOrientation draws it.
     */
    public void rotate(double angle, double cx, double cy)
    {
        area.transform(AffineTransform.getRotateInstance(angle, cx, cy));
        loops = null;
    }

    public void rotate(double angle)
    {
        rotate(angle, 0, 0);
    }

    /** Returns null for an empty area, which has no box. */
    public Rectangle boundingBox()
    {
        // Callers must allow for null.
        if (area.isEmpty())
            return null;
        Rectangle2D b = area.getBounds2D();
        return new Rectangle(b.getMinX(), b.getMinY(), b.getMaxX(), b.getMaxY());
    }

    /**
     * Tells whether the robot, placed at the configuration, overlaps this area; touching counts.
     * The outlines are tested against each other first. Where no two of them meet, the areas
     * overlap only if one holds a whole loop of the other, so one point of each loop tells.
     */
    public boolean overlaps(PolyPoly robot, RobotOrientation at)
    {
        // Robot loops are in the robot's own frame; each point is turned by the angle about the
        // origin, then moved to (x, y).
        double[][] c = loops(), r = robot.loops();
        double cos = Math.cos(at.angle), sin = Math.sin(at.angle);
        double[][] placed = new double[r.length][];
        // The box of the placed robot lets edges far from it be skipped.
        double minX = Double.POSITIVE_INFINITY, minY = minX, maxX = -minX, maxY = -minX;
        for (int i = 0; i < r.length; i++) {
            placed[i] = new double[r[i].length];
            for (int j = 0; j < r[i].length; j += 2) {
                double x = at.x + cos * r[i][j] - sin * r[i][j+1];
                double y = at.y + sin * r[i][j] + cos * r[i][j+1];
                placed[i][j] = x;
                placed[i][j+1] = y;
                minX = Math.min(minX, x);
                minY = Math.min(minY, y);
                maxX = Math.max(maxX, x);
                maxY = Math.max(maxY, y);
            }
        }
        for (int i = 0; i < c.length; i++) {
            for (int j = 0; j < c[i].length; j += 2) {
                // k wraps to 0, so the last point of a loop joins the first.
                int k = (j + 2) % c[i].length;
                double x1 = c[i][j], y1 = c[i][j+1], x2 = c[i][k], y2 = c[i][k+1];
                // only edges that reach into the robot's box can meet its outline
                if (Math.max(x1, x2) < minX || Math.min(x1, x2) > maxX
                        || Math.max(y1, y2) < minY || Math.min(y1, y2) > maxY)
                    continue;
                for (int m = 0; m < placed.length; m++) {
                    double[] q = placed[m];
                    for (int l = 0; l < q.length; l += 2) {
                        int o = (l + 2) % q.length;
                        if (lineIntersectionType(x1, y1, x2, y2, q[l], q[l+1], q[o], q[o+1]) != 0)
                            return true;
                    }
                }
            }
        }
        // No outlines meet here, so a robot loop inside the course has its first point in the
        // area; a robot or course with no loops never overlaps.
        for (int i = 0; i < placed.length; i++)
            if (area.contains(placed[i][0], placed[i][1]))
                return true;
        for (int i = 0; i < c.length; i++) {
            // the course point, taken back into the robot's own frame
            double dx = c[i][0] - at.x, dy = c[i][1] - at.y;
            // Turning by minus the angle undoes the robot's turn.
            if (robot.area.contains(cos * dx + sin * dy, cos * dy - sin * dx))
                return true;
        }
        return false;
    }

    /**
     * The area of all a - b with a in this area and b in the robot: the positions where the robot,
     * turned as it is, overlaps this area. The boundary of that area lies where the mirrored robot
     * is swept along the edges of this one; copies of this area and of the mirrored robot, moved
     * to a point of each loop of the other, fill the inside.
     */
    public PolyPoly minkowskiSumWithMirrored(PolyPoly robot)
    {
        double[][] a = loops(), b = robot.loops();
        LinkedList pieces = new LinkedList();
        for (int i = 0; i < b.length; i++)
            pieces.add(area.createTransformedArea(
                AffineTransform.getTranslateInstance(-b[i][0], -b[i][1])));
        for (int i = 0; i < a.length; i++) {
            for (int j = 0; j < a[i].length; j += 2) {
                int k = (j + 2) % a[i].length;
                double x = a[i][j], y = a[i][j+1];
                // the swept robot starts as the mirrored robot at the edge's first point
                pieces.add(robot.area.createTransformedArea(new AffineTransform(-1, 0, 0, -1, x, y)));
                for (int m = 0; m < b.length; m++)
                    addSweep(b[m], x, y, a[i][k] - x, a[i][k+1] - y, pieces);
            }
        }
        // Uniting neighbours pairwise keeps the pieces small for longer than adding them one by
        // one to an ever larger area.
        while (pieces.size() > 1) {
            Area first = (Area)pieces.removeFirst();
            first.add((Area)pieces.removeFirst());
            pieces.addLast(first);
        }
        // An empty course or robot gives an empty area.
        return new PolyPoly(pieces.isEmpty() ? new Area() : (Area)pieces.getFirst());
    }

    /**
     * Adds the area that the mirrored robot loop q, placed at (x, y), sweeps along (ex, ey) beyond
     * where it starts. A run of edges that all cross the sweep direction the same way is a chain
     * monotone across it, so chain and moved chain bound a simple polygon; edges along the sweep
     * direction sweep out nothing.
     */
    private static void addSweep(double[] q, double x, double y, double ex, double ey, List pieces)
    {
        int n = q.length / 2;
        int[] side = new int[n];
        for (int j = 0; j < n; j++) {
            int k = (j + 1) % n;
            // The sign of the cross product of the sweep direction and edge j: which way the edge
            // crosses the sweep, 0 for an edge along it.
            side[j] = (int)Math.signum(ex * (q[2*j+1] - q[2*k+1]) - ey * (q[2*j] - q[2*k]));
        }
        int start = 0;
        // Starting where the side changes keeps a run from being split at the wrap; when all sides
        // are equal, start stays 0 and one run takes all n edges.
        for (int j = 0; j < n; j++) {
            if (side[j] != side[(j + n - 1) % n]) {
                start = j;
                break;
            }
        }
        for (int done = 0; done < n; ) {
            int j = (start + done) % n;
            int length = 1;
            // done plus length never passes n, so no edge is swept twice.
            while (done + length < n && side[(j + length) % n] == side[j])
                length++;
            if (side[j] != 0) {
                Path2D.Double path = new Path2D.Double();
                // A run of length edges has length+1 points: the chain at its start, then back
                // along the chain moved by (ex, ey).
                path.moveTo(x - q[2*j], y - q[2*j+1]);
                for (int v = 1; v <= length; v++) {
                    int w = (j + v) % n;
                    path.lineTo(x - q[2*w], y - q[2*w+1]);
                }
                for (int v = length; v >= 0; v--) {
                    int w = (j + v) % n;
                    path.lineTo(x + ex - q[2*w], y + ey - q[2*w+1]);
                }
                path.closePath();
                pieces.add(new Area(path));
            }
            done += length;
        }
    }

    /**
     * Returns a LineInfo for each run of covered pixels in a row. The real point (ax1, ay1) is
     * pixel (0, 0) and (ax2, ay2) is pixel (width-1, height-1); a pixel is covered when its
     * centre point lies in the area.
     */
    public Iterator rasterize(double ax1, double ay1, double ax2, double ay2, int width, int height)
    {
        List runs = new LinkedList();
        if (width <= 0 || height <= 0)
            return runs.iterator();
        // a single pixel row or column needs no scale
        double sx = width > 1 ? (width - 1) / (ax2 - ax1) : 1;
        double sy = height > 1 ? (height - 1) / (ay2 - ay1) : 1;
        List[] rows = new List[height];
        double[][] l = loops();
        for (int i = 0; i < l.length; i++) {
            for (int j = 0; j < l[i].length; j += 2) {
                int k = (j + 2) % l[i].length;
                double x1 = (l[i][j] - ax1) * sx, y1 = (l[i][j+1] - ay1) * sy;
                double x2 = (l[i][k] - ax1) * sx, y2 = (l[i][k+1] - ay1) * sy;
                // an edge crosses the rows from its lower y up to but not including its upper y,
                // so a vertex shared by two edges counts once
                int from = Math.max(0, (int)Math.ceil(Math.min(y1, y2)));
                int to = Math.min(height - 1, (int)Math.ceil(Math.max(y1, y2)) - 1);
                for (int r = from; r <= to; r++) {
                    if (rows[r] == null)
                        rows[r] = new ArrayList();
                    rows[r].add(Double.valueOf(x1 + (r - y1) * (x2 - x1) / (y2 - y1)));
                }
            }
        }
        // The outlines of an Area never cross, so the sorted crossings of a row pair up into
        // the spans inside it.
        for (int r = 0; r < height; r++) {
            if (rows[r] == null)
                continue;
            Collections.sort(rows[r]);
            for (int j = 0; j + 1 < rows[r].size(); j += 2) {
                // Covered pixels have their centre x between the pair, so the left end rounds up
                // and the right end down.
                int left = (int)Math.max(0, Math.ceil(((Double)rows[r].get(j)).doubleValue()));
                int right = (int)Math.min(width - 1, Math.floor(((Double)rows[r].get(j+1)).doubleValue()));
                if (left <= right)
                    runs.add(new LineInfo(r, left, right));
            }
        }
        return runs.iterator();
    }

    /**
     * Returns 0 when the segments (x1,y1)-(x2,y2) and (x3,y3)-(x4,y4) have no common point, 1
     * when they only touch in a single point that is an end point of one of them, and 2 when
     * they cross or overlap.
     */
    public static int lineIntersectionType(double x1, double y1, double x2, double y2,
            double x3, double y3, double x4, double y4)
    {
        double d1 = side(x3, y3, x4, y4, x1, y1);
        double d2 = side(x3, y3, x4, y4, x2, y2);
        double d3 = side(x1, y1, x2, y2, x3, y3);
        double d4 = side(x1, y1, x2, y2, x4, y4);
        if (d1 == 0 && d2 == 0) {
            // on one line: compare their extents along the axis the line runs most along
            boolean alongX = Math.abs(x2 - x1) + Math.abs(x4 - x3) >= Math.abs(y2 - y1) + Math.abs(y4 - y3);
            double a1 = alongX ? x1 : y1, a2 = alongX ? x2 : y2;
            double b1 = alongX ? x3 : y3, b2 = alongX ? x4 : y4;
            double low = Math.max(Math.min(a1, a2), Math.min(b1, b2));
            double high = Math.min(Math.max(a1, a2), Math.max(b1, b2));
            // low above high means the extents are apart, equal means they meet at an end point
            // only: (0,0)-(1,0) and (1,0)-(2,0) give 1.
            return low > high ? 0 : low == high ? 1 : 2;
        }
        // Both segments have their ends strictly on opposite sides of the other's line, so they
        // cross.
        if ((d1 > 0 && d2 < 0 || d1 < 0 && d2 > 0) && (d3 > 0 && d4 < 0 || d3 < 0 && d4 > 0))
            return 2;
        // An end point on the other segment's line and within its extent is a touch at an end
        // point.
        if (d1 == 0 && within(x3, y3, x4, y4, x1, y1) || d2 == 0 && within(x3, y3, x4, y4, x2, y2)
                || d3 == 0 && within(x1, y1, x2, y2, x3, y3) || d4 == 0 && within(x1, y1, x2, y2, x4, y4))
            return 1;
        return 0;
    }

    /** Positive, negative or 0 as (px,py) lies on the one side of the line through a and b, the other, or on it. */
    private static double side(double ax, double ay, double bx, double by, double px, double py)
    {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    /** For a point on the line through a and b: whether it lies on the segment. */
    private static boolean within(double ax, double ay, double bx, double by, double px, double py)
    {
        // Only a box test, which answers the question just for points already on the line.
        return Math.min(ax, bx) <= px && px <= Math.max(ax, bx) && Math.min(ay, by) <= py && py <= Math.max(ay, by);
    }

    /** The area on one line, as PolyPoly(String) reads it; an empty area gives "". */
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        double[][] l = loops();
        for (int i = 0; i < l.length; i++) {
            if (i > 0)
                s.append(';');
            for (int j = 0; j < l[i].length; j++) {
                if (j > 0)
                    s.append(' ');
                // Double values print in a form parseDouble reads back exactly.
                s.append(l[i][j]);
            }
        }
        return s.toString();
    }

    private double[][] loops()
    {
        if (loops == null) {
            List result = new ArrayList();
            List loop = new ArrayList();
            double[] coords = new double[6];
            // an Area built from polygons has straight edges only
            for (PathIterator i = area.getPathIterator(null); !i.isDone(); i.next()) {
                // Straight segments put their point in coords[0] and coords[1].
                int type = i.currentSegment(coords);
                if (type == PathIterator.SEG_MOVETO)
                    loop.clear();
                if (type != PathIterator.SEG_CLOSE) {
                    loop.add(Double.valueOf(coords[0]));
                    loop.add(Double.valueOf(coords[1]));
                    continue;
                }
                // a closing point that repeats the first one adds nothing
                int size = loop.size();
                // Double.equals compares the exact values of the repeated start point.
                if (size >= 4 && loop.get(0).equals(loop.get(size - 2)) && loop.get(1).equals(loop.get(size - 1)))
                    size -= 2;
                // A loop of fewer than three points encloses nothing and is dropped.
                if (size >= 6) {
                    double[] points = new double[size];
                    for (int j = 0; j < size; j++)
                        points[j] = ((Double)loop.get(j)).doubleValue();
                    result.add(points);
                }
                loop.clear();
            }
            // Kept until the next change of area sets loops to null.
            loops = (double[][])result.toArray(new double[result.size()][]);
        }
        return loops;
    }

    /** A box; (x1, y1) is the top left corner, as y grows downwards. */
    public static class Rectangle {
        public double x1, y1, x2, y2;

        public Rectangle(double x1, double y1, double x2, double y2)
        {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }

    /** A run of pixels in row y, from left to right inclusive. */
    public static class LineInfo {
        public int y, left, right;

        public LineInfo(int y, int left, int right)
        {
            this.y = y;
            this.left = left;
            this.right = right;
        }

        /** Whether this run lies wholly right of o. */
        public boolean after(LineInfo o)
        {
            // Both runs are taken to lie in one row.
            return left > o.right;
        }

        /** Whether the runs share a pixel. */
        public boolean trueOverlapWith(LineInfo o)
        {
            return left <= o.right && o.left <= right;
        }

        /**
         * Cuts a by b into the part of a left of b, the part within b and the part right of b;
         * each is null when empty.
         */
        public static LineInfo[] intersectLineInfo(LineInfo a, LineInfo b)
        {
            LineInfo[] parts = new LineInfo[3];
            if (a.left < b.left)
                parts[0] = new LineInfo(a.y, a.left, Math.min(a.right, b.left - 1));
            if (a.left <= b.right && b.left <= a.right)
                parts[1] = new LineInfo(a.y, Math.max(a.left, b.left), Math.min(a.right, b.right));
            if (a.right > b.right)
                parts[2] = new LineInfo(a.y, Math.max(a.left, b.right + 1), a.right);
            return parts;
        }
    }
}
