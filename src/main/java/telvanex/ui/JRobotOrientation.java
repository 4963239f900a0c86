package telvanex.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.event.MouseInputAdapter;

  /**
   * Objects of this class are GUI elements for showing and interactively setting
   * an orientation.
   */
  
   public class JRobotOrientation extends JPanel {
     
    private Color myColor;
    /** The current orientation represented by this object, as an angle in radians. */
    private double angle_;
    private MouseInputAdapter myMouseEventHandler;
    /** indicates conditions for this GUI element to be positioned
      * interactively via mouse-clicking */
  
    private boolean mouseMovable;
    /** indicates conditions for this GUI element to be rotated
      * interactively via mouse-clicking */
    
    private boolean mouseRotatable;
    
    /** Objects of this class hold the layout data of this element. */
    
    private static class LayoutData {
      public LayoutData (int x, int y, int dim, int halfWidth, int halfHeight) {
        this.x = x;
        this.y = y;
        this.dim = dim;
        this.halfWidth = halfWidth;
        this.halfHeight = halfHeight;
      }
      /** x-coordinate of the middle of the cross of this element */
      public int x;
      /** y-coordinate of the middle of the cross of this element */
      public int y;
      /** dimension of this element */
      public int dim;
      /** half of the x-width available for drawing */
      public int halfWidth;
      /** half of the y-width available for drawing */
      public int halfHeight;
    }
    
    /** Computes the layout data of this element from its current size and insets. */
 
  private LayoutData computeData() {
      Insets insets = getInsets();
      int width = getWidth() - insets.left - insets.right;
      int height = getHeight() - insets.top - insets.bottom;
      int x = insets.left + width/2;
      int y = insets.top + height/2;
      int halfWidth = width/2;
      int halfHeight = height/2;
      // dim is a quarter of the smaller half-extent; for a 20x20 panel with no insets the
      // half-extents are 10, so dim starts at 2.
      int dim = (halfWidth<halfHeight?halfWidth:halfHeight)/4;
      // One pixel smaller, but the guard keeps this step from taking dim below 1.
      if (dim>1) dim--;
      // Lifts a dim of 0, from very small panels, back to 1 so the square and hit boxes never
      // collapse.
      if (dim<1) dim++;
      return new LayoutData(x, y, dim, halfWidth, halfHeight);
    }
    
    /** adds an angle changed listener to the listener list */
    
    public void addAngleChangedListener (AngleChangedListener al) {
      // A listener already in the list is not added again, so it is notified only once per change.
      if (!listeners.contains(al))
        listeners.add(al);
    }
    
    /** list of all objects interested in getting an event fired
      * when the orientation is changed graphically */
    
    private List listeners = new LinkedList();
    
    /** constructor */
    
    public JRobotOrientation(double angle0, Color color, boolean movable, boolean rotatable)
    {
      // A null layout; this panel holds no children and only paints itself.
      super(null);
      myColor = color;
      angle_ = angle0;
      mouseMovable = movable;
      mouseRotatable = rotatable;
      // Not opaque, so what lies outside the arrow and square shows through.
      setOpaque(false);
      setPreferredSize(new Dimension(20, 20));
      myMouseEventHandler = new MouseEventHandler(this);
      addMouseListener(myMouseEventHandler);
      addMouseMotionListener(myMouseEventHandler);
        
    }
    
    public void setAngle(double angle){
        angle_=angle;
        repaint();
    }
    
    
    // Rysowanie
    //
    protected void paintComponent(Graphics g) {

        // Each group of four numbers is one segment, x1,y1 then x2,y2, in units of half the
        // drawing area: a shaft from the centre to (1,0) and two arrowhead strokes back to
        // (0.75,±0.25).
        double[] arrow = new double[] { 
        0.0,0.0 , 1.0,0.0,     
            1.0,0.0 , 0.75, 0.25,
        1.0,0.0 , 0.75,-0.25, 
        };

        LayoutData layout = computeData();
        g.setColor(myColor);
        int x = layout.x;
        int y = layout.y;
        int dim = layout.dim;
        // The filled square spans from centre minus dim to centre plus dim inclusive, so its side
        // is 2*dim+1 pixels.
        g.fillRect(x-dim, y-dim, 1+dim+dim, 1+dim+dim);
        for (int i= 0; i<arrow.length; i+=4) {
            double px = arrow[i];
            double py = arrow[i+1];
            // Rotates the unit point by angle_; the result is then scaled separately in x and y,
            // so on a non-square panel the arrow follows an ellipse.
            double u = px*Math.cos(angle_)-py*Math.sin(angle_);
            double v = px*Math.sin(angle_)+py*Math.cos(angle_);
            // With angle 0, a half-width of 10 and a centre x of 10, the tip (1,0) lands at x =
            // 20.
            int x1 = (int)Math.round(u*layout.halfWidth)+x;
            int y1 = (int)Math.round(v*layout.halfHeight)+y;
            px = arrow[i+2];
            py = arrow[i+3];
            u = px*Math.cos(angle_)-py*Math.sin(angle_);
            v = px*Math.sin(angle_)+py*Math.cos(angle_);
            int x2 = (int)Math.round(u*layout.halfWidth)+x;
            int y2 = (int)Math.round(v*layout.halfHeight)+y;
            g.drawLine(x1, y1, x2, y2);
        }

    }
     
    /**
     * Restricting contains to the arrow tip and centre square means clicks elsewhere in the panel
     * fall through to whatever lies beneath.
     */
    public boolean contains(Point p) {
      return inside(p.x, p.y);
    }
    
    public boolean inside(int x0, int y0) {
      LayoutData layout = computeData();
      int x = layout.x;
      int y = layout.y;
      int dim = layout.dim;
      // This is the arrow tip position, the same scaled rotation paintComponent uses for the point
      // (1,0).
      int tipX = (int)Math.round(Math.cos(angle_)*layout.halfWidth) + x;
      int tipY = (int)Math.round(Math.sin(angle_)*layout.halfHeight) + y;
      // Tip hit box: dim plus one pixel of slack on every side.
      if (tipX-dim-1<=x0 && x0<=tipX+dim+1 && tipY-dim-1<=y0 && y0<=tipY+dim+1) { return true; }
      // Centre hit box: dim plus two pixels of slack, the same box mousePressed uses to choose
      // moving over rotating.
      if (x-dim-2<=x0 && x0<=x+dim+2 && y-dim-2<=y0 && y0<=y+dim+2) { return true; }
      return false;
    }
    
    private static class MouseEventHandler extends MouseInputAdapter {
      private int x0;
      private int y0;
      private final JRobotOrientation orientation;
      private MouseEventHandler(JRobotOrientation orientation) {
        this.orientation = orientation;
      }
      /** when a mouse button is pressed, the position is remembered
        * and compared with the position of the element;
        * it is also found out which operation is to be performed:
        * positioning or rotation. */
      private boolean rotation;
      /**
       * Records the press point so that later drags move the panel by the offset from it.
       */
      public void mousePressed(MouseEvent e) {
        x0 = e.getX();
        y0 = e.getY();
        LayoutData layout = orientation.computeData();
        int x = layout.x;
        int y = layout.y;
        int dim = layout.dim;
        /** if the position of the mouse is near to the point being the
          * center of the cross representing the orientation, it is a move,
          * otherwise it is a rotation */
        if (!(x-dim-2<=e.getX() && e.getX()<=x+dim+2 && y-dim-2<=e.getY() && e.getY()<=y+dim+2)) {
          rotation = true;
        } else {
          rotation = false;
        }
      }
      
      /** when the mouse is dragged, it is either a positioning or a rotation */
      
      public void mouseDragged(MouseEvent e) {
        if (rotation) {
          if (!orientation.mouseRotatable) { return; }
          LayoutData layout = orientation.computeData();
          double dx = e.getX() - layout.x;
          double dy = e.getY() - layout.y;
          // atan2 of a drag exactly on the centre gives no usable direction, so the angle is left
          // unchanged.
          if (dx==0 && dy==0) { return; }
          double angle = Math.atan2(dy, dx);
          // The field is set directly, not through setAngle, so that listeners are told here and
          // repaint runs once after them.
          orientation.angle_ = angle;
          // The new angle is in radians, measured in screen coordinates where y grows downwards.
          Iterator it = orientation.listeners.iterator();
          while (it.hasNext()) {
            AngleChangedListener listener = (AngleChangedListener)it.next();
            listener.angleChanged(angle);
          }
           
          orientation.repaint();
        } else {
          if (!orientation.mouseMovable) { return; }
          Point loc = orientation.getLocation();
          // e.getX() is relative to this panel, so adding the offset from the press point to the
          // current location drags the panel along with the pointer.
          orientation.setLocation(loc.x+e.getX()-x0, loc.y+e.getY()-y0);
        }
      }
    }
    
    public interface AngleChangedListener {
      public void angleChanged(double newAngle);
    }

  }
