package telvanex.core;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import telvanex.struc.PolyPoly;
import telvanex.struc.Roadmap;
import telvanex.struc.RobotOrientation;

/**
 * The probabilistic roadmap planner, built so that JCodeTracer can run its construction one
 * pseudocode line at a time. It works on the robot, course and roadmap objects it is given,
 * which their owner changes in place.
 */
public class TraceablePRP implements Traceable {

    /**
     * The index of each line here is the case label that does it in step.
     */
    private static final String[] PSEUDOCODE = {
        "while #nodes < #nodes_wanted do",
        "    c := a random configuration",
        "    if c collides then continue with the next c",
        "    N := the nodes within n_dist of c, nearest first",
        "    for each n in N until #conn connections are made do",
        "        if the local planner connects c and n then",
        "            connect c and n",
        "    add c to the roadmap",
    };

    private PolyPoly robot;
    private StraightLineLocalPlanner planner;
    private PolyPoly course;
    private Roadmap roadmap;

    private int nodesWanted, maxConnections;
    private double maxDist;

    /**
     * The index into PSEUDOCODE of the line step does next; -1 once the loop is left.
     */
    private int line;
    /** The configuration being tested, as a marker node whose successors are its connections. */
    private Roadmap.Node tested;
    private List connections;
    private Iterator candidates;
    private Roadmap.Node tried;

    /**
     * Node groups: the configuration being tested, its candidate neighbours, the neighbour being
     * tried. Connection groups: the connection being tried, the connections made so far.
     */
    private List[] nodeMarkers = {new LinkedList(), new LinkedList(), new LinkedList()};
    private List[] connectionMarkers = {new LinkedList(), new LinkedList()};

    public TraceablePRP(PolyPoly robot, StraightLineLocalPlanner planner, PolyPoly course, Roadmap roadmap)
    {
        this.robot = robot;
        this.planner = planner;
        this.course = course;
        this.roadmap = roadmap;
    }

    /** maxDist is a fraction of the course's width: 0.1 is 10 percent. */
    public void setParameters(int nodesWanted, int maxConnections, double maxDist)
    {
        this.nodesWanted = nodesWanted;
        this.maxConnections = maxConnections;
        this.maxDist = maxDist;
    }

    public String[] pseudocode()
    {
        return PSEUDOCODE;
    }

    /** Keeps the roadmap; clear() empties it. */
    public void restart()
    {
        line = 0;
        clearMarkers();
    }

    public int currentLine()
    {
        return line;
    }

    /**
     * True once the loop was left because #nodes reached #nodes_wanted; raising #nodes_wanted
     * lets the next step test the loop again.
     */
    public boolean endOfCode()
    {
        // line is -1 both after the loop is left and before any step.
        return line < 0 && roadmap.numNodes() >= nodesWanted;
    }

    public void step()
    {
        switch (line) {
        case -1:
        case 0:
            // -1 shares this case, so a step after the end tests the loop condition again.
            line = roadmap.numNodes() < nodesWanted ? 1 : -1;
            if (line < 0)
                clearMarkers();
            break;
        case 1:
            clearMarkers();
            connections = new LinkedList();
            tested = new Roadmap.Node(roadmap.randomOrientation(), connections);
            nodeMarkers[0].add(tested);
            line = 2;
            break;
        case 2:
            // A colliding configuration goes back to the loop test without being added.
            line = course.overlaps(robot, tested.orientation()) ? 0 : 3;
            break;
        case 3:
            List near = roadmap.nodesWithin(tested.orientation(), maxDist);
            nodeMarkers[1].addAll(near);
            candidates = near.iterator();
            // As tested's successors are connections, this group shows the connections made so
            // far.
            connectionMarkers[1].add(tested);
            line = 4;
            break;
        case 4:
            nodeMarkers[2].clear();
            connectionMarkers[0].clear();
            line = 7;
            if (connections.size() < maxConnections && candidates.hasNext()) {
                tried = (Roadmap.Node)candidates.next();
                nodeMarkers[2].add(tried);
                // A fresh marker at c whose only successor is tried shows the connection being
                // tried.
                connectionMarkers[0].add(new Roadmap.Node(tested.orientation(), Collections.singletonList(tried)));
                line = 5;
            }
            break;
        case 5:
            // A failed connection goes back to try the next candidate.
            line = planner.connects(robot, course, tested.orientation(), tried.orientation()) ? 6 : 4;
            break;
        case 6:
            connections.add(tried);
            line = 4;
            break;
        case 7:
            add(tested.orientation(), connections);
            clearMarkers();
            line = 0;
            break;
        }
    }

