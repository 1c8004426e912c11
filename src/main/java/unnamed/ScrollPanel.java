/*
 * Draws a vertical scrollbar to the left of its x coordinate: tiled bar images between two end
 * caps from the scrollPoint strip, and a thumb placed by a fixed-point offset. setBounds fixes the
 * geometry, updateMaxScroll turns an item count into a per-item step, and updateThumb turns a
 * position into the thumb offset, so they are called in that order before render.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel extends Widget {
   private int trackHeight;
   private int thumbOffset;
   private int maxScroll;
   private int visibleRows;
   private Animation scrollPoint = new Animation(MathUtil.loadImage("/res/ui/scrollPoint.png"), 0, 2, 0);
   private Image optionBarImage = MathUtil.loadImage("/res/ui/optionBar.png");
   private Image barImage = MathUtil.loadImage("/res/ui/bar.png");
   private int optionX;
   private int trackY;

   public ScrollPanel() {
      this.width = this.scrollPoint.getWidth();
   }

   public final void setBounds(int x, int y, int height) {
      this.x = x;
      this.y = y;
      // The track is the height left after the top and bottom caps.
      this.trackHeight = height - (this.scrollPoint.getHeight() << 1);
      // Centres the thumb within the bar column that ends at x.
      this.optionX = x - (this.barImage.getWidth() - this.optionBarImage.getWidth() >> 1) - this.optionBarImage.getWidth();
      this.trackY = y + this.scrollPoint.getHeight();
      // One extra row covers a partial last tile, which render's clip cuts off.
      this.visibleRows = MathUtil.divide(this.trackHeight, this.barImage.getHeight()) + 1;
   }

   public final void updateMaxScroll(int count) {
      // Fixed-point step per item. A track of 100, a thumb of 10 and a count of 10 give 90 / 9 =
      // 10 pixels; a count of 1 divides by 1 instead of 0.
      this.maxScroll = FixedMath.div(FixedMath.fromInt(this.trackHeight - this.optionBarImage.getHeight()), FixedMath.fromInt(count == 1 ? 1 : count - 1));
   }

   public final void updateThumb(int position) {
      // Position 3 with that step gives a 30-pixel offset.
      this.thumbOffset = FixedMath.toInt(FixedMath.mul(FixedMath.fromInt(position), this.maxScroll));
   }

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   public final void render(Graphics graphics) {
      if (this.visible) {
         // Clips to the track so the tiled column stops at its end. Anchor 20 is top-left.
         graphics.setClip(this.x - this.barImage.getWidth(), this.trackY, this.barImage.getWidth(), this.trackHeight);

         for(int row = 0; row < this.visibleRows; ++row) {
            graphics.drawImage(this.barImage, this.x - this.barImage.getWidth(), this.trackY + this.barImage.getHeight() * row, 20);
         }

         MathUtil.resetClip(graphics);
         this.scrollPoint.setPosition(this.x - this.scrollPoint.getWidth(), this.y);
         this.scrollPoint.setFrame(0);
         this.scrollPoint.draw(graphics);
         this.scrollPoint.setPosition(this.x - this.scrollPoint.getWidth(), this.y + this.trackHeight + this.scrollPoint.getHeight());
         this.scrollPoint.setFrame(1);
         this.scrollPoint.draw(graphics);
         int thumbY;
         // The thumb's top is capped at y 215, and an offset that lands above the track is also
         // moved to 215.
         if (this.trackY + this.thumbOffset > 215) {
            thumbY = 215;
         } else {
            thumbY = this.trackY + this.thumbOffset;
         }

         if (thumbY < this.trackY) {
            thumbY = 215;
         }

         graphics.drawImage(this.optionBarImage, this.optionX, thumbY, 20);
      }
   }
}
