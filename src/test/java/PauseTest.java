/*
 * On Leicht, walks two columns and waits for the clock to start, then leaves play twice. The first
 * time uses the pause command; the second puts another Form on the display. Each time it checks
 * that the menu shows Fortsetzen at index 0 and that select returns to column 4 with the clock
 * where it stopped.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

/** Job 14: "Pause", or the game losing the screen, goes to the menu; "Fortsetzen" returns to the same place. */
public class PauseTest {

    @Test
    public void pauseAndLosingTheScreenReturnWithFortsetzenToTheSamePlace() {
        Phone.startToMenu();
        Phone.newGame(0);
        Autopilot.walk();
        Autopilot.walk();
        Phone.waitFor("the clock to run", () -> Phone.canvas.timeLeft < 7 * 60, 3000);

        Phone.command(RescueCanvas.pauseCommand);
        assertEquals(2, RescueCanvas.screenState);
        assertEquals("\"Fortsetzen\" on top", 0, Phone.canvas.menuSelection);
        Phone.paint();
        int time = Phone.canvas.timeLeft;
        // The 1.5-second wait in the menu must leave timeLeft unchanged, which shows that the
        // clock stops while paused.
        Phone.sleep(1500);
        Phone.press(-5);
        assertEquals(11, RescueCanvas.screenState);
        assertEquals(4, Autopilot.column());
        assertEquals(time, Phone.canvas.timeLeft);

        Phone.on(() -> Phone.midlet.display.setCurrent(new Form("Anruf")));
        // Losing the display to the Form alone must bring the menu; no command is sent.
        Phone.waitFor("the menu", () -> RescueCanvas.screenState == 2, 2000);
        assertEquals(0, Phone.canvas.menuSelection);
        Phone.on(() -> Phone.midlet.display.setCurrent(Phone.canvas));
        Phone.press(-5);
        assertEquals(11, RescueCanvas.screenState);
        assertEquals(4, Autopilot.column());
        assertEquals(time, Phone.canvas.timeLeft);
    }
}
