/*
 * Runs one battle screen. loadStep is called with steps 0, 1 and 2 in turn to build the skill
 * table, the buff table, the FightManager, the stage layer and the MapView, and it returns true
 * once step 2 is done. After that, the state field decides what render, update and handleKey do: 0
 * draws the stage while FightManager runs its battle loop and damage numbers play back, 1 draws
 * the BattleActionPanel and sends it keys, and 2 makes update switch the game mode. A
 * SequencePlayer menu can sit above either state and takes keys first; when it reports back
 * through onOpen, pendingAction picks the next step. The static tables, monster list and paths
 * stay shared until release clears them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Listener, com.Listener, Listener2 {
   Game game;
   BattleActionPanel effects;
   /**
    * Screen phase: 0 runs the battle loop, 1 shows the action panel, and 2 makes the next update
    * switch modes.
    */
   int state = 1;
   public static final int[] scorePositions = new int[]{100, 210};
   public static final int[] barPositions = new int[]{75, 120, 165};
   MapView battlefield;
   private static Buff[] buffs;
   private static SkillDef[] skills;
   public static int[] defeatReturn;
   public static int[] victoryReturn;
   /**
    * Two parallel rows filled by addMonster. Row 0 holds each call's first value and row 1 its
    * second, at the same index.
    */
   static int[][] monsterGroup;
   /**
    * Read once by loadStep(1) and cleared right after.
    */
   private static String stagePath;
   static String scriptPath;
   FightManager units;
   private Layer stage;
   private boolean inMenu;
   boolean active;
   private boolean showEffect;
   int panelHeight;
   boolean overlayOpen;
   /**
    * Images are picked by a damage entry's imageIndex, so that index must be 0 to 4. Only index 4,
    * the last, gets the three-cell layout in renderDamageNumbers.
    */
   private Image[] numberImages = new Image[]{MathUtil.loadImage("/res/fight/num.png"), MathUtil.loadImage("/res/fight/num1.png"), MathUtil.loadImage("/res/fight/num2.png"), MathUtil.loadImage("/res/fight/num3.png"), MathUtil.loadImage("/res/fight/word.png")};
   /**
    * Each entry is an int[] of value, frames shown, x, y, transform and image index. The field is
    * null whenever nothing is queued.
    */
   Vector damageQueue;
   private Sprite numberDrawer;
   SequencePlayer menu;
   /**
    * onOpen acts on 1, 2 or 3 and then resets this to 0, so an action runs for one menu close
    * only.
    */
   int pendingAction;

   /**
    * Appends one pair. The first call creates both rows with one element each; later calls grow
    * each row and write its new last slot, so three calls leave three entries per row.
    */
   public static final void addMonster(int first, int second) {
      if (monsterGroup == null) {
         monsterGroup = new int[][]{{first}, {second}};
      } else {
         monsterGroup[0] = MathUtil.growArray(monsterGroup[0], 1);
         monsterGroup[1] = MathUtil.growArray(monsterGroup[1], 1);
         monsterGroup[0][monsterGroup[0].length - 1] = first;
         monsterGroup[1][monsterGroup[1].length - 1] = second;
      }
   }

   public static final void setStagePath(String path) {
      stagePath = path;
   }

   public static final void setScriptPath(String path) {
      scriptPath = path;
   }

   public final Fighter[] getUnits(int side, int unused) {
      return this.units.getLivingFighters(side, 1);
   }

   public final Fighter[] findUnits(int first, int second, int third, int fourth) {
      return this.units.selectTargets(first, second, third, fourth);
   }

   public final Fighter[] getUnitsAt(int side, int unused) {
      return this.units.getTargetFighters(side, 1);
   }

   public BattleScene(Game game) {
      com.GameMode.setLocked(false);
      this.game = game;
   }

   /**
    * Steps must run in the order 0, 1, 2, because step 1 uses the FightManager made in step 0 and
    * step 2 uses its fighters. False means more steps remain; step 2 and any other number return
    * true.
    */
   public final boolean loadStep(int step) {
      switch(step) {
      case 0: {
         ResourceLoader table;
         int count;
         // The table's count key sizes the array, and rows are then fetched by their index written
         // as a string, from 0 to count minus 1.
         SkillDef[] skillDefs = new SkillDef[count = (table = ResourceLoader.open("/res/fight/speci.txt")).getInt("count")];

         for(int index = 0; index < count; ++index) {
            String[] row = table.getRow(Integer.toString(index));
            SkillDef skill;
            (skill = new SkillDef()).id = Integer.parseInt(row[0]);
            skill.animType = Byte.parseByte(row[2]);
            skill.name = row[3];
            skill.imagePath = row[4];
            skill.power = Integer.parseInt(row[5]);
            skill.level = Byte.parseByte(row[6]);
            if (row.length > 7) {
               skill.linkedSkillId = Integer.parseInt(row[7]);
            }

            skillDefs[index] = skill;
         }

         table.close();
         Runtime.getRuntime().gc();
         // The static table is swapped in only after the loop ends, so findSkill never sees a
         // partly filled array from this load.
         skills = skillDefs;
         buffs = GameManager.loadBuffs();
         this.units = new FightManager(this);
         return false;
      }
      case 1:
         // Sides 1 and 2 are both started before the stage and map view are built.
         this.units.startTurn((byte)1);
         this.units.startTurn((byte)2);
         this.stage = MathUtil.loadLayer(stagePath);
         this.stage.setMode(1);
         // Cleared so that a path given to setStagePath serves this one load.
         stagePath = null;
         return false;
      case 2: {
         Fighter[] fighters = this.units.fighters;
         this.battlefield = new MapView();

         // Fighters of both sides go into the map view, which renderStage draws above the stage
         // layer.
         for(int index = 0; index < fighters.length; ++index) {
            this.battlefield.add(fighters[index]);
         }

         // Puts the screen in state 1, so the first frames draw the BattleActionPanel.
         this.startRound(10, 0);
         com.GameMode.setLocked(false);
         if (Game.musicOn) {
            com.GameMode.playMusic("/res/fight.mid");
         }

         return true;
      }
      }

      return true;
   }

   /**
    * Creates the action panel on first use and reuses it afterwards. Each call sets the panel to
    * mode 10, 0 and the screen back to state 1.
    */
   final void startRound(int first, int second) {
      if (this.effects == null) {
         this.effects = new BattleActionPanel(this);
      }

      this.effects.setMode(10, 0);
      this.state = 1;
   }

   /**
    * An open menu gets the key and its answer is returned. Otherwise each fighter may consume the
    * key in turn, and the panel gets it only in state 1. Outside the menu, the result is false in
    * every case.
    */
   public final boolean handleKey(int key) {
      if (this.inMenu) {
         return this.menu.handleKeyAction(key);
      } else {
         // The first fighter whose handleMenuKey returns true ends the search, so later fighters
         // and the panel never see that key.
         for(int index = 0; index < this.units.fighters.length; ++index) {
            if (this.units.fighters[index].handleMenuKey(key)) {
               return false;
            }
         }

         switch(this.state) {
         case 1:
            this.effects.onKey(key);
         default:
            return false;
         }
      }
   }

   public final boolean shouldIgnoreKey(int key) {
      return false;
   }

   public final void update() {
      // State 2 is checked before the menu, so an open menu is not updated once the state is 2.
      if (this.state == 2) {
         // The follow-up mode 2 is stored first, then GameMode is put into mode 1.
         com.GameMode.nextMode = 2;
         com.GameMode.setMode(1);
      } else if (this.inMenu) {
         this.menu.update();
      }
   }

   /**
    * The menu is drawn last so it covers either state. In state 2, only the menu, if any, is
    * drawn.
    */
   public final void render(Graphics graphics) {
      switch(this.state) {
      case 0:
         this.renderStage(graphics);
         this.units.runBattleLoop();
         // Damage numbers are drawn after runBattleLoop, so they land on top of whatever that step
         // draws.
         this.renderDamageNumbers(graphics);
         break;
      case 1:
         this.renderStage(graphics);
         this.effects.draw(graphics);
      }

      if (this.inMenu) {
         this.menu.render(graphics);
      }

   }

   private final void renderStage(Graphics graphics) {
      this.stage.draw(graphics);
      // The mask goes over the stage but under the map view, so fighters stay unmasked while
      // setShowEffect(true) holds.
      if (this.showEffect) {
         FrameRenderer.drawBlackMask(graphics);
      }

      if (this.battlefield != null) {
         this.battlefield.draw(graphics);
      }

      // Reset to 45 every frame. The separator is drawn at y 194 across the 320-pixel width unless
      // overlayOpen is set.
      this.panelHeight = 45;
      if (!this.overlayOpen) {
         Game.frameRenderer.drawSeparator(graphics, 0, 194, 320, this.panelHeight);
      }

   }

   final void setShowEffect(boolean showEffect) {
      this.showEffect = showEffect;
   }

   /**
    * Each call draws every active entry once and advances its counter. An entry is dropped once
    * its counter reaches numberDrawer's frame count, and the queue becomes null when its last
    * entry goes.
    */
   private final void renderDamageNumbers(Graphics graphics) {
      if (this.damageQueue != null) {
         int index = 0;

         while(true) {
            if (index >= this.damageQueue.size()) {
               return;
            }

            int[] entry = (int[])this.damageQueue.elementAt(index);
            // an entry waits until the one before it has shown three frames
            if (this.damageQueue.size() > 1 && index != 0 && ((int[])this.damageQueue.elementAt(index - 1))[1] < 3) {
               // Returning here also holds back all later entries. With counters 5, 1, 0, the
               // second entry draws but the third waits, since the second is only at 1.
               return;
            }

            if (entry[1] >= this.numberDrawer.getFrameCount()) {
               if (this.damageQueue.size() == 1) {
                  this.damageQueue.removeAllElements();
                  this.damageQueue = null;
                  return;
               }

               // After a removal, the scan starts again from entry 0.
               this.damageQueue.removeElement(entry);
               index = 0;
            } else {
               this.numberDrawer.setFrameIndex(entry[1]);
               this.numberDrawer.setPosition(entry[2], entry[3]);
               // Image index 4 is laid out as three equal cells, and the value is passed to
               // setImageLayout. Indices 0 to 3 draw the value as a number instead.
               if (entry[5] > 3) {
                  this.numberDrawer.drawMode = 2;
                  this.numberDrawer.setImageLayout(this.numberImages[entry[5]], this.numberImages[entry[5]].getWidth() / 3, this.numberImages[entry[5]].getHeight(), entry[0]);
               } else {
                  this.numberDrawer.drawMode = 1;
                  this.numberDrawer.setNumber(entry[0]);
                  this.numberDrawer.setImage(this.numberImages[entry[5]]);
               }

               this.numberDrawer.setTransform(entry[4]);
               this.numberDrawer.draw(graphics);
               // The counter doubles as the next frame index, moving one step per render.
               ++entry[1];
               ++index;
            }
         }
      }
   }

   /**
    * Queues a popup at frame 0. The queue and the shared Sprite are created on first use, and the
    * sprite is kept for later popups.
    */
   public final void addDamageNumber(int value, int x, int y, int transform, int imageIndex) {
      if (this.damageQueue == null) {
         this.damageQueue = new Vector(1, 1);
      }

      if (this.numberDrawer == null) {
         this.numberDrawer = new Sprite("/res/fight/number.a", "/res/fight/num1.png", 1);
      }

      this.damageQueue.addElement(new int[]{value, 0, x, y, transform, imageIndex});
   }

   /**
    * Requires loadStep(0) to have run, since units is released without a null check. The static
    * tables are cleared as well, so findSkill and findBuff cannot be used afterwards.
    */
   public final void release() {
      buffs = null;
      skills = null;
      monsterGroup = null;
      this.stage = null;
      stagePath = null;
      scriptPath = null;
      this.game = null;
      if (this.damageQueue != null) {
         this.damageQueue.removeAllElements();
      }

      this.damageQueue = null;
      this.numberDrawer = null;
      this.units.release();
      this.units = null;
      if (this.effects != null) {
         this.effects.release();
         this.effects = null;
      }

      this.numberImages = null;
      this.battlefield = null;
      defeatReturn = null;
      victoryReturn = null;
      com.GameMode.release();
      System.gc();
      com.GameMode.setLocked(true);
   }

   /**
    * Labels take effect only when no menu is open. A call while one is showing keeps the existing
    * menu and its labels.
    */
   public final void showMenu(String[] labels) {
      Settings settings;
      (settings = new Settings()).setLabels(labels);
      if (this.menu == null) {
         this.menu = new SequencePlayer();
         this.menu.enter(settings);
         this.menu.setListener(this);
         this.inMenu = true;
      }

      com.GameMode.setLocked(false);
   }

   public final void onEvent(String[] labels, byte type) {
   }

   /**
    * Closes the menu first, then runs pendingAction. 1 calls selectNext on the panel. 2 prepares
    * the fighters and sets state 2. 3 prepares the fighters and calls Game.exitBattle. Any other
    * value only closes the menu.
    */
   public final void onOpen() {
      this.onClose();
      switch(this.pendingAction) {
      case 1:
         this.effects.selectNext();
         break;
      case 2:
         this.units.prepareFighters();
         this.state = 2;
         break;
      case 3:
         this.units.prepareFighters();
         Game.exitBattle();
      }

      this.pendingAction = 0;
   }

   /**
    * Needs an open menu, because menu is reset without a null check. GameMode is locked again at
    * the end.
    */
   public final void onClose() {
      this.inMenu = false;
      this.menu.reset();
      this.menu = null;
      Runtime.getRuntime().gc();
      com.GameMode.setLocked(true);
   }

   public final void onSelect(int index) {
   }

   public final void onItemChanged(int index) {
   }

   /**
    * Item 1 resets every side-1 fighter with true, starts the next round and returns to state 1.
    * Other items change nothing.
    */
   public final void onItemSelected(int item) {
      switch(item) {
      case 1:
         Fighter[] fighters = this.units.getSideFighters(1);

         for(int index = 0; index < fighters.length; ++index) {
            fighters[index].reset(true);
         }

         this.units.nextRound();
         this.state = 1;
      }

   }

   /**
    * Sets state 2, so the next update performs the mode switch, just as pendingAction 2 does.
    */
   public final void onCancel() {
      this.state = 2;
   }

   /**
    * Linear search that returns the first matching id, or null. It needs the table built by
    * loadStep(0).
    */
   public static final SkillDef findSkill(int id) {
      for(int index = 0; index < skills.length; ++index) {
         if (skills[index].id == id) {
            return skills[index];
         }
      }

      return null;
   }

   /**
    * Same first-match lookup, over the buffs loaded in loadStep(0).
    */
   public static final Buff findBuff(int id) {
      for(int index = 0; index < buffs.length; ++index) {
         if (buffs[index].id == id) {
            return buffs[index];
         }
      }

      return null;
   }
}
