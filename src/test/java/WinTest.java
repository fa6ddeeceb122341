/*
 * For each difficulty, starts a game from the menu and lets Autopilot play level 1 to the
 * level-end screen 25. It checks that level 2 loads from its file at column 2, then plays level 2
 * to screen 27. Finally it enters a name in the score form and checks that the name and the time
 * taken appear in Beste Zeit. Each round begins at the menu the previous round left, and each
 * difficulty has its own record index.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Job 16: the end of level 1 loads level 2; the end of level 2, with no best time yet, asks a name and
 * shows it in Beste Zeit. Played at each difficulty, so that each of the six level files is played through.
 */
public class WinTest {

    @Test
    public void bothLevelsPlayedToTheEndAtEachDifficultySaveItsBestTime() {
        Phone.startToMenu();
        String[] names = { "Shrek", "Fiona", "Esel" };
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            Phone.newGame(difficulty);
            Autopilot.playLevel();
            assertEquals("\"Level geschafft!\"", 25, RescueCanvas.screenState);
            Phone.paint();
            Phone.press(-5);
            assertEquals(11, RescueCanvas.screenState);
            assertEquals(2, RescueCanvas.stage);
            assertEquals(2, Autopilot.column());
            assertArrayEquals(NewGameTest.heightsInFile(2, difficulty), Arrays.copyOf(Phone.canvas.level.tileHeights, 123));

            Autopilot.playLevel();
            assertEquals(27, RescueCanvas.screenState);
            // The time taken is the start clock minus what is left, e.g. 420 - 300 = 120; it is
            // read before select leaves the end screen.
            int time = Phone.canvas.startTime - Phone.canvas.timeLeft;
            assertTrue(time > 0);
            Phone.press(-5);
            Phone.waitFor("the name form", () -> Phone.midlet.display.getCurrent() == Phone.midlet.scoreForm, 2000);
            assertEquals("Best Zeit", ((Form) Phone.midlet.display.getCurrent()).getTitle());
            String name = names[difficulty];
            Phone.on(() -> {
                // The name is set in the field, then the midlet's commandAction gets a Sichern
                // command, both on the event thread.
                Phone.midlet.nameField.setString(name);
                Phone.midlet.commandAction(new Command("Sichern", Command.OK, 0), Phone.midlet.scoreForm);
            });
            Phone.waitFor("Beste Zeit", () -> Phone.midlet.display.getCurrent() == Phone.canvas, 2000);
            assertEquals(5, RescueCanvas.screenState);
            assertEquals(name, Phone.canvas.recordNames[difficulty]);
            assertEquals(time, Phone.canvas.recordTimes[difficulty]);
            Phone.paint();
            Phone.press(-5);
        }
    }
}
