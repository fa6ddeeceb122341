/*
 * Checks two rules on a paused Leicht game. First, how loadLevel fills tileHeights and tiles from
 * level file 3. Second, how the end of level 2 treats a time against the stored best. finishLevel2
 * sets up that end directly on the event thread by setting difficulty, clock, gameWon and screen
 * 27, then presses select.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, where a fault would hide: the level file's parse and the best-time rule. */
public class RulesTest {

    @BeforeClass
    public static void startAGame() {
        Phone.startToMenu();
        Phone.newGame(0);
        Phone.command(RescueCanvas.pauseCommand);
    }

    @Test
    public void aLevelFileHoldsTheHeightsWithSnaresThenTheTiles() {
        Phone.on(() -> Phone.canvas.background.loadLevel(3));
        // Level 3's heights start with a snare (-1), a gap (0), a pile (3) and a barred column
        // (7), read before its tiles 2, 0, 3.
        assertArrayEquals(new byte[] { 1, -1, 0, 3, 7 }, Arrays.copyOf(Phone.canvas.level.tileHeights, 5));
        assertArrayEquals(new byte[] { 2, 0, 3 }, Arrays.copyOf(Phone.canvas.background.tiles, 3));
    }

    @Test
    public void aSlowerTimeKeepsTheBestAndNoneYetTakesTheNew() {
        Phone.on(() -> {
            Phone.canvas.saveRecord(0, "Fiona", 100);
            Phone.canvas.loadRecords();
        });
        // Fiona's 100 seconds beat a finish in 120, so the best stays and no name is asked. At
        // difficulty 1 nothing is stored, so a finish in 300 brings the name form.
        finishLevel2(0, 120);
        assertSame("no name asked", Phone.canvas, Phone.midlet.display.getCurrent());
        assertEquals(2, RescueCanvas.screenState);
        assertEquals("Fiona", Phone.canvas.recordNames[0]);
        assertEquals(100, Phone.canvas.recordTimes[0]);

        finishLevel2(1, 300);
        assertSame("the name asked where there is no best time", Phone.midlet.scoreForm, Phone.midlet.display.getCurrent());
    }

    /** The end of level 2 at that difficulty, that many seconds after the start, and select. */
    static void finishLevel2(int difficulty, int seconds) {
        Phone.on(() -> {
            Phone.canvas.difficultyIndex = (byte) difficulty;
            // The time taken is startTime minus timeLeft, so 420 - (420 - 300) gives 300 seconds.
            Phone.canvas.startTime = 420;
            Phone.canvas.timeLeft = 420 - seconds;
            Phone.canvas.gameWon = true;
            RescueCanvas.screenState = 27;
        });
        Phone.press(-5);
    }
}
