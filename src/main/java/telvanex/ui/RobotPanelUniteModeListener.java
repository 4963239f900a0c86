/*
 * Switches the robot panel to unite mode by setting setOperation to 0, so polygons drawn
 * afterwards are added to the robot.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RobotPanelUniteModeListener implements ActionListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelUniteModeListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.setOperation = 0;
    }
    
}
