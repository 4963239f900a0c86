package telvanex.ui;

import java.util.List;

import telvanex.struc.PolyPoly;

class CoursePanelPolyDrawnListener implements JPolyPane.PolyDrawnListener {
    
    private final TelvaNex.CoursePanel panel;
    
    CoursePanelPolyDrawnListener(final TelvaNex.CoursePanel panel) {
        this.panel = panel;
    }
    
    public void polyDrawn(List poly) {
        // The current course is copied into oldCourse before it is changed, so swap can bring it
        // back.
        panel.oldCourse.clear();
        panel.oldCourse.uniteWith(panel.telvaNex.course);
        // 0 unites; every other value subtracts.
        if (panel.setOperation == 0) { //unite
            panel.telvaNex.course.uniteWith(new PolyPoly(poly));
        } else { //subtract
            panel.telvaNex.course.subtract(new PolyPoly(poly));
        }
        panel.telvaNex.robotOrCourseHasChanged();
        panel.telvaNex.myRootJComponent.repaint();        
    }
    
}
