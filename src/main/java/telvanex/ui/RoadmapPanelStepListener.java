/*
 * Advances traced roadmap generation by one step. It resumes the tracer past its breakpoint, then
 * shows the roadmap's node count followed by a slash.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RoadmapPanelStepListener implements ActionListener {
    
    private final TelvaNex.RoadmapPanel panel;
    
    RoadmapPanelStepListener(final TelvaNex.RoadmapPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        // The panel's current settings are pushed into prp before stepping, so edits made since
        // the last step take effect.
        panel.vis.prp.setParameters(panel.nodesToGenerate(), panel.maxConnections(), panel.candidateMaxDist());
        panel.tracer.stepOverBreakpoint();
        panel.generatedNodesCounter.setText(panel.vis.roadmap.numNodes() + "/");
        panel.outlinePanel.repaint();
    }
    
}
