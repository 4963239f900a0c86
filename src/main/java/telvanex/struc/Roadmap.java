package telvanex.struc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * The graph of free configurations that the planner builds. Nodes lie in the rectangle
 * (x1,y1)-(x2,y2); a grid over it buckets them, so the nodes near a configuration are found
 * without looking at all of them.
 */
public class Roadmap {

    private double x1, y1, x2, y2;
    private int gridX, gridY;
    private List nodes = new ArrayList();
    private List[] grid;

    public Roadmap(double x1, double y1, double x2, double y2, int gridX, int gridY)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
        this.gridX = gridX;
        this.gridY = gridY;
        // Cell (x, y) is at index y * gridX + x.
        grid = new List[gridX * gridY];
        clear();
    }

    public void clear()
    {
        // The nodes list is emptied in place, so what allNodes returned sees the change.
        nodes.clear();
        for (int i = 0; i < grid.length; i++)
            grid[i] = new LinkedList();
    }

    public int numNodes()
    {
        return nodes.size();
    }

    public Collection allNodes()
    {
        return nodes;
    }

    /** A random configuration with its position in the roadmap's rectangle. */
    public RobotOrientation randomOrientation()
    {
        return RobotOrientation.random(x1, y1, x2, y2);
    }

    public Node addNode(RobotOrientation o)
    {
        Node node = new Node(o, new LinkedList());
        nodes.add(node);
        // A position outside the rectangle goes into a border cell, where nodesWithin, clamping
        // the same way, still finds it.
        grid[cellY(o.y) * gridX + cellX(o.x)].add(node);
        return node;
    }

    /** Connects both ways, as the local planner moves either way along a connection. */
    public void connect(Node a, Node b)
    {
        a.successors.add(b);
        b.successors.add(a);
    }

    /** The nodes within distance maxDist of o's position, nearest first. */
    public List nodesWithin(final RobotOrientation o, double maxDist)
    {
        List result = new ArrayList();
        // Cells cover the square around o; the distance test keeps only the circle, and the angle
        // plays no part.
        for (int y = cellY(o.y - maxDist); y <= cellY(o.y + maxDist); y++) {
            for (int x = cellX(o.x - maxDist); x <= cellX(o.x + maxDist); x++) {
                for (Iterator i = grid[y * gridX + x].iterator(); i.hasNext();) {
                    Node node = (Node)i.next();
                    if (distance(o, node.orientation) <= maxDist)
                        result.add(node);
                }
            }
        }
        Collections.sort(result, new Comparator() {
            public int compare(Object a, Object b) {
                // Collections.sort is stable, so nodes at equal distance keep their order of
                // cells.
                return Double.compare(distance(o, ((Node)a).orientation), distance(o, ((Node)b).orientation));
            }
        });
        return result;
    }

    /** The nodes along a shortest path (fewest connections) from one node to the other, or null. */
    public List path(Node from, Node to)
    {
        // Breadth-first, so the first path found has the fewest connections; from maps to itself
        // to mark it reached, and from equal to to gives [from].
        Map previous = new HashMap();
        previous.put(from, from);
        LinkedList queue = new LinkedList();
        queue.add(from);
        while (!queue.isEmpty()) {
            Node node = (Node)queue.removeFirst();
            if (node == to) {
                LinkedList path = new LinkedList();
                for (; node != from; node = (Node)previous.get(node))
                    path.addFirst(node);
                path.addFirst(from);
                return path;
            }
            for (Iterator i = node.successors.iterator(); i.hasNext();) {
                Node next = (Node)i.next();
                if (!previous.containsKey(next)) {
                    previous.put(next, node);
                    queue.add(next);
                }
            }
        }
        return null;
    }

    /**
     * The roadmap on one line: x y angle of every node, then after a ';' the node numbers of
     * every connection, in pairs.
     */
    public String toString()
    {
        StringBuffer s = new StringBuffer();
        Map index = new HashMap();
        for (int i = 0; i < nodes.size(); i++) {
            RobotOrientation o = ((Node)nodes.get(i)).orientation;
            index.put(nodes.get(i), Integer.valueOf(i));
            s.append(i == 0 ? "" : " ").append(o.x).append(' ').append(o.y).append(' ').append(o.angle);
        }
        s.append(';');
        String separator = "";
        for (int i = 0; i < nodes.size(); i++) {
            for (Iterator j = ((Node)nodes.get(i)).successors(); j.hasNext();) {
                int k = ((Integer)index.get(j.next())).intValue();
                // each connection is written once, from its lower numbered node
                if (k > i) {
                    s.append(separator).append(i).append(' ').append(k);
                    separator = " ";
                }
            }
        }
        return s.toString();
    }

    /** Replaces the roadmap by the one that toString wrote. */
    public void initFrom(String s)
    {
        // Cleared first, so a string that fails to parse partway leaves only the nodes read
        // before.
        clear();
        // toString always writes the ';', even for an empty roadmap; without it substring fails.
        int split = s.indexOf(';');
        StringTokenizer t = new StringTokenizer(s.substring(0, split));
        while (t.hasMoreTokens())
            addNode(new RobotOrientation(Double.parseDouble(t.nextToken()),
                Double.parseDouble(t.nextToken()), Double.parseDouble(t.nextToken())));
        t = new StringTokenizer(s.substring(split + 1));
        while (t.hasMoreTokens())
            connect((Node)nodes.get(Integer.parseInt(t.nextToken())), (Node)nodes.get(Integer.parseInt(t.nextToken())));
    }

    private static double distance(RobotOrientation a, RobotOrientation b)
    {
        return Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
    }

    /** Positions outside the rectangle go to the nearest cell. */
    private int cellX(double x)
    {
        // With x1 0, x2 100 and gridX 10, x 35 is cell 3, x -5 is cell 0 and x 100 is clamped to
        // cell 9.
        return Math.max(0, Math.min(gridX - 1, (int)Math.floor((x - x1) / (x2 - x1) * gridX)));
    }

    private int cellY(double y)
    {
        return Math.max(0, Math.min(gridY - 1, (int)Math.floor((y - y1) / (y2 - y1) * gridY)));
    }

    /**
     * A configuration and the nodes it connects to. Nodes of the roadmap come from addNode; the
     * planner also makes marker nodes of its own, that are not in the roadmap, to show what it is
     * doing.
     */
    public static class Node {
        private RobotOrientation orientation;
        private List successors;

        public Node(RobotOrientation orientation, List successors)
        {
            this.orientation = orientation;
            // The list is kept as given, so changes to it show in successors(); TraceablePRP
            // relies on this for its markers.
            this.successors = successors;
        }

        public RobotOrientation orientation()
        {
            return orientation;
        }

        public Iterator successors()
        {
            return successors.iterator();
        }
    }
}
