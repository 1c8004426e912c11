/*
 * Drives the start-up sequence: a logo screen with a sound prompt, then a timed logo animation,
 * then a black screen. handleCommand takes the sound choice. advanceFrame is called repeatedly to
 * leave the logo screen and to step through frameTable with sleeps. render draws whichever phase
 * the showingLogo and animating flags select. animationDone becomes true once the last table row
 * has been reached and more than two seconds have passed since startTime.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen {
   private boolean animating;
   private boolean ready = false;
   private boolean showingLogo = true;
   private Image logo;
   private Image background;
   private Image soundPrompt;
   private int screenWidth = 320;
   private int screenHeight = 240;
   private MusicPlayer music;
   private long startTime;
   public boolean animationDone;
   private long lastFrameTime = 0L;
   /**
    * Default row delay in milliseconds, and the minimum gap between animated advanceFrame calls.
    */
   private static int framePeriod = 40;
   private Image title = null;
   private Image subtitle = null;
   private Image backdrop = null;
   private Image[] logoFrames;
   /**
    * Current frameTable row. It is static, so all instances share it.
    */
   private static int frameIndex = 0;
   /**
    * Left edges of the three image columns; drawing adds 72 to each.
    */
   private int[] columnX = new int[]{35, 88, 140};
   private int[] frameOffsets = new int[]{16, 14, 5, 1, -3, -2, 2};
   private int[] tags = new int[]{18, 15, -2, 0};
   /**
    * Each row holds three pairs of image index and vertical offset, one pair per column, then the
    * delay in milliseconds at index 6. An eighth value in some rows is not read here. Index -1
    * leaves the column empty, 3 and 4 draw in the first or last column, and 5 picks a tagged image
    * by its offset.
    */
   private int[][] frameTable = new int[][]{{2, this.frameOffsets[6], 0, this.frameOffsets[6], 1, this.frameOffsets[6], 500}, {2, this.frameOffsets[2], 0, this.frameOffsets[2], 1, this.frameOffsets[2], framePeriod}, {2, this.frameOffsets[1], 0, this.frameOffsets[1], 1, this.frameOffsets[1], framePeriod}, {2, this.frameOffsets[0], 0, this.frameOffsets[0], 1, this.frameOffsets[0], framePeriod, 2}, {-1, this.tags[0], -1, this.tags[0], -1, this.tags[0], framePeriod}, {-1, this.tags[0], 5, this.tags[0], -1, this.tags[0], framePeriod}, {-1, this.tags[0], 5, this.tags[1], -1, this.tags[0], framePeriod}, {-1, this.tags[0], 5, this.tags[2], -1, this.tags[0], framePeriod}, {-1, this.tags[0], 5, this.tags[3], -1, this.tags[0], framePeriod}, {-1, this.tags[0], 5, this.tags[0], -1, this.tags[0], framePeriod}, {-1, this.tags[0], 5, this.tags[1], 5, this.tags[0], framePeriod, 1}, {-1, this.tags[0], 5, this.tags[2], 5, this.tags[1], framePeriod}, {5, this.tags[0], 5, this.tags[3], 5, this.tags[2], framePeriod}, {5, this.tags[1], 5, this.tags[0], 5, this.tags[3], framePeriod}, {5, this.tags[2], 5, this.tags[1], 5, this.tags[0], framePeriod}, {5, this.tags[3], 5, this.tags[2], 5, this.tags[1], framePeriod}, {5, this.tags[0], 5, this.tags[3], 5, this.tags[2], framePeriod}, {5, this.tags[1], 5, this.tags[0], 5, this.tags[3], framePeriod}, {5, this.tags[2], 2, this.frameOffsets[0], 5, this.tags[0], framePeriod}, {5, this.tags[3], 2, this.frameOffsets[1], 5, this.tags[1], framePeriod}, {5, this.tags[0], 2, this.frameOffsets[2], 5, this.tags[2], framePeriod}, {5, this.tags[1], 2, this.frameOffsets[3], 5, this.tags[3], framePeriod}, {5, this.tags[2], 2, this.frameOffsets[4], 5, this.tags[0], framePeriod}, {5, this.tags[3], 2, this.frameOffsets[5], 5, this.tags[1], framePeriod}, {3, this.frameOffsets[0], 2, this.frameOffsets[6], 5, this.tags[2], framePeriod}, {3, this.frameOffsets[1], 2, this.frameOffsets[6], 5, this.tags[3], framePeriod}, {3, this.frameOffsets[2], 2, this.frameOffsets[6], 5, this.tags[0], framePeriod}, {3, this.frameOffsets[3], 2, this.frameOffsets[6], 5, this.tags[1], framePeriod}, {3, this.frameOffsets[4], 2, this.frameOffsets[6], 5, this.tags[2], framePeriod}, {3, this.frameOffsets[5], 2, this.frameOffsets[6], 5, this.tags[3], framePeriod}, {4, this.frameOffsets[0], 2, this.frameOffsets[6], 3, this.frameOffsets[6], framePeriod}, {4, this.frameOffsets[1], 2, this.frameOffsets[6], 3, this.frameOffsets[6], framePeriod}, {4, this.frameOffsets[2], 2, this.frameOffsets[6], 3, this.frameOffsets[6], framePeriod}, {4, this.frameOffsets[6], 2, this.frameOffsets[6], 3, this.frameOffsets[6], 1000}};

   public SplashScreen() {
      this.loadImages();
   }

   public final void render(Graphics graphics) {
      graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
      if (this.showingLogo) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);
         graphics.drawImage(this.logo, (this.screenWidth - this.logo.getWidth()) / 2, (this.screenHeight - this.logo.getHeight()) / 2, 0);
         graphics.drawImage(this.soundPrompt, 0, this.screenHeight - this.soundPrompt.getHeight(), 0);
      } else if (this.animating) {
         graphics.translate(0, 0);
         graphics.setClip(0, 0, this.screenWidth, this.screenHeight);
         graphics.setColor(1776411);
         graphics.fillRect(0, 0, this.screenWidth, this.screenHeight);

         // Tiles enough copies to span the width: a 100-pixel tile gives 320 / 100 + 1 = 4 copies.
         // The y position comes from the backdrop's height, not the tile's own.
         for(int tile = 0; tile < this.screenWidth / this.background.getWidth() + 1; ++tile) {
            graphics.drawImage(this.background, tile * this.background.getWidth(), (this.screenHeight - this.backdrop.getHeight()) / 2, 0);
         }

         graphics.drawImage(this.backdrop, (this.screenWidth - this.backdrop.getWidth()) / 2, (this.screenHeight - this.backdrop.getHeight()) / 2, 0);

         for(int column = 0; column < 3; ++column) {
            // Element column << 1 is the pair's image index, and the next element is its offset.
            if (this.frameTable[frameIndex][column << 1] != -1) {
               int columnLeft = this.columnX[column];
               if (this.frameTable[frameIndex][column << 1] == 3) {
                  columnLeft = this.columnX[0];
               } else if (this.frameTable[frameIndex][column << 1] == 4) {
                  columnLeft = this.columnX[2];
               }

               // Offset tags[0] draws title at y 78, tags[1] draws logoFrames[5] at y 112, tags[2]
               // draws subtitle at y 87, and tags[3] draws nothing. Anchor 17 is top with
               // horizontal centre; anchor 3 centres both ways.
               if (this.frameTable[frameIndex][column << 1] == 5) {
                  int[] shifts = new int[]{0, -1, -1};
                  if (this.frameTable[frameIndex][(column << 1) + 1] == this.tags[0]) {
                     graphics.drawImage(this.title, columnLeft + shifts[column] + 72, 78, 17);
                  } else if (this.frameTable[frameIndex][(column << 1) + 1] == this.tags[1]) {
                     graphics.drawImage(this.logoFrames[this.frameTable[frameIndex][column << 1]], columnLeft + 75, 112, 3);
                  } else if (this.frameTable[frameIndex][(column << 1) + 1] == this.tags[2]) {
                     graphics.drawImage(this.subtitle, columnLeft + shifts[column] + 72, 87, 17);
                  }
               } else {
                  // Other images are centred at the column left plus 72 and at y 115 plus the
                  // offset, so offset 16 puts the centre at y 131.
                  graphics.drawImage(this.logoFrames[this.frameTable[frameIndex][column << 1]], columnLeft + 72, this.frameTable[frameIndex][(column << 1) + 1] + 115, 3);
               }
            }
         }
      } else {
         graphics.setColor(0);
         graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
      }

   }

   /**
    * Also starts the two-second clock. One catch covers every load, so if one image fails, it and
    * every image loaded after it stay null.
    */
   private void loadImages() {
      this.startTime = System.currentTimeMillis();

      try {
         this.music = new MusicPlayer("/bin/s.mp3", "audio/mpeg", 1);
         this.logo = Image.createImage("/bin/gameLogo.png");
         this.soundPrompt = Image.createImage("/bin/soundAsk.png");
         this.backdrop = Image.createImage("/bin/bg.png");
         this.background = Image.createImage("/bin/bg1.png");
         this.logoFrames = new Image[6];

         for(int index = 0; index < 6; ++index) {
            this.logoFrames[index] = Image.createImage((new StringBuffer()).append("/bin/logo").append(index).append(".png").toString());
         }

         this.title = Image.createImage("/bin/logo51.png");
         this.subtitle = Image.createImage("/bin/logo52.png");
      } catch (Exception e) {
         System.out.println("there is a error when init");
      }
   }

   /**
    * The first call after the prompt, with music on, only switches to the animation. Each later
    * call sleeps for the current row's delay, moves to the next row, then waits until framePeriod
    * has passed since the previous call; if 15 ms have passed, it waits 25 ms more.
    */
   public final void advanceFrame() {
      if (this.showingLogo && Game.musicOn) {
         this.animating = true;
         this.showingLogo = false;
      } else {
         if (this.animating) {
            try {
               Thread.sleep((long)this.frameTable[frameIndex][6]);
               ++frameIndex;
               long elapsed;
               // The first animated call only records the time.
               if (this.lastFrameTime == 0L) {
                  this.lastFrameTime = System.currentTimeMillis();
               } else {
                  if ((elapsed = System.currentTimeMillis() - this.lastFrameTime) < (long)framePeriod) {
                     try {
                        Thread.sleep((long)framePeriod - elapsed);
                     } catch (InterruptedException e) {
                        e.printStackTrace();
                     }
                  }

                  this.lastFrameTime = System.currentTimeMillis();
               }

               // Past the end, the last row is held. The row delays alone add up to 500 + 32 × 40
               // + 1000 = 2780 ms, so the two-second limit has normally passed by the first call
               // past the end.
               if (frameIndex >= this.frameTable.length) {
                  frameIndex = this.frameTable.length - 1;
                  if (this.startTime == 0L) {
                     this.startTime = System.currentTimeMillis();
                  } else if (System.currentTimeMillis() - this.startTime > 2000L) {
                     this.animating = false;
                     this.animationDone = true;
                  }
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

         }
      }
   }

   /**
    * 17 turns music on, starts playback and restarts the two-second clock; the switch to the
    * animation then happens on the next advanceFrame. 18 turns music off and starts the animation
    * at once. Other values are ignored.
    */
   public final void handleCommand(int command) {
      switch(command) {
      case 17:
         Game.musicOn = true;
         this.music.play();
         this.startTime = System.currentTimeMillis();
         break;
      case 18:
         Game.musicOn = false;
         this.animating = true;
         this.showingLogo = false;
      }

   }
}
