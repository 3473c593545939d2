/*
 * Wraps one key event from the native layer: the constructor unpacks a key code, a character and a
 * modifier bitmask from an int array, and the predicates classify the key from those fields.
 */
package console;

public class Key {

    // 1. Control Key

    public static final int VK_LEFT = 0x25;
    public static final int VK_RIGHT = 0x27;
    public static final int VK_UP = 0x26;
    public static final int VK_DOWN = 0x28;
    public static final int VK_BKSPC = 0x08;
    public static final int VK_DEL = 0x2E;
    public static final int VK_HOME = 0x24;
    public static final int VK_END = 0x23;
    public static final int VK_ESC = 0x1B;
    public static final int VK_INSERT = 0x2D;

    // 2. Special Key Code
    // KEY_EVENT_RECORD.dwControlKeyState Value

    public static final int CAPSLOCK_ON = 0x0080;
    public static final int ENHANCED_KEY = 0x0100;
    public static final int LEFT_ALT_PRESSED = 0x0002;
    public static final int LEFT_CTRL_PRESSED = 0x0008;
    public static final int NUMLOCK_ON = 0x0020;
    public static final int RIGHT_ALT_PRESSED = 0x0001;
    public static final int RIGHT_CTRL_PRESSED = 0x0004;
    public static final int SCROLLLOCK_ON = 0x0040;
    public static final int SHIFT_PRESSED = 0x0010;


    // 3. Control State

    int code;
    int modifiers;
    char character;
    int charCode;


    /**
     * The array needs at least four elements: index 0 is the key code, index 2 is the character
     * value kept both as a char and as an int, and index 3 is the modifier bitmask.
     */
    public Key(int[] key) {
        this.code = key[0];
        this.character = (char) key[2];
        this.charCode = key[2];
        this.modifiers = key[3];
    }

    public int getCode() {
        return code;
    }

    /**
     * Return Key Press State
     *
     * @return Modifiers Int
     */
    public int getModifiers() {
        return modifiers;
    }

    public char getCharacter() {
        return character;
    }

    public boolean isCharacter() {
        // The listed navigation and editing keys return false on their code alone, before the
        // character is examined.
        switch (code) {
            case VK_BKSPC:
            case VK_ESC:
            case VK_HOME:
            case VK_END:
            case VK_LEFT:
            case VK_UP:
            case VK_RIGHT:
            case VK_DOWN:
            case VK_INSERT:
            case VK_DEL:
                return false;
        }
        // A zero value, or any whitespace other than space, is not a character: tab 0x09 gives
        // false, while space 0x20 and 'a' give true.
        return charCode != 0 && (!Character.isWhitespace(charCode) || charCode == 0x20);
    }

    public boolean isControl() {
        // Since & binds tighter than |, either Ctrl flag makes the result true; for example,
        // modifiers 0x0004 gives true.
        return (modifiers & LEFT_CTRL_PRESSED | modifiers & RIGHT_CTRL_PRESSED) > 0;
    }

    public boolean isAlt() {
        return (modifiers & LEFT_ALT_PRESSED | modifiers & RIGHT_ALT_PRESSED) > 0;
    }

    public boolean isShift() {
        return (modifiers & SHIFT_PRESSED) > 0;
    }

}
