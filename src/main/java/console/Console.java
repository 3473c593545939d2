package console;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Commandline IO Helper
 * 
 * Binding with JNI
 */
public class Console {

    /**
     * When Class init, is it successfully ?
     * If failed, can't execute all methods.
     */
    private static boolean initSuccess = false;

    private static final String LIB_NAME = "consoleLib.dll";

    static {
        // The library must be loaded before nativeInit runs. If init fails, every public method
        // afterwards throws IllegalStateException.
        loadLibrary();
        initSuccess = nativeInit();
    }

    /**
     * System.load needs a file path, so the DLL packaged as a class path resource is copied to a
     * temp file first. Any Exception here falls back to loading consoleLib from java.library.path.
     */
    private static void loadLibrary() {
        try {
            InputStream is = null;
            FileOutputStream fos = null;
            File lib;
            try {
                is = Console.class.getClassLoader().getResourceAsStream(LIB_NAME);
                if (is == null) {
                    throw new IOException();
                }
                lib = File.createTempFile("consoleLib", ".dll");
                // The copied DLL is removed when the JVM exits, so each run writes a new one.
                lib.deleteOnExit();
                fos = new FileOutputStream(lib);
                byte[] b = new byte[100 * 1024];
                // The loop starts with n = 0, so its first write is empty. It ends when read
                // returns -1.
                for (int n = 0; n != -1; n = is.read(b))
                    fos.write(b, 0, n);
            } finally {
                try {
                    if (is != null)
                        is.close();
                } catch (IOException e) {}
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {}
            }
            System.load(lib.getAbsolutePath());
        } catch (Exception e) {
            // An UnsatisfiedLinkError here is an Error, not an Exception, so it escapes the static
            // block and class initialization fails.
            System.loadLibrary("consoleLib");
        }
    }

    private native static boolean nativeInit();

    private native static int[] nativeReadChar();

    private native static void nativeOutputChars(String chars);

    private native static int[] nativeGetCursorLocation();

    private native static boolean nativeSetCursorLocation(int x, int y);

    private native static int[] nativeGetScreenSize();


    /**
     * Block thread, until user press any key.
     * 
     * If get Virtual Key, the return field character not include any char.
     * If get control key like Left Ctrl, ... ,return NULL.
     * 
     * @return Key info
     */
    public static synchronized Key readChar() {
        checkInit();
        // An empty array means a key with no usable value, such as a lone modifier. Otherwise Key
        // reads indices 0, 2 and 3.
        int[] key = nativeReadChar();
        if (key.length == 0)
            return null;
        return new Key(key);
    }

    /**
     * Same as readChar. But  while get a character, echo to the system stdout buffer.
     * {@see #readChar()}
     * 
     * @return Key Info
     */
    public static synchronized Key echoReadChar() {
        checkInit();
        // This re-enters the same monitor, so calling readChar from here does not block.
        Key key = readChar();
        if (key == null) {
            return null;
        }
        if (key.isCharacter()) {
            // The echo goes through System.out, not through nativeOutputChars.
            System.out.print(key.character);
        }
        return key;
    }

    /**
     * Same as {@link console.Console#outputChars(String)}
     *
     * @param c ask for output
     */
    public static synchronized void outputChar(char c) {
        outputChars(new char[]{c}, 0, 1);
    }

    /**
     * Same as {@link #outputChars(String)}
     *
     * @param str  ask for output
     * @param offset  from where.
     * @param len     length
     */
    public static synchronized void outputChars(char[] str, int offset, int len) {
        // A bad offset or len throws IndexOutOfBoundsException before any native call.
        outputChars(new String(str, offset, len));
    }

    /**
     * Same as {@link #outputChars(String)}
     *
     * @param str  ask for output
     */
    public static synchronized void outputChars(char[] str) {
        outputChars(str, 0, str.length);
    }

    /**
     * Output chars to STDOUT (Not system stdout buffer)
     * if any char like '\r, \n, and so', will output origin char @ native layer
     *
     * Java Char only 2byte, so if has unicode encode, safely
     * Or the Basic Multilingual Plane is not included
     *
     * @param str ask for output
     */
    public static synchronized void outputChars(String str) {
        checkInit();
        nativeOutputChars(str);
    }

    public static synchronized Coord getCursorLocation() {
        checkInit();
        int[] pt = nativeGetCursorLocation();
        // Any result other than two values yields null.
        if (pt.length == 2) {
            return new Coord(pt);
        }
        return null;
    }

    public static synchronized boolean setCursorLocation(int x, int y) {
        checkInit();
        return nativeSetCursorLocation(x, y);
    }

    public static synchronized boolean setCursorLocation(Coord c) {
        checkInit();
        // c must be non-null.
        return setCursorLocation(c.x, c.y);
    }

    public static synchronized Rect getScreenSize() {
        checkInit();
        int[] pt = nativeGetScreenSize();
        // Values are passed to Rect in the order the native layer returns them.
        if (pt.length == 4)
            return new Rect(pt[0], pt[1], pt[2], pt[3]);
        return null;
    }

    private static void checkInit() {
        if (!initSuccess) {
            throw new IllegalStateException("Console Init failed");
        }
    }
}
