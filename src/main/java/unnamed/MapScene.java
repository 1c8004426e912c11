/*
 * Runs the exploration map screen: it loads a map in three ordered steps, then each frame updates
 * and draws the player, NPCs, treasure boxes, switch points, monsters and weather. enterState must
 * be called with steps 0, 1 and 2 in order, because step 1 reads the player taken in step 0 and
 * step 2 fills the map layer built in step 1. Keys go first to an open dialog, then to an open
 * talk, then by the state field: 1 walks the map, 2 hands control to sceneMenu, 3 hands it to
 * filmManager. Static fields carry the camera, a saved player position, the map id, weather and
 * the menu panel from one MapScene instance to the next. The script runner calls isActive, isDone,
 * isBlocked and isVisible to test Context.current against this map and the player.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.GameMode;

public final class MapScene implements Actor, Listener, com.ShortMenuListener, TalkHandler {

   /**
    * Loaded in enterState step 1; its pixel size bounds the camera, and its tiles layer receives
    * the player, NPCs, boxes and switch points in step 2.
    */
   public GameMap map;
   public Game game;

   /**
    * Stays null when loadBoxes finds no data file for the map id, so every loop over it checks for
    * null first.
    */
   public Treasure[] boxes;

   /**
    * The party leader, set in enterState step 0. Most methods use it without a null check, so they
    * need step 0 to have run.
    */
   public Context playerAvatar;

   public Npc[] npcs;
   /**
    * Each monster's visibility follows game.flags at its flagIndex: a value of 1 hides it, both at
    * load time and in every state-1 update.
    */
   private Monster[] monsters;

   private GameManager scriptLoader;
   /**
    * Created by update() from Context.current and cleared by destroyFilmManager. State 3, talk
    * rendering and triggerNpcEvent modes 3 and 4 all reach through it.
    */
   private SpriteHolder filmManager;
   /**
    * A new one is built by each onSelect; onSceneExit releases it.
    */
   private ActionMenu talkScene;

   public EffectManager weather;

   /**
    * update2 loops over this array without a null check, so enterState step 0 must have filled it
    * before the first state-1 or state-3 update.
    */
   private SwitchPoint[] switchPoints;
   public MapView sceneRenderer;

   /**
    * Created only when none is open; onClose and onSelect reset it and set it back to null.
    */
   private SequencePlayer dialog;

   private Image buttonImage;

   private MenuScreen sceneMenu;
   /**
    * Chooses the branch in onKeyPressed, onKeyReleased, update2 and render. setPosition,
    * onSceneExit and resetAfterBattle change it.
    */
   public int state = 1;

   /**
    * Static, so an open panel survives a map change; enterState step 1 reopens the panel when this
    * is still true. While it is true the panel stands in for the player in movement, switch-point
    * and area checks.
    */
   public static boolean menuOpen;
   /**
    * Top-left corner of the 320 by 240 view, in map pixels. release clears it unless a restored
    * game is in progress.
    */
   public static int cameraX;
   public static int cameraY;
   /**
    * A value of 0 means no saved position, so enterState step 0 leaves the player where the party
    * put it. release fills these values from the player only when Game.restored is set.
    */
   public static int restoredX;
   public static int restoredY;
   public static int restoredDirection;

   /**
    * Chooses every per-map data file: NPCs, switch points, boxes, monsters and the w and f keys in
    * mapinfo.txt.
    */
   public static int mapId = 5;
   public static int weatherType;
   public static int weatherState;

   /**
    * Static and re-rolled only on some map loads, so the same roll can carry across several maps.
    */
   private static int weatherRoll;
   /**
    * Cycles 0 to 500 in update2. NPC animation advances only on ticks divisible by 3.
    */
   private int tickCount;
   /**
    * renderFade draws a pattern for the values 0, 1 and 2, and nothing for any other value.
    */
   private int fadeStyle;
   /**
    * While true, update2 advances fadeStep once per state-1 or state-3 frame. renderFade sets it
    * back to false when the pattern finishes.
    */
   private boolean fading = true;
   private int fadeStep;
   /**
    * Set to 3 by onSceneExit and used up by resetAfterBattle, which sets it to -1.
    */
   private static int pendingReturn;
   /**
    * Counts calls to renderFade. The first nine frames are blacked out, and talk portraits are
    * drawn only once it passes 16.
    */
   public int fadeFrame;

   public static boolean showOverlay = true;
   public boolean inDialog;
   public boolean inTalk;

   /**
    * Indexed by the f value for the map in mapinfo.txt. Index 0 is never read, because a stage
    * value of 0 skips setStagePath.
    */
   private String[] stageFileNames = new String[]{
         "", "caodi.bin", "chengzhen.bin", "midao.bin", "xueshan.bin"};

   /**
    * Static, like menuOpen, so a panel outlives the MapScene that opened it until closeMenuPanel
    * runs.
    */
   private static MenuPanel menuPanel;

   public MapScene(Game game) {
      this.game = game;
   }

   /**
    * Scrolls the camera by dx, dy. It only scrolls further right or down while it is short of the
    * far edge, and it snaps back to 0 when it passes the near edge. clampCameraTo then clamps the far
    * edge as well.
    */
   public final void clampCamera(int dx, int dy) {
      // The += runs only when the left test passes, so a positive dx is ignored once cameraX has
      // reached the far edge. Example: on a 640-wide map, cameraX 300 and dx 30 give 330, which
      // clampCameraTo then cuts to 320.
      if((MapScene.cameraX < this.map.pixelWidth - 320 || dx < 0) && (MapScene.cameraX += dx) < 0) {
         MapScene.cameraX = 0;
      }

      if((MapScene.cameraY < this.map.pixelHeight - 240 || dy < 0) && (MapScene.cameraY += dy) < 0) {
         MapScene.cameraY = 0;
      }

      this.clampCameraTo(MapScene.cameraX, MapScene.cameraY);
   }

   /**
    * Clamps only when the map is larger than the view. On a map 200 pixels wide, pixelWidth - 320
    * is -120, so both tests fail and x is kept as given.
    */
   private void clampCameraTo(int x, int y) {
      MapScene.cameraX = x;
      if(x < 0 && this.map.pixelWidth - 320 > 0) {
         MapScene.cameraX = 0;
      }

      if(x > this.map.pixelWidth - 320 && this.map.pixelWidth - 320 > 0) {
         MapScene.cameraX = this.map.pixelWidth - 320;
      }

      MapScene.cameraY = y;
      if(y < 0 && this.map.pixelHeight - 240 > 0) {
         MapScene.cameraY = 0;
      }

      if(y > this.map.pixelHeight - 240 && this.map.pixelHeight - 240 > 0) {
         MapScene.cameraY = this.map.pixelHeight - 240;
      }
   }

   /**
    * Returns false after steps 0 and 1 and true after step 2, which the caller can use to tell
    * when loading is finished. Any other step value does nothing and returns true.
    */
   public final boolean enterState(int step) {
      switch(step) {
      case 0:
         // A pending load resumes the saved scene instead of entering a fresh one, and marks the
         // game as restored so release will save the player position later.
         if(Game.loadPending) {
            this.game.resumeScene(this);
            Game.restored = true;
            Game.loadPending = false;
         } else {
            this.game.enterScene(this);
         }

         this.playerAvatar = this.game.party.getLeader();
         if(restoredX != 0) {
            this.playerAvatar.setPosition(restoredX, restoredY);
            this.playerAvatar.setDirection(restoredDirection);
            this.playerAvatar.setState((byte)4);
         }

         this.npcs = Npc.loadNpcs(this, mapId);
         this.scriptLoader = new GameManager(this);
         this.scriptLoader.setHandler(this);
         // Map ids 36 and 37 take their switch points from SwitchPoint.loadSwitchPoints. Every
         // other map reads count rows of at least five integers, and a missing sixth value becomes
         // -1.
         if(mapId != 36 && mapId != 37) {
            Image pointImage = MathUtil.loadImage("/res/map/misc/point.png");
            ResourceLoader loader = ResourceLoader.open("/res/data/switchPoint/" + mapId + ".txt");
            int count = loader.getInt("count");
            SwitchPoint[] points = new SwitchPoint[count];

            for(int i = 0; i < count; ++i) {
               int[] values = loader.getInts("" + i);
               points[i] = new SwitchPoint(this, pointImage, values[0], values[1], values[2], values[3], values[4], values.length > 5 ? values[5] : -1);
            }

            loader.close();
            this.switchPoints = points;
         } else {
            this.switchPoints = SwitchPoint.loadSwitchPoints(this, mapId);
         }

         // Each switch point gets this scene as its target before step 2 adds it to the tile
         // layer.
         for(int i = 0; i < this.switchPoints.length; ++i) {
            this.switchPoints[i].attach(this);
         }

         return false;
      case 1:
         this.sceneRenderer = new MapView();
         this.map = GameMap.load(mapId, this.sceneRenderer);
         // one map load in five rolls a new weather
         int roll = MathUtil.randomInt(0, 100);
         if(roll <= 20) {
            weatherRoll = MathUtil.randomInt(0, 2);
         }

         ResourceLoader info = ResourceLoader.open("/res/data/mapinfo.txt");
         weatherSelect:
         switch(info.getInt("w" + mapId)) {
         case 0:
            weatherType = 1000;
            break;
         case 1:
            switch(weatherRoll) {
            case 0:
               weatherType = 1000;
               break weatherSelect;
            case 1:
               weatherType = 1001;
               break;
            case 2:
               if(weatherType == 1000) {
                  weatherType = 1001;
               } else {
                  weatherType = 1002;
               }
               break;
            default:
               break weatherSelect;
            }

            // Only a weather picked from a roll is recorded here and hides the map elements that
            // hideMapElements selects.
            weatherState = weatherType;
            this.hideMapElements();
            break;
         case 2:
            switch(weatherRoll) {
            case 0:
               weatherType = 1000;
               break weatherSelect;
            case 1:
               weatherType = 1004;
               break;
            case 2:
               if(weatherType == 1000) {
                  weatherType = 1004;
               } else {
                  weatherType = 1005;
               }
               break;
            default:
               break weatherSelect;
            }

            weatherState = weatherType;
            this.hideMapElements();
            break;
         default:
            break;
         }

         // A nonzero f value picks the battle backdrop file for this map from stageFileNames.
         int stage = info.getInt("f" + mapId);
         if(stage != 0) {
            BattleScene.setStagePath(this.stageFileNames[stage]);
         }

         // The effect object exists only when weather is switched on, and renderBackground skips
         // it while it is null.
         if(Game.weatherOn) {
            this.weather = new EffectManager();
            this.weather.setMode(weatherType);
            Game.log("weatherState:" + weatherType);
         }

         // Runs before step 2 adds the boxes to the layer, and needs playerAvatar from step 0 for
         // each box's listener.
         this.loadBoxes(mapId);
         Context player = this.playerAvatar;
         // Centres the view on the player and then clamps it to the map. Example: a player at
         // (500, 100) on a 640 by 480 map gives (340, -20), which clamps to (320, 0).
         if(player.isActive()) {
            cameraX = player.getX() - 160;
            cameraY = player.getY() - 120;
            if(player.getX() + player.getWidth() > cameraX + 320) {
               cameraX = player.getX() - 160;
            }

            if(player.getY() + player.getHeight() > cameraY + 240) {
               cameraY = player.getY() - 120;
            }

            if(320 > this.map.pixelWidth) {
               // Additive operators bind tighter than the shift, so this is (width - 320) / 2.
               // That value is negative and centres a narrow map: a width of 200 gives -60.
               cameraX = -320 + this.map.pixelWidth >> 1;
            } else {
               if(cameraX < 0) {
                  cameraX = 0;
               }

               if(cameraX + 320 > this.map.pixelWidth) {
                  cameraX = this.map.pixelWidth - 320;
               }
            }

            if(240 > this.map.pixelHeight) {
               cameraY = -240 + this.map.pixelHeight >> 1;
            } else {
               if(cameraY < 0) {
                  cameraY = 0;
               }

               if(cameraY + 240 > this.map.pixelHeight) {
                  cameraY = this.map.pixelHeight - 240;
               }
            }

            // The recentre-and-clamp sequence runs a second time after the first clamp.
            if(player.getX() + player.getWidth() > cameraX + 320) {
               cameraX = player.getX() - 160;
            }

            if(player.getY() + player.getHeight() > cameraY + 240) {
               cameraY = player.getY() - 120;
            }

            if(320 > this.map.pixelWidth) {
               cameraX = -320 + this.map.pixelWidth >> 1;
            } else {
               if(cameraX < 0) {
                  cameraX = 0;
               }

               if(cameraX + 320 > this.map.pixelWidth) {
                  cameraX = this.map.pixelWidth - 320;
               }
            }

            if(240 > this.map.pixelHeight) {
               cameraY = -240 + this.map.pixelHeight >> 1;
            } else {
               if(cameraY < 0) {
                  cameraY = 0;
               }

               if(cameraY + 240 > this.map.pixelHeight) {
                  cameraY = this.map.pixelHeight - 240;
               }
            }
         }

         // menuOpen is static, so a panel that was open when the previous scene ended is rebuilt
         // against the new player and renderer.
         if(MapScene.menuOpen) {
            this.openMenuPanel();
         }

         return false;
      case 2:
         // Everything added here is drawn by sceneRenderer through setLayer. Monsters are added to
         // the renderer on their own below.
         this.map.tiles.add(this.playerAvatar);
         if(this.npcs != null) {
            for(int i = 0; i < this.npcs.length; ++i) {
               this.map.tiles.add(this.npcs[i]);
            }
         }

         if(this.boxes != null) {
            for(int i = 0; i < this.boxes.length; ++i) {
               this.map.tiles.add(this.boxes[i]);
            }
         }

         if(this.switchPoints != null) {
            for(int i = 0; i < this.switchPoints.length; ++i) {
               this.map.tiles.add(this.switchPoints[i]);
            }
         }

         this.sceneRenderer.setLayer(this.map.tiles);
         System.currentTimeMillis();
         this.monsters = Monster.loadMonsters(this, mapId);
         if(this.monsters != null) {
            for(int i = 0; i < this.monsters.length; ++i) {
               // A monster whose flag is already 1 starts hidden. update2 keeps re-applying this
               // rule each state-1 frame.
               if(this.game.flags[this.monsters[i].flagIndex] == 1) {
                  this.monsters[i].setVisible(false);
               }

               this.sceneRenderer.add(this.monsters[i]);
            }
         }

         this.buttonImage = MathUtil.loadImage("/res/btn.png");
         // Picks one of the renderFade patterns for this map entry.
         this.fadeStyle = MathUtil.randomInt(3);
         if(Game.musicOn) {
            GameMode.playMusic("/res/map.mid");
         }

         return true;
      default:
         return true;
      }
   }

   /**
    * Only the map ids listed below have a box file. For any other id the method returns early and
    * leaves boxes untouched. Each line holds three comma-separated integers for one Treasure.
    */
   private void loadBoxes(int id) {
      String[] lines = null;
      switch(id) {
      case 1:
         lines = GameManager.readLines("/res/data/1.txt");
         break;
      case 2:
         lines = GameManager.readLines("/res/data/2.txt");
         break;
      case 3:
         lines = GameManager.readLines("/res/data/3.txt");
         break;
      case 4:
         lines = GameManager.readLines("/res/data/4.txt");
         break;
      case 5:
         lines = GameManager.readLines("/res/data/5.txt");
         break;
      case 6:
         lines = GameManager.readLines("/res/data/6.txt");
         break;
      case 7:
         lines = GameManager.readLines("/res/data/7.txt");
         break;
      case 8:
         lines = GameManager.readLines("/res/data/8.txt");
         break;
      case 10:
         lines = GameManager.readLines("/res/data/10.txt");
         break;
      case 12:
         lines = GameManager.readLines("/res/data/12.txt");
         break;
      case 15:
         lines = GameManager.readLines("/res/data/15.txt");
         break;
      case 16:
         lines = GameManager.readLines("/res/data/16.txt");
         break;
      case 18:
         lines = GameManager.readLines("/res/data/18.txt");
         break;
      case 19:
         lines = GameManager.readLines("/res/data/19.txt");
         break;
      case 20:
         lines = GameManager.readLines("/res/data/20.txt");
         break;
      case 21:
         lines = GameManager.readLines("/res/data/21.txt");
         break;
      case 22:
         lines = GameManager.readLines("/res/data/22.txt");
         break;
      case 23:
         lines = GameManager.readLines("/res/data/23.txt");
         break;
      case 26:
         lines = GameManager.readLines("/res/data/26.txt");
         break;
      case 30:
         lines = GameManager.readLines("/res/data/30.txt");
         break;
      case 31:
         lines = GameManager.readLines("/res/data/31.txt");
         break;
      case 33:
         lines = GameManager.readLines("/res/data/33.txt");
         break;
      case 34:
         lines = GameManager.readLines("/res/data/34.txt");
         break;
      default:
         break;
      }

      if(lines == null) {
         return;
      }

      this.boxes = new Treasure[lines.length];
      Image boxImage = MathUtil.loadImage("/res/map/misc/box.png");

      for(int i = 0; i < this.boxes.length; ++i) {
         String[] parts = MathUtil.split(lines[i], ",");
         this.boxes[i] = new Treasure(this, boxImage, MathUtil.parseInt(parts[0]), MathUtil.parseInt(parts[1]), MathUtil.parseInt(parts[2]));
         // Uses playerAvatar, so enterState step 0 must already have set it.
         this.boxes[i].setListener(this.playerAvatar);
      }
   }

   /**
    * Does not set menuOpen; callers set it before or after calling this method.
    */
   public final void openMenuPanel() {
      menuPanel = new MenuPanel(this, this.playerAvatar);
      this.sceneRenderer.add(menuPanel);
   }

   /**
    * Does nothing unless menuOpen is true. Otherwise it removes the panel from the renderer,
    * releases it and clears the flag.
    */
   public final void closeMenuPanel() {
      if(MapScene.menuOpen) {
         this.sceneRenderer.remove(menuPanel);
         menuPanel.release();
         menuPanel = null;
         MapScene.menuOpen = false;
         System.gc();
      }

   }

   /**
    * Keys go first to an open dialog and then to an open talk, and either one returns its own
    * result. Only after that does the state decide. The method returns true only when a box, NPC
    * or switch point takes the key.
    */
   public final boolean onKeyPressed(int key) {
      if(this.inDialog) {
         return this.dialog.handleKeyAction(key);
      }

      if(this.inTalk && this.talkScene != null) {
         return this.talkScene.handleKey(key);
      }

      switch(this.state) {
      case 1:
         switch(key) {
         // Key 11 toggles the panel only when Game.enableMounts is set. If checkLayer reports true
         // for the panel, the panel stays open.
         case 11:
            if(Game.enableMounts) {
               if(MapScene.menuOpen) {
                  if(menuPanel.checkLayer(this.map.tiles, 1, 3)) {
                     return false;
                  }

                  this.closeMenuPanel();
                  return false;
               }

               MapScene.menuOpen = true;
               this.openMenuPanel();
            }

            return false;
         case 12:
            GameMode.setSoftKeys(true);
            break;
         // Key 17 opens menu index 0 through setPosition. The rest of the state-1 handling still
         // runs for the same key after this break.
         case 17:
            this.setPosition(2, 0);
            break;
         default:
            break;
         }

         // Boxes receive keys only while the panel is closed. NPCs and switch points below receive
         // them in both cases.
         if(MapScene.menuOpen) {
            if(menuPanel.handleKey(key)) {
               return false;
            }
         } else {
            if(this.playerAvatar.handleKey(key)) {
               Game.log("state" + this.state);
               return false;
            }

            if(this.boxes != null) {
               for(int i = 0; i < this.boxes.length; ++i) {
                  if(this.boxes[i].handleKey(key)) {
                     return true;
                  }
               }
            }
         }

         if(this.npcs != null) {
            for(int i = 0; i < this.npcs.length; ++i) {
               if(this.npcs[i] != null && this.npcs[i].isActive() && this.npcs[i].handleKey(key)) {
                  return true;
               }
            }
         }

         if(this.switchPoints != null) {
            for(int i = 0; i < this.switchPoints.length; ++i) {
               if(this.switchPoints[i] != null && this.switchPoints[i].isEnabled()) {
                  // Switch points are triggered by whichever of the panel or the player is
                  // currently moving on the map.
                  if(MapScene.menuOpen) {
                     if(this.switchPoints[i].trigger(key, menuPanel)) {
                        return true;
                     }
                  } else if(this.switchPoints[i].trigger(key, this.playerAvatar)) {
                     return true;
                  }
               }
            }
         }
         break;
      case 2:
         this.sceneMenu.handleKey(key);
         break;
      case 3:
         this.filmManager.handleKey(key);
         break;
      default:
         break;
      }

      return false;
   }

   /**
    * Always returns false. In state 1 it passes the key to the panel or the player through
    * handleRepeatKey; in state 2 it passes it to sceneMenu.
    */
   public final boolean onKeyReleased(int key) {
      if(this.state == 1) {
         if(MapScene.menuOpen) {
            if(menuPanel.handleRepeatKey(key)) {
               return false;
            }
         } else if(this.playerAvatar.handleRepeatKey(key)) {
            return false;
         }
      } else if(this.state == 2 && this.sceneMenu != null) {
         this.sceneMenu.handleRepeatKey(key);
      }

      return false;
   }

   /**
    * Runs once per frame. Shared animation and actor updates come first, then the work for the
    * current state.
    */
   public final void update2() {
      if(this.tickCount >= 500) {
         this.tickCount = 0;
      } else {
         ++this.tickCount;
      }

      if(this.npcs != null) {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.tickCount % 3 == 0) {
               this.npcs[i].tickAnimation();
            }
         }
      }

      // While the panel is open it moves instead of the player, so the player is not updated.
      if(MapScene.menuOpen) {
         if(menuPanel != null) {
            menuPanel.update();
         }
      } else if(this.playerAvatar != null) {
         this.playerAvatar.update();
      }

      if(this.npcs != null) {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.npcs[i] != null && this.npcs[i].isActive()) {
               this.npcs[i].update();
            }
         }
      }

      if(this.inDialog) {
         this.dialog.update();
      }

      if(this.inTalk && this.talkScene != null) {
         this.talkScene.update();
      }

      switch(this.state) {
      case 1:
         // The script runner advances only while a Context.current is set. A NullPointerException
         // thrown inside it is swallowed, and the frame goes on.
         try {
            if(Context.current != null) {
               this.scriptLoader.update();
            }
         } catch (NullPointerException e) {
         }

         if(this.fading) {
            ++this.fadeStep;
         }

         // When a switch point reports a hit the frame ends here, so boxes and monsters are not
         // updated on that frame.
         for(int i = 0; i < this.switchPoints.length; ++i) {
            if(MapScene.menuOpen) {
               if(this.switchPoints[i].check(menuPanel)) {
                  return;
               }
            } else if(this.switchPoints[i].check(this.playerAvatar)) {
               return;
            }
         }

         if(this.boxes != null) {
            for(int i = 0; i < this.boxes.length; ++i) {
               this.boxes[i].update();
            }
         }

         // Monsters freeze during a dialog or talk, and their visibility is refreshed from
         // game.flags only when they are not frozen.
         if(this.monsters != null && !this.inDialog && !this.inTalk) {
            for(int i = 0; i < this.monsters.length; ++i) {
               if(this.game.flags[this.monsters[i].flagIndex] == 1) {
                  this.monsters[i].setVisible(false);
               } else {
                  this.monsters[i].setVisible(true);
                  this.monsters[i].update();
               }
            }
         }
         break;
      // While filmManager plays, switch points keep animating, every monster is hidden, and the
      // fade keeps advancing.
      case 3:
         for(int i = 0; i < this.switchPoints.length; ++i) {
            this.switchPoints[i].update();
         }

         if(this.monsters != null) {
            for(int i = 0; i < this.monsters.length; ++i) {
               this.monsters[i].setVisible(false);
            }
         }

         if(this.fading) {
            ++this.fadeStep;
         }

         this.filmManager.update();
         break;
      default:
         break;
      }

   }

   public final Layer getLayer() {
      return this.map.tiles;
   }

   /**
    * The screen is cleared to 0 and the current state is drawn. An open dialog is drawn on top and
    * returns early, so talk portraits are skipped on that frame.
    */
   public final void render(Graphics g) {
      MathUtil.clearScreen(g, 0);
      switch(this.state) {
      case 1:
         this.renderBackground(g);
         this.renderFade(g);
         break;
      case 2:
         this.renderBackground(g);
         if(this.sceneMenu != null) {
            this.sceneMenu.paint(g);
         }
         break;
      case 3:
         this.renderBackground(g);
         this.renderFade(g);
         if(this.filmManager != null) {
            this.filmManager.draw(g);
         }
         break;
      default:
         break;
      }

      if(this.inDialog) {
         this.dialog.render(g);
         // Context.current is read here without a null check whenever filmManager exists, so a
         // film requires a current context.
         if(this.filmManager != null && Context.current.sceneType == 2) {
            if(this.filmManager.getSprite().quanEffect != null) {
               this.filmManager.getSprite().quanEffect.nextFrame();
            }

            if(this.filmManager.getSprite().fangEffect != null) {
               this.filmManager.getSprite().fangEffect.nextFrame();
            }

            if(this.filmManager.getSprite().huixueEffect != null) {
               this.filmManager.getSprite().huixueEffect.nextFrame();
            }
         }

         return;
      }

      // Talk portraits are held back until fadeFrame passes 16, which leaves the opening fade time
      // to finish first.
      if(this.inTalk && this.fadeFrame > 16) {
         if(this.filmManager != null && !this.filmManager.getSprite().getNpcs().isEmpty()) {
            for(int i = 0; i < this.filmManager.getSprite().getNpcs().size(); ++i) {
               if(this.tickCount % 3 == 0) {
                  ((Npc)this.filmManager.getSprite().getNpcs().elementAt(i)).tickAnimation();
               }

               // NPCs with the listed ids get their animation tick but no paintFace call.
               switch(((Npc)this.filmManager.getSprite().getNpcs().elementAt(i)).getNpcId()) {
               case 7:
               case 8:
               case 19:
               case 22:
               case 28:
               case 29:
               case 32:
               case 33:
                  break;
               default:
                  ((Npc)this.filmManager.getSprite().getNpcs().elementAt(i)).paintFace(g);
               }
            }
         }

         if(this.filmManager != null) {
            for(int i = 0; i < this.filmManager.getSprite().getActors().length; ++i) {
               if(this.filmManager.getSprite().getActors()[i] != null) {
                  this.filmManager.getSprite().getActors()[i].paintFace(g);
               }
            }
         }

         // The sceneType of Context.current picks which film effects advance one frame. Type 1
         // advances both the NPC pair and stageEffect, type 2 the three effects, and type 15 the
         // same set as type 1.
         if(this.filmManager != null && Context.current.sceneType == 1) {
            if(this.filmManager.getSprite().mainNpc != null) {
               this.filmManager.getSprite().mainNpc.nextFrame();
            }

            if(this.filmManager.getSprite().qilingNpc != null) {
               this.filmManager.getSprite().qilingNpc.nextFrame();
            }
         }

         if(this.filmManager != null && (Context.current.sceneType == 15 || Context.current.sceneType == 1) && this.filmManager.getSprite().stageEffect != null) {
            this.filmManager.getSprite().stageEffect.nextFrame();
         }

         if(this.filmManager != null && Context.current.sceneType == 2) {
            if(this.filmManager.getSprite().quanEffect != null) {
               this.filmManager.getSprite().quanEffect.nextFrame();
            }

            if(this.filmManager.getSprite().fangEffect != null) {
               this.filmManager.getSprite().fangEffect.nextFrame();
            }

            if(this.filmManager.getSprite().huixueEffect != null) {
               this.filmManager.getSprite().huixueEffect.nextFrame();
            }
         }

         if(this.filmManager != null && Context.current.sceneType == 15) {
            if(this.filmManager.getSprite().mainNpc != null) {
               this.filmManager.getSprite().mainNpc.nextFrame();
            }

            if(this.filmManager.getSprite().qilingNpc != null) {
               this.filmManager.getSprite().qilingNpc.nextFrame();
            }
         }

         if(this.talkScene != null) {
            this.talkScene.render(g);
         }
      }
   }

   /**
    * Draws from back to front: map, enabled switch points, active NPCs, the button, the player,
    * weather, then the map-name box.
    */
   private void renderBackground(Graphics g) {
      this.sceneRenderer.setCamera(cameraX, cameraY);
      this.sceneRenderer.draw(g);
      if(this.switchPoints != null) {
         for(int i = 0; i < this.switchPoints.length; ++i) {
            if(this.switchPoints[i] != null && this.switchPoints[i].isEnabled()) {
               this.switchPoints[i].paint(g);
            }
         }
      }

      if(this.npcs != null) {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.npcs[i] != null && this.npcs[i].isActive()) {
               this.npcs[i].paintFace(g);
            }
         }
      }

      // The 40 by 21 button region is drawn only in plain map play. It is hidden in state 3 and
      // during any talk or dialog.
      if(this.state != 3 && !this.inTalk && !this.inDialog) {
         MathUtil.drawRegion(g, this.buttonImage, 0, 240 - this.buttonImage.getHeight() / 2, 40, 21, 0, 0);
      }

      this.playerAvatar.paintFace(g);
      if(this.weather != null) {
         this.weather.render(g);
      }

      if(MapScene.showOverlay) {
         Game.frameRenderer.drawTitledBox(g, this.map.getName(), 0, 0, 16777215);
      }

   }

   public final int getMapWidth() {
      return this.map.pixelWidth;
   }

   public final int getMapHeight() {
      return this.map.pixelHeight;
   }

   /**
    * Without a restored game, the saved position and the camera are zeroed so the next map starts
    * fresh. With a restored game, and when GameMode.mode is not 3, the player position and
    * direction are kept for enterState step 0.
    */
   public final void release() {
      if(!Game.restored) {
         restoredY = 0;
         restoredX = 0;
         restoredDirection = 0;
         cameraY = 0;
         cameraX = 0;
      } else if(GameMode.mode != 3) {
         restoredX = this.playerAvatar.getX();
         restoredY = this.playerAvatar.getY();
         restoredDirection = this.playerAvatar.direction;
      }

      GameMode.release();
      this.game.party.release();
      this.sceneRenderer = null;
      System.gc();
   }

   public final void onPause() {
      Game.save();
   }

   /**
    * A second call while a dialog is open ignores its event and only disables the HUD again.
    */
   public final void openDialog(Settings event) {
      if(this.dialog == null) {
         this.dialog = new SequencePlayer();
         this.dialog.enter(event);
         this.dialog.setListener(this);
         this.inDialog = true;
      }

      GameMode.setHudEnabled(false);
   }

   public final void openDialog(String[] lines) {
      Settings event = new Settings();
      event.setLabels(lines);
      this.openDialog(event);
   }

   /**
    * Uses the dialog without a check, so it may only run while a dialog is open.
    */
   public final void onOpen() {
      this.onClose();
   }

   /**
    * npcId 1000 always means the player. Modes 0 to 2 set the face on the first match among the
    * player and the map NPCs. Modes 3 and 4 also set it on every matching film NPC and actor,
    * which needs filmManager to be set.
    */
   public final void triggerNpcEvent(int npcId, int faceType, int mode) {
      switch(mode) {
      case 0:
      case 1:
      case 2:
         if(npcId == 1000) {
            this.playerAvatar.setFace(true, faceType);
            return;
         }

         if(this.playerAvatar.getNpcId() == npcId) {
            this.playerAvatar.setFace(true, faceType);
            return;
         }

         if(this.npcs != null) {
            for(int i = 0; i < this.npcs.length; ++i) {
               if(this.npcs[i] != null && this.npcs[i].isActive() && this.npcs[i].getNpcId() == npcId) {
                  this.npcs[i].setFace(true, faceType);
                  return;
               }
            }
         }
         break;
      case 3:
      case 4:
         if(npcId == 1000) {
            this.playerAvatar.setFace(true, faceType);
            return;
         }

         if(this.playerAvatar.getNpcId() == npcId) {
            this.playerAvatar.setFace(true, faceType);
            return;
         }

         Vector filmNpcs = this.filmManager.getSprite().getNpcs();
         Context[] actors = this.filmManager.getSprite().getActors();
         for(int i = 0; i < filmNpcs.size(); ++i) {
            if(((Npc)filmNpcs.elementAt(i)).getNpcId() == npcId) {
               ((Npc)filmNpcs.elementAt(i)).setFace(true, faceType);
            }
         }

         for(int i = 0; i < actors.length; ++i) {
            if(actors[i] != null && actors[i].getNpcId() == npcId) {
               actors[i].setFace(true, faceType);
            }
         }

         if(this.npcs != null) {
            for(int i = 0; i < this.npcs.length; ++i) {
               if(this.npcs[i] != null && this.npcs[i].isActive() && this.npcs[i].getNpcId() == npcId) {
                  this.npcs[i].setFace(true, faceType);
                  return;
               }
            }
         }
         break;
      default:
         break;
      }
   }

   /**
    * Clears a face. A player match does not return early, so the film NPCs and actors are still
    * searched; a map-NPC match does return early.
    */
   public final void showNpcFace(int npcId) {
      Game.log("npcID" + npcId + "faceType");
      if(npcId == 1000) {
         this.playerAvatar.setFace(false, 0);
         return;
      }

      if(this.playerAvatar.getNpcId() == npcId) {
         this.playerAvatar.setFace(false, 0);
      } else if(this.npcs != null) {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.npcs[i] != null && this.npcs[i].isActive() && this.npcs[i].getNpcId() == npcId) {
               this.npcs[i].setFace(false, 0);
               return;
            }
         }
      }

      if(this.filmManager != null) {
         Vector filmNpcs = this.filmManager.getSprite().getNpcs();
         Context[] actors = this.filmManager.getSprite().getActors();
         for(int i = 0; i < filmNpcs.size(); ++i) {
            if(((Npc)filmNpcs.elementAt(i)).getNpcId() == npcId) {
               ((Npc)filmNpcs.elementAt(i)).setFace(false, 0);
            }
         }

         for(int i = 0; i < actors.length; ++i) {
            if(actors[i] != null && actors[i].getNpcId() == npcId) {
               actors[i].setFace(false, 0);
            }
         }
      }
   }

   /**
    * True when the current script targets this mapId. A targetMapId of 0 matches every map.
    */
   public final boolean isActive() {
      if(Context.current != null && mapId == Context.current.targetMapId) {
         return true;
      } else {
         return Context.current != null && Context.current.targetMapId == 0;
      }
   }

   /**
    * True when there is no current script or it has no areaBounds. Otherwise the player, or the
    * panel while it is open, must lie strictly inside the x range [0]..[2] and the y range
    * [1]..[3]. Example: bounds {10, 20, 100, 200} accept (50, 150) but reject x = 10.
    */
   public final boolean isDone() {
      if(Context.current != null) {
         if(Context.current.areaBounds == null) {
            return true;
         }

         // every bound is evaluated, no short-circuit
         if(!MapScene.menuOpen) {
            return (this.playerAvatar.getX() > Context.current.areaBounds[0])
                  & (this.playerAvatar.getX() < Context.current.areaBounds[2])
                  & (this.playerAvatar.getY() > Context.current.areaBounds[1])
                  & (this.playerAvatar.getY() < Context.current.areaBounds[3]);
         }

         return (menuPanel.getPosX() > Context.current.areaBounds[0])
               & (menuPanel.getPosX() < Context.current.areaBounds[2])
               & (menuPanel.getPosY() > Context.current.areaBounds[1])
               & (menuPanel.getPosY() < Context.current.areaBounds[3]);
      } else {
         return true;
      }
   }

   /**
    * True when no level is required, or when the leader's level is at least requiredLevel.
    * Example: a requirement of 5 with a level-4 leader gives false.
    */
   public final boolean isBlocked() {
      if(Context.current != null) {
         if(Context.current.requiredLevel == 0) {
            return true;
         } else {
            return this.playerAvatar.role.getLevel() < Context.current.requiredLevel?false:true;
         }
      } else {
         return true;
      }
   }

   /**
    * True when the current script's requiredChapter equals Context.chapter or is 0. It is false
    * when there is no current script.
    */
   public final boolean isVisible() {
      if(Context.current != null && Context.chapter == Context.current.requiredChapter) {
         return true;
      } else {
         return Context.current != null && Context.current.requiredChapter == 0;
      }
   }

   /**
    * Drops the battle menu and picks the state to return to. A pending return of 3, or a last talk
    * type of 3 kept in TransitionTable.instanceCount, goes back to state 3. Anything else goes to
    * state 1.
    */
   public final void resetAfterBattle() {
      if(this.sceneMenu != null) {
         this.sceneMenu.release();
         this.sceneMenu = null;
      }

      if(pendingReturn == 3) {
         this.state = 3;
         Game.log("return to flash");
         pendingReturn = -1;
      } else if(TransitionTable.instanceCount == 3) {
         this.state = 3;
      } else {
         this.state = 1;
      }

      GameMode.setSoftKeys(true);
      GameMode.setBackVisible(true);
      GameMode.setHudEnabled(true);
      Runtime.getRuntime().gc();
   }

   /**
    * Only state 2 builds something new: a fresh MenuScreen opened at menuIndex, with soft keys off
    * while it is created. Every other value just sets state.
    */
   public final void setPosition(int newState, int menuIndex) {
      switch(newState) {
      case 2:
         GameMode.setSoftKeys(false);
         this.sceneMenu = new MenuScreen(this);
         this.sceneMenu.switchTo(menuIndex);
         GameMode.setSoftKeys(true);
         break;
      default:
         break;
      }

      this.state = newState;
   }

   /**
    * Reads the talk file's type, stores it in TransitionTable.instanceCount for resetAfterBattle,
    * and picks a loader to match. An unknown type passes a null table to open. Any open dialog is
    * closed so that only the talk takes keys.
    */
   public final void onSelect(int talkId) {
      this.talkScene = new ActionMenu(this.game);
      this.talkScene.attach(this);
      ActionMenu talk = this.talkScene;
      ResourceLoader loader = ResourceLoader.open("/res/data/talk/talk" + talkId + ".txt");
      TransitionTable table;
      switch(TransitionTable.instanceCount = loader.getInt("type")) {
      case 0:
      case 3:
      case 100:
         table = TransitionTable.loadNormal(loader);
         break;
      case 1:
      case 4:
         table = TransitionTable.loadAlternate(loader);
         break;
      case 2:
         table = TransitionTable.loadQuest(loader);
         break;
      default:
         table = null;
         break;
      }

      talk.open(table, this.state, talkId);
      this.inTalk = true;
      if(this.inDialog) {
         this.inDialog = false;
         if(this.dialog != null) {
            this.dialog.reset();
            this.dialog = null;
         }
      }

      GameMode.setHudEnabled(false);
   }

   /**
    * Maps the talk's exit to a state. Action 1 with value 0 or more opens menu index value. Action
    * 3 below 0 plays the film. Action 3 above 0 opens the menu and marks a later return to the
    * film. Action 2 below 0 sets state 2 without building a menu. Anything else, including action
    * 3 with value 0, returns to state 1.
    */
   public final void onSceneExit(int action, int value) {
      if(value >= 0 && action == 1) {
         this.setPosition(2, value);
      } else if(action == 3 && value < 0) {
         Game.log("return flash");
         this.setPosition(3, value);
      } else if(action == 3 && value > 0) {
         pendingReturn = 3;
         this.setPosition(2, value);
      } else if(action == 2 && value < 0) {
         this.state = 2;
      } else {
         this.setPosition(1, value);
      }

      this.playerAvatar.setFace(false, 0);
      if(this.talkScene != null) {
         this.talkScene.release();
         this.talkScene = null;
      }

      this.inTalk = false;
      GameMode.setHudEnabled(true);
   }

   /**
    * Builds the film holder from the current script context. Context.current must be set before
    * this is called.
    */
   public final void update() {
      this.filmManager = new SpriteHolder(this, Context.current);
   }

   /**
    * Returns to state 1 before disposing the holder, so state 3 code no longer reaches it.
    * filmManager must be non-null.
    */
   public final void destroyFilmManager() {
      Game.log("destoryFilmManager");
      this.setPosition(1, -1);
      this.filmManager.dispose();
      this.filmManager = null;
      System.gc();
   }

   /**
    * Returns the first map NPC with the id, or null when there is none or no NPC array.
    */
   public final Npc getNpc(int npcId) {
      if(this.npcs == null) {
         return null;
      } else {
         for(int i = 0; i < this.npcs.length; ++i) {
            if(this.npcs[i].getNpcId() == npcId) {
               return this.npcs[i];
            }
         }

         return null;
      }
   }

   /**
    * Must only be called while a dialog is open; dialog is used without a check.
    */
   public final void onClose() {
      this.inDialog = false;
      this.dialog.reset();
      this.dialog = null;
      Runtime.getRuntime().gc();
      GameMode.setHudEnabled(true);
   }

   public final void onEvent(String[] lines, byte type) {
   }

   /**
    * The first nine calls black out the whole screen, and calls 10 to 12 set fading again. The
    * pattern then insets 16-pixel cells by fadeStep on each side until 2 * fadeStep reaches 16.
    * Example: with style 0 and fadeStep 3, each cell is a 10 by 10 square at (col * 16 + 3, row *
    * 16 + 3).
    */
   private void renderFade(Graphics g) {
      ++this.fadeFrame;
      int color = g.getColor();
      if(this.fadeFrame >= 10) {
         if(this.fadeFrame < 13) {
            this.fading = true;
         }
      } else {
         g.setColor(0);
         g.fillRect(0, 0, 320, 240);
         g.setColor(color);
      }

      g.setColor(0);
      switch(this.fadeStyle) {
      case 0:
         if(this.fading) {
            // 21 columns by 16 rows of 16-pixel cells cover more than the 320 by 240 screen.
            for(int row = 15; row >= 0; --row) {
               for(int col = 20; col >= 0; --col) {
                  g.fillRect((col << 4) + this.fadeStep, (row << 4) + this.fadeStep, 16 - (this.fadeStep << 1), 16 - (this.fadeStep << 1));
               }
            }

            if(this.fadeStep << 1 >= 16) {
               this.fadeStep = 0;
               this.fading = false;
            }
         }
         break;
      // Style 1 draws full-height vertical strips that narrow, and style 2 draws full-width
      // horizontal strips that thin. fadeStep advances in update2, so the speed of the pattern
      // follows the update rate.
      case 1:
         if(this.fading) {
            for(int row = 15; row >= 0; --row) {
               for(int col = 20; col >= 0; --col) {
                  g.fillRect((col << 4) + this.fadeStep, row << 4, 16 - (this.fadeStep << 1), 240);
               }
            }

            if(this.fadeStep << 1 >= 16) {
               this.fadeStep = 0;
               this.fading = false;
            }
         }
         break;
      case 2:
         if(this.fading) {
            for(int row = 15; row >= 0; --row) {
               for(int col = 20; col >= 0; --col) {
                  g.fillRect(col << 4, (row << 4) + this.fadeStep, 320, 16 - (this.fadeStep << 1));
               }
            }

            if(this.fadeStep << 1 >= 16) {
               this.fadeStep = 0;
               this.fading = false;
            }
         }
         break;
      default:
         break;
      }

   }

   /**
    * Turns weather on and creates the effect when needed. A mode of -1 reapplies the stored
    * weatherType without changing it; any other mode is applied and stored.
    */
   public final void setWeather(int mode) {
      Game.weatherOn = true;
      if(this.weather == null) {
         this.weather = new EffectManager();
      }

      if(mode == -1) {
         this.weather.setMode(weatherType);
         return;
      }

      this.weather.setMode(mode);
      weatherType = mode;
   }

   /**
    * Hides every non-null map element whose kind is in the listed set. enterState step 1 calls it
    * only when a rolled weather was picked.
    */
   private void hideMapElements() {
      for(int i = 0; i < this.map.elements.length; ++i) {
         if(this.map.elements[i] != null) {
            switch(this.map.elements[i].kind) {
            case 0:
            case 6:
            case 9:
            case 10:
            case 11:
            case 12:
               this.map.elements[i].setVisible(false);
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Drops the effect and turns weather off. setWeather can create a new effect later.
    */
   public final void clearWeather() {
      Game.weatherOn = false;
      this.weather = null;
      System.gc();
   }
}
