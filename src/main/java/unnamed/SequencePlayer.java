/*
 * Runs a dialog or choice sequence from a Settings record: enter loads the labels and mode, then
 * keys or a timer move through it, and a Listener hears the outcome. Mode 1 steps through labels
 * one by one, mode 2 shows them as a choice menu, and mode 4 as a titled task menu with a value
 * per label. data.level picks the driver: level 2 follows key actions, while level 1 advances on
 * its own each time data.limit milliseconds pass. reset clears data, so enter must run again
 * before update or handleKeyAction, both of which read it.
 */
package unnamed;

import com.GameMode;
import javax.microedition.lcdui.Graphics;

public final class SequencePlayer
{
      private Settings data;
      /**
       * Current label in mode 1, advanced by nextStep.
       */
      private int index;
      private int selection;
      private long lastTime;
      private int count;
      private int mode;
      private Listener listener;
      /**
       * Set by enter for modes 2 and 4; only then do keys 13 and 14 move the selection.
       */
      private boolean autoAdvance;
      private int elapsed;
      private int frames;

      public final void enter(Settings talkEvent) {
          this.data = talkEvent;
          this.count = talkEvent.labels.length;
          this.mode = talkEvent.scale;
          switch (this.mode) {
          case 2: {
              this.autoAdvance = true;
              break;
          }
          case 4: {
              this.autoAdvance = true;
              break;
          }
          }
          this.lastTime = System.currentTimeMillis();
      }

      public final boolean handleKeyDown(final int keyCode) {
          return false;
      }

      /**
       * Acts only when data.level is 2, where every key is reported as consumed; otherwise returns
       * false and changes nothing.
       */
      public final boolean handleKeyAction(final int keyCode) {
          if (this.data.level == 2) {
              switch (keyCode) {
              case 13: {
                  if (this.autoAdvance) {
                      // Key 13 wraps the selection within count entries through MathUtil.wrapIndex
                      // with direction argument 0; key 14 does the same with 1.
                      this.selection = MathUtil.wrapIndex(this.selection, this.count,0);
                      break;
                  }
                  break;
              }
              case 14: {
                  if (this.autoAdvance) {
                      this.selection = MathUtil.wrapIndex(this.selection, this.count, 1);
                      Game.log(new StringBuffer().append("itemindex:").append(this.selection).toString());
                      break;
                  }
                  break;
              }
              case 19:
              {
                  // Key 19 confirms: mode 1 advances a label and calls onOpen after the last one,
                  // mode 4 hands the value paired with the selected label to onSelect, and mode 2
                  // calls onOpen.
                  switch (this.mode) {
                  case 1:
                  {
                    if(nextStep())
                      {
                        this.listener.onOpen();
                      }
                      return true;
                  }
                  case 4: {
                      this.listener.onSelect(this.data.values[this.selection]);
                      return true;
                  }
                  case 2:
                  {
                        this.listener.onOpen();
                        break;
                  }
              }
              break;
            }
              // Key 18 cancels, calling onClose only in modes 2 and 4.
              case 18: {
                  switch (this.mode) {
                  case 2: {
                      Game.log(new StringBuffer().append("end index:").append(this.selection).toString());
                      this.listener.onClose();
                      break;
                  }
                  case 4: {
                      this.listener.onClose();
                      break;
                  }
                  }
                  
                  break;
              }

              }
          }
          else {
              return false;
          }
          return true;
      }
      /**
       * Reports when the labels are used up: with 3 labels, index 2 becomes 3 and the method
       * returns true.
       */
      private final boolean nextStep()
      {
      this.elapsed = 0;
      this.frames = 0;
      if (++this.index >= this.count) {
      return true;
      }
      return false;
      }
      public final boolean handleKeyUp(final int keyCode) {
          return false;
      }

      /**
       * Level 1 sequences clear GameMode blocking and pause on each call, then move one label
       * forward each time data.limit milliseconds have passed; after the last label they call
       * onOpen and set blocking and pause again.
       */
      public final void update() {
          if (this.data.level == 1) {
              GameMode.setBlocking(false);
              GameMode.setPaused(false);
              if (System.currentTimeMillis() - this.lastTime > this.data.limit) {
                  this.lastTime = System.currentTimeMillis();
                  if(nextStep())
                  {
                    this.listener.onOpen();
                    GameMode.setBlocking(true);
                    GameMode.setPaused(true);
                  }
              }
          }
      }

      /**
       * Must be set before keys or timed updates reach the callbacks.
       */
      public final void setListener(final Listener listener) {
          this.listener = listener;
      }

      /**
       * Mode 1 shows the current label in a message box; modes 2 and 4 show a choice menu with
       * selection highlighted, titled only in mode 4.
       */
      public final void render(Graphics g) {
          switch (mode) {
              case 1: {
                  Game.frameRenderer.drawMessageBox(g, data.labels[index], 160, 120, 150, 0xFFFFFF);
                  break;
              }
              case 2: {
                  Game.frameRenderer.drawChoiceMenu(g, null, data.labels, 160, 120, 0xFFFFFF, selection);
                  break;
              }
              case 4: {
                  Game.frameRenderer.drawChoiceMenu(g, "选择任务", data.labels, 160, 120, 0xFFFFFF, selection);
                  break;
              }
          }
      }

      /**
       * Clears progress and data but keeps mode, count, lastTime and listener; enter overwrites
       * all of these except the listener.
       */
      public final void reset()
      {
          this.data = null;
          this.index = 0;
          this.frames = 0;
          this.elapsed = 0;
          this.autoAdvance = false;
          this.selection = 0;
      }

      public final int getSelection() {
          return this.selection;
      }

      public final int getMode() {
          return this.mode;
      }

      public final int getCount() {
          return this.count;
      }
}
