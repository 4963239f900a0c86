package telvanex.ui;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;

import telvanex.core.TraceablePRP;

/** This class is needed as an adapter needed for uniform treatment of traced and untraced roadmaps
  * in the GUI. */

public class TraceableRoadmapDisplayInfo implements RoadmapDisplayInfo {
 
  /** Constructor. Initially locations, directions and connections are all displayed. */
  
  public TraceableRoadmapDisplayInfo (TraceablePRP prp, Color[] loccolor, Color[] dircolor, Color[] linkcolor) {
    locationColor = loccolor;
    directionColor = dircolor;
    connectionColor = linkcolor;
    this.prp = prp;
  }
  
  /** Colours for displaying the groups of locations. */

  private Color[] locationColor;
  
  /** Colours for displaying the groups of directions. */
  
  private Color[] directionColor;
  
  /** Colours for displaying the groups of connections. */
  
  private Color[] connectionColor;

  private boolean showLocations = true;
  private boolean showDirections = true;
  private boolean showConnections = true;
  
  /** Objects from this class present the data from an underlying traced PRP algorithm. */
  
  private TraceablePRP prp;
  
  /** Returns the number of connection marker groups of <code>prp</code>.
    */
  
  public int numConnectionGroups() {
    // The group count comes from prp on each call, so it can change while tracing.
    return prp.numConnectionMarkerGroups();
  }
  
  /** Returns the number of node marker groups of <code>prp</code>.
    */
  
  public int numDirectionGroups() {
    // Directions and locations share the node marker groups, so both use the same count and the
    // same group for each index.
    return prp.numNodeMarkerGroups();
  }
  
  /** Returns the number of node marker groups of <code>prp</code>.
    */
  
  public int numLocationGroups() {
    return prp.numNodeMarkerGroups();
  }
  
  /** Returns the colour of rank <code>index</code> in the array supplied in the constructor.
    * If the index is too big, then the last colour is returned.
    */
   
  public Color connectionColor(int index) {
    // An index past the end is clamped to the last colour, so arrays shorter than the group count
    // still work; an empty array or a negative index would throw.
    if (index>=connectionColor.length) { index = connectionColor.length-1; }
    return connectionColor[index];
  }
  
  /** Returns the colour of rank <code>index</code> in the array supplied in the constructor.
    * If the index is too big, then the last colour is returned.
    */
  
  public Color directionColor(int index) {
    if (index>=directionColor.length) { index = directionColor.length-1; }
    return directionColor[index];
  }
  
  /** Returns the colour of rank <code>index</code> in the array supplied in the constructor.
    * If the index is too big, then the last colour is returned.
    */
 
  public Color locationColor(int index) {
    if (index>=locationColor.length) { index = locationColor.length-1; }
    return locationColor[index];
  }
  
  /** If all connections are to be displayed, then this method returns an iterator over the set of nodes
    * of the connection marker group of rank <code>index</code>.
    * Otherwise an iterator of the empty list is returned.
    */
  
  public Iterator connectionsIterator(int index) {
    if (showConnections) {
      // The index is handed to prp unchecked, so it must be less than numConnectionGroups.
      return prp.connectionMarkerGroup(index).iterator();
    } else {
      // A fresh empty list stands for a hidden group, so callers need no null check.
      return new LinkedList().iterator();
    }
  }
  
  /** If all locations are to be displayed, then this method returns an iterator over the set of nodes
    * of the group of rank <code>index</code>. See {@link TraceablePRP#nodeMarkerGroup} for more details.
    * Otherwise an iterator of the empty list is returned.
    */
 
  public Iterator locationsIterator(int index) {
    if (showLocations) {
      // Locations and directions iterate over the same node marker group for a given index.
      return prp.nodeMarkerGroup(index).iterator();
    } else {
      return new LinkedList().iterator();
    }
  }
  
  /** If all directions are to be displayed, then this method returns an iterator over the set of nodes
    * of the group of rank <code>index</code>. See {@link TraceablePRP#nodeMarkerGroup} for more details.
    * Otherwise an iterator of the empty list is returned.
    */

  public Iterator directionsIterator(int index) {
    if (showDirections) {
      return prp.nodeMarkerGroup(index).iterator();
    } else {
      return new LinkedList().iterator();
    }
  }
  
  /** Sets which indications of the roadmap are to be displayed. */
  
  public void setView(boolean locations, boolean connections, boolean directions) {
    // The parameter order is locations, connections, directions; swapping the last two would swap
    // which indications are displayed.
    showLocations = locations;
    showConnections = connections;
    showDirections = directions;
  }
  
}
