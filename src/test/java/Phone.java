import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The real MIDlet, started by MicroEmulator's headless mode in this JVM, driven
 * as a player drives it: keys and commands go to the canvas on the emulator's
 * event thread, between the frames it paints.
 */
public class Phone {

    public static GameMidlet midlet;
    public static RescueCanvas canvas;

    public static void start() {
        // With the system class loader, the MIDlet's classes are the ones this test reads, so the
        // static fields seen here are the game's. "--rms memory" keeps the record stores in
        // memory.
        Headless.main(new String[] { "--usesystemclassloader", "--rms", "memory", "GameMidlet" });
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof GameMidlet, 10000);
        midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
    }

    /** Starts the MIDlet and goes from the title to the main menu with "Anfang". */
    public static void startToMenu() {
        start();
        // Loading comes first, so the title is given up to 20 s.
        waitFor("the title", () -> RescueCanvas.screenState == 1, 20000);
        command(RescueCanvas.startCommand);
        waitFor("the main menu", () -> RescueCanvas.screenState == 2, 2000);
    }

    /** From the main menu: the entry at that index of the labels, opened with select. */
    public static void open(int entry) {
        while (canvas.menuSelection < entry) {
            press(-2);
        }
        while (canvas.menuSelection > entry) {
            press(-1);
        }
        press(-5);
    }

    /** From the main menu: "Neues Spiel", the difficulty, both story pages turned with select. */
    public static void newGame(int difficulty) {
        open(1);
        waitFor("the difficulty screen", () -> RescueCanvas.screenState == 21, 2000);
        // Two ups reach the top difficulty; then one down per level of difficulty. The three
        // selects pick it and turn both story pages.
        press(-1);
        press(-1);
        for (int i = 0; i < difficulty; i++) {
            press(-2);
        }
        press(-5);
        press(-5);
        press(-5);
        waitFor("the level", () -> RescueCanvas.screenState == 11, 2000);
    }

    /**
     * Runs the action on the event thread and waits up to 5 s. An error thrown by the action is
     * raised here as an AssertionError along with the state.
     */
    public static void on(Runnable action) {
        // One-element arrays, since the lambdas can only capture effectively final values. done
        // also serves as the lock.
        final boolean[] done = { false };
        final Throwable[] thrown = { null };
        midlet.display.callSerially(() -> {
            try {
                action.run();
            } catch (Throwable t) {
                thrown[0] = t;
            }
            synchronized (done) {
                done[0] = true;
                done.notifyAll();
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!done[0] && System.currentTimeMillis() < end) {
                try {
                    // The flag is checked under the lock, so a notify is never missed. The 100 ms
                    // wait only bounds the 5 s limit.
                    done.wait(100);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        if (!done[0]) {
            fail("the event thread did not run the action; " + state());
        }
        if (thrown[0] != null) {
            throw new AssertionError(thrown[0] + " on " + state(), thrown[0]);
        }
    }

    /** Paints the current screen once more, as the phone does, into a picture of its 128x128 screen. */
    public static void paint() {
        // An off-screen 128x128 image, so that the paint code runs as it would on the phone.
        Image screen = Image.createImage(128, 128);
        on(() -> canvas.paint(screen.getGraphics()));
    }

    /**
     * Hold and release each run as a separate event, like a real key.
     */
    public static void press(int key) {
        hold(key);
        release(key);
    }

    public static void hold(int key) {
        on(() -> canvas.keyPressed(key));
    }

    public static void release(int key) {
        on(() -> canvas.keyReleased(key));
    }

    public static void command(Command c) {
        on(() -> canvas.commandAction(c, canvas));
    }

    /**
     * Polls every 2 ms and returns at once if the condition already holds.
     */
    public static void waitFor(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what + "; " + state());
            }
            sleep(2);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static String state() {
        String s = "screen " + RescueCanvas.screenState;
        // Guarded because it is used in failure messages before any level is loaded.
        if (canvas != null && canvas.level != null && RescueCanvas.player != null) {
            s += ", column " + canvas.level.currentSegment + " (height " + canvas.level.tileHeights[canvas.level.currentSegment]
                    + "), Shrek state " + PlayerSprite.state + " y " + PlayerSprite.startY + ", health " + PlayerSprite.health
                    + ", lives " + PlayerSprite.lives + ", time " + canvas.timeLeft;
        }
        return s;
    }
}
