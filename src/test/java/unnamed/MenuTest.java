package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.GameMode;

/**
 * The jobs of the in-game menu (issue 9): the six screens of the map menu and the shops a
 * merchant's talk opens, driven through GameMode and MapScene tick by tick on the shipped data.
 */
public class MenuTest {

    /** A new session on map 5, walking (MapScene state 1). */
    private static MapScene map() {
        Harness.start();
        MapScene.mapId = 5;
        GameMode.helpData = new Game();
        Game.frameRenderer = new FrameRenderer();
        GameMode.setMode(2);
        Harness.tick();
        return (MapScene) Harness.get(Harness.canvas(), "map");
    }

    private static Game game() {
        return GameMode.helpData;
    }

    private static Role hero() {
        return game().party.getAvatar(10);
    }

    private static Inventory bag() {
        return game().getInventory();
    }

    private static MenuScreen menu(MapScene s) {
        return (MenuScreen) Harness.get(s, "sceneMenu");
    }

    /** The left soft key opens the six icons; right steps to the entry, fire opens its screen. */
    private static MenuScreen open(MapScene s, int entry) {
        Harness.key(17);
        for (int i = 0; i < entry; i++) {
            Harness.key(16);
        }
        Harness.frame();
        Harness.key(19);
        Harness.frame();
        return menu(s);
    }

    /** A screen the merchant's talk opens (the talk ends in MapScene.onSceneExit(1, state)). */
    private static MenuScreen shop(MapScene s, int state) {
        s.onSceneExit(1, state);
        Harness.frame();
        return menu(s);
    }

    private static void keys(int[] ks) {
        for (int i = 0; i < ks.length; i++) {
            Harness.key(ks[i]);
        }
        Harness.frame();
    }

