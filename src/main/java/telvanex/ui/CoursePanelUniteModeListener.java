/*
 * Switches the course panel to unite mode by setting setOperation to 0, so polygons drawn
 * afterwards are added to the course.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CoursePanelUniteModeListener implements ActionListener {
    
    private final TelvaNex.CoursePanel panel;
    
    CoursePanelUniteModeListener(final TelvaNex.CoursePanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.setOperation = 0;
    }
    
}
