/*
 * Shows the pseudocode lines of a Traceable as a vertical stack of labels in a scroll pane,
 * highlights the line the Traceable reports as current, and lets a mouse click on a line toggle a
 * breakpoint there. The constructor restarts the traced object before the first highlight. step,
 * stepOverBreakpoint and restart each act on the Traceable first and then call updateCurrentLine,
 * so the highlight always follows the Traceable's own line index. step refuses to advance while
 * the current line holds a breakpoint, so stepOverBreakpoint is the way past it.
 */
package telvanex.ui;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import telvanex.core.Traceable;

/**
 * A code tracer view in the form of a specific pseudocode is attached to
 * a Traceable object.  The view highlights the current line and lets
 * the user set breakpoints.
 */
public class JCodeTracer extends JScrollPane {
    private JPanel myPanel;
    private Line[] line;
    private Traceable traced;
    
    /**
     * Index into line of the highlighted label, or -1 when none is highlighted; updateCurrentLine
     * unmarks this index before it reads the new one.
     */
    private int currentLine;
    
    public JCodeTracer(Traceable traced, String title)
    {
        this.traced = traced;
        myPanel = new JPanel();
        myPanel.setLayout(new BoxLayout(myPanel, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createTitledBorder(title));
        String[] pseudo = traced.pseudocode();
        line = new Line[pseudo.length];
        myPanel.setForeground(Color.BLACK);
        for (int i = 0; i < pseudo.length; i++) {
            String text = pseudo[i];
            // An empty label text is replaced by a space so the row keeps a text line's height in
            // the box layout instead of collapsing.
            if (text.equals(""))
                text = " ";
            line[i] = new Line(text,myPanel);
            myPanel.add(line[i]);
        }
        setViewportView(myPanel);
        traced.restart();
        // Set to -1 before the first update so that updateCurrentLine has no previous label to
        // unmark.
        currentLine = -1;
        updateCurrentLine();
    }
    
    private void updateCurrentLine()
    {
        if (currentLine >= 0)
            line[currentLine].unmark();
        currentLine = traced.currentLine();
        if (currentLine < 0)
            return;
        line[currentLine].mark();
        if (currentLine + 3 < line.length)
            myPanel.scrollRectToVisible(line[currentLine+3].getBounds());
        myPanel.scrollRectToVisible(line[currentLine].getBounds());
    }
    
    public void step()
    {
        // While the highlighted line has a breakpoint, repeated step calls stay on that line.
        if (hitBreakpoint())
            return;
        stepOverBreakpoint();
    }
    
    public void stepOverBreakpoint()
    {
        traced.step();
        updateCurrentLine();
    }
    
    public void restart()
    {
        traced.restart();
        updateCurrentLine();
    }
    
    public int numPseudocodeLines()
    {
        return line.length;
    }
    
    public boolean hitBreakpoint()
    {
        // The currentLine >= 0 test guards the array access when no line is highlighted.
        return (currentLine >= 0 && line[currentLine].isBreakpoint());
    }
    
    public boolean endOfCode()
    {
        return traced.endOfCode();
    }
    
    
    /**
     * Label for one pseudocode line that holds its own breakpoint and highlight flags. It listens
     * to its own clicks, and its colours are recomputed from both flags after every change.
     */
    private static class Line extends JLabel implements MouseListener
    {
        private JPanel myPanel;
        private boolean isBreakpoint = false;
        private boolean isMarked = false;
        
        public Line(String text, JPanel myPanel)
        {
            super(text);
            this.myPanel = myPanel;
            // JLabel is not opaque by default, so without this the background colours set in
            // setColors would not be painted.
            setOpaque(true);
            addMouseListener(this);
            setColors();
        }
        
        public void mark()
        {
            isMarked = true;
            setColors();
        }
        
        public void unmark()
        {
            isMarked = false;
            setColors();
        }
        
        public boolean isBreakpoint()
        {
            return isBreakpoint;
        }
        
        /**
         * A marked breakpoint is red on blue, an unmarked breakpoint is black on red, a marked
         * plain line is yellow on blue, and any other line takes the panel's colours.
         */
        private void setColors()
        {
            if (isBreakpoint) {
                if (isMarked) {
                    setBackground(Color.BLUE);
                    setForeground(Color.RED);
                } else {
                    setBackground(Color.RED);
                    setForeground(Color.BLACK);
                }
            } else {
                if (isMarked) {
                    setBackground(Color.BLUE);
                    setForeground(Color.YELLOW);
                } else {
                    setBackground(myPanel.getBackground());
                    setForeground(myPanel.getForeground());
                }
            }
        }
        
        public void mouseClicked(MouseEvent event)
        {
            isBreakpoint = !isBreakpoint;
            setColors();
        }
        public void mouseEntered(MouseEvent event) { }
        public void mouseExited(MouseEvent event) { }
        public void mousePressed(MouseEvent event) { }
        public void mouseReleased(MouseEvent event) { }
        
    }
    
}
