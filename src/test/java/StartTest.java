/*
 * Starts the MIDlet fresh and follows it from screen 0 through the loading bar until introProgress
 * passes 100, then to the title at screen 1. There it checks that the title picture is loaded and
 * the music has started. The start command then opens the main menu with entry 1 selected and the
 * canvas on the display.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 1: the phone starts GameMidlet; loading bar, "Laden....", the title with its music, "Anfang" to the main menu. */
public class StartTest {

    @Test
    public void startsThroughLoadingAndTitleToTheMainMenu() {
        Phone.start();
        assertEquals(0, RescueCanvas.screenState);
        Phone.waitFor("the loading bar to fill", () -> Phone.canvas.introProgress > 100, 10000);
        Phone.waitFor("the title", () -> RescueCanvas.screenState == 1, 10000);
        assertNotNull("the title picture, loaded under \"Laden....\"", LevelRenderer.cloudImage);
        Phone.waitFor("the title music", () -> MusicPlayer.player != null && MusicPlayer.player.getState() == Player.STARTED, 5000);

        Phone.command(RescueCanvas.startCommand);
        Phone.waitFor("the main menu", () -> RescueCanvas.screenState == 2, 2000);
        assertEquals(1, Phone.canvas.menuSelection);
        assertTrue(Phone.midlet.display.getCurrent() == Phone.canvas);
    }
}
