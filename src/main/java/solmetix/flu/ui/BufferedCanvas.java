package solmetix.flu.ui;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Canvas implementation with buffering
public abstract class BufferedCanvas extends Canvas implements CommandListener, Runnable {
   protected FluApp app;
   protected String title = "";
   protected int background = 0xffffff;
   protected int foreground = 0;
   protected String imagePath;
   private boolean buffered = false;

   protected BufferedCanvas(FluApp app, boolean allowBack, boolean allowClose, String title) {
      this.app = app;
      this.title = title;
      if (allowBack) {
         addCommand(new Command("Back", Command.BACK, 9));      
      }
      if (allowClose) {
         addCommand(new Command("Close", Command.EXIT, 9));      
      }
      setCommandListener(this);
   }

   public final boolean getBuffered() {
      return buffered;
   }

   public final void setBuffered(boolean buffered) {
      this.buffered = buffered;
   }

   // Call this method to redraw the content
   public final void refresh() {
      // Reset the buffer state and redraw
      app.bufferDrawn = false;
      app.renderQueued = false;
      if (isShown()) {
         repaint();
      }
   }

   // Override this method to define the contents of the screen
   protected abstract void drawContent(Graphics canvas);

   /**
    * Buffered painting runs in three passes: the first shows a loading screen and queues a
    * repaint, the second draws content into the buffer and blits it, and later ones only blit the
    * finished buffer.
    */
   public final void paint(Graphics graphics) {
      Graphics drawable = prepareGraphics(graphics);
      if (drawable != null) {
         drawContent(drawable);
      }
      showBuffer(graphics);
   }

   /**
    * Returns the Graphics to draw content on, or null when drawContent must be skipped (buffer
    * complete, loading screen drawn, or no memory for a buffer).
    */
   private final Graphics prepareGraphics(Graphics graphics) {
      // If not Buffered, always return screen graphics
      if (!buffered) {
         return graphics;
      }
      // If Canvas was resized, force buffer to be recreated again
      if (app.buffer != null && (app.buffer.getHeight() != getHeight() 
            || app.buffer.getWidth() != getWidth())) {
         app.buffer = null;
      }
      if (app.bufferDrawn && app.buffer != null) {
         // If buffer is complete, show buffer when returning
         return null;
      } else {
         if (app.buffer == null) {
            // Create the buffer if there is none yet
            try {
               app.buffer = Image.createImage(getWidth(), getHeight());
            } catch (OutOfMemoryError e) {
               // Without a buffer, showBuffer returns early, so nothing is drawn on this pass.
               app.buffer = null;
               return null;
            }
         }
         if (!app.renderQueued) {
            // If we haven't asked for a repaint yet, show a loading screen
            Image image = null;
            int imageWidth = 0;
            int imageHeight = 0;
            try {
               if (imagePath != null) {
                  image = Image.createImage(imagePath);
               }
               if (image != null) {
                  imageWidth = image.getWidth();
                  imageHeight = image.getHeight();
               }
            } catch (IOException e) {
               image = null;
            }
            String message = "Drawing...";
            Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            int centerX = getWidth() / 2;
            int centerY = getHeight() / 2;
            // The image and text are stacked as one block centred vertically; for example, a 40 px
            // image with a 12 px font gives halfHeight 26.
            int halfHeight = (imageHeight + font.getHeight()) / 2;
            graphics.setColor(0xffffff);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            if (image != null) {
               graphics.drawImage(image, centerX, centerY - halfHeight, Graphics.HCENTER | Graphics.TOP);
            }
            graphics.setColor(0);
            graphics.setFont(font);
            graphics.drawString(message, centerX, centerY + halfHeight, Graphics.HCENTER | Graphics.BOTTOM);
            return null;
         } else {
            // If a repaint was already queued, return buffered graphics
            return app.buffer.getGraphics();
         }
      }
   }
   
   /**
    * Runs after drawContent, so on the pass where renderQueued is set the buffer has just been
    * filled.
    */
   private final void showBuffer(Graphics graphics) {
      if (buffered) {
         if (app.buffer == null) {
            // Without a buffer, do nothing
            return;
         }
         if (app.renderQueued) {
            // If we have a complete buffer, show buffer
            app.bufferDrawn = true;
            graphics.drawImage(app.buffer, 0, 0, Graphics.LEFT | Graphics.TOP);
         } else {
            // If we haven't asked for repaint yet, queue it
            app.renderQueued = true;
            // callSerially defers the real draw until after this paint returns, so the loading
            // screen gets displayed first.
            app.getDisplay().callSerially(this);
         }
      }
   }
   
   public final void run() {
      // Invoked through callSerially to repaint with the buffer
      repaint();
   }

   public void commandAction(Command command, Displayable displayable) {
      // Commands are matched by label, so these strings must equal the labels added in the
      // constructor.
      if (command.getLabel().equals("Close")) {
         app.exit(false);
      }
      else if (command.getLabel().equals("Back")) {
         app.closeCurrent();
      } else {
         // Unknown command
         Alert alert = new Alert("Unknown action",
               command.getLabel(), null, null);
         app.showAlert(alert);
      }
   }
}
