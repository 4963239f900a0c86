/*
 * Adds each drawn polygon to the robot or removes it from the robot, by the panel's setOperation:
 * 0 unites, anything else subtracts. The old robot is saved to oldRobot first. Afterwards the
 * sample, query and display robots are refreshed.
 */
package telvanex.ui;

import java.util.List;

import telvanex.struc.PolyPoly;

class RobotPanelPolyDrawnListener implements JPolyPane.PolyDrawnListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelPolyDrawnListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void polyDrawn(List robotPoly) {
        panel.oldRobot.clear();
        panel.oldRobot.uniteWith(panel.vis.robot);
        PolyPoly poly = new PolyPoly(robotPoly);
        // The drawn shape is rotated by PI/2 radians, a quarter turn, before it is combined with
        // the robot.
        poly.rotate(Math.PI/2.0);
        if (panel.setOperation == 0) {
            panel.vis.robot.uniteWith(poly);
        } else {
            panel.vis.robot.subtract(poly);
        }
        
        panel.vis.robotOrCourseHasChanged();
        panel.vis.updateSampleBot();
        panel.vis.updateQueryBots();
        panel.updateDisplayBot();
        panel.vis.myRootJComponent.repaint();
    }
}
