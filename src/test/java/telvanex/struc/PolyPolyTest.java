/*
 * Exercises PolyPoly, a set of polygon loops built from a flat x,y list or from a string whose
 * loops are separated by ';', and read back by toString. The helpers feed every check. points
 * boxes coordinates into the list form the constructor takes. box lists a rectangle's four
 * corners. runs turns each LineInfo that rasterize yields into "row:left-right" text. covers asks
 * whether a single point is inside. The tests cover how a drawing closes, subtraction,
 * rasterizing, rotation, segment intersection, the splitting of runs and the Minkowski sum used
 * for collision checks.
 */
package telvanex.struc;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class PolyPolyTest {

    static List points(double... xy) {
        List list = new ArrayList();
        for (double d : xy)
            list.add(Double.valueOf(d));
        return list;
    }

    static PolyPoly box(double x1, double y1, double x2, double y2) {
        return new PolyPoly(points(x1, y1, x2, y1, x2, y2, x1, y2));
    }

    static List runs(PolyPoly p, int size) {
        List runs = new ArrayList();
        // The area 0..size-1 is split into size pixels per axis, so pixel centres fall on the
        // integers 0..size-1.
        for (Iterator i = p.rasterize(0, 0, size - 1, size - 1, size, size); i.hasNext();) {
            PolyPoly.LineInfo l = (PolyPoly.LineInfo) i.next();
            runs.add(l.y + ":" + l.left + "-" + l.right);
        }
        return runs;
    }

    /** Whether the pixel at (x, y) is covered. */
    static boolean covers(PolyPoly p, double x, double y) {
        // A 2×2 grid over x..x+1 puts the centre of pixel (0,0) exactly on (x, y). The point
        // counts as covered only if the first run is in row 0 and starts at column 0.
        Iterator i = p.rasterize(x, y, x + 1, y + 1, 2, 2);
        if (!i.hasNext())
            return false;
        PolyPoly.LineInfo l = (PolyPoly.LineInfo) i.next();
        return l.y == 0 && l.left == 0;
    }

    @Test
    public void aDrawingClosesOnTheLoopThatItsLastSegmentCrosses() {
        // a tail, then a box whose last segment, from (2,4) down to (4,-2), crosses the second
        // segment at (10/3, 0); the loop starts there
        PolyPoly p = new PolyPoly(points(0, 0, 2, 0, 6, 0, 6, 4, 2, 4, 4, -2));
        PolyPoly.Rectangle box = p.boundingBox();
        assertEquals(2, box.x1, 1e-12);
        assertEquals(0, box.y1, 1e-12);
        assertEquals(6, box.x2, 1e-12);
        assertEquals(4, box.y2, 1e-12);
        assertTrue(covers(p, 5, 2));
        // The closing edge runs from (2,4) to (10/3,0). At y 0.5 it is at x ≈ 3.17, so (2.5, 0.5)
        // lies left of the loop.
        assertFalse(covers(p, 2.5, 0.5));
        // touching the first point closes the whole drawing
        assertEquals(box(0, 0, 2, 2).toString(), new PolyPoly(points(0, 0, 2, 0, 2, 2, 0, 2, 0, 0)).toString());
        // Two points enclose no area.
        assertTrue(new PolyPoly(points(0, 0, 1, 1)).isEmpty());
    }

    @Test
    public void subtractMakesAHoleAndToStringReadsBack() {
        PolyPoly p = box(0, 0, 10, 10);
        p.subtract(box(2.5, 2.5, 6.5, 6.5));
        assertEquals(2, p.toString().split(";").length);
        List runs = runs(p, 10);
        // Outer pixel centres are 0..9 in both axes. The hole 2.5..6.5 removes centres 3..6, so 6
        // full rows give one run each and 4 holed rows give two: 14 runs.
        assertEquals(14, runs.size());
        assertTrue(runs.containsAll(java.util.Arrays.asList("2:0-9", "4:0-2", "4:7-9")));
        // Rotating about (5,5) gives non-integer coordinates, so the round trip below checks that
        // toString keeps full precision.
        p.rotate(0.3, 5, 5);
        String s = p.toString();
        assertEquals(s, new PolyPoly(s).toString());
        assertEquals("", new PolyPoly().toString());
        assertTrue(new PolyPoly("").isEmpty());
    }

    @Test
    public void rasterizeClipsRunsToTheGrid() {
        // covered pixels are those whose centre point lies inside; half the box lies left of pixel 0
        PolyPoly p = box(-2.5, 1.5, 2.5, 3.5);
        // Centres -2..2 fall inside, clipped to columns 0..2. Rows 2 and 3 are the centres inside
        // 1.5..3.5.
        assertEquals("[2:0-2, 3:0-2]", runs(p, 10).toString());
        // A shape wholly outside the grid yields no runs.
        assertFalse(box(20, 20, 30, 30).rasterize(0, 0, 9, 9, 10, 10).hasNext());
    }

    @Test
    public void rotateTurnsAsTheArrowIsDrawn() {
        // y grows downwards: a quarter turn takes a point right of the centre below it
        PolyPoly p = box(1, -0.5, 3, 0.5);
        // The point (3,0) maps to (0,3), so x spans -0.5..0.5 and y spans 1..3.
        p.rotate(Math.PI / 2);
        PolyPoly.Rectangle box = p.boundingBox();
        assertEquals(-0.5, box.x1, 1e-12);
        assertEquals(1, box.y1, 1e-12);
        assertEquals(3, box.y2, 1e-12);
    }

    @Test
    public void lineIntersectionTypeTellsApartMissTouchAndCross() {
        // 0 means the segments miss, whether parallel or collinear and apart. 1 means they only
        // touch at an endpoint. 2 means they truly cross or share a collinear piece of positive
        // length.
        assertEquals(0, PolyPoly.lineIntersectionType(0, 0, 1, 0, 0, 1, 1, 1));
        assertEquals(0, PolyPoly.lineIntersectionType(0, 0, 1, 0, 2, 0, 3, 0));
        assertEquals(1, PolyPoly.lineIntersectionType(0, 0, 1, 0, 1, 0, 1, 1));
        assertEquals(1, PolyPoly.lineIntersectionType(0, 0, 2, 0, 1, 0, 1, 1));
        assertEquals(1, PolyPoly.lineIntersectionType(0, 0, 1, 0, 1, 0, 2, 0));
        assertEquals(2, PolyPoly.lineIntersectionType(0, 0, 2, 2, 0, 2, 2, 0));
        assertEquals(2, PolyPoly.lineIntersectionType(0, 0, 2, 0, 1, 0, 3, 0));
    }

    @Test
    public void intersectLineInfoCutsIntoLeftInsideAndRight() {
        // A LineInfo is built as (row, left, right). Cutting a = 2..9 by b = 4..6 gives the part
        // left of b (2-3), the shared part (4-6) and the part right of b (7-9).
        PolyPoly.LineInfo a = new PolyPoly.LineInfo(7, 2, 9), b = new PolyPoly.LineInfo(7, 4, 6);
        PolyPoly.LineInfo[] parts = PolyPoly.LineInfo.intersectLineInfo(a, b);
        assertEquals(2, parts[0].left);
        assertEquals(3, parts[0].right);
        assertEquals(4, parts[1].left);
        assertEquals(6, parts[1].right);
        assertEquals(7, parts[2].left);
        assertEquals(9, parts[2].right);
        parts = PolyPoly.LineInfo.intersectLineInfo(b, a);
        // b lies inside a, so it has no part outside a on either side, and those slots are null.
        assertNull(parts[0]);
        assertNull(parts[2]);
        assertTrue(a.trueOverlapWith(b));
        assertFalse(new PolyPoly.LineInfo(7, 10, 12).trueOverlapWith(a));
        assertTrue(new PolyPoly.LineInfo(7, 10, 12).after(a));
    }

    @Test
    public void minkowskiSumHoldsWhereThePlacedRobotOverlaps() {
        PolyPoly course = box(0.4, 0.4, 0.6, 0.6);
        course.uniteWith(box(0.1, 0.1, 0.2, 0.8));
        // an L-shaped robot, not convex
        PolyPoly robot = box(-0.05, -0.01, 0.05, 0.01);
        robot.uniteWith(box(0.03, -0.01, 0.05, 0.06));
        robot.rotate(0.4);
        // Each random point is a robot placement at angle 0. The sum must cover a point exactly
        // when the robot placed there overlaps the course, for the concave, pre-rotated robot as
        // well.
        PolyPoly sum = course.minkowskiSumWithMirrored(robot);
        java.util.Random random = new java.util.Random(3);
        for (int i = 0; i < 2000; i++) {
            RobotOrientation at = new RobotOrientation(random.nextDouble(), random.nextDouble(), 0);
            assertEquals(course.overlaps(robot, at), covers(sum, at.x, at.y));
        }
    }
}
