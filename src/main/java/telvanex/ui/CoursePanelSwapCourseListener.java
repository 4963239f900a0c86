/*
 * Swaps the current course with the one held in oldCourse, so the last edit can be toggled back
 * and forth, then recomputes dependent data and repaints.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import telvanex.struc.PolyPoly;

class CoursePanelSwapCourseListener implements ActionListener {
    
    private final TelvaNex.CoursePanel panel;
    
    CoursePanelSwapCourseListener(final TelvaNex.CoursePanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        PolyPoly tmp;
        // tmp is built from oldCourse before oldCourse is cleared and refilled from the current
        // course; the course then takes tmp's shape.
        tmp = new PolyPoly(panel.oldCourse);
        panel.oldCourse.clear();
        panel.oldCourse.uniteWith(panel.vis.course);
        panel.vis.course.clear();
        panel.vis.course.uniteWith(tmp);
        panel.vis.robotOrCourseHasChanged();
        panel.vis.myRootJComponent.repaint();
    }
    
}
