/*
 * Empties the robot shape after saving it into oldRobot for a later swap. It then refreshes
 * everything that depends on the robot: dependent data, the sample robot, the query robots and the
 * display robot, followed by a repaint.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RobotPanelClearRobotListener implements ActionListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelClearRobotListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.oldRobot.clear();
        panel.oldRobot.uniteWith(panel.vis.robot);
        
        panel.vis.robot.clear();
        
        panel.vis.robotOrCourseHasChanged();
        panel.vis.updateSampleBot();
        panel.vis.updateQueryBots();
        panel.updateDisplayBot();
        panel.vis.myRootJComponent.repaint();
    }
    
}
