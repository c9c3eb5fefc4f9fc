package solmetix.flu.ui;

import javax.microedition.lcdui.Displayable;

/**
 * Provides a framework for scheduling a periodic task
 * to run on the specified displayable
 */
public abstract class PeriodicTask {
   private volatile Thread worker;
   private int intervalMillis;
   private Displayable displayable;
   private boolean disabled;

   /**
    * Starts a new worker thread which repeatedly calls tick
    */
   public final synchronized void start() {
      // A disabled task never starts; a second start while the worker is running does nothing.
      if (worker == null && !disabled) {
         worker = new Thread() {
            public void run() {
               try {
                  // The loop ends once stop clears or replaces worker, after the current tick and
                  // sleep finish, so a quick stop and start can briefly leave two threads alive.
                  while (worker == this) {
                     tick();
                     sleep(intervalMillis);
                  }
               } catch (InterruptedException e) {
               }
            }
         };
         worker.start();
      }
   }

   /**
    * If the worker thread is running, this method signals it stop
    */
   public final synchronized void stop() {
      worker = null;
   }
   
   protected abstract void tick();
   
   public Displayable getDisplayable() {
      return displayable;
   }
}
