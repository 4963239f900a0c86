/*
 * Switches the robot panel to subtract mode by setting setOperation to 1, so polygons drawn
 * afterwards are removed from the robot.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RobotPanelSubtractModeListener implements ActionListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelSubtractModeListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.setOperation = 1;    
    }
    
}
