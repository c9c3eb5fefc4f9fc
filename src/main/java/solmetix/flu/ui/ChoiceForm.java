/*
 * Form that turns command presses into a selection. "Back", "OK" or any string given to setChoices
 * is recorded as the selected label, and when the overridable isSelectionValid accepts it, the
 * form pops itself off the app's screen stack and then runs onSelected. "Cancel" pops the form
 * without selecting, and any other label shows a two-second alert. Subclasses add the commands,
 * override the two hooks and call show to push the form.
 */
package solmetix.flu.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

public class ChoiceForm extends  Form implements CommandListener {
    protected FluApp app;
    private String choices[];
    private String selected; 

    public ChoiceForm(FluApp app, String title) {
       super(title);
       this.app = app;
       
       setCommandListener(this);
    }
    
    public int append(Item item) {
       return super.append(item);
    }

    public void commandAction(Command command, Displayable displayable) {
       String label = command.getLabel();
       if ("Cancel".equals(label)) {
          close();
       }
       else if (isChoice(label)) {
          // Stored before validation so isSelectionValid can read it through getSelected; a
          // rejected label stays stored.
          selected = label;
          if (isSelectionValid()) {
             close();
             // onSelected is queued rather than called directly, so it runs on the display's event
             // thread after the form has already been popped.
             app.getDisplay().callSerially(new Runnable() {
                public void run() {
                   onSelected();
                }
             });
          }
       }
       else {
          // Unknown command
          Alert alert = new Alert("Unknown action",
                command.getLabel(), null, null);
          alert.setTimeout(2000);
          app.showAlert(alert);
       }
    }
    
    private boolean isChoice(String s) {
       // Back and OK always count as choices, so they record a selection and trigger onSelected
       // just like an entry of choices.
       if ("Back".equals(s) || "OK".equals(s)) {
          return true;
       }
       if (choices == null) {
          return false;
       }
       if (s != null) {
          for (int i = 0; i < choices.length; i++) {
             if (s.equals(choices[i])) {
                return true;
             }
          }
       }
       return false;
    }
    
    public void setChoices(String[] choices) {
       this.choices = choices;
    }
    
    public String getSelected() {
       return selected;
    }

    public void show() {
       app.pushScreen(this);
    }
    
    public boolean isSelectionValid() {
       return true;
    }
    
    public void onSelected() {
    }
    
    public void close() {
       app.closeCurrent();
    }
    
    public final void addBackCommand() {
       addCommand(new Command("Back", Command.BACK, 1));
    }
    
    public final void addOkCancelCommands() {
       addCommand(new Command("OK", Command.OK, 1));
       addCommand(new Command("Cancel", Command.CANCEL, 5));
    }
    
    protected final void showError(String text) {
       Alert alert = new Alert("Error", text, null, AlertType.ERROR);
       app.showAlert(alert);
    }
 }
