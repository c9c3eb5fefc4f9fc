/*
 * Shows a help menu built from a static topic table and opens the chosen entry as a form or an
 * alert. Each table row's first string is the topic title and the rest are its paragraphs. Two
 * fixed items, "Chart symbols" and "About", go at the end of the list. commandAction finds them by
 * counting back from the list's end, so the other list indexes equal table rows. The static show()
 * creates an instance, which acts as the list's command listener and pushes the list. Alerts use a
 * shared helper that adds an optional icon and waits for the user to dismiss them.
 */
package solmetix.uSolun;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import solmetix.flu.ui.ChoiceForm;
import solmetix.flu.ui.FluApp;

/**
 * Help system.
 */
public final class HelpScreen implements CommandListener,Symbols
{
  /**
   * Row layout: [0] is the list label and the form title, and [1..] are appended to the topic form
   * as separate strings. Adding a row here adds a menu item with no other change.
   */
  private static final String[][] helpTopics=
  {
    {
      "General usage",
      "Enter your longitude and latitude on the 'Settings -> Location' panel.\n",
      "Use 'Now' (or press Fire) to refresh display for current time.\n",
      "Press Game A and Game B to go forward or backward one hour.\n",
      "Use 'Settings -> Date and time' to display another time or date."
    },
    {
      "Chart display",
      "Shows sky at your location. Choose between 'Flat horizon', 'Whole sky' and 'Star atlas' views.\n",
      "Use arrow keys or tap display to change direction.\n",
      "Press Game C to change view. Press Game D to change zoom.\n",
      "Use 'Settings -> Chart settings' to configure display."
    },
    {
      "Moon display",
      "Use 'Show moon' to display current moon phase.\n",
      "Use 'Back' or press Game D to return."
    },
    {
      "Map display",
      "Use 'Show map' to display world map with day/night.\n",
      "Use arrow keys or tap display to move your location.\n",
      "Use 'Back' or press Game D to return."
    },
    {
      "Day chart",
      "Use 'Show day chart' to show altitude of sun, moon and main planets over 24 hours.\n",
      "Vertical axis shows current time. Object rises or sets where it crosses the horizontal axis.\n",
      "Use Game A and Game B or tap display to change time.\n",
      "Use 'Back' or press Game D to return."
    },
    {
      "Keys help",
      "All functions are available using command menu and the direction keys. Pen input may be used, if available.",
      "Shortcuts to some functions are available via the 'Game' keys; some phones the key pad for these.",
      "For example, Nokia: 2-Up, 4-Left, 5-Fire, 6-Right, 7-Game A, 8-Down, 9-Game B, *-Game C, #-Game D."
    }
  };
  private FluApp app;

  private HelpScreen(FluApp app)
  {
    this.app=app;
    // An IMPLICIT list reports a selection as List.SELECT_COMMAND, which commandAction tests for.
    List topics=new List("Help",Choice.IMPLICIT);
    for (int i=0;i<helpTopics.length;i++) topics.append(helpTopics[i][0],null);
    topics.append("Chart symbols",null);
    topics.append("About Solun'-u",null);
    topics.addCommand(new Command("Back",Command.BACK, 1));
    topics.setCommandListener(this);
    app.pushScreen(topics);
  }

  public void commandAction(Command c, Displayable d)
  {
    // The Back command is matched by its label rather than by object identity, because no
    // reference to it is kept.
    if ("Back".equals(c.getLabel()))
    {
      app.closeCurrent();
    }
    else if (c==List.SELECT_COMMAND)
    {
      List topic=(List)d;
      int sel=topic.getSelectedIndex();
      int size=topic.size();
      // With the six topics listed here the list has eight items: index 7 is About, 6 is Chart
      // symbols, and 0 to 5 map straight to helpTopics rows.
      if (sel==size-1)//Last item
      {
        showAbout(app);
      }
      else if (sel==size-2)//2nd last item
      {
        showTopic(-1);
      }
      else showTopic(sel);
    }
  }

  private void showTopic(int topic)
  {
    ChoiceForm cf;
    // -1 is the marker commandAction passes for the "Chart symbols" item.
    if (topic<0)//Chart symbols
    {
      cf=new ChoiceForm(app,"Chart symbols");
      try
      {
        // Images planet1 to planet8 pair with PLANET_NAMES[1..8] from Symbols, and index 0 is not
        // used. An IOException leaves the loop, and the form shows only the entries appended
        // before it.
        for (int i=1;i<=8;i++)
        {
          cf.append(Image.createImage("/solmetix/uSolun/images/planet"+i+".png"));
          cf.append(" "+PLANET_NAMES[i]+". \n");
        }
      }
      catch (IOException ioe) {}
    }
    else
    {
      cf=new ChoiceForm(app,helpTopics[topic][0]);
      // Starts at 1 because element 0 is the title, which is already used as the form title.
      for (int i=1;i<helpTopics[topic].length;i++) cf.append(helpTopics[topic][i]);
    }
    cf.addBackCommand();
    cf.show();
  }
//
// Static
//
  public final static void show(FluApp app)
  {
    new HelpScreen(app);
  }

  public final static void showWelcome(FluApp app)
  {
    showAlert("Welcome","Welcome to Solun'-u!\nThe initial set up is for London, UK. Select 'Settings' and then 'Location' to set your location.",app);
  }

  private final static void showAbout(FluApp app)
  {
    // The version text comes from the MIDlet-Version attribute of the application descriptor.
    showAlert("Solun'-u","Solun'-u "+app.getAppProperty("MIDlet-Version")+"\nFreeware\n(C) 2001, 2005\nSam Writer\nwww.vendor.example\nYou assume total responsibility and risk associated with this software. Do not use for navigation. Accuracy is not guaranteed. For entertainment use only.",app);
  }

  private final static void showAlert(String title, String message, FluApp app)
  {
    Image i;
    try
    {
      // The icon is optional: if loading fails the image is null, and Alert accepts a null image.
      i=Image.createImage("/solmetix/uSolun/images/usolun.png");
    }
    catch (IOException ioe)
    {
      i=null;
    }
    Alert a=new Alert(title,message,i,null);
    // FOREVER keeps the alert up until the user dismisses it.
    a.setTimeout(Alert.FOREVER);
    app.showAlert(a);
  }
//Static
////
}
