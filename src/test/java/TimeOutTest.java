import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 15: the clock at 0:00 shows that the donkey was not saved in time, then the menu. */
public class TimeOutTest {

    @Test
    public void theClockRunningOutEndsTheGame() {
        Phone.startToMenu();
        Phone.newGame(2);
        // The clock starts with the first key.
        Autopilot.walk();
        // Set to 1 s, the next tick reaches 0:00 and screen 22.
        Phone.on(() -> Phone.canvas.timeLeft = 1);
        Phone.waitFor("the clock to run out", () -> RescueCanvas.screenState == 22, 4000);
        assertEquals(0, Phone.canvas.timeLeft);
        Phone.paint();
        Phone.press(-5);
        assertEquals(2, RescueCanvas.screenState);
        // Back on "Neues Spiel".
        assertEquals(1, Phone.canvas.menuSelection);
    }
}
