/*
 * Clears the roadmap through the panel when its action fires, then repaints the root component so
 * the emptied roadmap is shown.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoadmapPanelClearListener implements ActionListener {
    
    private final TelvaNex.RoadmapPanel panel;
    
    RoadmapPanelClearListener(final TelvaNex.RoadmapPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.clearRoadmap();
        panel.vis.myRootJComponent.repaint();    
    }
    
}
