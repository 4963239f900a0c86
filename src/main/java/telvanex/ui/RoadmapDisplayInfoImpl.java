package telvanex.ui;

import java.awt.Color;
import java.util.Iterator;
import java.util.LinkedList;

import telvanex.struc.Roadmap;

/** This class is needed as an adapter needed for uniform treatment of traced and untraced roadmaps
  * in the GUI module. */

public class RoadmapDisplayInfoImpl implements RoadmapDisplayInfo {

  /** Constructor. Initially locations, directions and connections are all displayed.
    * 
    * @param roadmap      the roadmap to be displayed
    * @param loccolor     colour of the location group
    * @param dircolor     colour of the direction group
    * @param linkcolor    colour of the connection group
    */
  
  public RoadmapDisplayInfoImpl (Roadmap roadmap, Color loccolor, Color dircolor, Color linkcolor) {
    locationColor = loccolor;
    directionColor = dircolor;
    connectionColor = linkcolor;
    this.roadmap = roadmap;
  }
  
  private Color locationColor;
  
  private Color directionColor;
  
  private Color connectionColor;
  
  private Roadmap roadmap;
  
  /** Returns <code>1</code>. */
  
  public int numConnectionGroups() {
    // Only one group exists, so the index argument to every colour and iterator method here is
    // ignored.
    return 1;
  }
  
  /** Returns <code>1</code>. */
 
  public int numDirectionGroups() {
    return 1;
  }
  
  /** Returns <code>1</code>. */
  
  public int numLocationGroups() {
    return 1;
  }
  
  /** Returns the colour supplied in the constructor. */
  
  public Color connectionColor(int index) {
    return connectionColor;
  }
  
  /** Returns the colour supplied in the constructor. */
  
  public Color directionColor(int index) {
    return directionColor;
  }
  
  /** Returns the colour supplied in the constructor. */

  public Color locationColor(int index) {
    return locationColor;
  }
  
  /** If all connections are to be displayed, then this method returns an iterator over the set of nodes
    * of the roadmap supplied in the constructor, and otherwise over the empty list. */

  public Iterator connectionsIterator(int index) {
    if (showConnections) {
      // Connections, locations and directions all iterate over the same node set; only the flags
      // decide what is shown.
      return roadmap.allNodes().iterator();
    } else {
      // A fresh empty list stands for a hidden group, so callers need no null check.
      return new LinkedList().iterator();
    }
  }
  
  /** If all locations are to be displayed, then this method returns an iterator over the set of nodes
    * of the roadmap supplied in the constructor, and otherwise over the empty list. */

  public Iterator locationsIterator(int index) {
    if (showLocations) {
      return roadmap.allNodes().iterator();
    } else {
      return new LinkedList().iterator();
    }
  }
  
  /** If all directions are to be displayed, then this method returns an iterator over the set of nodes
    * of the roadmap supplied in the constructor, and otherwise over the empty list. */

  public Iterator directionsIterator(int index) {
    if (showDirections) {
      return roadmap.allNodes().iterator();
    } else {
      return new LinkedList().iterator();
    }
  }
  
  /**
   * All three views start enabled until setView is called.
   */
  private boolean showLocations = true;
  private boolean showDirections = true;
  private boolean showConnections = true;
  
  /** Adjusts the fields to follow the desired display. */

  public void setView(boolean locations, boolean connections, boolean directions) {
    showLocations = locations;
    showConnections = connections;
    showDirections = directions;
  }
  
}
