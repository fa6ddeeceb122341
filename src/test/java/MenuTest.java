/*
 * Runs the main menu's entries in name order in one MIDlet that @BeforeClass starts once. Each
 * test therefore begins at the menu the previous test returned to, and job8, which ends the
 * MIDlet, sorts last. Following Phone.open, -1 moves up, -2 moves down and -5 selects. Each test
 * opens an entry, checks the screen state it reaches, paints it once and returns to state 2. The
 * record-store and settings changes go through Phone.on, so they run on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Jobs 2 to 8: the main menu and the screens it opens, in one run of the MIDlet that "Verlassen" ends. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void startToMenu() {
        Phone.startToMenu();
    }

    @Test
    public void job2_upAndDownMoveTheHornsOverTheEntriesAndSelectOpensOne() {
        Phone.paint();
        // Up from entry 1 stays there: per the message, index 0 (Fortsetzen) is not offered before
        // a game was paused.
        Phone.press(-1);
        assertEquals("no \"Fortsetzen\" before a game was paused", 1, Phone.canvas.menuSelection);
        // Nine presses down from entry 1 go past the last entry, so the selection must stop at 7
        // rather than wrap.
        for (int i = 0; i < 9; i++) {
            Phone.press(-2);
        }
        assertEquals("\"Verlassen\" is the last entry", 7, Phone.canvas.menuSelection);
        // Up once from 7 and select opens entry 6, which shows screen 7; select there returns to
        // the menu.
        Phone.press(-1);
        Phone.press(-5);
        assertEquals("\"Impressum\" opened", 7, RescueCanvas.screenState);
        Phone.press(-5);
        assertEquals(2, RescueCanvas.screenState);
    }

    @Test
    public void job3_helpScrollsUpAndDownAndGoesBackToTheMenu() {
        Phone.open(2);
        assertEquals(3, RescueCanvas.screenState);
        Phone.paint();
        Phone.press(-2);
        // Each down scrolls the help text by 14. After twenty more presses the offset must have
        // stopped between -128 and -90, and one up moves it back by 14.
        assertEquals(-14, Phone.canvas.helpScroll);
        for (int i = 0; i < 20; i++) {
            Phone.press(-2);
        }
        int lowest = Phone.canvas.helpScroll;
        assertTrue("the text stops at its end, not at " + lowest, lowest > -128 && lowest < -90);
        Phone.press(-1);
        assertEquals(lowest + 14, Phone.canvas.helpScroll);
        Phone.paint();
        Phone.command(RescueCanvas.menuCommand);
        assertEquals(2, RescueCanvas.screenState);
    }

    @Test
    public void job4_controlsShowTwoPagesAndGoBackToTheMenu() {
        Phone.open(3);
        assertEquals(4, RescueCanvas.screenState);
        assertEquals(0, Phone.canvas.controlsPage);
        Phone.paint();
        Phone.command(RescueCanvas.continueCommand);
        assertEquals(1, Phone.canvas.controlsPage);
        Phone.paint();
        Phone.command(RescueCanvas.menuCommand);
        assertEquals(2, RescueCanvas.screenState);
    }

    @Test
    public void job5_bestTimesAreReadFromTheRecordStores() throws Exception {
        Phone.open(4);
        assertEquals(5, RescueCanvas.screenState);
        Phone.paint();
        for (int i = 0; i < 3; i++) {
            // The record store is in memory (see Phone.start), so a fresh run shows the empty name
            // and time -1 for all three.
            assertEquals("***", Phone.canvas.recordNames[i]);
            assertEquals(-1, Phone.canvas.recordTimes[i]);
        }
        Phone.command(RescueCanvas.menuCommand);
        assertEquals(2, RescueCanvas.screenState);

        Phone.on(() -> {
            try {
                // "Fiona:95" is 8 bytes; after loadRecords this record in store my1 shows at index
                // 1 as name Fiona and time 95, while index 2 stays empty.
                RecordStore store = RecordStore.openRecordStore("my1", true);
                store.addRecord("Fiona:95".getBytes(), 0, 8);
                store.closeRecordStore();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            Phone.canvas.loadRecords();
        });
        Phone.open(4);
        assertEquals("Fiona", Phone.canvas.recordNames[1]);
        assertEquals(95, Phone.canvas.recordTimes[1]);
        assertEquals("***", Phone.canvas.recordNames[2]);
        Phone.paint();
        Phone.press(-5);
        assertEquals(2, RescueCanvas.screenState);
    }

    @Test
    public void job6_settingsToggleSoundForTheNextStartAndResetTheBestTimes() throws Exception {
        Phone.open(5);
        assertEquals(6, RescueCanvas.screenState);
        Phone.paint();
        assertEquals(1, Phone.canvas.soundFlag);
        Phone.press(-5);
        assertEquals("Sound aus", 0, Phone.canvas.soundFlag);
        Phone.on(() -> {
            // Setting the field back to 1 before loadSettings shows that the toggle's 0 was
            // stored, not just held in the field.
            Phone.canvas.soundFlag = 1;
            Phone.canvas.loadSettings();
        });
        assertEquals("read back from \"settings\" as at a start", 0, Phone.canvas.soundFlag);
        Phone.press(-5);
        assertEquals("Sound an", 1, Phone.canvas.soundFlag);

        // A time is saved for index 0 first, so that the reset below has a record to clear; down
        // and select on settings must open Beste Zeit with all three empty.
        Phone.on(() -> Phone.canvas.saveRecord(0, "Esel", 200));
        Phone.press(-2);
        Phone.press(-5);
        assertEquals("Beste Zeit shown", 5, RescueCanvas.screenState);
        for (int i = 0; i < 3; i++) {
            assertEquals("***", Phone.canvas.recordNames[i]);
            assertEquals(-1, Phone.canvas.recordTimes[i]);
        }
        Phone.press(-5);
        Phone.open(5);
        Phone.press(-2);
        // After Beste Zeit the settings screen is opened again; two downs and select leave it for
        // the menu.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals("\"Menü\"", 2, RescueCanvas.screenState);
    }

    @Test
    public void job7_aboutGoesBackToTheMenu() {
        Phone.open(6);
        assertEquals(7, RescueCanvas.screenState);
        Phone.paint();
        Phone.command(RescueCanvas.menuCommand);
        assertEquals(2, RescueCanvas.screenState);
    }

    @Test
    public void job8_quitAsksAndYesEndsTheMidlet() {
        Phone.open(7);
        assertEquals(8, RescueCanvas.screenState);
        Phone.paint();
        // No returns to the menu. The second time, yes ends the MIDlet, seen as MIDletBridge no
        // longer reporting this midlet.
        Phone.command(RescueCanvas.noCommand);
        assertEquals(2, RescueCanvas.screenState);

        Phone.open(7);
        Phone.command(RescueCanvas.yesCommand);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != Phone.midlet, 5000);
    }
}
