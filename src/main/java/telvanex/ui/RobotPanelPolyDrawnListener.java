package telvanex.ui;

import java.util.List;

import telvanex.struc.PolyPoly;

class RobotPanelPolyDrawnListener implements JPolyPane.PolyDrawnListener {
    
    private final TelvaNex.RobotPanel panel;
    
    RobotPanelPolyDrawnListener(final TelvaNex.RobotPanel panel) {
        this.panel = panel;
    }
    
    public void polyDrawn(List robotPoly) {
        // The previous robot goes to oldRobot first so that swap can restore it.
        panel.oldRobot.clear();
        panel.oldRobot.uniteWith(panel.telvaNex.robot);
        PolyPoly poly = new PolyPoly(robotPoly);
        // The drawn outline is turned a quarter turn, by PI/2, before it is combined with the
        // robot.
        poly.rotate(Math.PI/2.0);
        if (panel.setOperation == 0) {
            panel.telvaNex.robot.uniteWith(poly);
        } else {
            panel.telvaNex.robot.subtract(poly);
        }
        
        // The sample, query and display robots are refreshed after the shape change so they show
        // the new outline.
        panel.telvaNex.robotOrCourseHasChanged();
        panel.telvaNex.updateSampleBot();
        panel.telvaNex.updateQueryBots();
        panel.updateDisplayBot();
        panel.telvaNex.myRootJComponent.repaint();
    }
}
