/*
 * Starts the query panel's animation each time its action fires, passing the work entirely to the
 * panel's animation object; it does no repaint of its own.
 */
package telvanex.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QueryPanelStartAnimationListener implements ActionListener {
    
    private final TelvaNex.QueryPanel panel;
    
    QueryPanelStartAnimationListener(final TelvaNex.QueryPanel panel) {
        this.panel = panel;
    }
    
    public void actionPerformed(ActionEvent e) {
        panel.animation.startAnimation(); 
    }
    
}
