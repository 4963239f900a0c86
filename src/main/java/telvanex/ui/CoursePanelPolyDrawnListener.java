/*
 * Adds each polygon drawn in the pane to the course, or cuts it out of the course, depending on
 * the panel's setOperation. The previous course is saved to oldCourse first, so it can be swapped
 * back.
 */
package telvanex.ui;

import java.util.List;

import telvanex.struc.PolyPoly;

class CoursePanelPolyDrawnListener implements JPolyPane.PolyDrawnListener {
    
    private final TelvaNex.CoursePanel panel;
    
    CoursePanelPolyDrawnListener(final TelvaNex.CoursePanel panel) {
        this.panel = panel;
    }
    
    public void polyDrawn(List poly) {
        panel.oldCourse.clear();
        panel.oldCourse.uniteWith(panel.vis.course);
        // A setOperation of 0 unites; any other value subtracts, such as the 1 stored by the
        // subtract-mode listener.
        if (panel.setOperation == 0) { //unite
            panel.vis.course.uniteWith(new PolyPoly(poly));
        } else { //subtract
            panel.vis.course.subtract(new PolyPoly(poly));
        }
        panel.vis.robotOrCourseHasChanged();
        panel.vis.myRootJComponent.repaint();        
    }
    
}
