/*
 * Hands vis.sampleBotOrient to the roadmap panel's testConfiguration, together with this panel's
 * maxConnections and candidateMaxDist values. It then repaints the outline panel to show the
 * result.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class UserHintsPanelTestListener implements ActionListener {
    
    private final TelvaNex.UserHintsPanel panel;
    
    UserHintsPanelTestListener(final TelvaNex.UserHintsPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.vis.roadmapPanel.testConfiguration(panel.vis.sampleBotOrient, panel.maxConnections(), panel.candidateMaxDist());
        panel.outlinePanel.repaint();
    }
    
}
