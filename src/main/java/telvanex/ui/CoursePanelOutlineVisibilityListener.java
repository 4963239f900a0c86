/*
 * Links a checkbox to whether the course panel's Minkowski outlines are shown. Each action reads
 * the box once and applies that state to every entry of vis.minkowski in the outline panel, then
 * refreshes the views.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CoursePanelOutlineVisibilityListener implements ActionListener {
    
    private final JCheckBox colorDifficultRegionsBox;
    
    private final TelvaNex.CoursePanel panel;
    
    /** Constructor. */
    CoursePanelOutlineVisibilityListener(final TelvaNex.CoursePanel panel, final JCheckBox colorDifficultRegionsBox) {
        this.panel = panel;
        this.colorDifficultRegionsBox = colorDifficultRegionsBox;
    }
    
    /** Responds to a change of state of the checkbox. */
    public void actionPerformed(ActionEvent e) {
        boolean visible = colorDifficultRegionsBox.isSelected();
        for (int i=0; i<panel.vis.minkowski.length; i++) {
            panel.outlinePanel.setVisible(panel.vis.minkowski[i], visible);
        }
        // updateMinkowski runs only after every visibility flag is set, so it sees the new state.
        // The root component is then repainted as a whole.
        panel.vis.updateMinkowski();
        panel.vis.myRootJComponent.repaint();    
    }
    
}
