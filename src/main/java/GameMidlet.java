/*
 * Runs the game as a MIDlet. The constructor gets the Display and builds one RescueCanvas, and
 * startApp makes that canvas current. showNameForm swaps in a name form. Its save command, handled
 * by commandAction, stores a record on the canvas, sets screenState 5, reloads the records and
 * shows the canvas again. exitGame clears the display through destroyApp, then calls
 * notifyDestroyed.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet implements CommandListener {

    public Display display;
    public RescueCanvas canvas;

    /**
     * Any exception is swallowed, which can leave display or canvas null.
     */
    public GameMidlet() {
        try {
            display = Display.getDisplay(this);
            canvas = new RescueCanvas(this);
        } catch (Exception e) {
        }
    }

    public void startApp() {
        try {
            display.setCurrent(canvas);
        } catch (Exception e) {
        }
    }

    public void pauseApp() {
    }
    public Form scoreForm;
    public TextField nameField;
    
    public void showNameForm() {
        scoreForm = new Form("Best Zeit");
        display.setCurrent(scoreForm);
        scoreForm.append(" Gib deinen Namen ein:");

        // Limits the name to 6 characters and uses the email-address input constraint.
        nameField = new TextField("", "", 6, TextField.EMAILADDR);
        scoreForm.append(nameField);
        scoreForm.addCommand(new Command("Sichern", Command.OK, 0));
        scoreForm.setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {
        // Matches the command by its label, so this text must equal the one given to the Command
        // in showNameForm. The saved time is canvas.startTime minus canvas.timeLeft.
        if (c.getLabel().equals("Sichern")) {
            canvas.saveRecord(canvas.difficultyIndex, nameField.getString(), canvas.startTime - canvas.timeLeft);
            canvas.screenState = 5;
            canvas.loadRecords();
            display.setCurrent(canvas);
            canvas.addCommand(canvas.selectCommand);
        }
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
    }

    public void exitGame() {
        try {
            destroyApp(true); //boolean param not used so any val 
            notifyDestroyed();
        } catch (Exception e) {
        }
    }
}
