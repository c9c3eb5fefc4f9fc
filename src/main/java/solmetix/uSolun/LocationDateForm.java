/*
 * Edits either the date and time or the observer's location on a shared MoonPosition, depending on
 * the timeOnly flag. Later methods tell the two modes apart only by which fields are non-null.
 * isSelectionValid rejects dates outside MoonPosition's supported range. onSelected then writes
 * the values to the sky, saves them through USolun so startApp can restore them, and refreshes the
 * view if there is one.
 */
package solmetix.uSolun;

import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.TextField;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.astro.Observer;
import solmetix.flu.ui.ChoiceForm;
import solmetix.flu.ui.FluApp;
import solmetix.flu.util.FixedMath;
import solmetix.uSolun.view.SkyCanvas;

/**
 * An odd mixture of functions.
 */
public final class LocationDateForm extends ChoiceForm implements Symbols
{
  private SkyCanvas view;
  private MoonPosition sky;
  private DateField dateField;
  private TextField longitudeField,latitudeField,correctionField;
  private ChoiceGroup eastWestGroup, northSouthGroup;
  private USolun usolun;

  /**
   * app must be a USolun, because it is cast below to reach the save methods.
   */
  public LocationDateForm(FluApp app, MoonPosition sky, SkyCanvas view, boolean timeOnly)
  {
    super(app,timeOnly?"Date":"Location");
    this.view=view;
    this.sky=sky;
    usolun=(USolun)app;
    //
    addOkCancelCommands();
    if (timeOnly)
    {
      // "Now" is added both as a command and as a choice of the same name, and onSelected checks
      // it through getSelected().
      addCommand(new Command("Now",Command.OK,2));
      setChoices(new String[]{"Now"});
      TimeZone tz=TimeZone.getDefault();
      // If there is no default zone, the form falls back to GMT so the field label and the
      // DateField always have a zone.
      if (tz==null) tz=TimeZone.getTimeZone("GMT");
      dateField=new DateField(
        "Date ("+tz.getID()+"):",
        DateField.DATE_TIME,
        tz
      );
      dateField.setDate(sky.getDate());
      append(dateField);
      append("The 'Now' option should give the current time in '"+tz.getID()+"'. If necessary, use the following field to enter the number of minutes that must be added to correct the time.\n");
      // Shows the stored offset in minutes. A NUMERIC TextField allows an optional leading minus,
      // so negative corrections can be entered.
      correctionField=new TextField(
        "'Now' correction:",
        new Long(sky.getOffsetMinutes()).toString(),
        5,TextField.NUMERIC
      );
      append(correctionField);
    }
    else
    {
      append("Enter your location to the nearest degree.");
      Observer observer=sky.getObserver();
      //
      //Convert back to nearest degree
      int wholeLon=FixedMath.roundToInt(observer.getLongitude());
      // The field holds only the magnitude, and the sign goes to the East/West choice. For
      // example, a rounded longitude of -3 shows "3" with West selected.
      longitudeField=new TextField("Longitude:",new Integer(Math.abs(wholeLon)).toString(),4,TextField.NUMERIC);
      append(longitudeField);
      eastWestGroup=new ChoiceGroup("East/West:",Choice.EXCLUSIVE,new String[]{"East","West"},null);
      //
      //East is display default
      eastWestGroup.setSelectedIndex((wholeLon<0?1:0),true);
      append(eastWestGroup);
      //
      //Convert back to nearest degree
      int wholeLat=FixedMath.roundToInt(observer.getLatitude());
      latitudeField=new TextField("Latitude:",new Integer(Math.abs(wholeLat)).toString(),3,TextField.NUMERIC);
      append(latitudeField);
      northSouthGroup=new ChoiceGroup("North/South:",Choice.EXCLUSIVE,new String[]{"North","South"},null);
      //
      //North is display default
      northSouthGroup.setSelectedIndex((wholeLat<0?1:0),true);
      append(northSouthGroup);
    }
    show();
  }

  public boolean isSelectionValid()
  {
    if (dateField!=null)
    {
      //
      //Check that date is within algorithm's range.
      Date date=dateField.getDate();
      // getDate() returns null when the user never set a value, and this is treated the same as
      // out of range.
      if (date==null||!MoonPosition.isInRange(date))
      {
        showError("Date is out of range.");
        return false;
      }
    }
    return true;
  }

  public void onSelected()
  {
    if (dateField!=null)
    {
      //
      //Date
      sky.setDate(dateField.getDate());
      // The correction text is parsed through FixedMath and rounded to an int before it is stored
      // as the offset.
      sky.setOffsetMinutes(FixedMath.roundToInt(FixedMath.parse(correctionField.getString())));
      // This is stored in the record that USolun.startApp reads back as the offset at the next
      // start.
      usolun.saveOffsetMinutes(sky);
      if ("Now".equals(getSelected()))
      {
        // The new offset is already set when the sky is reset to now. A fresh date form is then
        // opened to show the new current time.
        sky.resetToNow();
        new LocationDateForm(usolun,sky,view,true);
      }
    }
    if (longitudeField!=null)
    {
      //
      //Location
      Observer newLocation=new Observer(
        FixedMath.parse(longitudeField.getString())
          *(eastWestGroup.isSelected(1)?-1:1),
        FixedMath.parse(latitudeField.getString())
          *(northSouthGroup.isSelected(1)?-1:1)
      );
      sky.setObserver(newLocation);
      // Saved to the fields that startApp restores the observer from.
      usolun.saveLocation(newLocation);
    }
    //
    if (view!=null)
    {
      // view may be null, so the refresh only happens when a view was given.
      view.refresh();
    }
  }
}
