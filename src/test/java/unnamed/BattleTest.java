/*
 * Drives whole battles through GameMode and Harness, one tick, key or painted frame at a time.
 * toMap enters a map from the main menu with a new Game, fight queues monsters and start calls
 * Game.start, command turns the wheel and picks, and play paints frames until the round has run.
 * MathUtil.random is swapped for a fixed Random before anything rolls, so hits, chances and damage
 * come out the same on each run; toMap sets high rolls, and a test may switch to low rolls midway.
 * The stood field carries the leader's map position from toMap to the victory test's check.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

import com.GameMode;

/**
 * The battle jobs of issue 7, driven through GameMode tick by tick on the shipped data: a battle
 * starts from map 4 as a monster or a boss film starts it, keys go to the command wheel, and the
 * round plays out as frames are painted.
 */
public class BattleTest {
    /**
     * Set by every toMap call; the victory test compares the leader's position after the battle
     * with it.
     */
    private int[] stood;

    /** Every roll lands on its top value: no dodge, no crit, only sure chances pass, damage +7. */
    private static void highRolls() {
        // Harness.set overwrites the static field MathUtil.random, so this Random serves every
        // roll until another set replaces it.
        Harness.set(MathUtil.class, "random", new Random() {
            public int nextInt(int n) {
                return n - 1;
            }
        });
    }

    /** Every roll lands on 0: every chance passes, damage -7. */
    private static void lowRolls() {
        Harness.set(MathUtil.class, "random", new Random() {
            public int nextInt(int n) {
                return 0;
            }
        });
    }

    /** The map with the leader, entered from the main menu, with no film bound. */
    private MapScene toMap(int mapId) {
        Harness.start();
        highRolls();
        // Mode 1 is the main menu; the tick after each setMode lets the switch happen.
        GameMode.setMode(1);
        Harness.tick();
        MapScene.mapId = mapId;
        // The map starts from a new Game rather than whatever an earlier test left in helpData.
        GameMode.helpData = new Game();
        GameMode.setMode(2);
        Harness.tick();
        MapScene map = (MapScene) Harness.get(Harness.canvas(), "map");
        // Read once the map has loaded, before any battle moves the player.
        stood = new int[] {map.playerAvatar.getPosX(), map.playerAvatar.getPosY()};
        return map;
    }

    /** Starts the battle: Game.start, as a map monster or a boss film does. */
    private static BattleScene start() {
        Game.start();
        // The battle scene is in place only after this tick, once the mode has become 3.
        Harness.tick();
        assertEquals(3, GameMode.mode);
        return battle();
    }

    /**
     * Map 4, then the battle its monsters start: BattleScene.addMonster for each (monster id,
     * level) pair.
     */
    private BattleScene fight(int... monsters) {
        toMap(4);
        // Arguments come in (id, level) pairs; an odd count fails on monsters[i + 1].
        for (int i = 0; i < monsters.length; i += 2) {
            BattleScene.addMonster(monsters[i], monsters[i + 1]);
        }
        return start();
    }

    private static BattleScene battle() {
        return (BattleScene) Harness.get(Harness.canvas(), "battle");
    }

    private static Fighter hero() {
        // Side 1 holds the party and side 2 the monsters; index 0 is the leader or the first
        // monster.
        return battle().units.getSideFighters(1)[0];
    }

    private static Fighter enemy() {
        return battle().units.getSideFighters(2)[0];
    }

    private static Inventory bag() {
        return GameMode.helpData.getInventory();
    }

    /** Turns the command wheel right to command c (0 attack, 1 skill, 2 item, 3 flee, 4 shop, 5 defend) and picks it. */
    private static void command(int c) {
        // menu is read reflectively from battle().effects. Each key 16 turns the wheel one step
        // right (two presses give value 2 in theWheelTurnsAndPicks); the loop stops at c, and the
        // cap of six ends it if c is never reached. Key 19 then picks.
        Widget wheel = (Widget) Harness.get(battle().effects, "menu");
        for (int i = 0; i < 6 && wheel.value != c; i++) {
            Harness.key(16);
        }
        Harness.key(19);
    }

