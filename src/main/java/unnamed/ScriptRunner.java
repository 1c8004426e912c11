/*
 * Steps through a command script frame by frame, driving sprites, roles, the camera and
 * full-screen effects on a map scene. In state 0 runScript reads the next command name and maps it
 * to a commandCode, or for two names straight to a full-screen phase. In state 1 it runs one frame
 * of that command. In state 2 it only advances timed effects while paint draws the overlay picked
 * by phase. Commands that take several frames either repeat while state stays 1 or set a stepCode,
 * and the step switch then animates by tick until it sets state back to 0. The effect sprites and
 * NPCs made by the start methods are the ones the numbered steps and draw methods expect, so the
 * script has to run the start command before the step or drawing that uses them.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import com.GameMode;

/**
 * Owns the sprites vector and roles array it fills; getNpcs and getActors return those same
 * objects, so callers see later changes to them.
 */
public final class ScriptRunner {

  /**
   * Static, so it is shared across runners. Set to 1 by black_screen, startShuiAttack, startHeshang
   * and step 10. Cleared at the end of steps 9, 21, 22 and 25, and by drawQuan.
   */
  public static int lockFlag;


  /**
   * Values of commandCode, chosen in state 0 from the command name and dispatched by the second
   * switch in state 1. No name maps to 46, and draw_flash_screen and do_sp_16 take no code because
   * they go straight to state 2.
   */
  private static final int CMD_PLAYER_WALK_TO = 1;
  private static final int CMD_ADD_NPC = 2;
  private static final int CMD_ROLE_STOP = 3;
  private static final int CMD_TIP = 4;
  private static final int CMD_MOVE_WINDOW = 5;
  private static final int CMD_SHAKE_WINDOW = 6;
  private static final int CMD_SEE_AROUND = 7;
  private static final int CMD_ROLE_TURN = 8;
  private static final int CMD_PLAYER_WALK_TO_DEST = 9;
  private static final int CMD_BIND_FILM = 10;
  private static final int CMD_ADD_FELLOW = 11;
  private static final int CMD_REMOVE_FELLOW = 12;
  private static final int CMD_WHO_PLAYER_WALK = 13;
  private static final int CMD_WHO_PLAYER_WALK_DEST = 14;
  private static final int CMD_SET_FACE = 15;
  private static final int CMD_SET_TALK = 16;
  private static final int CMD_GO_TO_SENCE = 17;
  private static final int CMD_GO_TO_FIGHT = 18;
  private static final int CMD_RELEASE_FILM = 19;
  private static final int CMD_SET_INTERLUDER = 20;
  private static final int CMD_ADD_ALL_NPC = 21;
  private static final int CMD_ACCEPT_MAIN_MISSION = 22;
  private static final int CMD_NPC_WALK = 23;
  private static final int CMD_DO_SP_1 = 24;
  private static final int CMD_DO_SP_2 = 25;
  private static final int CMD_DO_SP_3 = 26;
  private static final int CMD_DO_SP_4 = 27;
  private static final int CMD_DO_SP_5 = 28;
  private static final int CMD_DO_SP_6 = 29;
  private static final int CMD_DO_SP_7 = 30;
  private static final int CMD_CLOSE_MAP_NAME = 31;
  private static final int CMD_OPEN_MAP_NAME = 32;
  private static final int CMD_DO_SP_8 = 33;
  private static final int CMD_DO_SP_9 = 34;
  private static final int CMD_HIDE_ROLE = 35;
  private static final int CMD_SET_WINDOW = 36;
  private static final int CMD_DO_SP_10 = 37;
  private static final int CMD_BLACK_SCREEN = 38;
  private static final int CMD_DO_SP_11 = 39;
  private static final int CMD_HIDE_ALL_ROLE = 40;
  private static final int CMD_DO_SP_12 = 41;
  private static final int CMD_SET_ALL_FACE = 42;
  private static final int CMD_DO_SP_13 = 43;
  private static final int CMD_DO_SP_14 = 44;
  private static final int CMD_DO_SP_15 = 45;
  private static final int CMD_SET_PLAYER_POS = 47;
  private static final int CMD_DELAY = 48;
  private static final int CMD_OVER_MISSION = 49;
  private static final int CMD_NPCS_WALK = 50;
  private static final int CMD_ROLES_TURN = 51;
  private static final int CMD_LOAD_PET = 52;
  private static final int CMD_REPAINT_BLACK = 53;
  private static final int CMD_SET_NPCS_POS = 54;
  private static final int CMD_SHOW_NPCS = 55;
  private static final int CMD_SET_PLAYER_POS_EX = 56;
  private static final int CMD_IN_TEAM = 57;
  private static final int CMD_RELEASE_PET = 58;
  private static final int CMD_GO_TO_UI = 59;
  private static final int CMD_SET_POINT = 60;
  private static final int CMD_ADD_EQ = 61;
  private static final int CMD_ADD_THINGS = 62;
  private static final int CMD_FIGHT_BOSS = 63;
  private static final int CMD_CLOSE_WEATHER = 64;
  private static final int CMD_OPEN_WEATHER = 65;
  private static final int CMD_SET_WEATHER = 66;
  private static final int CMD_DO_SP_17 = 67;
  private static final int CMD_DO_SP_18 = 68;
  private static final int CMD_IN_FIGHT_TEAM_SP = 69;
  private static final int CMD_OUT_FIGHT_TEAM = 70;
  private static final int CMD_OUT_TEAM = 71;
  private static final int CMD_IN_FIGHT_TEAM = 72;
  private static final int CMD_DO_SP_20 = 73;
  private static final int CMD_DO_SP_21 = 74;
  private static final int CMD_DO_SP_22 = 75;
  private static final int CMD_OPEN_PET = 76;
  private static final int CMD_BACK_MENU = 77;
  private static final int CMD_ADD_MONEY = 78;
  private static final int CMD_DO_SP_30 = 79;
  private static final int CMD_DO_SP_31 = 80;
  
  /**
   * Supplies command names through readString and each command's arguments through readArgs, which
   * the handlers call again every time they need an argument instead of keeping a copy.
   */
  private ScriptReader scriptReader;
  private MapScene sceneView;
  /**
   * Npc objects added by add_npc, add_all_npc and several start methods. Every lookup by id here
   * scans it in order and acts on each match, not just the first.
   */
  private Vector sprites;
  /**
   * Three fixed slots. addActor writes at roleCount, and removeActor packs the array and
   * recomputes roleCount as the first null slot.
   */
  private Context[] roles;
  private int roleCount;

  // 0 = read the next command, 1 = run the current command, 2 = full-screen effect
  private int state = 0;

  /**
   * Picks what paint draws: 1 flash, 2 tip box, 3 faces, 4 yunshi, 7 sparkles, 8 quan, while 5 and
   * 6 draw nothing. Every ordinary command read in state 0 resets it to 0.
   */
  private int phase = 0;

  /**
   * 0 means no pending command. While state is 1, the command switch runs the matching handler on
   * every frame until the handler clears it or moves state away from 1.
   */
  private int commandCode = 0;

  /**
   * Becomes 1 once the reader has no further commands. Nothing in this class sets it back.
   */
  public int done = 0;

  /**
   * Picks the multi-frame animation that runs at the top of each state-1 frame. 0 means none, and
   * in state 2 only steps 6 and 17 do anything.
   */
  private int stepCode = 0;
  /**
   * Frame counter for the current command. It is zeroed whenever a command is read and raised by
   * advanceTick, so the first running frame sees tick 1.
   */
  private int tick;

  /**
   * Role chosen by selectHero, selectHeroForMove or setActorFace. Steps 3 and 4 walk it, so a
   * later set_face on a role changes which role those steps move.
   */
  private Context hero;
  /**
   * Slot 0 is the NPC walked by step 5. Both slots walk together in step 20.
   */
  private Npc[] heroPair;
  /**
   * Tile position captured when a walk-to-destination starts. Steps 2 and 4 pass the same start to
   * navigateTo on every frame.
   */
  private int startX;
  private int startY;
  /**
   * Path points as [x, y] rows for steps 1, 5 and 20. movePathB is the second NPC's path in step
   * 20.
   */
  private int[][] movePath;
  private int[][] movePathB;

  /**
   * Text box built by showTip and drawn in phase 2.
   */
  private ScrollingText dialog;

  /**
   * Animated on every state-1 frame while set. Steps 8 to 14 move it and change its frames.
   */
  public Npc mainNpc;

  /**
   * Drawn only by drawYunshi in phase 4. It is advanced by step 6 in updateEffects or by step 25.
   */
  private Sprite yunshiEffect;

  /**
   * Its animation advances only while walkLock is 0 and tick is a multiple of period.
   */
  public Npc qilingNpc;

  private Sprite shuiEffect;

  private Sprite dunEffect;

  private Sprite zuaEffect;

  /**
   * Has three entries after startYidong and one after startYidong2, startHeshang or startYidong3.
   * Step 13 reads entries 1 and 2, so it needs the three-entry array.
   */
  private Sprite[] moveEffects;

  private Npc heshangNpc;

  private Sprite jisiEffect;

  private Sprite fotouEffect;

  /**
   * The two NPCs that step 13 reveals. startDaoshiScene shows them at once.
   */
  private Npc[] daoshiNpcs;

  private Sprite taijiEffect;

  /**
   * Public and nulled by drawQuan. Made by startQuan, then used by step 15 and by phase 8.
   */
  public Sprite quanEffect;
  
  /**
   * Replaced by startOpening, startQuan and startDaoshiScene. Each time, the new one is added to
   * sceneRenderer.
   */
  private Npc bbNpc;

  public Sprite fangEffect;

  private Sprite guangzhuEffect;

  private Sprite fang1Effect;
  
  public Sprite huixueEffect;

  /**
   * Revealed by drawYunshi, hidden by step 21, and reused by startGuangzhuScene for the step-26
   * animation.
   */
  public Sprite stageEffect;

  /**
   * Nothing here changes it from 1, so the tick % period test for qilingNpc always passes.
   */
  private int period = 1;


 /**
  * Step 10 sets it to 1 while it moves qilingNpc with translate, which holds that NPC's frame
  * animation still.
  */
 private int walkLock;

 /**
  * Step 9 sets it and later clears it. Steps 10 and 14 set it to 1 and leave it there, so
  * dunEffect keeps playing backward on later state-1 frames.
  */
 private int playBackward;
 /**
  * Counts finished sparkle sweeps in drawSparkles, which ends the effect after four.
  */
 private int loopCount;


  /**
   * Only hides the NPCs. They stay in sprites and in whatever renderer lists hold them.
   */
  public final void hideAllSprites() {
    if(sprites != null) {
      for(int i=0; i<sprites.size(); i++) {
        ((Npc)sprites.elementAt(i)).setVisible(false);
      }
    }
  }

  /**
   * Each runner reads only the script given by scriptId. It starts with an empty sprites vector,
   * three role slots and two heroPair slots.
   */
  public ScriptRunner(MapScene scene, int scriptId) {
    this.sceneView = scene;
    scriptReader = new ScriptReader(scriptId);
    sprites = new Vector();
    roles = new Context[3];
    heroPair = new Npc[2];
  }