    public int numNodeMarkerGroups()
    {
        return nodeMarkers.length;
    }

    /** Group i of marker nodes; they need not be in the roadmap. */
    public List nodeMarkerGroup(int i)
    {
        return nodeMarkers[i];
    }

    public int numConnectionMarkerGroups()
    {
        return connectionMarkers.length;
    }

    /** Group i of marker nodes whose successors are the connections to show. */
    public List connectionMarkerGroup(int i)
    {
        return connectionMarkers[i];
    }

    /**
     * Adds o at once, untraced, when it is free, connected to up to maxConnections nodes within
     * maxDist that the local planner reaches.
     */
    public boolean testConfiguration(RobotOrientation o, int maxConnections, double maxDist)
    {
        if (course.overlaps(robot, o))
            return false;
        // Uses its own maxConnections and maxDist, not those of setParameters.
        add(o, reachableNodes(o, maxDist, maxConnections));
        return true;
    }

    /**
     * A path of configurations from start to goal, each reachable by the local planner from the
     * one before, or null. Start and goal join the roadmap at nodes within maxDist that the
     * planner reaches, at most maxStartPeers and maxGoalPeers of the nearest such.
     */
    public List roadFromTo(RobotOrientation start, RobotOrientation goal, double maxDist,
            int maxStartPeers, int maxGoalPeers)
    {
        if (course.overlaps(robot, start) || course.overlaps(robot, goal))
            return null;
        List goalPeers = reachableNodes(goal, maxDist, maxGoalPeers);
        // The first start peer and goal peer that the roadmap joins give the road; as peers come
        // nearest first, that is not the shortest road over all peers.
        for (Iterator i = reachableNodes(start, maxDist, maxStartPeers).iterator(); i.hasNext();) {
            Roadmap.Node from = (Roadmap.Node)i.next();
            for (Iterator j = goalPeers.iterator(); j.hasNext();) {
                List nodes = roadmap.path(from, (Roadmap.Node)j.next());
                if (nodes == null)
                    continue;
                List road = new LinkedList();
                // Copies, so a caller changing the road leaves the roadmap's nodes as they are.
                road.add(new RobotOrientation(start));
                for (Iterator k = nodes.iterator(); k.hasNext();)
                    road.add(new RobotOrientation(((Roadmap.Node)k.next()).orientation()));
                road.add(new RobotOrientation(goal));
                return road;
            }
        }
        return null;
    }

    /** Empties the roadmap and goes back to the first line. */
    public void clear()
    {
        roadmap.clear();
        restart();
    }

    /** The planning data on one line: the roadmap's. */
    public String toString()
    {
        return roadmap.toString();
    }

    public void initFrom(String s)
    {
        roadmap.initFrom(s);
        restart();
    }

    /** The nearest nodes within maxDist that the local planner reaches from o, at most max. */
    private List reachableNodes(RobotOrientation o, double maxDist, int max)
    {
        List result = new LinkedList();
        // Candidates come nearest first, so stopping at max keeps the nearest reachable ones; max
        // 0 gives an empty list.
        for (Iterator i = roadmap.nodesWithin(o, maxDist).iterator(); i.hasNext() && result.size() < max;) {
            Roadmap.Node node = (Roadmap.Node)i.next();
            if (planner.connects(robot, course, o, node.orientation()))
                result.add(node);
        }
        return result;
    }

    private void add(RobotOrientation o, List connections)
    {
        Roadmap.Node node = roadmap.addNode(o);
        for (Iterator i = connections.iterator(); i.hasNext();)
            roadmap.connect(node, (Roadmap.Node)i.next());
    }

    private void clearMarkers()
    {
        for (int i = 0; i < nodeMarkers.length; i++)
            nodeMarkers[i].clear();
        for (int i = 0; i < connectionMarkers.length; i++)
            connectionMarkers[i].clear();
    }
}