    /** Paints frames until the round has played out (the wheel is back) or a message box is open. */
    private static void play() {
        // Runs while the battle still shows (mode 3), the round is running (state 0) and no
        // message box is up, for at most 600 frames.
        for (int i = 0; i < 600 && GameMode.mode == 3 && battle().state == 0 && battle().menu == null; i++) {
            Harness.tick();
            Harness.frame();
        }
        // Up to 40 more frames afterwards, stopping early once the game has left battle mode.
        for (int i = 0; i < 40 && GameMode.mode == 3; i++) {
            Harness.tick();
            Harness.frame();
        }
    }

    private static String[] message() {
        // The lines of the open message box, taken from the Settings in its data field.
        return ((Settings) Harness.get(battle().menu, "data")).labels;
    }

    /** Pages through the message box with 19 until it closes. */
    private static void close() {
        // Each 19 pages on; up to 20 presses while the box stays open and the battle lasts, then
        // one tick.
        for (int i = 0; i < 20 && GameMode.mode == 3 && battle().menu != null; i++) {
            Harness.key(19);
        }
        Harness.tick();
    }

    /**
     * A substring match, so a line with more text around the wanted phrase still counts.
     */
    private static boolean shows(String[] lines, String text) {
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void attackHitsAndTheEnemyHitsBack() {
        // One monster, id 108 at level 1: the wolf the comments below speak of.
        fight(108, 1);
        command(0);
        // The second 19 confirms the attack on the only enemy.
        Harness.key(19);
        play();
        // attack 46 against defence 8: 46 - 8/2 + 7; the wolf hits back 18 - 24/2 + 7
        assertEquals(66 - 49, enemy().stats.getHp());
        // 18 - 12 + 7 = 13 off the leader's 110.
        assertEquals(110 - 13, hero().stats.getHp());
        // State 1: the round is over and the battle waits for commands again.
        assertEquals(1, battle().state);
    }

    @Test
    public void theWheelTurnsAndPicks() {
        fight(108, 1);
        Widget wheel = (Widget) Harness.get(battle().effects, "menu");
        // Key 16 turns right and 15 turns back: 0 to 2, then 1.
        Harness.key(16);
        Harness.key(16);
        assertEquals(2, wheel.value);
        Harness.key(15);
        assertEquals(1, wheel.value);
        Harness.key(19);
        // Picking the skill command sets the effects' mode to 1, and key 18 backs out to mode 10.
        assertEquals(1, Harness.get(battle().effects, "mode"));
        Harness.key(18);
        assertEquals(10, Harness.get(battle().effects, "mode"));
    }

    @Test
    public void aSkillSpendsMpAndItsBuffTicksAndEnds() {
        fight(108, 2);
        // Gives the leader skill record 1 at level 0 directly, so the wheel's skill list has an
        // entry to pick.
        hero().stats.addSkill(Inventory.findRecord(1).withLevel(0));
        int mp = hero().stats.getMp();
        command(1);
        Harness.frame();
        // Two 19s follow the command here, one more than the attack needs.
        Harness.key(19);
        Harness.key(19);
        play();
        // The skill costs 10 MP.
        assertEquals(mp - 10, hero().stats.getMp());
        Buff poison = enemy().findEffect(5);
        assertNotNull(poison);
        int hp = enemy().stats.getHp();
        // the poison already bit this round; it bites twice more while the leader defends
        command(5);
        play();
        // Each bite takes 8 HP: hp - 8 after one more round, hp - 16 after the next, and then the
        // poison has run out.
        assertEquals(hp - 8, enemy().stats.getHp());
        command(5);
        play();
        assertEquals(hp - 16, enemy().stats.getHp());
        assertNull(enemy().findEffect(5));
    }

    @Test
    public void aFlyingSkillReachesItsTarget() {
        fight(108, 1);
        // Skill record 3 is one that flies to its target; only a drop below the wolf's 66 HP is
        // checked, not the amount.
        hero().stats.addSkill(Inventory.findRecord(3).withLevel(0));
        command(1);
        Harness.frame();
        Harness.key(19);
        Harness.key(19);
        play();
        assertTrue(enemy().stats.getHp() < 66);
        assertEquals(1, battle().state);
    }

    @Test
    public void medicineIsUsedUp() {
        fight(108, 1);
        // One item of type 0, id 1, which getCount(0, 1) reads back; the next line takes the
        // leader to 110 - 60 = 50 HP.
        bag().addItemOfType(1, 0, 1);
        hero().stats.changeHp(-60);
        command(2);
        Harness.frame();
        Harness.key(19);
        Harness.key(19);
        play();
        // The only dose is gone.
        assertEquals(0, bag().getCount(0, 1));
        // 30% of 110 back, then the wolf's 13
        assertEquals(50 + 33 - 13, hero().stats.getHp());
    }

    @Test
    public void defendRaisesDefenceForTheRound() {
        fight(108, 1);
        command(5);
        // Defending adds the leader's attack (46) to the defence bonus at once, before the round
        // runs.
        assertEquals(hero().stats.getAttack(), hero().stats.defenseBonus);
        play();
        // defence 24 + 46: the wolf's 18 - 35 + 7 is below 1, so it hits for 1 to 10
        assertTrue(hero().stats.getHp() >= 100);
        // Effect 33 marks the defence; both it and the bonus are gone when the round ends.
        assertNull(hero().findEffect(33));
        assertEquals(0, hero().stats.defenseBonus);
    }

    @Test
    public void flightMayFailAndMaySucceed() {
        fight(108, 1);
        command(3);
        // With high rolls the flight fails and the message says so.
        assertTrue(shows(message(), "逃跑失败"));
        close();
        play();
        // The failed flight still costs the round: the wolf hits for 13.
        assertEquals(110 - 13, hero().stats.getHp());
        lowRolls();
        command(3);
        // Low rolls make every chance pass, so the flight succeeds.
        assertTrue(shows(message(), "逃跑成功"));
        close();
        // One more tick after close puts the game back on the map (mode 2).
        Harness.tick();
        assertEquals(2, GameMode.mode);
    }

    @Test
    public void theBossFightOfFilm1RefusesFlight() {
        toMap(5);
        // The boss script is set before Game.start, and the battle takes its enemy from it:
        // monster 2.
        BattleScene.setScriptPath("/res/boss1.txt");
        start();
        assertEquals(2, enemy().stats.id);
        command(3);
        assertTrue(shows(message(), "不能逃跑"));
        close();
        // Flight refused, the battle goes on, waiting for commands (state 1) with the wheel back
        // in effects mode 10, the mode key 18 returned to in theWheelTurnsAndPicks.
        assertEquals(3, GameMode.mode);
        assertEquals(1, battle().state);
        assertEquals(10, Harness.get(battle().effects, "mode"));
    }

    @Test
    public void buyingMedicineSpendsMoney() {
        fight(108, 1);
        // Sets the money to exactly 100, whatever the new game starts with.
        bag().addPoints(100 - bag().getPoints());
        command(4);
        Harness.frame();
        Harness.key(19);
        // 19 opens the shop list, 16 steps one entry, 19 buys; the entry bought costs 20 and is
        // the item getCount(0, 1) counts.
        Harness.key(16);
        Harness.key(19);
        assertTrue(shows(message(), "成功购买"));
        assertEquals(100 - 20, bag().getPoints());
        assertEquals(1, bag().getCount(0, 1));
    }

    @Test
    public void victoryShowsItsRewardsAndReturnsToWhereThePlayerStood() {
        // A level 8 wolf; the attack bonus of 500 and the dodge bonus of -100 let the one attack
        // end the battle even with low rolls cutting damage by 7.
        fight(108, 8);
        lowRolls();
        hero().stats.attackBonus = 500;
        enemy().stats.dodgeBonus = -100;
        command(0);
        Harness.key(19);
        play();
        String[] lines = message();
        assertEquals("战斗胜利！", lines[0]);
        // 80 experience lifts the leader to level 2, and the drop is one item.
        assertTrue(shows(lines, "获得80经验"));
        assertTrue(shows(lines, "升到了2级"));
        assertTrue(shows(lines, "金币"));
        assertTrue(shows(lines, "获得止血散X1"));
        close();
        Harness.tick();
        // After the rewards box and a tick the map is back, with the leader where toMap recorded
        // it.
        assertEquals(2, GameMode.mode);
        MapScene map = (MapScene) Harness.get(Harness.canvas(), "map");
        assertEquals(stood[0], map.playerAvatar.getPosX());
        assertEquals(stood[1], map.playerAvatar.getPosY());
    }

    @Test
    public void defeatWithoutRetreatLeavesForTheMainMenu() {
        // Monster 2, the boss of film 1, at level 30, so the party loses.
        fight(2, 30);
        command(0);
        Harness.key(19);
        play();
        assertEquals("战斗失败！", message()[0]);
        close();
        Harness.tick();
        assertEquals(1, GameMode.mode);
        // the fallen come back with 1 HP, at their level
        Role leader = GameMode.helpData.party.getAvatar(10);
        assertEquals(1, leader.getHp());
        assertEquals(1, leader.getLevel());
    }

    @Test
    public void aFallenFighterLosesEveryBuff() {
        fight(2, 30);
        // Buffs 8 and 10 set the attack and crit bonuses as soon as they are added, as the next
        // two lines check.
        hero().addEffect(BattleScene.findBuff(8).instantiate(3, -5));
        hero().addEffect(BattleScene.findBuff(10).instantiate(3, 10));
        assertEquals(-5, hero().stats.attackBonus);
        assertEquals(10, hero().stats.critBonus);
        command(0);
        Harness.key(19);
        play();
        assertEquals("战斗失败！", message()[0]);
        // Defeat clears both bonuses back to 0.
        assertEquals(0, hero().stats.attackBonus);
        assertEquals(0, hero().stats.critBonus);
    }

    @Test
    public void eachOfThreeMembersChoosesInTurn() {
        MapScene map = toMap(4);
        // Ids 20 and 23 (the loop steps by 3) join, making three members with the leader.
        for (int id = 20; id <= 23; id += 3) {
            Context c = new Context(map, id);
            c.init();
            // Each Context gets its role after init, then joins the party.
            c.role = Role.createById(id);
            GameMode.helpData.party.addMember(c);
        }
        BattleScene.addMonster(108, 1);
        start();
        Fighter first = battle().units.getSideFighters(1)[0];
        command(5);
        // After the leader's choice the turn passes to member 1.
        assertEquals(1, battle().effects.selectedIndex);
        // 18 takes the first member's defence back
        Harness.key(18);
        assertEquals(0, battle().effects.selectedIndex);
        assertNull(first.findEffect(33));
        assertEquals(0, first.stats.defenseBonus);
        command(5);
        // Members 0 and 1 choose again; the battle still waits (state 1) until the third member
        // chooses.
        command(5);
        assertEquals(1, battle().state);
        command(5);
        // The last choice starts the round (state 0) with all three defending.
        assertEquals(0, battle().state);
        for (int i = 0; i < 3; i++) {
            assertNotNull(battle().units.getSideFighters(1)[i].findEffect(33));
        }
    }

    @Test
    public void theFasterActFirst() {
        // A level 9 wolf and a level 1 wolf.
        fight(108, 9, 108, 1);
        command(5);
        // Each plan row starts with the actor's side and then its speed, fastest first: row 0 is
        // the level 9 wolf on side 2, row 1 the leader on side 1, row 2 the slow wolf.
        int[][] plan = (int[][]) Harness.get(battle().units, "actionPlan");
        // speeds: the level 9 wolf 13, the leader 8, the level 1 wolf 5
        assertEquals(2, plan[0][0]);
        assertEquals(13, plan[0][1]);
        assertEquals(1, plan[1][0]);
        assertEquals(5, plan[2][1]);
    }

    @Test
    public void statBuffsComeOffAndDebuffsAreRefusedUnderAShield() {
        fight(108, 1);
        Fighter f = hero();
        // Buff 7 lowers defence and shows as effect 26; the second add, value -3 for 5 rounds,
        // leaves the bonus at -5 but sets the duration to 5.
        f.addEffect(BattleScene.findBuff(7).instantiate(3, -5));
        f.addEffect(BattleScene.findBuff(7).instantiate(5, -3));
        assertEquals(-5, f.stats.defenseBonus);
        assertEquals(5, f.findEffect(26).duration);
        // Removing the effect takes its whole bonus back off.
        f.removeEffect(f.findEffect(26));
        assertEquals(0, f.stats.defenseBonus);
        // Buff 9 goes on first; buff 5, the effect the poison skill leaves, is then refused.
        f.addEffect(BattleScene.findBuff(9).instantiate(3, 0));
        f.addEffect(BattleScene.findBuff(5).instantiate(3, 8));
        assertNull(f.findEffect(5));
    }
}
