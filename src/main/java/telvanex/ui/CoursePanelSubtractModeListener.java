/*
 * Switches the course panel to subtract mode by setting setOperation to 1, so polygons drawn
 * afterwards are removed from the course.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CoursePanelSubtractModeListener implements ActionListener {
    
    private final TelvaNex.CoursePanel panel;
    
    CoursePanelSubtractModeListener(final TelvaNex.CoursePanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.setOperation = 1;    
    }
    
}
