/*
 * MIDlet base that keeps a stack of up to 16 screens, shows the top one and falls back to the one
 * below when it is closed, calling onAllScreensClosed once the stack is empty. It also holds the
 * off-screen image and two flags that BufferedCanvas reads and writes while painting, and resets
 * the flags whenever a buffered canvas is pushed or removed so its next paint starts a fresh
 * render. An optional PeriodicTask is paused while another screen covers its displayable and
 * restarted when that displayable is on top again. display is set only in startApp, so screens can
 * be pushed only after it has run.
 */
package solmetix.flu.ui;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import solmetix.flu.util.RecordStorage;

public class FluApp extends MIDlet {
   private Displayable screens[] = new Displayable[16];
   private int currentIndex = -1;
   private Display display;
   private boolean started = false;
   private boolean firstStart = true;
   private RecordStorage storage;
   /**
    * Shared by every BufferedCanvas, so only one buffered screen's rendering is held at a time;
    * the canvas drops it when its size no longer matches.
    */
   Image buffer = null;
   boolean bufferDrawn = false;
   boolean renderQueued = false;
   private PeriodicTask ticker;

   public void openStorage(String storeName) {
      storage = new RecordStorage(storeName);
   }

   public RecordStorage getStorage() {
      return storage;
   }

   /**
    * On the first start the Display is fetched; a later start (resume after pause) clears firstStart
    * instead, so isFirstStart is true only until the first resume.
    */
   protected void startApp() throws MIDletStateChangeException {
      if (started) {
         firstStart = false;
      } else {
         started = true;
         display = Display.getDisplay(this);
      }
      // Shows the top of the stack again after a resume.
      if (currentIndex >= 0 && display != null) {
         display.setCurrent(screens[currentIndex]);
      }
      if (ticker != null) {
         ticker.start();
      }
   }

   protected void pauseApp() {
      if (ticker != null) {
         ticker.stop();
      }
   }

   protected void destroyApp(boolean force) throws MIDletStateChangeException {
      if (ticker != null) {
         ticker.stop();
      }
   }

   protected final boolean isFirstStart() {
      return firstStart;
   }

   public final void exit(boolean force) {
      quit(force);
   }

   private final void quit(boolean force) {
      try {
         destroyApp(force);
         // If destroyApp throws, the exception is dropped and notifyDestroyed is skipped, so the
         // MIDlet keeps running.
         notifyDestroyed();
      } catch (MIDletStateChangeException ex) {
      }
   }

   protected void onAllScreensClosed() {
   }

   protected void removeScreen(int index) {
      resetCanvasState(screens[index]);
      screens[index] = null;
      if (index == currentIndex) {
         // Lower slots may already be null if screens were removed out of order, so the walk skips
         // them to reach the nearest remaining screen.
         while (currentIndex >= 0 && screens[currentIndex] == null) {
            --currentIndex;
         }
         if (currentIndex >= 0) {
            display.setCurrent(screens[currentIndex]);
            if (ticker != null && ticker.getDisplayable() == screens[currentIndex]) {
               ticker.start();
            }
         } else {
            currentIndex = -1;
            onAllScreensClosed();
         }
      }
   }

   public final void closeCurrent() {
      removeScreen(currentIndex);
   }

   public final void pushScreen(Displayable displayable) {
      if (ticker != null && currentIndex >= 0 && ticker.getDisplayable() == screens[currentIndex]) {
         ticker.stop();
      }
      if (displayable != null) {
         resetCanvasState(displayable);
         screens[++currentIndex] = displayable;
         display.setCurrent(displayable);
      }
   }

   private void resetCanvasState(Displayable displayable) {
      if (displayable != null && displayable instanceof BufferedCanvas && ((BufferedCanvas)displayable).getBuffered()) {
         bufferDrawn = false;
         renderQueued = false;
      }
   }

   public final void showAlert(Alert alert) {
      display.setCurrent(alert);
   }

   public final Display getDisplay() {
      return display;
   }
}
