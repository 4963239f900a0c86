/*
 * Builds a roadmap step by step with TraceablePRP for a small rectangle robot and a course of two
 * vertical walls that leave a gap between y 0.4 and 0.6, then checks the result. build() seeds the
 * random source that RobotOrientation shares among all its users, sets the parameters and steps
 * until the code ends, so every test starts from the same 150-node roadmap. The tests then check
 * stopping and resuming, hints, the roads between start and goal, and reading a saved roadmap
 * back.
 */
package telvanex.core;

import static org.junit.Assert.*;

import java.util.Iterator;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import telvanex.struc.PolyPoly;
import telvanex.struc.Roadmap;
import telvanex.struc.RobotOrientation;

public class TraceablePRPTest {
    private PolyPoly robot = new PolyPoly("-0.04 -0.02 0.04 -0.02 0.04 0.02 -0.04 0.02");
    private PolyPoly course = new PolyPoly("0.45 0 0.55 0 0.55 0.4 0.45 0.4;0.45 0.6 0.55 0.6 0.55 1 0.45 1");
    private Roadmap roadmap = new Roadmap(0, 0, 1, 1, 32, 32);
    private StraightLineLocalPlanner planner = new StraightLineLocalPlanner(0.01);
    private TraceablePRP prp = new TraceablePRP(robot, planner, course, roadmap);
    private RobotOrientation start = new RobotOrientation(0.25, 0.5, 0), goal = new RobotOrientation(0.75, 0.5, 0);

    @Before
    public void build() {
        // The random source is static, so without this reseed the node positions would depend on
        // which tests ran before.
        RobotOrientation.setRandomSeed(0);
        // The first argument is the node count the run stops at, as the 150 nodes asserted below
        // show.
        prp.setParameters(150, 4, 0.2);
        while (!prp.endOfCode())
            prp.step();
    }

    @Test
    public void runStopsAtNodesWantedWithOnlyFreeNodesAndGoesOnWhenRaised() {
        assertEquals(150, roadmap.numNodes());
        // A finished run reports line -1.
        assertEquals(-1, prp.currentLine());
        for (Iterator i = roadmap.allNodes().iterator(); i.hasNext();)
            assertFalse(course.overlaps(robot, ((Roadmap.Node) i.next()).orientation()));
        prp.setParameters(151, 4, 0.2);
        assertFalse(prp.endOfCode());
        prp.step();
        assertEquals(1, prp.currentLine());
    }

    @Test
    public void aCollidingHintAddsNothing() {
        // (0.5, 0.2) lies in the lower wall (x 0.45..0.55, y 0..0.4). At (0.5, 0.5) the robot
        // spans y 0.48..0.52, which falls inside the gap, so that hint is added.
        assertFalse(prp.testConfiguration(new RobotOrientation(0.5, 0.2, 0), 4, 0.2));
        assertEquals(150, roadmap.numNodes());
        assertTrue(prp.testConfiguration(new RobotOrientation(0.5, 0.5, 0), 4, 0.2));
        assertEquals(151, roadmap.numNodes());
    }

    @Test
    public void everyStepOfTheRoadIsOneThePlannerAccepts() {
        List road = prp.roadFromTo(start, goal, 0.2, 10, 10);
        assertNotNull(road);
        assertEquals(start, road.get(0));
        assertEquals(goal, road.get(road.size() - 1));
        for (int i = 0; i + 1 < road.size(); i++) {
            RobotOrientation from = (RobotOrientation) road.get(i), to = (RobotOrientation) road.get(i + 1);
            assertTrue(planner.connects(robot, course, from, to));
            // equals compares exact doubles, so the last animation step must land on the target
            // itself.
            Object motion = planner.initAnimationFromTo(robot, from, to, null, 0.01);
            RobotOrientation last = null;
            for (RobotOrientation o = planner.nextAnimationStep(motion); o != null; o = planner.nextAnimationStep(motion))
                last = o;
            assertEquals(to, last);
        }
    }

    @Test
    public void aWalledOffGoalHasNoRoad() {
        // A ring with outer edges 0.65..0.85 × 0.4..0.6 and inner edges 0.68..0.82 × 0.43..0.57.
        // The goal robot spans 0.71..0.79 × 0.48..0.52, so it sits free inside the hole but is
        // sealed off.
        course.uniteWith(new PolyPoly("0.65 0.4 0.85 0.4 0.85 0.6 0.65 0.6"));
        course.subtract(new PolyPoly("0.68 0.43 0.82 0.43 0.82 0.57 0.68 0.57"));
        assertFalse(course.overlaps(robot, goal));
        assertNull(prp.roadFromTo(start, goal, 0.2, 10, 10));
    }

    @Test
    public void initFromReadsTheRoadmapBack() {
        String saved = prp.toString();
        prp.clear();
        assertEquals(0, roadmap.numNodes());
        prp.initFrom(saved);
        assertEquals(150, roadmap.numNodes());
        assertEquals(saved, prp.toString());
        assertEquals(0, prp.currentLine());
    }
}
