/*
 * Shows a settings list and opens the matching form for the chosen item, sharing the given sky and
 * view with it. "Location" and "Date and time" open LocationDateForm in its two modes. "Chart
 * settings" is listed only when the view is a ChartView and opens ChartSetupForm. The static
 * show() creates the instance, which is the list's command listener.
 */
package solmetix.uSolun;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.ui.FluApp;
import solmetix.uSolun.view.ChartView;
import solmetix.uSolun.view.SkyCanvas;

public class SettingsMenu implements Symbols,CommandListener
{
  private FluApp app;
  private MoonPosition sky;
  private SkyCanvas view;

  private SettingsMenu(FluApp app,MoonPosition sky,SkyCanvas view)
  {
    this.app=app;
    this.sky=sky;
    this.view=view;

    List menu=new List("Settings",Choice.IMPLICIT,
    new String[]{"Location","Date and time"},null);
    // Because this item is only added for a ChartView, case 2 below can only be reached then, and
    // the cast there holds.
    if (view instanceof ChartView) menu.append("Chart settings",null);
    menu.addCommand(new Command("Back",Command.BACK,1));
    menu.setCommandListener(this);
    app.pushScreen(menu);
  }

  public void commandAction(Command c, Displayable d)
  {
    if ("Back".equals(c.getLabel()))
    {
      app.closeCurrent();
    }
    else if (c==List.SELECT_COMMAND)
    {
      // Indexes follow the list order: 0 is Location, 1 is Date and time, 2 is Chart settings.
      switch (((List)d).getSelectedIndex())
      {
        case 0:
          new LocationDateForm(app,sky,view,false);
          break;
        case 1:
          new LocationDateForm(app,sky,view,true);
          break;
        case 2:
          new ChartSetupForm(app,(ChartView)view);
          break;
      }
    }
  }

  public static void show(FluApp app,MoonPosition sky,SkyCanvas view)
  {
    new SettingsMenu(app,sky,view);
  }
}
