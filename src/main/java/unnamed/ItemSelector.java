/*
 * Shows a framed selector built on one Animation strip and keeps the chosen index in the inherited
 * value field. setItem must run first: it loads or swaps the strip, centres it in the widget and,
 * for any mode other than 1, creates the arrow sprite and the bar positions. draw picks a layout
 * from mode and listStyle. onKey moves value with wrap-around for the keys that layout accepts and
 * returns 1 when it moved. In mode 1 the selector only displays the current frame and ignores
 * keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemSelector extends Widget {
   /**
    * 0 draws the list in the chosen style, 1 shows the current frame with no arrows or input, and
    * 2 shows it between two arrows.
    */
   private int mode;
   /**
    * barLeft, barRight and barY place the arrows beside the centred item. They are set once, when
    * selectIcon is first created.
    */
   private int barLeft;
   private int barRight;
   private int barY;
   private Animation itemPoint;
   private Animation selectIcon;
   /**
    * 1 is a vertical list, 2 a horizontal row and 3 a single item over a blinking bar. Any other
    * value draws only the window in mode 0.
    */
   private int listStyle;
   private int itemCount;
   /**
    * Also serves as the item count when itemCount is 0. When it is non-zero, frames are picked
    * with setAltFrame instead of setFrame.
    */
   private int indexOffset;
   private boolean inputEnabled = true;
   private Image itemIcon;
   private int iconState;

   /**
    * After this, setItem must run again before draw, which uses itemPoint without a null check.
    */
   public final void release() {
      this.itemPoint = null;
      this.selectIcon = null;
   }

   public final void setStyle(int style) {
      this.listStyle = style;
   }

   public final void setItem(Image image, int indexOffset, int itemCount, int mode) {
      this.itemCount = itemCount;
      this.indexOffset = indexOffset;
      if (this.itemPoint == null) {
         this.itemPoint = new Animation(image, indexOffset, itemCount, 0);
      } else {
         this.itemPoint.setImage(image, indexOffset, itemCount);
      }

      // Centres the strip: with width 100 and a 40-pixel frame, pointX is x plus 30, since the
      // shift by one halves the spare space.
      int pointX = this.x + (this.width - this.itemPoint.getWidth() >> 1);
      int pointY = (this.height - this.itemPoint.getHeight() >> 1) + this.y;
      this.mode = mode;
      this.itemPoint.setPosition(pointX, pointY);
      // Bar positions are computed only when selectIcon is created, so later calls with a
      // different strip size keep the first values. With the example above and a 10-pixel icon,
      // barLeft is x+30-5-10 = x+15 and barRight is x+30+5+40 = x+75.
      if (mode != 1 && this.selectIcon == null) {
         this.selectIcon = new Animation(MathUtil.loadImage("/res/ui/item.png"), 2, 0, 0);
         this.barY = pointY + (this.itemPoint.getHeight() - this.selectIcon.getHeight() >> 1);
         this.barLeft = pointX - 5 - this.selectIcon.getWidth();
         this.barRight = pointX + 5 + this.itemPoint.getWidth();
      }

   }

   public final void draw(Graphics graphics) {
      Game.frameRenderer.drawWindow(graphics, this.x, this.y, this.width, this.height);
      switch(this.mode) {
      case 0:
         switch(this.listStyle) {
         // Styles 1 and 2 need selectIcon, which setItem creates only for modes other than 1. Rows
         // start 20 pixels below the top and step by frame height plus spacing, and the arrow sits
         // at x+5, centred on the selected row.
         case 1:
            for(int index = 0; index < this.countItems(); ++index) {
               if (this.indexOffset == 0) {
                  this.itemPoint.setFrame(index);
               } else {
                  this.itemPoint.setAltFrame(index);
               }

               this.itemPoint.setPosition(this.x + this.selectIcon.getWidth() + 5, this.y + index * (this.itemPoint.getHeight() + this.itemPoint.getSpacing()) + 20);
               this.itemPoint.draw(graphics);
               if (this.value == index) {
                  this.selectIcon.setAltFrame(1);
                  this.selectIcon.setPosition(this.x + 5, this.y + 20 + index * (this.itemPoint.getHeight() + this.itemPoint.getSpacing()) + (this.itemPoint.getHeight() - this.selectIcon.getHeight()) / 2);
                  this.selectIcon.draw(graphics);
               }
            }

            return;
         // Items run left to right along the top edge. The arrow stays at x+5 beside the row
         // instead of moving to the selected item.
         case 2:
            for(int index = 0; index < this.countItems(); ++index) {
               if (this.indexOffset == 0) {
                  this.itemPoint.setFrame(index);
               } else {
                  this.itemPoint.setAltFrame(index);
               }

               this.itemPoint.setPosition(this.x + this.selectIcon.getWidth() + 5 + index * (this.itemPoint.getWidth() + this.itemPoint.getSpacing()), this.y);
               this.itemPoint.draw(graphics);
               if (this.value == index) {
                  this.selectIcon.setAltFrame(1);
                  this.selectIcon.setPosition(this.x + 5, this.y + (this.itemPoint.getHeight() - this.selectIcon.getHeight()) / 2);
                  this.selectIcon.draw(graphics);
               }
            }

            return;
         case 3:
            // The bar image is loaded on first use. drawBlink returns the blink state, which is
            // kept for the next frame; the current item is drawn over the bar.
            if (this.itemIcon == null) {
               this.itemIcon = MathUtil.loadImage("/res/ui/item.png");
            }

            this.iconState = MenuScreen.drawBlink(graphics, this.barLeft, this.barRight, this.barY, this.itemIcon, this.iconState);
            this.selectIcon.draw(graphics);
            if (this.indexOffset == 0) {
               this.itemPoint.setFrame(this.value);
            } else {
               this.itemPoint.setAltFrame(this.value);
            }

            this.itemPoint.draw(graphics);
         default:
            return;
         }
      // Modes 1 and 2 share this path and use setFrame regardless of indexOffset. Only mode 2 adds
      // the arrows, the left one with frame 0 and the right one with frame 1.
      case 1:
      case 2:
         this.itemPoint.setFrame(this.value);
         this.itemPoint.draw(graphics);
         if (this.selectIcon != null && this.mode != 1) {
            this.selectIcon.setAltFrame(0);
            this.selectIcon.setPosition(this.barLeft, this.barY);
            this.selectIcon.draw(graphics);
            this.selectIcon.setAltFrame(1);
            this.selectIcon.setPosition(this.barRight, this.barY);
            this.selectIcon.draw(graphics);
         }
      }

   }

   /**
    * Returns 1 when value moved, else 0. Keys 13 and 14 work only in style 1, and keys 15 and 16
    * only in styles 2 and 3. Each pair steps value through countItems entries with wrap-around,
    * passing 0 or 1 to wrapIndex for the two directions.
    */
   public final int onKey(int key) {
      if (this.mode != 1 && this.inputEnabled) {
         switch(key) {
         case 13:
            if (this.listStyle == 1) {
               this.value = MathUtil.wrapIndex(this.value, this.countItems(), 0);
               return 1;
            } else {
               return 0;
            }
         case 14:
            if (this.listStyle == 1) {
               this.value = MathUtil.wrapIndex(this.value, this.countItems(), 1);
               return 1;
            } else {
               return 0;
            }
         case 15:
            if (this.listStyle != 2 && this.listStyle != 3) {
               return 0;
            } else {
               this.value = MathUtil.wrapIndex(this.value, this.countItems(), 0);
               return 1;
            }
         case 16:
            if (this.listStyle != 2 && this.listStyle != 3) {
               return 0;
            } else {
               this.value = MathUtil.wrapIndex(this.value, this.countItems(), 1);
               return 1;
            }
         default:
            return 0;
         }
      } else {
         return 0;
      }
   }

   /**
    * An itemCount of 0 falls back to indexOffset, so setItem(img, 4, 0, m) gives four items.
    */
   private int countItems() {
      return this.itemCount == 0 ? this.indexOffset : this.itemCount;
   }

   public final void setMode(int mode) {
      this.mode = mode;
   }

   /**
    * Changes only the count used for wrapping and list length; the strip from setItem is not
    * reloaded.
    */
   public final void setItemCount(int itemCount) {
      this.itemCount = itemCount;
   }
}
