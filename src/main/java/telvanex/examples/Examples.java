/*
 * Lists bundled robot, course and example resources, with each file name at an even index and its
 * display name at the next index.
 */
package telvanex.examples;

public class Examples {

	// Each array holds pairs: resource file name followed by its display name.

	public static final String[] robots = {"Rechteck.robot", "Rectangle", "Kreis.robot", "Circle"};

	/**
	 * Four pairs give eight entries; the length must stay even.
	 */
	public static final String[] courses = {"Halls'n'Hallways.course", "Halls'n'Hallways", "Die letzte Parklücke.course", "The last parking space",
			"NarrowTunnel.course", "Narrow Tunnel", "Wald für Schlangi.course", "Forest of Pillars"};

	/**
	 * A display name can differ from its file name, as with Einparken.example.
	 */
	public static final String[] examples = {"NarrowTunnel.example", "Narrow Tunnel", "Einparken.example", "Parking",
			"Halls'n'Hallways.example", "Halls'n'Hallways", "Forest of Pillars.example", "Forest of Pillars"};

}
