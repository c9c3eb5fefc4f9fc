/*
 * Builds a form from a chart view's current state and, when the user confirms, writes the choices
 * back to that view and to the app. The constructor picks the view-type choice from the view's
 * runtime class and fills nine toggles from the view's getters. It adds a direction group only for
 * horizon charts, then shows itself. onSelected applies the toggles by index, sets the direction
 * mode, and passes the view-type index to USolun.setViewType. That method stores the index and
 * removes screen 0 only when it differs from the stored type.
 */
package solmetix.uSolun;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;

import solmetix.flu.ui.FluApp;
import solmetix.uSolun.view.ChartView;
import solmetix.uSolun.view.HorizonChart;
import solmetix.uSolun.view.WholeSkyView;

public final class ChartSetupForm extends solmetix.flu.ui.ChoiceForm
{
  private ChartView view;
  private ChoiceGroup chartFlags;
  private ChoiceGroup viewType;
  private ChoiceGroup direction;

  public ChartSetupForm(FluApp app, ChartView view)
  {
    super(app,"Chart setup");
    this.view=view;

    //View type
    viewType=new ChoiceGroup(
      "View type",
      Choice.EXCLUSIVE,
      new String[]{"Flat horizon","Whole sky","Star atlas"},
      null
    );
    // Indexes 0, 1 and 2 match the cases in USolun.createView. Any view that is neither a
    // HorizonChart nor a WholeSkyView shows as "Star atlas".
    if (view instanceof HorizonChart) viewType.setSelectedIndex(0,true);
    else if (view instanceof WholeSkyView) viewType.setSelectedIndex(1,true);
    else viewType.setSelectedIndex(2,true);
    append(viewType);

    //Display flags
    chartFlags=new ChoiceGroup(
      "Chart setup",
      Choice.MULTIPLE,
      new String[]{
        "Show planets",
        "Show stars",
        "Const. labels",
        "Const. lines",
        "Ecliptic line",
        "Celestial equator",
        "Tropic lines",
        "Dark background",
        "Zoom in"
      },
      null
    );
    // The order of these flags must match both the label order above and the indexes 0 to 8 read
    // back in onSelected.
    chartFlags.setSelectedFlags(new boolean[]{
      this.view.isShowPlanets(),
      this.view.isShowStars(),
      this.view.isShowConstellationLabels(),
      this.view.isShowConstellationLines(),
      this.view.isShowEclipticLine(),
      this.view.isShowCelestialEquator(),
      this.view.isShowTropicLines(),
      this.view.isDarkBackground(),
      this.view.isZoomedIn()
    });
    append(chartFlags);

    //Viewing direction
    if (view instanceof HorizonChart)
    {
      direction=new ChoiceGroup(
        "Direction control",
        Choice.EXCLUSIVE,
        new String[]{"Turn left/right","Compass points"},
        null
      );
      // The view mode is used directly as the choice index, so mode 0 selects "Turn left/right"
      // and mode 1 selects "Compass points". An out-of-range mode makes setSelectedIndex throw
      // IndexOutOfBoundsException.
      direction.setSelectedIndex(((HorizonChart)this.view).getViewMode(),true);
      append(direction);
    }
    addOkCancelCommands();

    show();
  }

  public void onSelected()
  {
    if (chartFlags!=null)
    {
      view.setShowPlanets(chartFlags.isSelected(0));
      view.setShowStars(chartFlags.isSelected(1));
      view.setShowConstellationLabels(chartFlags.isSelected(2));
      view.setShowConstellationLines(chartFlags.isSelected(3));
      view.setShowEclipticLine(chartFlags.isSelected(4));
      view.setShowCelestialEquator(chartFlags.isSelected(5));
      view.setShowTropicLines(chartFlags.isSelected(6));
      view.setDarkBackground(chartFlags.isSelected(7));
      view.setZoomedIn(chartFlags.isSelected(8));
    }
    // direction is only created when the view was a HorizonChart at construction, which is what
    // makes this cast hold.
    if (direction!=null)
    {
      ((HorizonChart)view).setViewMode(direction.getSelectedIndex());
    }
    // The index is passed as it stands. USolun.setViewType replaces the shown chart only when the
    // index differs from the stored view type.
    if (viewType!=null)
    {
      ((USolun)app).setViewType(viewType.getSelectedIndex());
    }
  }

}
