package console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;

public class ConsoleTest {

    private Process process;

    /** Run in the pseudo-terminal: reports what Console gives. */
    public static void main(String[] args) {
        Rect r = Console.getScreenSize();
        Coord c = Console.getCursorLocation();
        Console.outputChars("size " + r.left + " " + r.top + " " + r.right + " " + r.bottom
                + " at " + c.x + " " + c.y + " \u00e9\u20ac");
        Console.setCursorLocation(3, 2);
        Console.outputChars("?");
        for (int i = 0; i < 7; i++) {
            Key k = i < 5 ? Console.readChar() : Console.echoReadChar();
            System.out.flush();
            Console.outputChars(k.getCode() + "," + (int) k.getCharacter() + "," + k.getModifiers() + "?");
        }
    }

    private void write(String s) throws Exception {
        process.getOutputStream().write(s.getBytes(StandardCharsets.UTF_8));
        process.getOutputStream().flush();
    }

    /** Sends keys, then reads the child's output up to its next "?", answering each position report. */
    private String send(String keys) throws Exception {
        write(keys);
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        String s = "";
        while (!s.endsWith("?")) {
            int b = process.getInputStream().read();
            assertTrue("the child ended after: " + s, b >= 0);
            seen.write(b);
            s = new String(seen.toByteArray(), StandardCharsets.UTF_8);
            if (s.endsWith("\033[6n"))
                write("\033[5;7R");
        }
        return s;
    }

    @Test(timeout = 60000)
    public void inTerminal() throws Exception {
        String java = System.getProperty("java.home") + "/bin/java -cp target/classes:target/test-classes";
        process = new ProcessBuilder("script", "-qec", "stty rows 30 cols 100; " + java + " console.ConsoleTest",
                "/dev/null").redirectErrorStream(true).start();
        String start = send("");
        assertTrue(start, start.endsWith("size 0 0 99 29 at 6 4 \u00e9\u20ac\033[3;4H?"));
        String[] keys = {"a", "A", "\u0005", "\033x", "\033[1;5A", "z", "\033[C"};
        String[] seen = {"65,97,0?", "65,65,16?", "69,5,8?", "88,120,2?", "38,0,264?", "z90,122,0?", "39,0,256?"};
        for (int i = 0; i < keys.length; i++)
            assertEquals(seen[i], send(keys[i]));
    }

    @Test
    public void withoutConsoleInitFails() {
        try {
            Console.getScreenSize();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("Console Init failed", e.getMessage());
        }
    }

    @After
    public void stop() {
        if (process != null)
            process.destroyForcibly();
    }
}
