package telvanex.ui;

import java.awt.Color;
import java.util.Iterator;

/** An implementer of this interface supplies information for visualizing
  * a roadmap (with its adjunct devices). */

public interface RoadmapDisplayInfo {
  /** Returns the number of groups of nodes to visualize as indicators of connection
    * existence. Whether this set of nodes is going to be displayed depends on {@link #setView}. */
  public int numConnectionGroups();
  
   /** Returns the number of groups of nodes to visualize as indicators of direction existence. */
  public int numDirectionGroups();
  
  /** Returns the number of groups of nodes to visualize as indicators of node existence. */
  public int numLocationGroups();
  
  /** Returns the colour to be used for the connection group with ID <code>index</code>. */
  public Color connectionColor(int index);
  
  /** Returns the colour to be used for the direction group with ID <code>index</code>. */
  public Color directionColor(int index);
  
  /** Returns the colour to be used for the location group with ID <code>index</code>. */
  public Color locationColor(int index);
  
  /** Returns an iterator over those nodes which belong to the connection group with
    * ID <code>index</code>, or over an empty list if this group is not to be visualized. */
  public Iterator connectionsIterator(int index);
  
  /** Returns an iterator over those nodes which belong to the location group with
    * ID <code>index</code>, or over an empty list if this group is not to be visualized. */
  public Iterator locationsIterator(int index);
  
  /** Returns an iterator over those nodes which belong to the direction group with
    * ID <code>index</code>, or over an empty list if this group is not to be visualized. */
  public Iterator directionsIterator(int index);
  
  /** Supplies information about which indications of the roadmap are to be visualized. */
  public void setView(boolean showLocations, boolean showConnections, boolean showDirections);
  
}
