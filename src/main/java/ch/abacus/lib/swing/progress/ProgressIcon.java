/*
 * Draws a small animated ring. While busy, a Swing Timer repaints every 50 ms, and each paint
 * moves a 90-degree arc in the style color 5 degrees around a background ring. setIdle(true) stops
 * the timer and paints a full colored ring with a thin background-colored line inside it. setStyle
 * chooses the color from 0, 1 or 2. After dispose, painting draws nothing, and setIdle and
 * setStyle change no state.
 */
package ch.abacus.lib.swing.progress;

import ch.abacus.java.Disposable;
import ch.abacus.java.OSUtil;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.Arc2D;

import javax.annotation.Nonnull;
import javax.swing.JComponent;
import javax.swing.Timer;

public final class ProgressIcon extends JComponent implements Disposable {

   private static final int TICK_SPACING = 5;
   private static final Color COLOR_BACKGROUND =
      (OSUtil.isMac() ? SystemColor.controlLtHighlight : SystemColor.controlHighlight);

   private static final Color COLOR_NORMAL = new Color(3, 237, 0);
   private static final Color COLOR_WARNING = new Color(255, 180, 0);
   private static final Color COLOR_ERROR = new Color(255, 17, 0);
   /**
    * Started in the constructor and set to null by dispose, so setIdle's disposed check keeps it
    * from touching a null timer.
    */
   private Timer timer;
   private boolean idle;
   private Color color = COLOR_NORMAL;
   /**
    * Start angle of the moving arc in degrees; 0 means not started yet or reset by setIdle(true).
    */
   private int tick;
   private boolean disposed;

   public ProgressIcon() {
      timer = new Timer(50, (e) -> {
         if (!disposed) repaint();
      });
      timer.start();
   }

   public void setIdle(final boolean idle) {
      if (disposed || this.idle == idle) return;
      this.idle = idle;
      if (idle) {
         timer.stop();
         // With tick back at 0, the next busy paint starts again at 355.
         tick = 0;
         repaint();
      } else {
         timer.start();
      }
   }

   public void setStyle(final int style) {
      final Color color = getColor(style);
      // Reference comparison works because getColor returns the shared constants; an unsupported
      // style throws before the disposed check.
      if (disposed || this.color == color) return;
      this.color = color;
      // While busy, the running timer repaints within 50 ms anyway, so only the idle ring needs an
      // explicit repaint.
      if (this.idle) repaint();
   }

   // Paint icon
   //
   @Override
   protected void paintComponent(final Graphics g) {
      super.paintComponent(g);
      if (disposed) return;

      //---> Configure Graphics object
      //
      final Graphics2D g2 = setUpGraphics(g);

      //---> Paint Icon
      //
      final int width = Math.min(getWidth(), getHeight());
      // Example: a 24x24 component gives a 6-pixel stroke, an 18-pixel diameter and an offset of
      // 3, so the stroke's outer edge touches 0 and 24.
      final double borderWidth = width / 4.0;
      g2.setStroke(createStroke(borderWidth));

      // From 0 the first paint jumps to 355, then 350, and so on down to 0, then 355 again: 72
      // positions per turn, about 3.6 seconds at one paint per tick.
      if (tick > 0) {
         tick -= TICK_SPACING;
      } else if (tick == 0) {
         tick = 360 - TICK_SPACING;
      }

      final double diameter = width - borderWidth;
      final double offX = borderWidth / 2;
      final double offY = borderWidth / 2;

      if (idle) {
         g2.setColor(color);
         g2.draw(new Arc2D.Double(offX, offY, diameter, diameter, 360, 360, Arc2D.OPEN));
         final double innerBorderWidth = width / 5.0;
         g2.setStroke(createStroke(innerBorderWidth / 2.0));
         final double innerDiameter = width - innerBorderWidth;
         final double innerOffX = innerBorderWidth / 2;
         final double innerOffY = innerBorderWidth / 2;
         g2.setColor(COLOR_BACKGROUND); // Fill with Background Color
         // At width 24: stroke 2.4, radius 9.6 around the same centre, so this line lies inside
         // the 6-pixel colored ring and splits it.
         g2.draw(new Arc2D.Double(innerOffX, innerOffY, innerDiameter, innerDiameter, 360, 360, Arc2D.OPEN));
      } else {
         // Draw Background Ring first
         g2.setColor(COLOR_BACKGROUND);
         g2.draw(new Arc2D.Double(offX, offY, diameter, diameter, 360, 360, Arc2D.OPEN));

         // Then the foreground on top of that
         g2.setColor(color);
         // A decreasing start angle moves the quarter arc clockwise on screen.
         g2.draw(new Arc2D.Double(offX, offY, diameter, diameter, tick, 90, Arc2D.OPEN));
      }
   }

   /**
    * The width and offset are equal so that Icon is centered in component
    */
   @Nonnull
   private static Stroke createStroke(final double width) {
      return new BasicStroke(((float) width), BasicStroke.CAP_ROUND, BasicStroke.JOIN_MITER, 10.0f, null, 0);
   }

   /**
    * Configure given graphics
    *
    * @return same {@code g} graphics
    */
   @Nonnull
   private static Graphics2D setUpGraphics(@Nonnull final Graphics g) {
      final Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
      g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
      g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
      g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
      return g2;
   }

   // style: 0 = normal, 1 = warning, 2 = error
   @Nonnull
   private static Color getColor(final int style) {
      switch (style) {
         case 0:
            return COLOR_NORMAL;
         case 1:
            return COLOR_WARNING;
         case 2:
            return COLOR_ERROR;
         default:
            // Any other style fails, so callers of setStyle must pass 0, 1 or 2.
            throw new IllegalStateException("Not supported " + style);
      }
   }

   //
   // Implementation of Disposable
   //

   @Override
   public void dispose() {
      disposed = true;
      timer.stop();
      // paintComponent, the timer action and both setters check disposed first, so later calls do
      // not reach the null timer.
      timer = null;
   }
}
