/*
 * Drives Help in the emulator: the topic list, one topic's form and the chart-symbols form. The
 * opening alert is dismissed before the Help command is sent.
 */
package solmetix.uSolun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

import solmetix.uSolun.view.Host;

public class HelpTest {

  @Test
  public void helpListsTopicsShowsTheirTextAndTheChartSymbols() {
    Host.start();
    Host.dismiss();
    Host.command("Help");
    List topics = (List)Host.current();
    assertEquals("Day chart", topics.getString(4));
    Host.select(4);
    Form topic = (Form)Host.current();
    assertEquals("Day chart", topic.getTitle());
    assertEquals("Use 'Back' or press Game D to return.", ((StringItem)topic.get(3)).getText());
    Host.command("Back");

    // Back returns to the topic list, where chart symbols is the second-to-last entry.
    Host.select(topics.size() - 2);
    Form symbols = (Form)Host.current();
    assertEquals("Chart symbols", symbols.getTitle());
    StringBuffer names = new StringBuffer();
    // The symbols form pairs an image with its name, one pair per planet from Mercury to Pluto, at
    // items 2i and 2i+1.
    for (int i = 0; i < 8; i++) {
      assertTrue(symbols.get(2 * i) instanceof ImageItem);
      names.append(((StringItem)symbols.get(2 * i + 1)).getText());
    }
    assertEquals(" Mercury. \n Venus. \n Mars. \n Jupiter. \n Saturn. \n Uranus. \n Neptune. \n Pluto. \n", names.toString());
  }
}
