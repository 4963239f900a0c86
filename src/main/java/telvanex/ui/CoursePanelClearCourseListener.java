/*
 * Empties the drawn course when its action fires. The old shape is first stored in the panel's
 * oldCourse, so a swap can bring it back; then dependent data is recomputed and the view
 * repainted.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CoursePanelClearCourseListener implements ActionListener {
    
    private final TelvaNex.CoursePanel panel;
    
    CoursePanelClearCourseListener(final TelvaNex.CoursePanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.oldCourse.clear();
        panel.oldCourse.uniteWith(panel.vis.course);
        panel.vis.course.clear();
        panel.vis.robotOrCourseHasChanged();
        panel.vis.myRootJComponent.repaint();    
    }
    
}
