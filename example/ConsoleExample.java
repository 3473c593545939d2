/*
 * Prints the visible window edges and the cursor position, writes a line at column 10 one row
 * lower, then reads keys in a loop. Each key that arrives is echoed and described by its code,
 * character, modifier bits and flags, until Esc ends the loop.
 */
import console.Console;
import console.Coord;
import console.Key;
import console.Rect;

/**
 * Shows the screen size and the cursor, writes at a moved cursor, then prints each key until Esc.
 */
public class ConsoleExample {

    public static void main(String[] args) {
        Rect r = Console.getScreenSize();
        Coord c = Console.getCursorLocation();
        Console.outputChars("Screen " + r.left + "," + r.top + " to " + r.right + "," + r.bottom
                + ", cursor at " + c.x + "," + c.y + "\n");
        // The row is one below where the cursor stood before the status line was written.
        Console.setCursorLocation(10, c.y + 1);
        Console.outputChars("<- moved here. Press keys, Esc ends.\n");
        Key k;
        do {
            k = Console.echoReadChar();
            System.out.flush();
            // A null read prints nothing, and the exit test checks null first, so the loop simply
            // reads again.
            if (k != null)
                Console.outputChars(" code=" + k.getCode() + " char=" + (int) k.getCharacter() + " mod="
                        + k.getModifiers() + " character=" + k.isCharacter() + " control=" + k.isControl()
                        + " alt=" + k.isAlt() + " shift=" + k.isShift() + "\n");
        } while (k == null || k.getCode() != Key.VK_ESC);
    }
}
