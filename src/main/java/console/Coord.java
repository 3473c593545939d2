/*
 * Mutable zero-based cursor cell, filled from the first two array elements.
 */
package console;

/**
 * A cursor location in the console, zero-based.
 */
public class Coord {

    public int x;
    public int y;

    /**
     * @param pt {x, y} as the native layer gives them
     */
    public Coord(int[] pt) {
        this.x = pt[0];
        this.y = pt[1];
    }
}
