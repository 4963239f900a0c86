package telvanex.struc;

import java.util.Random;

/**
 * A configuration of the robot: the robot, stored around its own origin and pointing along angle
 * 0, is turned by angle about its origin and then moved to (x, y).
 */
public class RobotOrientation {

    /**
     * The one source of the planner's random configurations, so that seeding it makes a roadmap
     * build repeatable.
     */
    private static Random random = new Random(0);

    /**
     * equals and hashCode read these fields, so changing one while the object sits in a hash set
     * or map loses it there.
     */
    public double x, y, angle;

    public RobotOrientation(double x, double y, double angle)
    {
        this.x = x;
        this.y = y;
        this.angle = angle;
    }

    public RobotOrientation(RobotOrientation o)
    {
        this(o.x, o.y, o.angle);
    }

    public static void setRandomSeed(long seed)
    {
        // Every caller draws from this one shared generator, so reseeding restarts the sequence
        // for all of them.
        random.setSeed(seed);
    }

    /** A configuration with x in x1..x2, y in y1..y2 and any angle. */
    public static RobotOrientation random(double x1, double y1, double x2, double y2)
    {
        double x = x1 + random.nextDouble() * (x2 - x1);
        double y = y1 + random.nextDouble() * (y2 - y1);
        // nextDouble is in [0, 1), so x lies in [x1, x2), y in [y1, y2) and the angle in [0, 2π).
        return new RobotOrientation(x, y, random.nextDouble() * 2 * Math.PI);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof RobotOrientation))
            return false;
        RobotOrientation r = (RobotOrientation)o;
        return x == r.x && y == r.y && angle == r.angle;
    }

    public int hashCode()
    {
        // Multiplication binds before ^, so this is h(x) ^ (31 * h(y)) ^ (961 * h(angle)).
        return Double.valueOf(x).hashCode() ^ 31 * Double.valueOf(y).hashCode()
            ^ 961 * Double.valueOf(angle).hashCode();
    }
}