  /**
   * Meant to be called once per frame. While sceneView is in a talk or dialog it returns before
   * touching tick, so timed commands pause rather than skip ahead. IOException can come from the
   * reader or from resource loading in the handlers.
   */
  public final void runScript() throws IOException {

    if(sceneView.inTalk) {
      return;
    }

    if(sceneView.inDialog) {
      return;
    }

    switch(state) {
      case 0:
        // Zeroing tick here, before a command is classified, gives each command and each step its
        // own count starting from its first running frame.
        this.resetTick();
        if(scriptReader.hasNext()) {

          // Moves the reader to the next command. readString gives the command name, and later
          // readArgs calls return that same command's arguments.
          scriptReader.advance();
          String command = scriptReader.readString();

          // Skips state 1. updateEffects advances tick, paint alternates colours in phase 1, and
          // paint itself returns the runner to state 0 at tick 10.
          if(command.equals("draw_flash_screen")) {
            phase = 1;
            state = 2;
            commandCode = 0;
          } else if(command.equals("set_interluder")) {
            // Each recognised name switches to state 1 with phase 0. An unrecognised name changes
            // none of the three fields, so state stays 0 and the next frame reads the command
            // after it.
            phase = 0;
            state = 1;
            commandCode = CMD_SET_INTERLUDER;
          } else if(command.equals("player_walk_to")) {
            phase = 0;
            state = 1;
            commandCode = CMD_PLAYER_WALK_TO;
          } else if(command.equals("add_npc")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ADD_NPC;
          } else if(command.equals("role_stop")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ROLE_STOP;
          } else if(command.equals("tip")) {
            phase = 0;
            state = 1;
            commandCode = CMD_TIP;
          } else if(command.equals("move_window")) {
            phase = 0;
            state = 1;
            commandCode = CMD_MOVE_WINDOW;
          } else if(command.equals("shake_window")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SHAKE_WINDOW;
          } else if(command.equals("see_around")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SEE_AROUND;
          } else if(command.equals("role_turn")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ROLE_TURN;
          } else if(command.equals("player_walk_to_dest")) {
            phase = 0;
            state = 1;
            commandCode = CMD_PLAYER_WALK_TO_DEST;
          } else if(command.equals("bind_film")) {
            phase = 0;
            state = 1;
            commandCode = CMD_BIND_FILM;
          } else if(command.equals("add_fellow")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ADD_FELLOW;
          } else if(command.equals("remove_fellow")) {
            phase = 0;
            state = 1;
            commandCode = CMD_REMOVE_FELLOW;
          } else if(command.equals("who_player_walk")) {
            phase = 0;
            state = 1;
            commandCode = CMD_WHO_PLAYER_WALK;
          } else if(command.equals("who_player_walk_dest")) {
            phase = 0;
            state = 1;
            commandCode = CMD_WHO_PLAYER_WALK_DEST;
          } else if(command.equals("set_face")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_FACE;
          } else if(command.equals("set_talk")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_TALK;
          } else if(command.equals("go_to_sence")) {
            phase = 0;
            state = 1;
            commandCode = CMD_GO_TO_SENCE;
          } else if(command.equals("release_film")) {
            phase = 0;
            state = 1;
            commandCode = CMD_RELEASE_FILM;
          } else if(command.equals("add_all_npc")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ADD_ALL_NPC;
          } else if(command.equals("accept_main_mission")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ACCEPT_MAIN_MISSION;
          } else if(command.equals("npc_walk")) {
            phase = 0;
            state = 1;
            commandCode = CMD_NPC_WALK;
          } else if(command.equals("do_sp_1")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_1;
          } else if(command.equals("do_sp_2")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_2;
          } else if(command.equals("do_sp_3")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_3;
          } else if(command.equals("do_sp_4")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_4;
          } else if(command.equals("do_sp_5")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_5;
          } else if(command.equals("do_sp_6")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_6;
          } else if(command.equals("do_sp_7")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_7;
          } else if(command.equals("close_map_name")) {
            phase = 0;
            state = 1;
            commandCode = CMD_CLOSE_MAP_NAME;
          } else if(command.equals("open_map_name")) {
            phase = 0;
            state = 1;
            commandCode = CMD_OPEN_MAP_NAME;
          } else if(command.equals("do_sp_8")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_8;
          } else if(command.equals("do_sp_9")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_9;
          } else if(command.equals("hide_role")) {
            phase = 0;
            state = 1;
            commandCode = CMD_HIDE_ROLE;
          } else if(command.equals("set_window")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_WINDOW;
          } else if(command.equals("do_sp_10")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_10;
          } else if(command.equals("black_screen")) {
            phase = 0;
            state = 1;
            commandCode = CMD_BLACK_SCREEN;
          } else if(command.equals("do_sp_11")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_11;
          } else if(command.equals("hide_all_role")) {
            phase = 0;
            state = 1;
            commandCode = CMD_HIDE_ALL_ROLE;
          } else if(command.equals("do_sp_12")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_12;
          } else if(command.equals("set_all_face")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_ALL_FACE;
          } else if(command.equals("do_sp_13")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_13;
          } else if(command.equals("do_sp_14")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_14;
          }  else if(command.equals("do_sp_15")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_15;
          }  else if(command.equals("do_sp_16")) {
          	// Goes straight to state 2 in phase 8, where drawQuan sweeps a sparkle and then drops
          	// quanEffect. That needs do_sp_10 to have created quanEffect first.
          	phase=8;
          	state=2;
          	commandCode=0;
          }  else if(command.equals("set_player_pos")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_PLAYER_POS;
          } else if(command.equals("delay")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DELAY;
          } else if(command.equals("over_mission")) {
            phase = 0;
            state = 1;
            commandCode = CMD_OVER_MISSION;
          } else if(command.equals("npcs_walk")) {
            phase = 0;
            state = 1;
            commandCode = CMD_NPCS_WALK;
          } else if(command.equals("roles_turn")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ROLES_TURN;
          } else if(command.equals("load_pet")) {
            phase = 0;
            state = 1;
            commandCode = CMD_LOAD_PET;
          } else if(command.equals("repaint_black")) {
            phase = 0;
            state = 1;
            commandCode = CMD_REPAINT_BLACK;
          } else if(command.equals("set_npcs_pos")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_NPCS_POS;
          } else if(command.equals("show_npcs")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SHOW_NPCS;
          } else if(command.equals("set_player_pos_ex")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_PLAYER_POS_EX;
          } else if(command.equals("in_team")) {
            phase = 0;
            state = 1;
            commandCode = CMD_IN_TEAM;
          } else if(command.equals("release_pet")) {
            phase = 0;
            state = 1;
            commandCode = CMD_RELEASE_PET;
          } else if(command.equals("go_to_fight")) {
            phase = 0;
            state = 1;
            commandCode = CMD_GO_TO_FIGHT;
          } else if(command.equals("go_to_ui")) {
            phase = 0;
            state = 1;
            commandCode = CMD_GO_TO_UI;
          } else if(command.equals("set_point")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_POINT;
          } else if(command.equals("add_eq")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ADD_EQ;
          } else if(command.equals("add_things")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ADD_THINGS;
          } else if(command.equals("fight_boss")) {
            phase = 0;
            state = 1;
            commandCode = CMD_FIGHT_BOSS;
          } else if(command.equals("close_weather")) {
            phase = 0;
            state = 1;
            commandCode = CMD_CLOSE_WEATHER;
          } else if(command.equals("open_weather")) {
            phase = 0;
            state = 1;
            commandCode = CMD_OPEN_WEATHER;
          } else if(command.equals("set_weather")) {
            phase = 0;
            state = 1;
            commandCode = CMD_SET_WEATHER;
          } else if(command.equals("do_sp_17")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_17;
          } else if(command.equals("do_sp_18")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_18;
          } else if(command.equals("in_fight_team_sp")) {
            phase = 0;
            state = 1;
            commandCode = CMD_IN_FIGHT_TEAM_SP;
          } else if(command.equals("out_fight_team")) {
            phase = 0;
            state = 1;
            commandCode = CMD_OUT_FIGHT_TEAM;
          } else if(command.equals("out_team")) {
            phase = 0;
            state = 1;
            commandCode = CMD_OUT_TEAM;
          } else if(command.equals("in_fight_team")) {
            phase = 0;
            state = 1;
            commandCode = CMD_IN_FIGHT_TEAM;
          } else if(command.equals("do_sp_20")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_20;
          } else if(command.equals("do_sp_21")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_21;
          } else if(command.equals("do_sp_22")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_22;
          } else if(command.equals("open_pet")) {
            phase = 0;
            state = 1;
            commandCode = CMD_OPEN_PET;
          } else if(command.equals("back_menu")) {
            phase = 0;
            state = 1;
            commandCode = CMD_BACK_MENU;
          } else if(command.equals("add_money")) {
            phase = 0;
            state = 1;
            commandCode = CMD_ADD_MONEY;
          } else if(command.equals("do_sp_30")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_30;
          } else if(command.equals("do_sp_31")) {
            phase = 0;
            state = 1;
            commandCode = CMD_DO_SP_31;
          }
          // The command only starts on the next call, so its handler first runs with tick 1.
          return;
        }

        // With no commands left, the caller is told through done and the reader's parse is called.
        // state stays 0, so every later call repeats this branch.
        this.done = 1;
        scriptReader.parse();
        return;

      case 1:

        // Roles and effect sprites advance before the step and command switches, so the steps act
        // on the frame just shown and see the new tick.
        this.advanceTick();
        for(int i = 0; i < this.roles.length; i++) {
          if(this.roles[i] != null) {
            this.roles[i].update();
          }
        }
        if(this.stageEffect != null) {
          this.stageEffect.nextFrame();
        }
        if(this.qilingNpc != null && this.walkLock == 0 && this.tick % this.period == 0) {
          this.qilingNpc.nextFrame();
        }
        if(this.mainNpc != null) {
          this.mainNpc.nextFrame();
        }
        if(this.shuiEffect != null) {
          this.shuiEffect.nextFrame();
        }
        // playBackward picks the direction: 0 plays dunEffect forward, 1 plays it backward.
        if(this.playBackward == 0) {
          if(this.dunEffect != null) {
            this.dunEffect.nextFrame();
          }
        } else if(this.dunEffect != null) {
          this.dunEffect.previousFrame();
        }
        if(this.zuaEffect != null) {
          this.zuaEffect.nextFrame();
        }
        if(this.fangEffect != null) {
          this.fangEffect.nextFrame();
        }
        if(this.quanEffect != null) {
          this.quanEffect.nextFrame();
        }
        if(this.huixueEffect != null) {
          this.huixueEffect.nextFrame();
        }

        // The step switch runs before the command switch. A command that sets stepCode has its
        // first step frame on the next call, at tick 2 if it ran at tick 1.
        switch(stepCode) {
          case 1:
            // update, setState(5) and walkPath repeat every frame. The step ends on the first
            // frame walkPath returns true, and state 0 then reads the next command.
            this.sceneView.playerAvatar.update();
            this.sceneView.playerAvatar.setState((byte)5);
            if(this.sceneView.playerAvatar.walkPath(this.movePath)) {
              this.state = 0;
              this.stepCode = 0;
            }
            break;
          case 2:
            // The target is parsed again from the player_walk_to_dest arguments each frame. The
            // start was fixed once by startWalkToDest.
            int targetX = Integer.parseInt(scriptReader.readArgs()[0]);
            int targetY = Integer.parseInt(scriptReader.readArgs()[1]);
            this.sceneView.playerAvatar.update();
            this.sceneView.playerAvatar.setState((byte)5);

            // isFartherHorizontal decides the last navigateTo argument, 0 when it returns true and
            // 1 otherwise. In both cases the step ends when navigateTo returns true.
            if(this.sceneView.playerAvatar.isFartherHorizontal(this.startX,
                                                         this.startY, targetX, targetY)) {
              if(this.sceneView.playerAvatar.navigateTo(this.startX, this.startY,
                                                  targetX, targetY, 0)) {
                this.state = 0;
                this.stepCode = 0;
              }
            } else if(this.sceneView.playerAvatar.navigateTo(this.startX, this.startY,
                                                       targetX, targetY, 1)) {
              this.state = 0;
              this.stepCode = 0;
            }
            break;
          case 3:
            this.hero.update();
            this.hero.setState((byte)5);
            // Fixed path for the role with id 21 picked by selectHero. The step ends once
            // walkPath reports the path done.
            if(this.hero.walkPath(new int[][] {
              {
                130, 100
              }, {
                200, 100
              }
            })) {
              this.stepCode = 0;
              this.state = 0;
            }
            break;
          case 4:
            this.hero.update();
            this.hero.setState((byte)5);
            // Same pattern as step 2, but it moves hero toward the fixed tile (10, 10) from the
            // start captured by selectHeroForMove.
            if(this.hero.isFartherHorizontal(this.startX,
                                             this.startY, 10, 10)) {
              if(this.hero.navigateTo(this.startX, this.startY, 10, 10, 0)) {
                this.state = 0;
                this.stepCode = 0;
              }
            } else if(this.hero.navigateTo(this.startX, this.startY, 10, 10, 1)) {
              this.state = 0;
              this.stepCode = 0;
            }
            break;
          case 5:
            // Walks the NPC chosen by walkNpcPath along movePath and ends when walkPath returns
            // true.
            this.heroPair[0].updateWalk();
            this.heroPair[0].setState((byte)5);
            if(this.heroPair[0].walkPath(this.movePath)) {
              this.stepCode = 0;
              this.state = 0;
            }
            break;
          // Each step frame from tick 2 to 8 moves mainNpc by (13,3), which is 7 × (13,3) =
          // (91,21) in total. Tick 8 then adds (6,20) and ends the step.
          case 8:
            // clampCamera(2, 1) is applied on each frame of the step, seven times in all from tick
            // 2 to tick 8.
            this.sceneView.clampCamera(2, 1);
            this.mainNpc.translate(13, 3);
            if(this.tick == 8) {
              this.mainNpc.translate(6, 20);
              this.state = 0;
              this.stepCode = 0;
            }
            break;
          case 9:
            // A test like !(tick < a) && !(tick >= b) holds for a ≤ tick < b, and the <= form
            // holds for a < tick < b. The step begins at tick 2, so qilingNpc takes frame 1 on
            // tick 2 only, frame 2 on tick 5, and phase 6 draws nothing.
            if(!(this.tick < 2) && !(this.tick >= 3)) {
              this.qilingNpc.setFrame(1);
            }
            if(!(this.tick < 5) && !(this.tick >= 6)) {
              this.phase = 6;
              this.qilingNpc.setFrame(2);
            }
            // Tick 7 only: water and shield appear as mainNpc takes frame 1. On tick 8 both switch
            // to sequence 1.
            if(!(this.tick <= 6) && !(this.tick >= 8)) {
              this.shuiEffect.setVisible(true);
              this.dunEffect.setVisible(true);
              this.mainNpc.setFrame(1);
            }
            if(!(this.tick < 8) && !(this.tick >= 9)) {
              this.shuiEffect.setSequenceIndex(1);
              this.dunEffect.setSequenceIndex(1);
              this.mainNpc.setFrame(2);
            }
            // Tick 21 only. The water sprite is then hidden from tick 24 on by the next test.
            if(!(this.tick <= 20) && !(this.tick >= 22)) {
              this.shuiEffect.setSequenceIndex(2);
            }
            if(this.tick > 23) {
              this.shuiEffect.setVisible(false);
            }
            // Tick 24: the shield rewinds to sequence 0 and, through playBackward, plays backward
            // for the one frame before tick 25 ends the step.
            if(!(this.tick <= 23) && !(this.tick >= 25)) {
              this.dunEffect.setSequenceIndex(0);
              this.playBackward = 1;
            }
            if(this.tick >= 25) {
              this.dunEffect.setVisible(false);
              this.qilingNpc.setFrame(0);
              this.mainNpc.setFrame(0);
              lockFlag = 0;
              this.playBackward = 0;
              this.state = 0;
              this.stepCode = 0;
            }
            break;
          case 10:
            // Started by startZua, so the first frame is tick 2. qilingNpc shows frame 2 on ticks
            // 2 to 4, then frame 3 on ticks 6 and 7, when lockFlag is also set.
            if(!(this.tick <= 0) && !(this.tick >= 5)) {
              this.qilingNpc.setFrame(2);
            }
            if(!(this.tick < 6) && !(this.tick >= 8)) {
              lockFlag = 1;
              this.qilingNpc.setFrame(3);
            }
            // Ticks 8 to 15 move qilingNpc by 8 × (−8, −2) = (−64, −16). Ticks 23 to 26 add 4 ×
            // (12, 2) = (48, 8), and ticks 27 and 28 add 2 × (3, 2) = (6, 4), for a net move of
            // (−10, −4).
            if(!(this.tick < 8) && !(this.tick >= 16)) {
              this.walkLock = 1;
              this.qilingNpc.translate(-8, -2);
            }
            if(!(this.tick <= 16) && !(this.tick >= 18)) {
              this.dunEffect.setVisible(true);
              this.mainNpc.setFrame(1);
            }

            // Ticks 17 to 19 switch the shield to sequence 1 and mainNpc to frame 2, and walkLock
            // is released so qilingNpc animates again.
            if(!(this.tick < 17) && !(this.tick >= 20)) {
              this.dunEffect.setSequenceIndex(1);
              this.mainNpc.setFrame(2);
              this.walkLock = 0;
            }

            // Tick 21: zuaEffect appears from frame 0 and walkLock freezes qilingNpc again. Ticks
            // 23 to 26 hide it once more.
            if(!(this.tick < 21) && !(this.tick >= 22)) {
              this.qilingNpc.setFrame(4);
              this.zuaEffect.setVisible(true);
              this.zuaEffect.setFrameIndex(0);
              this.walkLock = 1;
            }

            if(!(this.tick < 23) && !(this.tick >= 27)) {
              this.qilingNpc.translate(12, 2);
              this.zuaEffect.setVisible(false);
            }

            if(!(this.tick < 27) && !(this.tick >= 29)) {
              this.walkLock = 0;
              this.qilingNpc.setFrame(0);
              this.qilingNpc.translate(3, 2);
              this.playBackward = 1;
              this.dunEffect.setSequenceIndex(0);
            }
            // Runs from tick 28 and overlaps the tick 27–28 block, so the shield rewinds on tick
            // 27 and is hidden from tick 28. The step ends at tick 36.
            if(this.tick >= 28) {
              this.dunEffect.setVisible(false);
            }

            if(!(this.tick < 29) && !(this.tick >= 31)) {
              this.qilingNpc.setFrame(0);
              this.mainNpc.setFrame(0);
            }
            if(this.tick > 35) {
              this.state = 0;
              this.stepCode = 0;
            }
            break;
          case 11:
            // Camera moves 3 × −45 on ticks 3 to 5, then 3 × 10 on ticks 13 to 15, then 4 × −5 on
            // ticks 19 to 22, a net −125 before clampCamera. The step ends at tick 24.
            if(!(this.tick < 3) && !(this.tick >= 6)) {
              this.sceneView.clampCamera(-45, 0);
            }
            // Ticks 10 to 18 hide heshangNpc, move it to (120, 155) and show the move effect,
            // advanced on even ticks. The tick 16–18 block runs later in the same frame and wins,
            // so the NPC is visible again there.
            if(!(this.tick < 10) && !(this.tick >= 19)) {
              this.heshangNpc.setVisible(false);
              this.heshangNpc.setPosition(120, 155);
              this.moveEffects[0].setVisible(true);
              if(this.tick % 2 == 0) {
                this.moveEffects[0].nextFrame();
              }
            }
            if(!(this.tick < 13) && !(this.tick >= 16)) {
              this.sceneView.clampCamera(10, 0);
            }

            if(!(this.tick < 16) && !(this.tick >= 19)) {
              this.heshangNpc.setVisible(true);
              this.moveEffects[0].setVisible(false);

            }

            // Ticks 19 to 22 move mainNpc by 4 × (−5, −10) = (−20, −40) and qilingNpc by 4 × (−10,
            // 0) = (−40, 0).
            if(!(this.tick < 19) && !(this.tick >= 23)) {
              this.sceneView.clampCamera(-5, 0);
              this.mainNpc.translate(-5, -10);
              this.qilingNpc.translate(-10, 0);
            }

            if(this.tick > 23) {
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 12:
            // jisi and fotou advance only on even ticks, half the frame rate. Their first frame is
            // tick 2 because startJisi sets the step from the command switch.
            if(this.tick % 2 == 0) {
              this.jisiEffect.nextFrame();
              this.fotouEffect.nextFrame();
            }
            if(!(this.tick <= 0) && !(this.tick >= 15)) {
              this.jisiEffect.setVisible(true);
              this.mainNpc.setFrame(3);
            }
            // Runs on ticks 2 to 9, eight frames, so qilingNpc moves by 8 × (−1, 4) = (−8, 32).
            if(!(this.tick <= 0) && !(this.tick >= 10)) {
              this.qilingNpc.translate(-1, 4);
            }

            if(!(this.tick < 8) && !(this.tick >= 15)) {
              this.jisiEffect.setSequenceIndex(1);
            }

            if(!(this.tick <= 14) && !(this.tick >= 16)) {
              this.qilingNpc.setFrame(1);
            }

            // Tick 16 shows the water, after jisi switched to sequence 2 on tick 15. Tick 17 moves
            // the water to sequence 1 and tick 18 hides jisi. The step ends at tick 28.
            if(!(this.tick < 16) && !(this.tick >= 17)) {
              this.qilingNpc.setFrame(2);
              this.shuiEffect.setVisible(true);
            }
            if(!(this.tick < 15) && !(this.tick >= 17)) {
              this.fotouEffect.setVisible(true);
              this.jisiEffect.setSequenceIndex(2);
              this.mainNpc.setFrame(4);
            }

            if(!(this.tick < 17) && !(this.tick >= 18)) {
              this.shuiEffect.setSequenceIndex(1);
            }

            if(!(this.tick <= 17) && !(this.tick >= 19)) {
              this.jisiEffect.setVisible(false);
              this.mainNpc.setFrame(0);
            }

            if(!(this.tick < 23) && !(this.tick >= 25)) {
              this.shuiEffect.setSequenceIndex(2);
              this.shuiEffect.setVisible(false);
              this.qilingNpc.setFrame(0);
            }

            if(!(this.tick <= 23) && !(this.tick >= 27)) {
              this.fotouEffect.setVisible(false);
              this.heshangNpc.setFrameIndex(1);
            }

            if(this.tick > 27) {
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 13:
            // Needs the three-entry moveEffects from startYidong and the NPCs from startDaoshi.
            // Effects 1 and 2 flash on ticks 3 and 4, and tick 8 swaps them for the two daoshi
            // NPCs.
            if(this.tick % 2 == 0) {
              this.moveEffects[1].nextFrame();
              this.moveEffects[2].nextFrame();
            }

            if(!(this.tick < 3) && !(this.tick >= 5)) {
              this.moveEffects[1].setVisible(true);
              this.moveEffects[2].setVisible(true);
            }

            if(!(this.tick <= 7) && !(this.tick >= 9)) {
              this.moveEffects[1].setVisible(false);
              this.moveEffects[2].setVisible(false);
              this.daoshiNpcs[0].setVisible(true);
              this.daoshiNpcs[1].setVisible(true);
            }
            if(this.tick > 9) {
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 14:
            // The direction set by playBackward is read at the top of each frame, so the tick-29
            // change takes effect from tick 30.
            if(this.playBackward == 0) {
              this.taijiEffect.nextFrame();
            } else {
              this.taijiEffect.previousFrame();
            }

            if(!(this.tick <= 2) && !(this.tick >= 9)) {
              this.taijiEffect.setSequenceIndex(1);
            }
            // Ticks 10 to 29 give twenty frames, which move mainNpc by 20 × (−15, −20) = (−300,
            // −400) and qilingNpc by 20 × (10, 0) = (200, 0).
            if(!(this.tick <= 9) && !(this.tick >= 30)) {
              this.mainNpc.translate(-15, -20);
              this.qilingNpc.translate(10, 0);
            }
            // From tick 29 taijiEffect plays backward, through the playBackward test at the top of
            // this step.
            if(!(this.tick < 29) && !(this.tick >= 30)) {
              this.playBackward = 1;
            }
            if(!(this.tick < 30) && !(this.tick >= 31)) {
              this.taijiEffect.setSequenceIndex(0);
            }
            if(this.tick > 30) {
              this.taijiEffect.setVisible(false);
              this.heshangNpc.setFrameIndex(0);
            }
            // After hiding taiji from tick 31, the step turns the scene overlay back on at tick 34
            // and ends.
            if(this.tick > 33) {
              MapScene.showOverlay = true;
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 15:
            // Needs quanEffect from do_sp_10 and fangEffect from do_sp_11. quan appears on ticks 3
            // to 5 with sequence 1 from tick 4, and fang appears on tick 10. The step ends at tick
            // 31.
            if(!(this.tick < 3) && !(this.tick >= 6)) {
              this.quanEffect.setVisible(true);
            }
            if(!(this.tick <= 3) && !(this.tick >= 7)) {
              this.quanEffect.setSequenceIndex(1);
            }
            if(!(this.tick <= 9) && !(this.tick >= 11)) {
              this.fangEffect.setVisible(true);
            }

            if(this.tick > 30) {
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 16:
            // Needs startGuangzhu's effect. Sequence 3 is set on ticks 3 and 4, and at tick 21 the
            // effect is removed from sceneRenderer and the field nulled.
            this.guangzhuEffect.nextFrame();
            if(!(this.tick < 3) && !(this.tick >= 5)) {
              this.guangzhuEffect.setSequenceIndex(3);
            }
            if(this.tick > 20) {
              this.guangzhuEffect.setVisible(false);
              this.sceneView.sceneRenderer.remove(this.guangzhuEffect);
              this.guangzhuEffect = null;
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 18:
            if(this.fang1Effect != null) {
              this.fang1Effect.nextFrame();
            }
            // Tick 34 only: fang1 is hidden and dropped, and the null check above stops further
            // advances. At tick 36 huixue appears and the step ends, and from then on the frame
            // update keeps animating it.
            if(this.tick > 33 && this.tick < 35) {
              this.fang1Effect.setVisible(false);
              this.fang1Effect = null;
            }
            if(this.tick > 35) {
              this.huixueEffect.setVisible(true);
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 19:
            // Uses the single entry from startYidong2. It shows on ticks 3 and 4, and on tick 8 it
            // is hidden while every sprite with id 2 moves to (270, 310) with action 2.
            if(this.tick % 2 == 0) {
              this.moveEffects[0].nextFrame();
            }
            if(!(this.tick < 3) && !(this.tick >= 5)) {
              this.moveEffects[0].setVisible(true);
            }

            if(!(this.tick <= 7) && !(this.tick >= 9)) {
              this.moveEffects[0].setVisible(false);
              for(int i = 0; i < this.sprites.size(); ++i) {
                if(((Npc)this.sprites.elementAt(i)).getId() == 2) {
                  ((Npc)this.sprites.elementAt(i)).setPosition(270, 310);
                  ((Npc)this.sprites.elementAt(i)).setAction(2);
                }
              }
            }

            if(this.tick > 10) {
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 20:
            this.heroPair[0].updateWalk();
            this.heroPair[1].updateWalk();
            this.heroPair[0].setState((byte)5);
            this.heroPair[1].setState((byte)5);
            // This uses the non-short-circuit &, so both NPCs call walkPath every frame. With
            // && the second NPC would stop advancing until the first reached the end of its path.
            // The step ends only on a frame where both calls return true.
            if(this.heroPair[0].walkPath(this.movePath) & this.heroPair[1].walkPath(this.movePathB)) {
              this.heroPair[0].walkLock = false;
              this.heroPair[1].walkLock = false;
              this.stepCode = 0;
              this.state = 0;
            }
            break;
          case 21:
            // Needs stageEffect from startOpening, startDaoshiScene or startGuangzhuScene, since
            // tick 10 hides it. The effect advances on every third tick, and heshangNpc is kept
            // hidden on every frame.
            if(this.tick % 3 == 0) {
              this.moveEffects[0].nextFrame();
            }
            this.heshangNpc.setVisible(false);
            if(this.tick > 9) {
              this.stageEffect.setVisible(false);
              this.moveEffects[0].setVisible(false);
              lockFlag = 0;
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 22:
            // Pairs with startHeshang, which set lockFlag. After ten ticks the effect goes and
            // heshangNpc appears.
            if(this.tick % 3 == 0) {
              this.moveEffects[0].nextFrame();
            }

            if(this.tick > 9) {
              this.moveEffects[0].setVisible(false);
              this.heshangNpc.setVisible(true);
              lockFlag = 0;
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 24:
            // Animates the effect made by startGuangzhu2, with sequence 4 on tick 8, sequence 6 on
            // tick 16 and sequence 7 on tick 20. The step ends at tick 31.
            this.guangzhuEffect.nextFrame();
            if(!(this.tick <= 7) && !(this.tick >= 9)) {
              this.guangzhuEffect.setSequenceIndex(4);
            }
            if(!(this.tick <= 15) && !(this.tick >= 17)) {
              this.guangzhuEffect.setSequenceIndex(6);
            }

            if(!(this.tick <= 19) && !(this.tick >= 21)) {
              this.guangzhuEffect.setSequenceIndex(7);
            }
            if(this.tick > 30) {
              this.state = 0;
              this.commandCode = 0;
              this.stepCode = 0;
            }
            break;
          case 25:
            this.updateYunshi();
            break;
          case 26:
            this.updateGuangzhu();
            break;
          default:
            break;
        }
        
        // Commands that neither clear commandCode nor start a step run again on every frame while
        // state stays 1. moveCamera, shakeCamera, lookAround and delay rely on this to work
        // across several frames.
        switch(this.commandCode) {
          case CMD_PLAYER_WALK_TO:
            // Every argument is a "x|y" point, and step 1 walks the player along them.
            this.parseMovePath();
            return;
          case CMD_ADD_NPC:
            // Arguments, in order: type, id, x, y, action, resource, frame width and frame height.
            this.addNpc(Integer.parseInt(scriptReader.readArgs()[0]),
                        Integer.parseInt(scriptReader.readArgs()[1]),
                        Integer.parseInt(scriptReader.readArgs()[2]),
                        Integer.parseInt(scriptReader.readArgs()[3]),
                        Integer.parseInt(scriptReader.readArgs()[4]),
                        scriptReader.readArgs()[5],
                        Integer.parseInt(scriptReader.readArgs()[6]),
                        Integer.parseInt(scriptReader.readArgs()[7]));
            return;
          case CMD_ROLE_STOP:
            this.stopActors(Integer.parseInt(scriptReader.readArgs()[0]),
                            Integer.parseInt(scriptReader.readArgs()[1]));
            return;
          case CMD_TIP:
            // All arguments become the dialog's labels. runScript then waits on its own while the
            // scene reports inDialog.
            this.startDialogue(scriptReader.readArgs());
            return;
          case CMD_MOVE_WINDOW:
            // Arguments are target x, target y, step and direction. The handler runs again on
            // every frame until moveCamera sets state 0.
            this.moveCamera(Integer.parseInt(scriptReader.readArgs()[0]),
                            Integer.parseInt(scriptReader.readArgs()[1]),
                            Integer.parseInt(scriptReader.readArgs()[2]),
                            Integer.parseInt(scriptReader.readArgs()[3]));
            return;
          case CMD_SHAKE_WINDOW:
            // Arguments are interval, amplitude and count. It repeats each frame until tick
            // reaches count × interval.
            this.shakeCamera(Integer.parseInt(scriptReader.readArgs()[0]),
                             Integer.parseInt(scriptReader.readArgs()[1]),
                             Integer.parseInt(scriptReader.readArgs()[2]));
            return;
          case CMD_SEE_AROUND:
            this.lookAround(Integer.parseInt(scriptReader.readArgs()[0]),
                               Integer.parseInt(scriptReader.readArgs()[1]));
            return;
          case CMD_ROLE_TURN:
            // Arguments are id, type (0 player or role, 1 NPC) and animation id.
            this.setActorAnim(Integer.parseInt(scriptReader.readArgs()[0]),
                              Integer.parseInt(scriptReader.readArgs()[1]),
                              Integer.parseInt(scriptReader.readArgs()[2]));
            return;
          case CMD_PLAYER_WALK_TO_DEST:
            this.startWalkToDest();
            return;
          case CMD_BIND_FILM:
            int filmId = Integer.parseInt(scriptReader.readArgs()[0]);
            // Binds the next film (Context.current), which GameManager starts when due. Calling gc
            // straight after lets the previously held data be reclaimed before more is loaded.
            Context.current = SpriteDefinition.load(filmId);
            this.state = 0;
            System.gc();
            return;
          case CMD_ADD_FELLOW:
            // Arguments are role id, x, y and action. The role goes into the next free slot of
            // roles.
            this.addActor(Integer.parseInt(scriptReader.readArgs()[0]),
                          Integer.parseInt(scriptReader.readArgs()[1]),
                          Integer.parseInt(scriptReader.readArgs()[2]),
                          Integer.parseInt(scriptReader.readArgs()[3]));
            return;
          case CMD_REMOVE_FELLOW:
            this.removeActor(Integer.parseInt(scriptReader.readArgs()[0]));
            return;
          case CMD_WHO_PLAYER_WALK:
            // Both hero commands look up the role whose id is 21, then hand it to step 3 or step
            // 4.
            this.selectHero(21);
            return;
          case CMD_WHO_PLAYER_WALK_DEST:
            this.selectHeroForMove(21);
            return;
          case CMD_SET_FACE:
            this.setActorFace(Integer.parseInt(scriptReader.readArgs()[0]),
                              Integer.parseInt(scriptReader.readArgs()[1]),
                              Integer.parseInt(scriptReader.readArgs()[2]));
            // Ends the same way as set_all_face: the face stays up under drawFaces until tick 10,
            // and then the runner returns to idle.
            this.commandCode = 0;
            this.state = 2;
            this.stepCode = 17;
            this.phase = 3;
            return;
          case CMD_RELEASE_FILM:
            this.releaseCache();
            return;
          case CMD_SET_TALK:
            this.startTalk(Integer.parseInt(scriptReader.readArgs()[0]));
            return;
          case CMD_GO_TO_SENCE:
            this.changeScene(Integer.parseInt(scriptReader.readArgs()[0]));
            return;
          case CMD_GO_TO_FIGHT:
            // state returns to 0 straight after Game.start, so the script carries on with the next
            // command on the next call.
            Game.start();
            this.state = 0;
            return;
          case CMD_SET_INTERLUDER:
            // A '|' in the argument splits lines. "a|b" becomes "a\nb\n", with a newline after the
            // last part, while a single part is passed unchanged.
            String tipText = "";
            String[] tipLines;
            if((tipLines = MathUtil.split(this.scriptReader.readArgs()[0].trim(), "|")).length == 1) {
              this.showTip(tipLines[0]);
            } else {
              for(int i = 0; i < tipLines.length; ++i) {
                tipText = tipText + tipLines[i] + "\n";
              }

              this.showTip(tipText);
            }
            return;
          case CMD_ADD_ALL_NPC:
            this.addActorSet(Integer.parseInt(scriptReader.readArgs()[0]));
            return;
          case CMD_ACCEPT_MAIN_MISSION:
            // Argument 0 is the task id, and it is begun with 0 as the second argument.
            this.sceneView.game.taskManager.beginTask(Integer.parseInt(scriptReader.readArgs()[0]), 0);
            this.state = 0;
            return;
          case CMD_NPC_WALK:
            this.walkNpcPath(Integer.parseInt(scriptReader.readArgs()[0]));
            return;
          case CMD_DO_SP_1:
            this.startOpening();
            return;
          case CMD_DO_SP_2:
            this.startQiling();
            return;
          case CMD_DO_SP_3:
            this.startShield();
            return;
          case CMD_DO_SP_4:
            this.startShuiAttack();
            return;
          case CMD_DO_SP_5:
            this.startZua();
            return;
          case CMD_DO_SP_6:
            this.startYidong();
            return;
          case CMD_DO_SP_7:
            this.startJisi();
            return;
          case CMD_CLOSE_MAP_NAME:
            MapScene.showOverlay = false;
            this.state = 0;
            return;
          case CMD_OPEN_MAP_NAME:
            MapScene.showOverlay = true;
            this.state = 0;
            return;
          case CMD_DO_SP_8:
            this.startDaoshi();
            return;
          case CMD_DO_SP_9:
            this.startTaiji();
            return;
          case CMD_HIDE_ROLE:
            this.hideActor(Integer.parseInt(scriptReader.readArgs()[0]));
            return;
          case CMD_SET_WINDOW:
            // Writes the camera directly, without going through clampCamera.
            MapScene.cameraX = Integer.parseInt(scriptReader.readArgs()[0]);
            MapScene.cameraY = Integer.parseInt(scriptReader.readArgs()[1]);
            this.state = 0;
            return;
          case CMD_DO_SP_10:
            this.startQuan();
            return;
          case CMD_BLACK_SCREEN:
            lockFlag = 1;
            this.state = 0;
            return;
          case CMD_DO_SP_11:
            this.startFang();
            return;
          case CMD_HIDE_ALL_ROLE:
            // Every argument is an NPC id to hide.
            int[] hideIds = new int[scriptReader.readArgs().length];

            for(int i = 0; i < hideIds.length; ++i) {
              hideIds[i] = Integer.parseInt(scriptReader.readArgs()[i]);
            }

            this.hideActors(hideIds);
            return;
          case CMD_DO_SP_12:
            this.startGuangzhu();
            return;
          case CMD_SET_ALL_FACE:
            String[] poseArgs;
            // Each argument is "id|type|face", and the rows hold 3 values. Fewer parts leave
            // zeros, and more parts throw. After setting faces the runner goes to state 2, phase
            // 3: drawFaces shows the faces until tick 10, while stepCode 17 animates
            // fangEffect and quanEffect.
            int[][] poses = new int[(poseArgs = this.scriptReader.readArgs()).length][3];

            for(int i = 0; i < poseArgs.length; ++i) {
              String[] poseParts = MathUtil.split(poseArgs[i], "|");
              for(int j = 0; j < poseParts.length; ++j) {
                poses[i][j] = Integer.parseInt(poseParts[j]);
              }
            }

            this.applyPoses(poses);
            this.commandCode = 0;
            this.state = 2;
            this.stepCode = 17;
            this.phase = 3;
            return;
          case CMD_DO_SP_13:
            this.startFang1();
            return;
          case CMD_DO_SP_14:
            this.startYidong2();
            return;
          case CMD_DO_SP_15:
            this.startSparkles();
            return;
          case CMD_SET_PLAYER_POS:
            this.sceneView.playerAvatar.setPosition(Integer.parseInt(scriptReader.readArgs()[0]), Integer.parseInt(scriptReader.readArgs()[1]));
            this.state = 0;
            return;
          case CMD_DELAY:
            // With argument n the command ends on the first frame where tick exceeds n, so n = 3
            // ends at tick 4. Otherwise break reaches the return after the switch and the command
            // repeats next frame.
            if(this.tick > Integer.parseInt(scriptReader.readArgs()[0])) {
              this.state = 0;
              return;
            }
            break;
          case CMD_OVER_MISSION:
            sceneView.game.taskManager.completeTask(Integer.parseInt(scriptReader.readArgs()[0]));
            this.state = 0;
            return;
          case CMD_NPCS_WALK:
            this.npcsWalk();
            return;
          case CMD_ROLES_TURN:
            // Each argument is "id|type|anim". setActorAnim sets state 0 itself, and the line
            // below does the same.
            String[] turnArgs = scriptReader.readArgs();

            for(int i = 0; i < turnArgs.length; ++i) {
              String[] params = MathUtil.split(turnArgs[i], "|");
              this.setActorAnim(Integer.parseInt(params[0]), Integer.parseInt(params[1]), Integer.parseInt(params[2]));
            }

            this.state = 0;
            return;
          case CMD_LOAD_PET:
            MapScene.menuOpen = true;
            this.sceneView.openMenuPanel();
            this.state = 0;
            return;
          case CMD_REPAINT_BLACK:
            this.sceneView.fadeFrame = 0;
            this.state = 0;
            return;
          case CMD_SET_NPCS_POS:
            this.setNpcsPos();
            return;
          case CMD_SHOW_NPCS:
            this.showNpcs();
            return;
          case CMD_SET_PLAYER_POS_EX:
            // Only returns to state 0 and reads no arguments.
            this.state = 0;
            return;
          case CMD_IN_TEAM:
            // Adds the first role in roles whose id matches argument 0 to the party. When none
            // matches, the loop ends with roleIndex equal to roles.length and a fresh role with no
            // extra skills is added instead.
            int roleIndex;
            for(roleIndex = 0; roleIndex < this.roles.length; ++roleIndex) {
              if(this.roles[roleIndex] != null && this.roles[roleIndex].getId() == Integer.parseInt(scriptReader.readArgs()[0])) {
                this.sceneView.game.party.addMember(this.roles[roleIndex]);
                break;
              }
            }

            if(roleIndex >= this.roles.length) {
              this.addActorWithSkills(Integer.parseInt(scriptReader.readArgs()[0]), null);
            }

            this.state = 0;
            return;
          case CMD_RELEASE_PET:
            this.sceneView.closeMenuPanel();
            this.state = 0;
            return;
          case CMD_SET_POINT:
            this.sceneView.playerAvatar.role.setPotential(Integer.parseInt(scriptReader.readArgs()[0]));
            this.state = 0;
            return;
          case CMD_ADD_EQ:
            // Arguments are type, category, id and four attribute values. Type 1 ignores the
            // attributes and adds one item.
            this.addEquip(Integer.parseInt(scriptReader.readArgs()[0]),
                               Integer.parseInt(scriptReader.readArgs()[1]),
                               Integer.parseInt(scriptReader.readArgs()[2]),
                               Integer.parseInt(scriptReader.readArgs()[3]),
                               Integer.parseInt(scriptReader.readArgs()[4]),
                               Integer.parseInt(scriptReader.readArgs()[5]),
                               Integer.parseInt(scriptReader.readArgs()[6]));
            this.state = 0;
            return;
          case CMD_ADD_THINGS:
            this.addThings(Integer.parseInt(scriptReader.readArgs()[0]),
                           Integer.parseInt(scriptReader.readArgs()[1]),
                           Integer.parseInt(scriptReader.readArgs()[2]));
            this.state = 0;
            return;
          case CMD_FIGHT_BOSS:
            // Argument 0 becomes part of the boss script path, and the fight starts.
            this.playBossScript(scriptReader.readArgs()[0]);
            this.state = 0;
            return;
          case CMD_CLOSE_WEATHER:
            this.sceneView.clearWeather();
            this.state = 0;
            return;
          case CMD_OPEN_WEATHER:
            Game.weatherOn = true;
            this.state = 0;
            return;
          case CMD_SET_WEATHER:
            this.sceneView.setWeather(Integer.parseInt(scriptReader.readArgs()[0]));
            this.state = 0;
            return;
          case CMD_DO_SP_17:
            this.startDaoshiScene();
            return;
          case CMD_DO_SP_18:
            this.startYidong3();
            return;
          case CMD_IN_FIGHT_TEAM_SP:
            String[] skillArgs;
            // Argument 0 is the role id and argument 1 lists skill ids split by '|', so "3|7"
            // gives {3, 7}.
            int[] ids = new int[(skillArgs = MathUtil.split(scriptReader.readArgs()[1], "|")).length];

            for(int i = 0; i < ids.length; ++i) {
              ids[i] = Integer.parseInt(skillArgs[i]);
            }

            this.addActorWithSkills(Integer.parseInt(scriptReader.readArgs()[0]), ids);
	      return;
          case CMD_OUT_FIGHT_TEAM:
            this.removeFromFormation(Integer.parseInt(scriptReader.readArgs()[0]));
	      return;
          case CMD_OUT_TEAM:
            this.sceneView.game.party.removeMember(Integer.parseInt(scriptReader.readArgs()[0]));
            this.state = 0;
	      return;
          case CMD_IN_FIGHT_TEAM:
            this.sceneView.game.party.addToFormation(Integer.parseInt(scriptReader.readArgs()[0]));
            this.state = 0;
	      return;
          case CMD_DO_SP_20:
            this.startHeshang();
	      return;
          case CMD_DO_SP_21:
            this.startGuangzhu2();
	      return;
          case CMD_DO_SP_22:
            this.playGuangzhu2();
	      return;
          case CMD_OPEN_PET:
            Game.portableCraftOpen = 1;
            this.state = 0;
	      return;
          case CMD_BACK_MENU:
            // Sets the static mode field to 2 before calling setMode(1).
            GameMode.mode = 2;
            GameMode.setMode(1);
            this.state = 0;
	      return;
          case CMD_ADD_MONEY:
            this.sceneView.game.getInventory().addPoints(Integer.parseInt(scriptReader.readArgs()[0]));
            this.state = 0;
	      return;
          case CMD_DO_SP_30:
	        this.startYunshiScene();
	      return;
          case CMD_DO_SP_31:
        	  this.startGuangzhuScene();
        	  return;
          default:
            break;
        }

        return;

      case 2:
        // Only advances effects. Leaving state 2 is done by the phase's drawing method in paint,
        // or by onKeyPressed for a tip.
        this.updateEffects();
        break;
      default:
        break;
    }

  }

  /**
   * For phases 1, 2, 3, 4, 7 and 8 the drawing code also decides when the runner leaves state 2.
   * Those effects therefore end only while paint keeps being called.
   */
  public final void paint(Graphics graphics) {
    switch(this.phase) {
      case 1:
        // All three arguments go through parseColor, the interval included.
        String[] colorArgs = scriptReader.readArgs();
        int firstColor = MathUtil.parseColor(colorArgs[0]);
        int secondColor = MathUtil.parseColor(colorArgs[1]);
        int interval = MathUtil.parseColor(colorArgs[2]);
        int color = graphics.getColor();
        // alternate the two colours over the whole screen
        if(this.tick % interval == 0) {
          graphics.setColor(firstColor);
          graphics.fillRect(0, 0, 320, 240);
          graphics.setColor(color);
        } else {
          graphics.setColor(secondColor);
          graphics.fillRect(0, 0, 320, 240);
          graphics.setColor(color);
        }
        // Ends at tick 10. state returns to 0 but phase stays 1 until the next command is read.
        if(this.tick == 10) {
          this.state = 0;
          return;
        }
        break;
      case 2:
        this.drawDialogueBox(graphics);
        break;
      case 3:
        this.drawFaces(graphics);
        return;
      case 4:
        this.drawYunshi(graphics);
        return;
      case 5:
        return;
      case 6:
        return;
      case 7:
        this.drawSparkles(graphics);
        return;
      case 8:
        this.drawQuan(graphics);
        break;
      default:
        break;
    }
  }

  /**
   * Moves the sparkle 2 px per tick from x = 120 while 2 × tick < 50, that is for ticks up to 24,
   * which puts the last sparkle at x = 168. At tick 25 it drops quanEffect, clears lockFlag and
   * resets every state field, phase 0 included, so paint stops calling it.
   */
  private void drawQuan(Graphics graphics) {
    if(2 * this.tick < 50) {
      this.drawSparkle(graphics, 120 + 2 * this.tick, 100);
    } else {
      quanEffect.setVisible(false);
      this.quanEffect = null;
      lockFlag = 0;
      this.state = 0;
      this.commandCode = 0;
      this.stepCode = 0;
      this.phase = 0;
    }
  }

  /**
   * Each sweep lasts until 2 × tick reaches 50, and then tick is reset to 0 for the next sweep.
   * After four sweeps it hides and drops huixueEffect, so startFang1 must have made it.
   */
  private void drawSparkles(Graphics graphics) {
    if(this.loopCount < 4) {
      if(2 * this.tick < 50) {
        this.drawSparkle(graphics, 120 + 2 * this.tick, 100);
        return;
      }
      this.tick = 0;
      this.loopCount++;
      return;
    }
    this.huixueEffect.setVisible(false);
    this.huixueEffect = null;
    this.state = 0;
    this.commandCode = 0;
    this.stepCode = 0;
    this.phase = 0;
  }

  /**
   * Needs startOpening. Over a black mask it draws yunshiEffect, and from tick 5 it moves the
   * camera +4 on even ticks and −4 on odd ones, so each pair of ticks nets zero.
   */
  private void drawYunshi(Graphics graphics) {
    FrameRenderer.drawBlackMask(graphics);
    this.yunshiEffect.draw(graphics);
    if(this.tick >= 5) {
      if(this.tick % 2 == 0) {
        this.sceneView.clampCamera(4, 0);
      } else {
        this.sceneView.clampCamera(-4, 0);
      }
    }
    // Tick 13 reveals stageEffect and bbNpc, ends the effect and drops yunshiEffect.
    if(this.tick == 13) {
      this.stageEffect.setVisible(true);
      this.bbNpc.setVisible(true);
      this.state = 0;
      this.commandCode = 0;
      this.phase = 0;
      this.stepCode = 0;
      this.yunshiEffect = null;
    }
  }

  /**
   * Draws the faces of the player, sprites and roles on top. After tick 10 it turns off every face
   * shown by setFace(true, ...) and returns the runner to idle.
   */
  private void drawFaces(Graphics graphics) {
    this.sceneView.playerAvatar.paintFace(graphics);

    for(int i = 0; i < this.sprites.size(); ++i) {
      ((Npc)this.sprites.elementAt(i)).paintFace(graphics);
    }

    for(int i = 0; i < this.roles.length; ++i) {
      if(this.roles[i] != null) {
        this.roles[i].paintFace(graphics);
      }
    }

    // The faces stay up for ticks 1 to 10 of state 2. Only faces still showing are switched off,
    // with −1 as the face id.
    if(this.tick > 10) {
      if(this.sceneView.playerAvatar.isShowingFace()) {
        this.sceneView.playerAvatar.setFace(false, -1);
      }

      for(int i = 0; i < this.roles.length; ++i) {
        if(this.roles[i] != null && this.roles[i].isShowingFace()) {
          this.roles[i].setFace(false, -1);
        }
      }

      for(int i = 0; i < this.sprites.size(); ++i) {
        if(((Npc)this.sprites.elementAt(i)).isShowingFace()) {
          ((Npc)this.sprites.elementAt(i)).setFace(false, -1);
        }
      }

      this.commandCode = 0;
      this.state = 0;
      this.phase = 0;
      this.stepCode = 0;
    }
  }

  /**
   * tick runs 1 to 500 and then wraps to 0. A delay of 500 or more therefore never ends, and
   * drawDialogueBox's tick >= 500 test can pass only on tick 500.
   */
  private void advanceTick() {
    ++this.tick;
    if(this.tick > 500) {
      this.tick = 0;
    }

  }

  /**
   * Called only when state 0 runs. drawSparkles zeroes tick directly for each new sweep.
   */
  private void resetTick() {
    this.tick = 0;
  }

  /**
   * The state-2 counterpart of the state-1 frame update. In step 17, quanEffect is advanced here
   * twice per tick, once above and once in the case.
   */
  private void updateEffects() {
    this.advanceTick();

    if(this.huixueEffect != null) {
      this.huixueEffect.nextFrame();
    }

    if(this.quanEffect != null) {
      this.quanEffect.nextFrame();
    }

    switch(this.stepCode) {
      case 6:
        if(this.tick % 2 == 0) {
          this.yunshiEffect.nextFrame();
        }
        break;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 13:
      case 14:
      case 15:
      case 16:
      default:
        break;
      case 17:
        if(this.fangEffect != null) {
          this.fangEffect.nextFrame();
        }

        if(this.quanEffect != null) {
          this.quanEffect.nextFrame();
        }
    }

  }

  /**
   * Only a tip box, state 2 in phase 2, reacts to keys. Key code 19 resets the dialog and returns
   * to state 0, and all other keys and states are ignored.
   */
  public final void onKeyPressed(int keyCode) {
    switch(this.state) {
      case 2:
        switch(this.phase) {
          case 2:
            if(keyCode == 19) {
              this.dialog.reset();
              this.state = 0;
            }
            break;
        }
    }

  }

  /**
   * Type 0 loads one image from /res/npc/ and uses the given frame size. Types 1 and 2 split
   * resource at '|' into two file names and ignore the frame size, and type 2 also sets frame 0.
   * Any other type leaves npc null.
   */
  private void addNpc(int type, int id, int x, int y, int action, String resource, int frameWidth, int frameHeight) {
    Npc npc = null;
    String[] files;
    switch(type) {
      case 0:
        npc = new Npc(this.sceneView, id, x, y, action, 0, MathUtil.loadImage("/res/npc/" + resource), frameWidth, frameHeight, null, null, 0, 0, null);
        break;
      case 1:
        files = MathUtil.split(resource, "|");
        npc = new Npc(this.sceneView, id, x, y, action, 0, files[0], files[1], null, null, 0, 0, null, (byte)0);
        break;
      case 2:
        files = MathUtil.split(resource, "|");
        npc = new Npc(this.sceneView, id, x, y, action, 0, files[0], files[1], null, null, 0, 0, null);
        npc.setFrame(0);
    }

    // Adding it to sprites as well as the map tiles is what lets the id lookups in this class find
    // it.
    this.sceneView.map.tiles.add(npc);
    this.sprites.addElement(npc);
    this.state = 0;
  }

  /**
   * Type 0 stops the player when id is 10 and otherwise every role with that id. Type 1 stops
   * every sprite with that id. All of them are set to state 4.
   */
  private void stopActors(int type, int id) {
    int i;
    switch(type) {
      case 0:
        if(id == 10) {
          this.sceneView.playerAvatar.setState((byte)4);
        } else {
          for(i = 0; i < this.roles.length; ++i) {
            if(this.roles[i] != null && this.roles[i].getId() == id) {
              this.roles[i].setState((byte)4);
            }
          }
        }
        break;
      case 1:
        for(i = 0; i < this.sprites.size(); ++i) {
          if(((Npc)this.sprites.elementAt(i)).getId() == id) {
            ((Npc)this.sprites.elementAt(i)).setState((byte)4);
          }
        }
    }

    this.state = 0;
  }

  private void startDialogue(String[] labels) {
    Settings talk;
    (talk = new Settings()).setLabels(labels);
    // The dialog opens with level 2 and scale 1, and the runner returns to state 0 straight away.
    talk.scale = 1;
    talk.setLevel((byte)2);
    this.sceneView.openDialog(talk);
    this.state = 0;
  }


  /**
   * Each argument is parsed by parseInts on '|', so "40|60" becomes {40, 60}. Step 1 starts on the
   * next frame.
   */
  private void parseMovePath() {
    String[] args;
    int[][] path = new int[(args = scriptReader.readArgs()).length][];

    for(int i = 0; i < args.length; ++i) {
      path[i] = MathUtil.parseInts(args[i], "|");
    }

    this.movePath = path;
    this.stepCode = 1;
    this.commandCode = 0;
  }

  /**
   * Each frame moves by step toward the target: direction 1 adds to x, 2 adds to y, 3 subtracts
   * from x, 4 subtracts from y, and 5 to 8 move both axes. For example, from x 0 to target 100
   * with step 30 the camera goes to 30, 60, 90 and 120, and the fifth frame ends the command. An
   * unknown direction never sets state 0.
   */
  private void moveCamera(int targetX, int targetY, int step,
                                       int direction) {
    switch(direction) {
      case 1:
        if(MapScene.cameraX < targetX) {
          this.sceneView.clampCamera(step, 0);
          // Direction 1 also ends once cameraX reaches the map width minus 320, and direction 2
          // once cameraY reaches the map height minus 240.
          if(MapScene.cameraX >= this.sceneView.getMapWidth() - 320) {
            break;
          }
          return;
        }

        this.state = 0;
        return;
      case 2:
        if(MapScene.cameraY < targetY) {
          this.sceneView.clampCamera(0, step);
          if(MapScene.cameraY >= this.sceneView.getMapHeight() - 240) {
            break;
          }
          return;
        }

        this.state = 0;
        return;
      case 3:
        if(MapScene.cameraX > targetX) {
          this.sceneView.clampCamera(-step, 0);
        } else {
          this.state = 0;
        }

        return;
      case 4:
        if(MapScene.cameraY > targetY) {
          this.sceneView.clampCamera(0, -step);
        } else {
          this.state = 0;
        }

        return;
      case 5:
        if(MapScene.cameraX < targetX && MapScene.cameraY < targetY) {
          this.sceneView.clampCamera(step, step);
        } else {
          this.state = 0;
        }

        return;
      case 6:
        if(MapScene.cameraX < targetX && MapScene.cameraY > targetY) {
          this.sceneView.clampCamera(step, -step);
        } else {
          this.state = 0;
        }

        return;
      case 7:
        if(MapScene.cameraX > targetX && MapScene.cameraY < targetY) {
          this.sceneView.clampCamera(-step, step);
          return;
        }
        // Direction 7 reaches the final state = 0 through break rather than an else.
        break;
      case 8:
        if(MapScene.cameraX > targetX && MapScene.cameraY > targetY) {
          this.sceneView.clampCamera(-step, -step);
        } else {
          this.state = 0;
        }

        return;
      default:
        return;
    }

    this.state = 0;
  }

  /**
   * On multiples of interval the camera moves +2 × amplitude, and on other ticks −2 × amplitude,
   * since unary minus binds before <<. With interval 2, amplitude 3 and count 4 it moves +6 on
   * even ticks and −6 on odd ones and ends at tick 8, a net shift of zero.
   */
  private void shakeCamera(int interval, int amplitude,
                                       int count) {
    if(this.tick % interval == 0) {
      this.sceneView.clampCamera(amplitude << 1, 0);
    } else {
      this.sceneView.clampCamera(-amplitude << 1, 0);
    }

    if(this.tick == count * interval) {
      this.state = 0;
    }

  }

  /**
   * In mode 0 only the player (id 10) turns, taking actions 3, 1, 2 and 0 at ticks 10, 20, 30 and
   * 40. The command ends at tick 41 for any id, while any other mode leaves state at 1.
   */
  private void lookAround(int id, int mode) {
    switch(mode) {
      case 0:
        if(id == 10) {
          switch(this.tick) {
            case 10:
              this.sceneView.playerAvatar.setAction(3);
              break;
            case 20:
              this.sceneView.playerAvatar.setAction(1);
              break;
            case 30:
              this.sceneView.playerAvatar.setAction(2);
              break;
            case 40:
              this.sceneView.playerAvatar.setAction(0);
              break;
          }
        }

        if(this.tick >= 41) {
          this.state = 0;
        }
        break;
      default:

    }

  }

  /**
   * Type 0 covers the player (id 10) or every role with the id. Type 1 prefers the scene NPC from
   * getNpc and falls back to every matching sprite.
   */
  private void setActorAnim(int id, int type, int animId) {
    int i;
    switch(type) {
      case 0:
        if(id == 10) {
          this.sceneView.playerAvatar.setAction(animId);
        } else {
          for(i = 0; i < this.roles.length; ++i) {
            if(this.roles[i] != null && this.roles[i].getId() == id) {
              this.roles[i].setAction(animId);
            }
          }
        }
        break;
      case 1:
        if(this.sceneView.getNpc(id) != null) {
          this.sceneView.getNpc(id).setAction(animId);
        } else {
          for(i = 0; i < this.sprites.size(); ++i) {
            if(((Npc)this.sprites.elementAt(i)).getId() == id) {
              ((Npc)this.sprites.elementAt(i)).setAction(animId);
            }
          }
        }
    }

    this.state = 0;
  }

  /**
   * Captures the start tile once. Step 2 parses the target from the arguments on every frame.
   */
  private void startWalkToDest() {
    this.startX = this.sceneView.playerAvatar.getTileX();
    this.startY = this.sceneView.playerAvatar.getTileY();
    this.stepCode = 2;
    this.commandCode = 0;
  }

  private void addActor(int id, int x, int y, int action) {
    Context actor;
    (actor = new Context(this.sceneView, id)).init();
    // The role data comes from Role.createById for the same id, after init on the new Context.
    actor.role = Role.createById(id);
    actor.setPosition(x, y);
    actor.setAction(action);
    this.roles[this.roleCount] = actor;
    ++this.roleCount;
    this.sceneView.map.tiles.add(actor);
    this.state = 0;
  }

  private void removeActor(int id) {
    Context removed = null;

    for(int i = 0; i < this.roles.length; ++i) {
      if(this.roles[i] != null && this.roles[i].getId() == id) {
        removed = this.roles[i];
        this.roles[i] = null;
      }
    }

    removed.release();
    this.sceneView.map.tiles.remove(removed);

    int pass;
    int i;
    // Each pass swaps every non-null entry with the one before it, so nulls end up at the back
    // after three passes. Neighbouring roles also trade places, so [null, A, B] ends as [B, A,
    // null].
    for(pass = this.roles.length - 1; pass >= 0; --pass) {
      for(i = this.roles.length - 1; i > 0; --i) {
        if(this.roles[i] != null) {
          Context swap = this.roles[i];
          this.roles[i] = this.roles[i - 1];
          this.roles[i - 1] = swap;
        }
      }
    }

    // roleCount is the first free slot, where the next addActor stores its role.
    for(i = 0; i < this.roles.length; ++i) {
      if(this.roles[i] == null) {
        this.roleCount = i;
        break;
      }
    }

    this.state = 0;
  }

  /**
   * Keeps the last role with id 21. hero is left as it was if no role has that id.
   */
  private void selectHero(int heroId) {
    for(int i = 0; i < this.roles.length; ++i) {
      if(this.roles[i] != null && this.roles[i].getId() == 21) {
        this.hero = this.roles[i];
      }
    }

    this.stepCode = 3;
    this.commandCode = 0;
  }

  private void selectHeroForMove(int heroId) {
    for(int i = 0; i < this.roles.length; ++i) {
      if(this.roles[i] != null && this.roles[i].getId() == 21) {
        this.hero = this.roles[i];
      }
    }

    // Unlike selectHero, this reads hero's tile at once, so a matching role, or an earlier hero,
    // must exist.
    this.startX = this.hero.getTileX();
    this.startY = this.hero.getTileY();
    this.stepCode = 4;
    this.commandCode = 0;
  }

  /**
   * Type 0 shows the player's face for id 10. For any other id it stores the last matching role in
   * hero and shows that role's face, and the change to hero carries over to steps 3 and 4. Type 1
   * shows the face of every matching sprite.
   */
  private void setActorFace(int id, int type, int faceId) {
    int i;
    switch(type) {
      case 0:
        if(id == 10) {
          this.sceneView.playerAvatar.setFace(true, faceId);
        } else {
          for(i = 0; i < this.roles.length; ++i) {
            if(this.roles[i] != null && this.roles[i].getId() == id) {
              this.hero = this.roles[i];
            }
          }

          this.hero.setFace(true, faceId);
        }

        return;
      case 1:
        for(i = 0; i < this.sprites.size(); ++i) {
          if(((Npc)this.sprites.elementAt(i)).getId() == id) {
            ((Npc)this.sprites.elementAt(i)).setFace(true, faceId);
            Game.log("jj:" + ((Npc)this.sprites.elementAt(i)).getId());
          }
        }
        break;
      default:

    }

  }

  /**
   * Each row is {id, type, face}, passed on in order.
   */
  private void applyPoses(int[][] poses) {
    for(int index = 0; index < poses.length; ++index) {
      this.setActorFace(poses[index][0], poses[index][1], poses[index][2]);
    }

  }


  /**
   * Stores the map id in MapScene's static field before Game.reset and the switch to mode 2.
   */
  private void changeScene(int mapId) {
    MapScene.mapId = mapId;
    Game.reset();
    GameMode.setMode(2);
    this.state = 0;
  }

  /**
   * Clears the film that bind_film set, then asks for garbage collection.
   */
  private void releaseCache() {
    Context.current = null;
    this.state = 0;
    System.gc();
  }

  /**
   * Stops the player, every role and most sprites before handing talkId to onSelect.
   */
  private void startTalk(int talkId) {
    int index;
    if(this.sceneView.playerAvatar != null) {
      this.sceneView.playerAvatar.setState((byte)4);
    }

    for(index = 0; index < this.roles.length; ++index) {
      if(this.roles[index] != null) {
        this.roles[index].setState((byte)4);
      }
    }

    for(index = 0; index < this.sprites.size(); ++index) {
      if(this.sprites.elementAt(index) != null) {
        int npcId = ((Npc)this.sprites.elementAt(index)).getId();
        // these NPC ids are left as they are
        if(npcId != 7 && npcId != 8 && npcId != 19 && npcId != 22 &&
           npcId != 28 && npcId != 29 && npcId != 32 && npcId != 33) {
          ((Npc)this.sprites.elementAt(index)).setState((byte)4);
        }
      }
    }

    // talkId goes to onSelect only after everything is stopped. runScript then waits on its own
    // while the scene reports inTalk.
    this.sceneView.onSelect(talkId);
    this.state = 0;
  }

  /**
   * The box is laid out at x = 40 with width 240 and a height of five font lines. State 2, phase 2
   * then has paint draw it until a key or drawDialogueBox closes it.
   */
  private void showTip(String text) {
    this.dialog = new ScrollingText();
    this.dialog.layout(text, MathUtil.font, 40, 120 - this.dialog.lineCount
                         * MathUtil.fontHeight / 2 - 30, 240,
                         5 * MathUtil.fontHeight);
    this.state = 2;
    this.phase = 2;
    this.commandCode = 0;
  }

  private void addActorSet(int groupId) {
    // Each NPC of the group goes into sprites and into sceneRenderer. addNpc adds to the map tiles
    // instead.
    Npc[] group = Npc.loadGroup(this.sceneView, groupId);

    for(int i = 0; i < group.length; ++i) {
      this.sprites.addElement(group[i]);
      this.sceneView.sceneRenderer.add(group[i]);
    }

    this.state = 0;
  }


  /**
   * Argument 0 is the NPC id. The remaining arguments are the "x|y" points of the path, in order.
   * If no sprite matches, heroPair[0] keeps its earlier NPC.
   */
  private void walkNpcPath(int npcId) {
    int index;
    for(index = 0; index < this.sprites.size(); ++index) {
      if(((Npc)this.sprites.elementAt(index)).getId() == npcId) {
        this.heroPair[0] = (Npc)this.sprites.elementAt(index);
      }
    }

    String[] args;
    // There is one row per point after the id. A point with fewer than two parts leaves zeros, and
    // one with more throws.
    int[][] path = new int[(args = this.scriptReader.readArgs()).length - 1][2];

    for(index = 1; index < args.length; ++index) {
      String[] point = MathUtil.split(args[index], "|");
      for(int j = 0; j < point.length; ++j) {
        path[index - 1][j] = Integer.parseInt(point[j]);
      }
    }

    this.movePath = path;
    this.stepCode = 5;
    this.commandCode = 0;
  }

  /**
   * For id 10 it hides only the player. Any other id is hidden in the scene's NPCs, the roles and
   * the sprites.
   */
  private void hideActor(int id) {
    int i;
    if(id == 10) {
      this.sceneView.playerAvatar.setVisible(false);
    } else {
      if(this.sceneView.npcs != null) {
        for(i = 0; i < this.sceneView.npcs.length; ++i) {
          if(this.sceneView.npcs[i].getId() == id) {
            this.sceneView.npcs[i].setVisible(false);
          }
        }
      }

      for(i = 0; i < this.roles.length; ++i) {
        if(this.roles[i] != null && this.roles[i].getId() == id) {
          this.roles[i].setVisible(false);
        }
      }

      for(i = 0; i < this.sprites.size(); ++i) {
        if(((Npc)this.sprites.elementAt(i)).getId() == id) {
          ((Npc)this.sprites.elementAt(i)).setVisible(false);
        }
      }
    }

    this.state = 0;
  }

  /**
   * Hides matching scene NPCs and sprites only. Roles and the player are not checked here.
   */
  private void hideActors(int[] ids) {
    int i;
    if(this.sceneView.npcs != null) {
      for(i = 0; i < ids.length; ++i) {
        for(int j = 0; j < this.sceneView.npcs.length; ++j) {
          if(this.sceneView.npcs[j].getId() == ids[i]) {
            this.sceneView.npcs[j].setVisible(false);
          }
        }
      }
    }

    if(this.sprites.size() != 0) {
      for(i = 0; i < ids.length; ++i) {
        for(int j = 0; j < this.sprites.size(); ++j) {
          if(((Npc)this.sprites.elementAt(j)).getId() == ids[i]) {
            ((Npc)this.sprites.elementAt(j)).setVisible(false);
          }
        }
      }
    }

    this.state = 0;
  }

  /**
   * Sets up phase 4 in state 2. Step 6 advances yunshiEffect on even ticks in updateEffects, and
   * drawYunshi draws it directly because it is never added to sceneRenderer. bbNpc and stageEffect
   * start hidden until drawYunshi shows them at tick 13.
   */
  private void startOpening() {
    this.yunshiEffect = new Sprite("/res/fight/skill/yunshi.a",
                                   "/res/fight/skill/yunshi.png");
    this.mainNpc = new Npc(this.sceneView, "/res/flash/xiepusa.a",
                            "/res/fight/hero/121.png", 8);
    this.yunshiEffect.setVisible(true);
    this.yunshiEffect.setPosition(150, 180);
    this.bbNpc = new Npc(this.sceneView, 100, 215, 330, 0, 0,
                          MathUtil.loadImage("/res/npc/bb.png"), 1, 1, null,
                          null, 0, 0, null);
    this.bbNpc.setVisible(false);
    this.bbNpc.setPosition(160, 180);
    this.stageEffect = new Sprite("/res/flash/z.a", "/res/flash/z.png");
    this.stageEffect.setPosition(167, 180);
    this.stageEffect.setVisible(false);
    this.sceneView.sceneRenderer.add(this.bbNpc);
    this.sceneView.sceneRenderer.add(this.stageEffect);
    this.phase = 4;
    this.state = 2;
    this.commandCode = 0;
    this.stepCode = 6;
  }

  /**
   * Creates qilingNpc and shuiEffect but adds neither to sceneRenderer, since startShield does
   * that. state 0 with stepCode 7, which no case handles, lets the next command be read at once,
   * and phase 5 draws nothing.
   */
  private void startQiling() {
    this.qilingNpc = new Npc(this.sceneView, "/res/flash/qiling.a",
                              "/res/fight/hero/119.png", 7);
    this.qilingNpc.setVisible(true);
    this.qilingNpc.setPosition(330, 150);
    this.shuiEffect = new Sprite("/res/flash/shui.a", "/res/flash/shui.png");
    this.phase = 5;
    this.state = 0;
    this.commandCode = 0;
    this.stepCode = 7;
  }

  /**
   * Needs mainNpc from startOpening and qilingNpc and shuiEffect from startQiling. It adds all
   * four to sceneRenderer and starts step 8 while state stays 1.
   */
  private void startShield() {
    this.mainNpc.setVisible(true);
    this.mainNpc.setPosition(0, 100);
    this.dunEffect = new Sprite("/res/flash/dun.a", "/res/flash/dun.png");
    this.dunEffect.setVisible(false);
    this.shuiEffect.setVisible(false);
    this.sceneView.sceneRenderer.add(this.mainNpc);
    this.sceneView.sceneRenderer.add(this.dunEffect);
    this.sceneView.sceneRenderer.add(this.shuiEffect);
    this.sceneView.sceneRenderer.add(this.qilingNpc);
    this.dunEffect.setPosition(190, 140);
    this.shuiEffect.setPosition(310, 110);
    this.commandCode = 0;
    this.stepCode = 8;
  }

  /**
   * Step 9 uses qilingNpc, shuiEffect, dunEffect and mainNpc. lockFlag is raised here and cleared
   * when the step ends at tick 25.
   */
  private void startShuiAttack() {
    this.commandCode = 0;
    this.stepCode = 9;
    lockFlag = 1;
  }


  /**
   * The claw effect starts hidden at the shield's position (190, 140). Step 10 shows it on tick
   * 21.
   */
  private void startZua() {
    this.zuaEffect = new Sprite("/res/flash/zua.a", "/res/flash/zua.png");
    this.zuaEffect.setVisible(false);
    this.zuaEffect.setPosition(190, 140);
    this.sceneView.sceneRenderer.add(this.zuaEffect);
    this.commandCode = 0;
    this.stepCode = 10;
  }

  /**
   * Entry 0 sits at (20, 185) for step 11. Entries 1 and 2 stay hidden until startDaoshi places
   * them for step 13.
   */
  private void startYidong() {
    this.moveEffects = new Sprite[3];

    for(int i = 0; i < this.moveEffects.length; ++i) {
      this.moveEffects[i] = new Sprite("/res/flash/yidong.a",
                                       "/res/fight/skill/yidong.png");
    }

    this.moveEffects[0].setVisible(false);
    this.moveEffects[0].setPosition(20, 185);
    this.moveEffects[1] = new Sprite("/res/flash/yidong.a",
                                     "/res/fight/skill/yidong.png");
    this.moveEffects[2] = new Sprite("/res/flash/yidong.a",
                                     "/res/fight/skill/yidong.png");
    this.moveEffects[1].setVisible(false);
    this.moveEffects[2].setVisible(false);
    this.heshangNpc = new Npc(this.sceneView, 9, 30, 155, 0, 0,
                               MathUtil.loadImage("/res/flash/hesang.png"), 2,
                               1, null, null, 0, 0, null);
    this.heshangNpc.setVisible(true);
    this.heshangNpc.setPosition(30, 155);
    this.sceneView.sceneRenderer.add(this.moveEffects[0]);
    this.sceneView.sceneRenderer.add(this.moveEffects[1]);
    this.sceneView.sceneRenderer.add(this.moveEffects[2]);
    this.sceneView.sceneRenderer.add(this.heshangNpc);
    this.commandCode = 0;
    this.stepCode = 11;
  }

  /**
   * Reuses shuiEffect from startQiling, moved to (250, 140) and rewound to sequence 0 for step 12.
   */
  private void startJisi() {
    this.jisiEffect = new Sprite("/res/flash/jisi.a",
                                 "/res/fight/skill/jisi.png");
    this.fotouEffect = new Sprite("/res/fight/skill/fotou.a",
                                  "/res/fight/skill/fotou.png");
    this.jisiEffect.setPosition(120, 70);
    this.jisiEffect.setVisible(false);
    this.jisiEffect.setSequenceIndex(0);
    this.fotouEffect.setPosition(130, 200);
    this.fotouEffect.setVisible(false);
    this.shuiEffect.setPosition(250, 140);
    this.shuiEffect.setVisible(false);
    this.shuiEffect.setSequenceIndex(0);
    this.sceneView.sceneRenderer.add(this.jisiEffect);
    this.sceneView.sceneRenderer.add(this.fotouEffect);
    this.commandCode = 0;
    this.stepCode = 12;
  }

  /**
   * Needs the three-entry moveEffects from startYidong, whose entries 1 and 2 it moves beside the
   * two hidden daoshi NPCs. The NPCs go into sprites so id lookups can find them.
   */
  private void startDaoshi() {
    this.daoshiNpcs = new Npc[2];
    this.daoshiNpcs[0] = new Npc(this.sceneView, "/res/npc/daoshi.a",
                                  "/res/npc/daoshi.png", 1);
    this.daoshiNpcs[1] = new Npc(this.sceneView, "/res/npc/daoshi.a",
                                  "/res/npc/daoshi.png", 3);
    this.daoshiNpcs[0].setVisible(false);
    this.daoshiNpcs[1].setVisible(false);
    this.moveEffects[1].setPosition(-10, 180);
    this.moveEffects[2].setPosition(40, 160);
    this.daoshiNpcs[0].setFrame(7);
    this.daoshiNpcs[1].setFrame(7);
    this.daoshiNpcs[0].setPosition(100, 160);
    this.daoshiNpcs[1].setPosition(150, 140);
    this.sceneView.sceneRenderer.add(this.daoshiNpcs[0]);
    this.sceneView.sceneRenderer.add(this.daoshiNpcs[1]);
    this.sprites.addElement(this.daoshiNpcs[0]);
    this.sprites.addElement(this.daoshiNpcs[1]);
    this.commandCode = 0;
    this.stepCode = 13;
  }

  /**
   * Starts visible at sequence 0. Step 14 moves it through sequence 1 and back.
   */
  private void startTaiji() {
    this.taijiEffect = new Sprite("/res/flash/taiji.a",
                                  "/res/flash/taiji.png");
    this.taijiEffect.setVisible(true);
    this.taijiEffect.setSequenceIndex(0);
    this.taijiEffect.setPosition(120, 155);
    this.sceneView.sceneRenderer.add(this.taijiEffect);
    this.commandCode = 0;
    this.stepCode = 14;
  }

  /**
   * Starts no step and returns to state 0. quanEffect waits hidden at (225, 340) for step 15 or
   * do_sp_16.
   */
  private void startQuan() {
    this.quanEffect = new Sprite("/res/fight/skill/quan.a",
                                 "/res/fight/skill/quan.png");
    this.bbNpc = new Npc(this.sceneView, 100, 215, 330, 0, 0,
                          MathUtil.loadImage("/res/npc/bb.png"), 1, 1, null,
                          null, 0, 0, null);
    this.bbNpc.setVisible(true);
    this.quanEffect.setVisible(false);
    this.quanEffect.setPosition(225, 340);
    this.sprites.addElement(this.bbNpc);
    this.sceneView.sceneRenderer.add(this.quanEffect);
    this.sceneView.sceneRenderer.add(this.bbNpc);
    this.state = 0;
  }

  /**
   * Placed hidden at (225, 340), where step 15 shows it on tick 10.
   */
  private void startFang() {
    this.fangEffect = new Sprite("/res/fight/skill/fang.a",
                                 "/res/fight/skill/huixue.png");
    this.fangEffect.setVisible(false);
    this.fangEffect.setPosition(225, 340);
    this.sceneView.sceneRenderer.add(this.fangEffect);
    this.commandCode = 0;
    this.stepCode = 15;
  }

  /**
   * Needs fangEffect from startFang, which it removes from sceneRenderer and drops before step 16
   * plays the light pillar.
   */
  private void startGuangzhu() {
    this.fangEffect.setVisible(false);
    this.sceneView.sceneRenderer.remove(this.fangEffect);
    this.fangEffect = null;
    this.guangzhuEffect = new Sprite("/res/flash/guangzhu.a",
                                     "/res/flash/guangzhu.png");
    this.guangzhuEffect.setVisible(true);
    this.guangzhuEffect.setPosition(213, 290);
    this.guangzhuEffect.setSequenceIndex(2);
    this.sceneView.sceneRenderer.add(this.guangzhuEffect);
    this.commandCode = 0;
    this.stepCode = 16;
  }

  /**
   * fang1 plays until step 18 drops it on tick 34. huixue then appears, and do_sp_15 later removes
   * it.
   */
  private void startFang1() {
    this.fang1Effect = new Sprite("/res/fight/skill/fang1.a",
                                  "/res/fight/skill/fang1.png");
    this.huixueEffect = new Sprite("/res/fight/skill/fang.a",
                                   "/res/fight/skill/fang.png");
    this.fang1Effect.setVisible(true);
    this.huixueEffect.setVisible(false);
    this.fang1Effect.setPosition(225, 340);
    this.huixueEffect.setPosition(225, 340);
    this.sceneView.sceneRenderer.add(this.fang1Effect);
    this.sceneView.sceneRenderer.add(this.huixueEffect);
    this.commandCode = 0;
    this.stepCode = 18;
  }

  /**
   * Replaces moveEffects with one entry at (370, 330) and sequence 1 for step 19.
   */
  private void startYidong2() {
    this.moveEffects = new Sprite[1];
    this.moveEffects[0] = new Sprite("/res/fight/skill/yidong.a",
                                     "/res/fight/skill/yidong.png");
    this.moveEffects[0].setVisible(false);
    this.moveEffects[0].setSequenceIndex(1);
    this.moveEffects[0].setPosition(370, 330);
    this.sceneView.sceneRenderer.add(this.moveEffects[0]);
    this.commandCode = 0;
    this.stepCode = 19;
  }

  /**
   * Needs huixueEffect from startFang1, which drawSparkles hides after four sweeps.
   */
  private void startSparkles() {
    this.commandCode = 0;
    this.state = 2;
    this.phase = 7;
  }

  /**
   * Covers the whole 320×240 screen before the text. It closes on its own only when tick is
   * exactly 500 and draw reports true; otherwise onKeyPressed closes it.
   */
  private void drawDialogueBox(Graphics graphics) {
    Game.frameRenderer.drawBackground(graphics, 0, 0, 320, 240);
    boolean finished = this.dialog.draw(graphics, 16777215);
    if(this.tick >= 500 && finished) {
      this.dialog.reset();
      this.state = 0;
    }

  }

  /**
   * Builds the whole set of daoshi NPCs, heshang, mainNpc, qilingNpc, stageEffect and bbNpc in one
   * command, with no step, and returns to state 0.
   */
  private void startDaoshiScene() {
    this.daoshiNpcs = new Npc[2];
    this.daoshiNpcs[0] = new Npc(this.sceneView, 1, 100, 160, 3, 0, "daoshi.png", "daoshi.a", null, null, 0, 0, null, (byte)0);
    this.daoshiNpcs[1] = new Npc(this.sceneView, 3, 100, 160, 3, 0, "daoshi.png", "daoshi.a", null, null, 0, 0, null, (byte)0);
    this.daoshiNpcs[0].setVisible(true);
    this.daoshiNpcs[1].setVisible(true);
    this.daoshiNpcs[0].setFrame(7);
    this.daoshiNpcs[1].setFrame(7);
    this.daoshiNpcs[0].setPosition(100, 160);
    this.daoshiNpcs[1].setPosition(150, 140);
    this.sceneView.sceneRenderer.add(this.daoshiNpcs[0]);
    this.sceneView.sceneRenderer.add(this.daoshiNpcs[1]);
    this.heshangNpc = new Npc(this.sceneView, 9, 30, 155, 0, 0, MathUtil.loadImage("/res/flash/hesang.png"), 2, 1, null, null, 0, 0, null);
    this.heshangNpc.setVisible(true);
    this.heshangNpc.setPosition(120, 155);
    this.sceneView.sceneRenderer.add(this.heshangNpc);
    this.sprites.addElement(this.daoshiNpcs[0]);
    this.sprites.addElement(this.daoshiNpcs[1]);
    this.mainNpc = new Npc(this.sceneView, "/res/flash/xiepusa.a", "/res/fight/hero/121.png", 8);
    this.qilingNpc = new Npc(this.sceneView, "/res/flash/qiling.a", "/res/fight/hero/119.png", 7);
    this.mainNpc.setPosition(50, 120);
    this.qilingNpc.setPosition(230, 170);
    this.stageEffect = new Sprite("/res/flash/z.a", "/res/flash/z.png");
    this.stageEffect.setPosition(167, 180);
    this.bbNpc = new Npc(this.sceneView, 100, 160, 180, 0, 0, MathUtil.loadImage("/res/npc/bb.png"), 1, 1, null, null, 0, 0, null);
    this.sceneView.sceneRenderer.add(this.bbNpc);
    this.sceneView.sceneRenderer.add(this.stageEffect);
    this.sceneView.sceneRenderer.add(this.qilingNpc);
    this.sceneView.sceneRenderer.add(this.mainNpc);
    this.state = 0;
  }

  /**
   * heshangNpc starts hidden at (160, 305) and step 22 reveals it. It also goes into sprites so id
   * lookups can find it.
   */
  private void startHeshang() {
    this.heshangNpc = new Npc(this.sceneView, "/res/npc/heshang.a",
                               "/res/npc/heshang.png", 9);
    this.moveEffects = new Sprite[1];
    this.moveEffects[0] = new Sprite("/res/flash/yidong.a",
                                     "/res/fight/skill/yidong.png");
    this.heshangNpc.setPosition(160, 305);
    this.heshangNpc.setAction(3);
    this.heshangNpc.setVisible(false);
    this.moveEffects[0].setPosition(50, 330);
    this.sceneView.sceneRenderer.add(this.heshangNpc);
    this.sceneView.sceneRenderer.add(this.moveEffects[0]);
    this.sprites.addElement(this.heshangNpc);
    lockFlag = 1;
    this.commandCode = 0;
    this.stepCode = 22;
  }

  /**
   * No step advances this effect. playGuangzhu2 (step 24) animates it and changes its sequence.
   */
  private void startGuangzhu2() {
    // Starts at sequence 5 at (160, 84) without changing visibility, and returns to state 0.
    this.guangzhuEffect = new Sprite("/res/flash/guangzhu.a",
                                     "/res/flash/guangzhu.png");
    this.guangzhuEffect.setSequenceIndex(5);
    this.guangzhuEffect.setPosition(160, 84);
    this.sceneView.sceneRenderer.add(this.guangzhuEffect);
    this.commandCode = 0;
    this.state = 0;
  }

  /**
   * Starts step 24 on the effect from startGuangzhu2. That effect must exist first or the step's
   * first frame has none to animate.
   */
  private void playGuangzhu2() {
    this.commandCode = 0;
    this.stepCode = 24;
  }

  /**
   * Replaces moveEffects with one visible entry at (170, 180) for step 21, which also hides
   * stageEffect.
   */
  private void startYidong3() {
    this.moveEffects = new Sprite[1];
    this.moveEffects[0] = new Sprite("/res/flash/yidong.a",
                                     "/res/fight/skill/yidong.png");
    this.moveEffects[0].setSequenceIndex(0);
    this.moveEffects[0].setPosition(170, 180);
    this.moveEffects[0].setVisible(true);
    this.sceneView.sceneRenderer.add(this.moveEffects[0]);
    this.commandCode = 0;
    this.stepCode = 21;
  }

  private void addActorWithSkills(int id, int[] skillIds) {
    Context actor;
    (actor = new Context(this.sceneView, id)).role = Role.createById(id);
    // Each skill id is looked up with Inventory.findRecord and added at level 0. refreshStats runs
    // after all skills are added, and null skillIds adds none.
    if(skillIds != null) {
      for(int i = 0; i < skillIds.length; ++i) {
        actor.role.addSkill(Inventory.findRecord(skillIds[i]).withLevel(0));
      }
    }

    actor.refreshStats();
    this.sceneView.game.party.addMember(actor);
    this.state = 0;
  }

  private void removeFromFormation(int id) {
    this.sceneView.game.party.removeFromFormation(id);
    this.state = 0;
  }

  /**
   * Draws at fixed rows 100 to 107 starting from x. The cross is drawn only on every third tick,
   * and the centre on every tick, in whichever colour was last set.
   */
  private void drawSparkle(Graphics graphics, int x, int y) {
    int color = graphics.getColor();
    graphics.setColor(6861817);
    if(this.tick % 3 == 0) {
      graphics.drawLine(x, 100, x + 6, 106);
      graphics.drawLine(x, 101, x + 6, 107);
      graphics.drawLine(x + 6, 100, x, 106);
      graphics.drawLine(x + 6, 101, x + 1, 106);
      graphics.setColor(16777215);
    }
    graphics.drawLine(x + 2, 102, x + 3, 103);
    graphics.drawLine(x + 2, 103, x + 3, 103);
    graphics.setColor(color);
  }

  private void npcsWalk() {
    String[] args = this.scriptReader.readArgs();
    // each argument is "id#x|y#x|y..."
    String[] firstParts = MathUtil.split(args[0], "#");
    String[] secondParts = MathUtil.split(args[1], "#");
    int firstId = Integer.parseInt(firstParts[0]);
    int secondId = Integer.parseInt(secondParts[0]);
    // For "5#10|20#30|40" the id is 5 and the path is {{10, 20}, {30, 40}}. Each point needs at
    // least two parts.
    int[][] firstPath = new int[firstParts.length - 1][2];
    int[][] secondPath = new int[secondParts.length - 1][2];

    for(int i = 1; i < firstParts.length; ++i) {
      String[] point = MathUtil.split(firstParts[i], "|");
      firstPath[i - 1][0] = Integer.parseInt(point[0]);
      firstPath[i - 1][1] = Integer.parseInt(point[1]);
    }

    for(int i = 1; i < secondParts.length; ++i) {
      String[] point = MathUtil.split(secondParts[i], "|");
      secondPath[i - 1][0] = Integer.parseInt(point[0]);
      secondPath[i - 1][1] = Integer.parseInt(point[1]);
    }

    // else-if means a sprite matching firstId is never put in slot 1. If an id has no match, the
    // slot keeps its earlier NPC.
    for(int i = 0; i < this.sprites.size(); ++i) {
      if(((Npc)this.sprites.elementAt(i)).getId() == firstId) {
        this.heroPair[0] = (Npc)this.sprites.elementAt(i);
      } else if(((Npc)this.sprites.elementAt(i)).getId() == secondId) {
        this.heroPair[1] = (Npc)this.sprites.elementAt(i);
      }
    }

    this.movePath = firstPath;
    this.movePathB = secondPath;
    this.stepCode = 20;
    this.commandCode = 0;
  }

  /**
   * Each argument is "id|x|y". Every sprite with that id is moved.
   */
  private void setNpcsPos() {
    String[] args = this.scriptReader.readArgs();

    for(int i = 0; i < args.length; ++i) {
      String[] parts = MathUtil.split(args[i], "|");
      for(int j = 0; j < this.sprites.size(); ++j) {
        if(((Npc)this.sprites.elementAt(j)).getId() == Integer.parseInt(parts[0])) {
          ((Npc)this.sprites.elementAt(j)).setPosition(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        }
      }
    }

    this.state = 0;
  }

  /**
   * Each argument is an id, shown both among sprites and among the scene's NPCs.
   */
  private void showNpcs() {
    String[] args = this.scriptReader.readArgs();

    for(int i = 0; i < args.length; ++i) {
      for(int j = 0; j < this.sprites.size(); ++j) {
        if(((Npc)this.sprites.elementAt(j)).getId() == Integer.parseInt(args[i])) {
          ((Npc)this.sprites.elementAt(j)).setVisible(true);
        }
      }

      for(int j = 0; j < this.sceneView.npcs.length; ++j) {
        if(this.sceneView.npcs[j].getId() == Integer.parseInt(args[i])) {
          this.sceneView.npcs[j].setVisible(true);
        }
      }
    }

    this.state = 0;
  }

  /**
   * Type 0 adds equipment with the four attribute values. Type 1 adds one item of the category,
   * and any other type adds nothing.
   */
  private void addEquip(int type, int category, int id, int attr1, int attr2, int attr3, int attr4) {
    switch(type) {
      case 0:
        this.sceneView.game.getInventory().addEquipment(id, category, attr1, attr2, attr3, attr4);
        return;
      case 1:
        this.sceneView.game.getInventory().addItemOfType(id, category, 1);
        break;
      default:
        break;
    }
  }

  private void addThings(int category, int id, int count) {
    this.sceneView.game.getInventory().addItemOfType(id, category, count);
  }

  /**
   * The id is placed into the path, so "3" loads /res/boss3.txt before the fight starts.
   */
  private void playBossScript(String bossId) {
    BattleScene.setScriptPath("/res/boss" + bossId + ".txt");
    Game.start();
  }

  /**
   * Moves the player to (96, 110) and the sprites with ids 23 and 20 next to it before step 25
   * plays yunshi.
   */
  private void startYunshiScene() {
    this.yunshiEffect = new Sprite("/res/fight/skill/yunshi.a", "/res/fight/skill/yunshi.png");
    this.yunshiEffect.setVisible(true);
    this.yunshiEffect.setPosition(186, 150);
    this.sceneView.sceneRenderer.add(this.yunshiEffect);
    this.sceneView.playerAvatar.setPosition(96, 110);

    for(int i = 0; i < this.sprites.size(); ++i) {
      if(((Npc)this.sprites.elementAt(i)).getId() == 23) {
        ((Npc)this.sprites.elementAt(i)).setPosition(124, 120);
      }

      if(((Npc)this.sprites.elementAt(i)).getId() == 20) {
        ((Npc)this.sprites.elementAt(i)).setPosition(94, 120);
      }
    }

    this.stepCode = 25;
    this.commandCode = 0;
  }

  /**
   * The step starts at tick 2, so the effect advances on ticks 2 to 4. At tick 5 it is hidden,
   * lockFlag is cleared and the step ends.
   */
  private void updateYunshi() {
    if(this.tick < 5) {
      this.yunshiEffect.nextFrame();
    } else {
      this.yunshiEffect.setVisible(false);
      lockFlag = 0;
      this.state = 0;
      this.commandCode = 0;
      this.stepCode = 0;
    }

  }

  /**
   * Sequence 1 is set on tick 6 only. From tick 46 the effect is hidden and the step ends.
   */
  private void updateGuangzhu() {
    this.stageEffect.nextFrame();
    if(this.tick > 5 && this.tick < 7) {
      this.stageEffect.setSequenceIndex(1);
    } else if(this.tick > 45) {
      this.stageEffect.setVisible(false);
      this.state = 0;
      this.commandCode = 0;
      this.stepCode = 0;
    }

  }

  /**
   * Puts a new light pillar into stageEffect at (143, 85), replacing any earlier effect there, for
   * step 26.
   */
  private void startGuangzhuScene() {
    this.stageEffect = new Sprite("/res/flash/guangzhu.a", "/res/flash/guangzhu.png");
    this.stageEffect.setPosition(143, 85);
    this.stageEffect.setVisible(true);
    this.sceneView.sceneRenderer.add(this.stageEffect);
    this.stepCode = 26;
    this.commandCode = 0;
  }

  /**
   * Returns the live vector, so changes by the caller or by later commands show up on both sides.
   */
  public final Vector getNpcs() {
    return this.sprites;
  }

  /**
   * Returns the live three-slot array, which may hold nulls.
   */
  public final Context[] getActors() {
    return this.roles;
  }
}
