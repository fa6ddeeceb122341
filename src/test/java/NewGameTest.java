/*
 * Starts a new game at each difficulty in turn in one MIDlet, choosing it with down presses on the
 * difficulty screen. Each round checks the clock, checks that level 1's heights match those parsed
 * from its level file, and checks that the story leads to level 1 at column 2 with three lives.
 * Pause at the end of each round returns to the menu, where the next round begins.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 9: a new game at each difficulty: its clock, the story pages, then level 1 from its level file. */
public class NewGameTest {

    @Test
    public void eachDifficultyStartsItsClockTheStoryAndItsLevel() {
        Phone.startToMenu();
        // 7*60 = 420, 6*60 = 360 and 4*60+30 = 270 seconds, indexed by difficulty; timeLeft and
        // startTime must both start there.
        int[] clocks = { 7 * 60, 6 * 60, 4 * 60 + 30 };
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            Phone.open(1);
            for (int i = 0; i < difficulty; i++) {
                Phone.press(-2);
            }
            Phone.press(-5);
            assertEquals(10, RescueCanvas.screenState);
            assertEquals(clocks[difficulty], Phone.canvas.timeLeft);
            assertEquals(clocks[difficulty], Phone.canvas.startTime);
            assertArrayEquals(heightsInFile(1, difficulty), Arrays.copyOf(Phone.canvas.level.tileHeights, 118));
            Phone.paint();
            // On Leicht, select turns to page 2 and the start command leaves it. At the other
            // difficulties no key is pressed, so the pages must turn by themselves within the
            // waits.
            if (difficulty == 0) {
                assertEquals("the intro music", Player.STARTED, MusicPlayer.player.getState());
                Phone.press(-5);
                assertEquals(2, Phone.canvas.textPage);
                Phone.paint();
                Phone.command(RescueCanvas.startCommand);
            } else {
                Phone.waitFor("the second page in time", () -> Phone.canvas.textPage == 2, 6000);
            }
            Phone.waitFor("level 1", () -> RescueCanvas.screenState == 11, 6000);
            assertEquals(1, RescueCanvas.stage);
            assertEquals(2, Phone.canvas.level.currentSegment);
            assertEquals(3, PlayerSprite.lives);
            Phone.paint();
            Phone.command(RescueCanvas.pauseCommand);
        }
    }

    static byte[] heightsInFile(int stage, int difficulty) {
        // The name joins stage and difficulty digits; for example, stage 1 at difficulty 2 reads
        // /Levels/level12.shrek.
        InputStream file = NewGameTest.class.getResourceAsStream("/Levels/level" + stage + difficulty + ".shrek");
        // The \A delimiter makes next() return the whole file as one string.
        String text = new Scanner(file, "UTF-8").useDelimiter("\\A").next();
        // Takes the text between the first character and the first '}' and splits it at commas; a
        // file starting "{1,-1,0}" gives 1, -1, 0. Anything after that brace is ignored.
        String[] values = text.substring(1, text.indexOf('}')).split(",");
        byte[] heights = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            heights[i] = Byte.parseByte(values[i]);
        }
        return heights;
    }
}
