/*
 * Checks Key's classification methods on keys built straight from raw int arrays, so no console is
 * needed.
 */
package console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KeyTest {

    /**
     * The array is read as {code, second slot, character, modifiers}; the second slot stays 0 and
     * no test here depends on it.
     */
    private static Key key(int code, int character, int modifiers) {
        return new Key(new int[]{code, 0, character, modifiers});
    }

    @Test
    public void isCharacter() {
        // Backspace, an all-zero key and tab must not count as characters, while space and a
        // letter must.
        assertFalse(key(Key.VK_BKSPC, 0x08, 0).isCharacter());
        assertFalse(key(0, 0, 0).isCharacter());
        assertFalse(key(0x09, 0x09, 0).isCharacter());
        assertTrue(key(0x20, ' ', 0).isCharacter());
        assertTrue(key('A', 'a', 0).isCharacter());
    }

    @Test
    public void modifierFlags() {
        // Each flag gets one positive case per side and one negative case where only other
        // modifier bits are set, so a method testing any modifier bit would fail.
        assertTrue(key('A', 'a', Key.LEFT_CTRL_PRESSED).isControl());
        assertTrue(key('A', 'a', Key.RIGHT_CTRL_PRESSED).isControl());
        assertFalse(key('A', 'a', Key.LEFT_ALT_PRESSED | Key.SHIFT_PRESSED).isControl());
        assertTrue(key('A', 'a', Key.LEFT_ALT_PRESSED).isAlt());
        assertTrue(key('A', 'a', Key.RIGHT_ALT_PRESSED).isAlt());
        assertFalse(key('A', 'a', Key.LEFT_CTRL_PRESSED | Key.SHIFT_PRESSED).isAlt());
        assertTrue(key('A', 'A', Key.SHIFT_PRESSED).isShift());
        assertFalse(key('A', 'a', Key.ENHANCED_KEY | Key.LEFT_CTRL_PRESSED).isShift());
    }
}
