package solmetix.uSolun;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.List;

import org.junit.Test;

import solmetix.uSolun.view.Host;

/**
 * Runs the built jar, as the README starts it, so the MIDlet has its descriptor.
 */
public class HelpAboutIT {

  @Test
  public void aboutShowsTheVersionFromTheDescriptor() {
    Host.run("--rms", "memory", "target/usolun.jar");
    Host.dismiss();
    Host.command("Help");
    // The last topic is About.
    Host.select(((List)Host.current()).size() - 1);
    String about = ((Alert)Host.current()).getString();
    // midlet.version is a system property of the test run. The text must start with the name, that
    // version and a newline.
    assertTrue(about, about.startsWith("Solun'-u " + System.getProperty("midlet.version") + "\n"));
  }
}
