package solmetix.uSolun;

import javax.microedition.midlet.MIDletStateChangeException;

import solmetix.flu.astro.MoonPosition;
import solmetix.flu.astro.Observer;
import solmetix.flu.ui.FluApp;
import solmetix.uSolun.view.EclipticChart;
import solmetix.uSolun.view.HorizonChart;
import solmetix.uSolun.view.SkyCanvas;
import solmetix.uSolun.view.WholeSkyView;

public class USolun extends FluApp implements Runnable
{
  private MoonPosition sky;

  protected void startApp() throws MIDletStateChangeException
  {
    super.startApp();
    if (isFirstStart())
    {
      // These settings live in record group 127; the second byte picks the field: 1
      // longitude, 2 latitude, 3 first-start flag, 4 'Now' offset in minutes, 5 view type.
      openStorage("uSolunINI");

      sky=new MoonPosition();
      //
      //Restore observer's location, falling back to the current one.
      Observer observer=sky.getObserver();
      // Each stored coordinate falls back to the value of the default observer, so a fresh store
      // keeps that observer's location.
      sky.setObserver(new Observer(
        getStorage().getLong((byte)127,(byte)1,observer.getLongitude()),
        getStorage().getLong((byte)127,(byte)2,observer.getLatitude())
      ));
      sky.setOffsetMinutes(getStorage().getLong((byte)127,(byte)4,0L));
      //
      //Start with 'Now'
      sky.resetToNow();
      //
      pushScreen(createView(getViewType()));
      //
      //Welcome check runs once the display is up
      getDisplay().callSerially(this);
    }
  }

  /**
   * Runs through callSerially, so the welcome alert goes up only after the first chart screen is
   * pushed.
   */
  public void run()
  {
    //
    //Display welcome message at first startup
    if (getStorage().getBoolean((byte)127,(byte)3,true))
    {
      // The flag is cleared before the alert is shown, so the welcome appears at most once even if
      // the app quits while it is open.
      getStorage().setBoolean((byte)127,(byte)3,false);//Won't be first time again
      HelpScreen.showWelcome(this);
    }
  }

  public void saveLocation(Observer o)
  {
    getStorage().setLong((byte)127,(byte)1,o.getLongitude());
    getStorage().setLong((byte)127,(byte)2,o.getLatitude());
  }

  public void saveOffsetMinutes(MoonPosition s)
  {
    getStorage().setLong((byte)127,(byte)4,s.getOffsetMinutes());
  }

  /**
   * Pushes a fresh view of the stored type; removing screen 0 in setViewType ends up here, which
   * is how a view change takes effect.
   */
  public void onAllScreensClosed()
  {
    pushScreen(createView(getViewType()));
  }

  private SkyCanvas createView(int type)
  {
    // Any stored value other than 1 or 2 falls to the horizon chart.
    switch (type)
    {
      case 1:
        return new WholeSkyView(this,sky);
      case 2:
        return new EclipticChart(this,sky);
      default:
        return new HorizonChart(this,sky);
    }
  }

  /**
   * @return 0 == flat horizon, 1 == whole sky, 2 == star atlas.
   */
  public int getViewType()
  {
    return getStorage().getInt((byte)127,(byte)5,0);//Horizon chart by default
  }

  /**
   * @param type how to view sky;
   * 0 == flat horizon, 1 == whole sky, 2 == star atlas.
   */
  public void setViewType(int type)
  {
    // Values above 2 are stored as 0 (horizon), but the change test compares the raw type, so e.g.
    // 5 with a stored 0 still writes 0 and rebuilds the view.
    int clamped=type;
    if (clamped>2) clamped=0;
    if (getViewType()!=type)
    {
      getStorage().setInt((byte)127,(byte)5,clamped);
      removeScreen(0);
    }
  }
}
