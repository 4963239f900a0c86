package telvanex.core;

import telvanex.struc.PolyPoly;
import telvanex.struc.RobotOrientation;

/**
 * Moves the robot on the straight line between two configurations: x and y change linearly and
 * the angle turns the shorter way round. Two configurations connect when the robot is free at
 * every step of that motion.
 */
public class StraightLineLocalPlanner {

    private double resolution;

    /** No step of a motion moves any point of the robot further than resolution. */
    public StraightLineLocalPlanner(double resolution)
    {
        this.resolution = resolution;
    }

    /** The planner's callers have found from free already, so only the steps after it are tested. */
    public boolean connects(PolyPoly robot, PolyPoly course, RobotOrientation from, RobotOrientation to)
    {
        // The steps begin after from and the last is to itself, so to is tested as well.
        Object motion = initAnimationFromTo(robot, from, to, null, resolution);
        for (RobotOrientation o = nextAnimationStep(motion); o != null; o = nextAnimationStep(motion))
            if (course.overlaps(robot, o))
                return false;
        return true;
    }

    /**
     * Returns the steps of the motion from one configuration to the next, the same motion that
     * connects checks, so the animation never leaves what was checked; nextnext is not needed for
     * a straight line.
     */
    public Object initAnimationFromTo(PolyPoly robot, RobotOrientation from, RobotOrientation to,
            RobotOrientation nextnext, double resolution)
    {
        return new Motion(robot, from, to, resolution);
    }

    /** The next configuration of the motion, ending exactly at its goal, then null. */
    public RobotOrientation nextAnimationStep(Object motion)
    {
        return ((Motion)motion).next();
    }

    private static class Motion {
        private RobotOrientation from, to;
        private double turn;
        private int steps, done;

        Motion(PolyPoly robot, RobotOrientation from, RobotOrientation to, double resolution)
        {
            this.from = from;
            this.to = to;
            // IEEEremainder keeps the turn within -pi to pi, so the robot turns the shorter way:
            // from angle 0.1 to 6.2 the turn is about -0.18, not 6.1.
            turn = Math.IEEEremainder(to.angle - from.angle, 2 * Math.PI);
            // No point of the robot lies further from its origin than a corner of its box, so
            // turning moves no point further than that radius times the angle.
            double radius = 0;
            PolyPoly.Rectangle box = robot.boundingBox();
            if (box != null)
                radius = Math.hypot(Math.max(Math.abs(box.x1), Math.abs(box.x2)),
                    Math.max(Math.abs(box.y1), Math.abs(box.y2)));
            double length = Math.hypot(to.x - from.x, to.y - from.y) + radius * Math.abs(turn);
            // At least one step, so a motion between equal configurations still yields its goal
            // once; a length of 2.5 at resolution 1 takes 3 steps.
            steps = Math.max(1, (int)Math.ceil(length / resolution));
        }

        RobotOrientation next()
        {
            // Once every step is given, this and every later call return null.
            if (done == steps)
                return null;
            done++;
            // The last step is a copy of to, so rounding never leaves the motion short of its
            // goal; from.angle plus turn may differ from to.angle by a full turn.
            if (done == steps)
                return new RobotOrientation(to);
            double t = (double)done / steps;
            return new RobotOrientation(from.x + t * (to.x - from.x), from.y + t * (to.y - from.y),
                from.angle + t * turn);
        }
    }
}