    /** The text of the open notice or choice, or null. */
    private static String shown(MenuScreen m) {
        if (!((Boolean) Harness.get(m, "dialogShown")).booleanValue()) {
            return null;
        }
        Object data = Harness.get(Harness.get(m, "dialog"), "data");
        String[] lines = (String[]) Harness.get(data, "labels");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            sb.append(i > 0 ? "|" : "").append(lines[i]);
        }
        return sb.toString();
    }

    private static int stock(int type, int id) {
        return bag().getCount(type, id);
    }

    @Test
    public void statPointsAreSpentOnlyWhenConfirmed() {
        MapScene s = map();
        hero().setPotential(5);
        int rootBone = hero().getStat(1, 0);
        MenuScreen m = open(s, 0);
        assertEquals(3, m.getState());
        // pick the leader, add two to 根骨, take one back, confirm
        keys(new int[] {19, 16, 16, 15, 19});
        assertEquals(rootBone + 1, hero().getStat(1, 0));
        assertEquals(4, hero().getPotential());
        assertEquals("加点成功!", shown(m));
        Harness.key(19);
        assertNull(shown(m));
        // back to the character choice, back to the icons, back to the map
        keys(new int[] {18, 18, 18});
        assertEquals(1, s.state);
    }

    @Test
    public void equipmentBySlotRefusesAnotherRolesPieceAndAHigherLevel() {
        MapScene s = map();
        Game.unlevelCount = 0;
        bag().addEquipment(65, 2, 0, 0, 0, 0);
        bag().addEquipment(11, 2, 0, 0, 0, 0);
        bag().addEquipment(10, 2, 0, 0, 0, 0);
        MenuScreen m = open(s, 1);
        assertEquals(4, m.getState());
        // the weapon row is empty: its list opens
        keys(new int[] {14, 14, 19});
        assertEquals(20, m.getState());
        Harness.key(19);
        assertEquals("不能装备，不是该角色的武器！", shown(m));
        keys(new int[] {19, 14, 19});
        assertEquals("等级不够！", shown(m));
        keys(new int[] {19, 14, 19});
        assertEquals(4, m.getState());
        assertEquals(10, hero().getEquipSlots()[2].id);
        assertEquals(2, bag().getEquipmentsAt(2).length);
        // the worn weapon's row asks, 卸载 puts it back
        keys(new int[] {19, 14, 19});
        assertEquals("卸载成功", shown(m));
        assertNull(hero().getEquipSlots()[2]);
        assertEquals(3, bag().getEquipmentsAt(2).length);
    }

    @Test
    public void theTrinketCarouselWearsAndTakesOffAnAccessory() {
        MapScene s = map();
        bag().addEquipment(79, 5, 0, 0, 0, 0);
        MenuScreen m = open(s, 1);
        // row 5 is the first trinket; the carousel opens on 玉佩 (78), not owned
        keys(new int[] {14, 14, 14, 14, 14, 19});
        assertEquals(22, m.getState());
        Harness.key(19);
        assertNull(shown(m));
        keys(new int[] {16, 19});
        assertEquals("装备成功", shown(m));
        Harness.key(19);
        assertEquals(4, m.getState());
        assertEquals(79, hero().getAccessorySlots()[0].id);
        keys(new int[] {19, 16, 19});
        assertEquals("卸载成功", shown(m));
        assertNull(hero().getAccessorySlots()[0]);
        Harness.key(19);
        assertEquals(22, m.getState());
    }

    @Test
    public void theBagUsesAMedicineOnAMember() {
        MapScene s = map();
        bag().addItemOfType(1, 0, 2);
        hero().changeHp(-50);
        int hp = hero().getHp();
        MenuScreen m = open(s, 2);
        assertEquals(1, m.getState());
        Harness.key(19);
        assertEquals("使用|丢弃|取消", shown(m));
        Harness.key(19);
        assertEquals(23, m.getState());
        // choose the leader, then use
        keys(new int[] {19, 19});
        assertEquals("使用成功", shown(m));
        assertTrue(hero().getHp() > hp);
        assertEquals(1, stock(0, 1));
        // the screen stays on the medicine while one is left
        Harness.key(19);
        assertEquals(23, m.getState());
    }

    @Test
    public void theBagDiscardsAndRefinesOnItsTabs() {
        MapScene s = map();
        bag().addItemOfType(3, 0, 2);
        bag().addItemOfType(6, 0, 1);
        bag().addEquipment(10, 2, 0, 1, 11, 4);
        MenuScreen m = open(s, 2);
        keys(new int[] {19, 14, 19});
        assertEquals("丢弃成功！", shown(m));
        assertEquals(1, stock(0, 3));
        Harness.key(19);
        // the equipment tab, shorter than the medicine tab, shows its one row selected
        keys(new int[] {16});
        SelectionPanel list = (SelectionPanel) Harness.get(m, "itemList");
        assertEquals(1, list.getItems().length);
        assertEquals(0, list.getCursor());
        // a piece with an affix can be refined into its stone
        keys(new int[] {19});
        assertEquals("取消|炼化|丢弃", shown(m));
        keys(new int[] {14, 19});
        assertEquals("炼化成功！获得：附魔石", shown(m));
        assertEquals(1, stock(3, 11));
        assertNull(bag().getEquipmentsAt(2));
        // the four tabs wrap
        keys(new int[] {19, 16, 16, 16});
        assertEquals(1, m.getState());
        assertEquals(0, ((ItemSelector) Harness.get(m, "titleBar")).getValue());
    }

    @Test
    public void aSkillIsLearnedFromTheTree() {
        MapScene s = map();
        assertEquals(0, hero().getSkillLevel(1));
        MenuScreen m = open(s, 3);
        assertEquals(14, m.getState());
        keys(new int[] {19, 19});
        assertTrue(hero().getSkillLevel(1) > 0);
        assertEquals(1, hero().counters[0]);
        // skill 2 needs level 10
        keys(new int[] {14, 19});
        assertEquals(0, hero().getSkillLevel(2));
        keys(new int[] {18, 18});
        assertEquals(0, m.getState());
    }

    @Test
    public void theTaskScreenListsTheCurrentAndTheAcceptedMissions() {
        MapScene s = map();
        game().taskManager.beginTask(30, 0);
        game().taskManager.acceptTask(31);
        MenuScreen m = open(s, 4);
        assertEquals(5, m.getState());
        SelectionPanel list = (SelectionPanel) Harness.get(m, "itemList");
        assertEquals(30, list.getItems()[0].id);
        Harness.key(16);
        list = (SelectionPanel) Harness.get(m, "itemList");
        assertEquals(31, list.getItems()[0].id);
    }

    @Test
    public void theSystemMenuTogglesSavesShowsHelpAndAsksBeforeTheMainMenu() {
        MapScene s = map();
        Game.musicOn = false;
        Game.weatherOn = true;
        MenuScreen m = open(s, 5);
        assertEquals(15, m.getState());
        keys(new int[] {14, 14, 14, 14, 19, 14, 19});
        assertTrue(Game.musicOn);
        assertFalse(Game.weatherOn);
        // row 2 saves into slot 1
        keys(new int[] {13, 13, 13, 19});
        assertEquals(16, m.getState());
        keys(new int[] {14, 19});
        assertEquals("存档成功。", shown(m));
        assertNotNull(Game.readRecord("slot1"));
        Harness.key(19);
        assertEquals(15, m.getState());
        keys(new int[] {13, 19});
        assertEquals(17, m.getState());
        Harness.key(18);
        assertEquals(15, m.getState());
        // help comes back on row 0; row 6 asks, back keeps the game, the soft key leaves it
        keys(new int[] {13, 19});
        assertEquals(31, m.getState());
        Harness.key(18);
        assertEquals(15, m.getState());
        keys(new int[] {19, 17});
        Harness.tick();
        assertEquals(1, GameMode.mode);
    }

    @Test
    public void theMerchantSellsMedicineWhileTheMoneyLasts() {
        MapScene s = map();
        bag().addPoints(50 - bag().getPoints());
        MenuScreen m = shop(s, 7);
        assertEquals(7, m.getState());
        // 止血散 costs 20: a third does not fit in 50
        keys(new int[] {19, 16, 16, 16});
        assertEquals(2, ((Integer) Harness.get(m, "buyCount")).intValue());
        Harness.key(19);
        assertEquals("成功购买 止血散X2|失去金钱：40", shown(m));
        assertEquals(2, stock(0, 1));
        assertEquals(10, bag().getPoints());
        // with 10 left not even one: the count stays 0 and fire buys nothing
        keys(new int[] {19, 19, 19, 16, 19});
        assertTrue(((Boolean) Harness.get(m, "pendingAction")).booleanValue());
        assertEquals(0, ((Integer) Harness.get(m, "buyCount")).intValue());
        assertEquals(2, stock(0, 1));
        keys(new int[] {18, 18});
        assertEquals(1, s.state);
    }

    @Test
    public void aFullBagRefusesThePurchase() {
        MapScene s = map();
        bag().addItemOfType(1, 0, 99);
        bag().addPoints(1000);
        MenuScreen m = shop(s, 7);
        keys(new int[] {19, 16, 19});
        assertEquals("操作失败！背包已满！", shown(m));
        assertEquals(99, stock(0, 1));
    }

    @Test
    public void theMerchantBuysBackMedicineAtHalfPrice() {
        MapScene s = map();
        bag().addItemOfType(1, 0, 3);
        int money = bag().getPoints();
        MenuScreen m = shop(s, 6);
        // the count stops at what is held
        keys(new int[] {19, 16, 16, 16, 16, 19});
        assertEquals("成功卖出 止血散X3|获得金钱：30", shown(m));
        assertEquals(0, stock(0, 1));
        assertEquals(money + 30, bag().getPoints());
    }

    @Test
    public void weaponsAndArmourAreBoughtAndSold() {
        MapScene s = map();
        bag().addPoints(10000);
        MenuScreen m = shop(s, 9);
        keys(new int[] {19, 16, 19});
        assertEquals(1, bag().getEquipmentsAt(2).length);
        int money = bag().getPoints();
        m = shop(s, 8);
        keys(new int[] {19, 16, 19});
        assertNull(bag().getEquipmentsAt(2));
        assertTrue(bag().getPoints() > money);
        m = shop(s, 11);
        keys(new int[] {19, 16, 19});
        assertEquals(1, bag().getEquipmentsAt(0).length);
        m = shop(s, 10);
        keys(new int[] {19, 16, 19});
        assertNull(bag().getEquipmentsAt(0));
    }

    @Test
    public void threeOresMergeIntoRefinedIron() {
        MapScene s = map();
        bag().addItemOfType(1, 3, 3);
        bag().addPoints(1000 - bag().getPoints());
        MenuScreen m = shop(s, 12);
        assertEquals(12, m.getState());
        // each slot picks from the materials tab of the bag
        keys(new int[] {19, 19, 14, 19, 19, 14, 19, 19});
        assertEquals(12, m.getState());
        Harness.key(17);
        assertEquals("合成成功!失去金钱500！", shown(m));
        assertEquals(500, bag().getPoints());
        Harness.key(19);
        // the result waits in slot 0 and goes to the bag on leaving
        Harness.key(18);
        assertEquals(1, stock(3, 4));
        assertEquals(0, stock(3, 1));
    }

    @Test
    public void aWeaponIsForgedWithOreAndSpiritStone() {
        MapScene s = map();
        bag().addEquipment(10, 2, 0, 0, 0, 0);
        bag().addItemOfType(1, 3, 1);
        bag().addItemOfType(3, 3, 1);
        bag().addPoints(1000 - bag().getPoints());
        MenuScreen m = shop(s, 13);
        // slot 0 picks equipment by slot tab: the weapon tab is the third
        keys(new int[] {19, 16, 16, 19});
        assertEquals(13, m.getState());
        keys(new int[] {14, 19, 19, 14, 19, 14, 19});
        assertEquals(13, m.getState());
        Harness.key(17);
        assertEquals("锻造成功!失去金钱500！", shown(m));
        keys(new int[] {19, 18});
        assertEquals(1, bag().getEquipmentsAt(2)[0].attr1);
        assertEquals(0, stock(3, 1));
        assertEquals(0, stock(3, 3));
    }

    @Test
    public void theMallHubOpensTheMysteryShopAndRefusesPortableCrafting() {
        MapScene s = map();
        bag().addPoints(10000);
        MenuScreen m = shop(s, 27);
        keys(new int[] {14, 14, 14, 19});
        assertEquals("尚未开通，到一定剧情会开通", shown(m));
        keys(new int[] {19, 13, 13, 19});
        assertEquals(28, m.getState());
        keys(new int[] {19, 16, 19});
        assertEquals(1, stock(3, 1));
        keys(new int[] {19, 19, 18});
        assertEquals(27, m.getState());
    }

    /** A list given a shorter one steps its cursor back; the one-row medicine list has no bar. */
    @Test
    public void theListPanelKeepsItsCursorOnTheList() {
        Harness.init();
        Inventory stock = new Game().getInventory();
        stock.addItemOfType(1, 0, 1);
        stock.addItemOfType(3, 0, 1);
        SelectionPanel list = new SelectionPanel();
        list.setBounds(5, 43, 310, 88);
        list.setItemList(stock.listItems(0), 0, 1, 0);
        list.setCursorRow(1);
        stock.removeItemOfType(3, 0, 1);
        list.setItemList(stock.listItems(0), 0, 1, 0);
        assertEquals(0, list.getCursor());
        SelectionPanel row = new SelectionPanel();
        row.setBounds(5, 50, 310, 68);
        row.setItemList(stock.listItems(0), 0, 23, 0);
        row.handleKey(14);
        assertEquals(0, row.getCursor());
    }

    /** In play the shop screens open only from talks: each keeper on map 4 opens one. */
    @Test
    public void theKeepersOfMap4OpenEveryShopScreen() {
        MapScene s = map();
        Npc[] npcs = Npc.loadNpcs(s, 4);
        StringBuffer screens = new StringBuffer();
        for (int i = 0; i < npcs.length; i++) {
            s.onSelect(((Integer) Harness.get(npcs[i], "talkId")).intValue());
            keys(new int[] {19, 19});
            screens.append(menu(s).getState()).append(' ');
            Harness.key(18);
            assertEquals(1, s.state);
        }
        assertEquals("7 6 9 8 11 10 12 13 27 ", screens.toString());
    }
}
