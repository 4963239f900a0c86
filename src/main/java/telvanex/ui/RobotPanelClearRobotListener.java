package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RobotPanelClearRobotListener implements ActionListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelClearRobotListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        // The robot is kept in oldRobot before clearing, so a swap restores it.
        panel.oldRobot.clear();
        panel.oldRobot.uniteWith(panel.telvaNex.robot);
        
        panel.telvaNex.robot.clear();
        
        panel.telvaNex.robotOrCourseHasChanged();
        panel.telvaNex.updateSampleBot();
        panel.telvaNex.updateQueryBots();
        panel.updateDisplayBot();
        panel.telvaNex.myRootJComponent.repaint();
    }
    
}
