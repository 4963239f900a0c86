/*
 * Swaps the current robot with the one held in oldRobot, so the last edit can be toggled back and
 * forth. The same dependent refreshes as a robot edit follow.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import telvanex.struc.PolyPoly;

class RobotPanelSwapRobotListener implements ActionListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelSwapRobotListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        PolyPoly tmp;
        // tmp is built from oldRobot before oldRobot is cleared and refilled from the current
        // robot; the robot then takes tmp's shape.
        tmp = new PolyPoly(panel.oldRobot);
        panel.oldRobot.clear();
        panel.oldRobot.uniteWith(panel.vis.robot);
        
        panel.vis.robot.clear();
        panel.vis.robot.uniteWith(tmp);
        
        panel.vis.robotOrCourseHasChanged();
        panel.vis.updateSampleBot();
        panel.vis.updateQueryBots();
        panel.updateDisplayBot();
        panel.vis.myRootJComponent.repaint();
    }
    
}
