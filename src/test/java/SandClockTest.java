/*
 * On Schwer, plays to column 83, then jumps and leaps right after 4 frames in the air to take the
 * sand clock (obstacle 18) at 84. It then checks that timeLeft gains 9 to 10 seconds, and that it
 * falls again afterwards, so the bonus comes once.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 13: on Schwer, level 1, the sand clock adds 10 seconds, once. */
public class SandClockTest {

    @Test
    public void theSandClockAddsTenSecondsOnce() {
        Phone.startToMenu();
        Phone.newGame(2);
        Autopilot.playTo(83);
        byte[] sandClock = Phone.canvas.background.obstacles[Autopilot.obstacle(18, 84)];
        int time = Phone.canvas.timeLeft;
        Phone.press(RescueCanvas.KEY_NUM2);
        Phone.waitFor("the jump", () -> RescueCanvas.player.airTime >= 4, 1000);
        Phone.press(RescueCanvas.KEY_NUM6);
        Phone.waitFor("the sand clock picked up", () -> sandClock[0] == -1, 2000);
        int after = Phone.canvas.timeLeft;
        // The lower bound of 9 allows for one second ticking off between the two reads.
        assertTrue("10 seconds more than " + time + ", " + after, after >= time + 9 && after <= time + 10);
        Phone.sleep(2100);
        // After 2.1 seconds the clock must be below its value just after the pickup, so the 10
        // seconds were not added again.
        assertTrue("once", Phone.canvas.timeLeft < after);
    }
}
