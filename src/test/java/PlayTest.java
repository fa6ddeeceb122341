/*
 * Plays the start of level 1 on Leicht and checks each basic move. The clock holds until the first
 * key, three walks scroll the screen, and a jump returns Shrek to y 60. The pile at 14 is climbed
 * and left, and the vine near 19 is climbed and let go at its lower end. From column 39, step
 * carries Shrek onto the first vine over the water and then the second. Autopilot does the routine
 * moves; the raw presses cover the ones it does not make.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: walk, jump, fall, climb a vine up and down, jump from vine to vine; the screen scrolls and the clock runs. */
public class PlayTest {

    @Test
    public void shrekWalksJumpsFallsAndClimbsAsTheClockRuns() {
        Phone.startToMenu();
        Phone.newGame(0);
        Phone.sleep(1200);
        assertEquals("the clock waits for the first key", 7 * 60, Phone.canvas.timeLeft);

        Autopilot.walk();
        Autopilot.walk();
        Autopilot.walk();
        assertEquals(5, Autopilot.column());
        // From column 2 to 5 the offset must lie in (-80, -60], and cloudX must be half of it,
        // e.g. -70 gives -35.
        assertTrue("the screen scrolled three columns", RescueCanvas.scrollOffset <= -60 && RescueCanvas.scrollOffset > -80);
        assertEquals("the clouds scroll at half speed", RescueCanvas.scrollOffset / 2, Phone.canvas.background.cloudX);
        Phone.press(RescueCanvas.KEY_NUM4);
        Phone.hold(RescueCanvas.KEY_NUM4);
        Phone.waitFor("a step left", () -> Autopilot.column() == 4, 3000);
        Phone.release(RescueCanvas.KEY_NUM4);
        Phone.press(RescueCanvas.KEY_NUM6);
        Autopilot.settle();

        Phone.press(RescueCanvas.KEY_NUM2);
        Phone.waitFor("the jump up", () -> PlayerSprite.startY < 60, 1000);
        Autopilot.settle();
        assertEquals(60, PlayerSprite.startY);
        assertTrue("the clock runs", Phone.canvas.timeLeft < 7 * 60);

        Autopilot.playTo(13);
        Autopilot.jump(2);
        assertEquals(14, Autopilot.column());
        assertEquals("on the pile", 3, Phone.canvas.level.tileHeights[Autopilot.column()]);
        assertEquals(40, PlayerSprite.startY - RescueCanvas.scrollBase);
        Phone.hold(RescueCanvas.KEY_NUM6);
        Phone.waitFor("the fall from the pile", () -> PlayerSprite.state == 2, 3000);
        Phone.release(RescueCanvas.KEY_NUM6);
        Autopilot.settle();
        assertEquals(15, Autopilot.column());
        assertEquals(60, PlayerSprite.startY);

        Autopilot.playTo(19);
        Autopilot.jump(2);
        assertEquals("on the vine", 3, PlayerSprite.state);
        Phone.press(RescueCanvas.KEY_NUM2);
        Phone.press(RescueCanvas.KEY_NUM2);
        int top = PlayerSprite.startY;
        // Each press of 8 lowers Shrek by 6; pressing on until state 3 ends lets him go at the
        // lower end, at y 65 or more.
        Phone.press(RescueCanvas.KEY_NUM8);
        assertEquals(top + 6, PlayerSprite.startY);
        while (PlayerSprite.state == 3) {
            Phone.press(RescueCanvas.KEY_NUM8);
        }
        assertTrue("let go at the lower end", PlayerSprite.startY >= 65);
        Autopilot.settle();
        assertEquals("down on the ground", 1, PlayerSprite.state);

        Autopilot.playTo(39);
        // At column 39 the first step jumps onto vine 1. The second step finds state 3, climbs
        // with 2 until y is 10 or less, then leaps right with 6 onto vine 2.
        Autopilot.step();
        assertEquals("the first vine over the water", 1, RescueCanvas.player.currentVine);
        Autopilot.step();
        assertEquals("the next vine", 3, PlayerSprite.state);
        assertEquals(2, RescueCanvas.player.currentVine);
        Phone.paint();
    }
}
