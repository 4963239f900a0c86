package telvanex.core;

/**
 * An algorithm that JCodeTracer runs line by line beside its pseudocode.
 */
public interface Traceable {

    /**
     * The lines of the algorithm; currentLine and step index into this array.
     */
    public String[] pseudocode();

    /** Goes back to the first line. */
    public void restart();

    /** The line that the next step does, or -1 when there is none. */
    public int currentLine();

    /** Does the current line and moves on to the next line to do. */
    public void step();

    public boolean endOfCode();
}
