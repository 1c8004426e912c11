/*
 * Runs the in-game menu as one screen object whose inherited state number picks which page
 * handleKey, handleRepeatKey and paint serve: the map menu, bag, point allocation, equipment,
 * tasks, buy and sell lists, crafting and forging slots, skills, system menu, help, potion use,
 * the mall pages and the return-to-title prompt. restoreState tears down the current title bar,
 * item list and map menu and builds the widgets for the new state, and switchTo calls it after
 * resetting the cursor. Messages and option lists go through onEvent, which opens a SequencePlayer
 * dialog that takes every key while shown. Its confirmation comes back through onOpen, which acts
 * on the choice using the state, tab and list cursor still current. Fields such as selectedIndex2,
 * slots, player and choosingRole are shared by all pages and carry context from one page to the
 * next.
 */
package unnamed;

import com.Config;
import com.GameMode;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every page shares these fields. selectedIndex2 is the cursor of whichever page is open (party
 * member, crafting slot, system menu row). The inherited selectedIndex holds 12 or 13 while the
 * item picker was opened from crafting or forging, and -1 after that. slots holds the three
 * crafting inputs, each already taken out of the bag. images is rebuilt by each page, so what it
 * holds depends on the last page built. Because the class is the dialog's listener, the dialog's
 * confirm and close come back to onOpen and onClose.
 */
public final class MenuScreen extends NavigableScreen implements GameScreen, Listener
{
    /** 当前列表条目 */
    private SelectionPanel itemList;
    /** 当前标题栏 */
    private ItemSelector titleBar;
    /** 图片资源组 */
    private Image[] images;
    /** 地图场景引用 */
    private MapScene core;
    /** 是否正在滚动文字 */
    private boolean hasScrollText;
    /** 滚动字符串数据 */
    private String scrollText;
    /** 滚动字符串宽度 */
    private int scrollTextWidth;
    //文字滚动偏移，也用作光标闪烁计数
    private int scrollOffset;
    /** 对话框对象 */
    private SequencePlayer dialog;
    /** 对话框是否显示中 */
    private boolean dialogShown;
    //合成格子3个
    private Task[] slots;
    /** 快捷帮助界面 */
    private HelpPage helpPage;
    /** 子菜单页面 */
    private DialogView subMenu;
    /** 按钮小图标资源 */
    private Image buttonImage;
    /** 金钱显示小图标 */
    private Image coinIcon;
    /** 金钱数字图片 */
    private Image numberFont;
    /** 合成页面中的图标 */
    private Sprite comboIcon;
    /** 合成页面中的装备图标 */
    private Sprite equipIcon;
    /** 商城菜单选中项 */
    private int shopIndex;
    /** 法宝列表 */
    private Task[] shopItems;
    /** 买卖数量 */
    private int buyCount;
    /** 单价、数量、总价 */
    private int[] priceDisplay;
    /** 按住按键的计数 */
    private int inputTicks;
    /** 加点面板图标图片 */
    private Image addPointIcon;
    /** 剩余点数 */
    private int remainderPoint;
    /** 已用点数 */
    private int usedPoint;
    /** 各属性的点数与派生值 */
    private int[][] pointValues;
    /** 队伍成员编号 */
    private int[] memberIds;
    /** 当前选中的角色 */
    private Role player;
    /** 是否处于选人模式 */
    private boolean choosingRole;
    /** 是否正在输入买卖数量 */
    private boolean pendingAction;
    /** 地图菜单对象 */
    private MapMenuScreen mapMenu;
    /** 系统菜单图标 */
    private Image menuIcons;
    /** 菜单光标图片 */
    private Image cursorImage;
    /** 菜单界面x坐标 */
    private int menuX;
    /** 菜单界面y坐标 */
    private int menuY;
    /** 菜单界面宽度 */
    private int menuWidth;
    /** 菜单界面高度 */
    private int menuHeight;
    /** 当前选中项的索引 */
    private int selectedIndex2;
    /** 加点光标位置 */
    private int pointCursor;
    /**使用过道具标识*/
    private boolean itemUsed;//角色管理物品使用返回

    /**
     * Turns the bottom banner that paint draws on or off. Measuring the width with MathUtil.font
     * lets paint tell when the whole string has scrolled past and it must restart. Resetting
     * scrollOffset also resets the phase of the blinking member arrows, because drawPlayerRow uses
     * the same counter.
     */
    private final void setScrollText(String text)
    {
        this.scrollText = text;
        // A null text only clears the flag; the old width and offset are left as they were.
        if (this.scrollText == null)
        {
            hasScrollText = false;
            return;
        }
        hasScrollText = true;
        scrollTextWidth = MathUtil.font.stringWidth(this.scrollText);
        scrollOffset = 0;
    }

    /**
     * 创建菜单界面
     * @param core 地图场景引用
     */
    private MenuScreen(MapScene core, byte dummy)
    {
        //初始化屏幕
        super(core.game, 0);
        //场景对象赋值;
        this.core = core;
        //设置当前状态
        pushState(core.state, 0);
    }

    /**
     * The public constructor builds the screen for a map scene. The private overload pushes the
     * scene's current state with parameter 0, so it is the base state under every page opened
     * here.
     */
    public MenuScreen(MapScene core)
    {
        // The byte argument has no effect; it only tells the two constructors apart.
        this(core, (byte)0);
    }

    /**
     * 药品使用效果描述
     */
    private static String describeUse(Role avatar, Task item)
    {
        //道具转换为药水
        Medicine potion = (Medicine)item;
        // Builds the preview text shown on the potion page (state 23) for the chosen member, one
        // branch per potion total: 0 restores hp, 1 restores mp, 3 branches on effect. Any other
        // total, including 2, falls to the default branch and gets the "cannot use" text.
        switch (potion.total)
        {
        case 0: //补血
            if (avatar.getHp() >= avatar.getMaxHp())
            {
                return "血已满，不能使用！";
            } else
            {//回复主角的百分比血量
                // The amount shown is the smaller of the missing hp and percent of max hp.
                // Example: max 200, hp 150, percent 30 gives 60 from the percent but a gap of 50;
                // 50 is not greater than 60, so the text shows 50.
                int recover = avatar.getMaxHp() - avatar.getHp() > (avatar.getMaxHp() * potion.percent) / 100 ? (avatar.getMaxHp() * potion.percent) / 100
                        : avatar.getMaxHp() - avatar.getHp();
                return "使用后加血：" + recover;
            }
        case 1: //补魔
            if (avatar.getMp() >= avatar.getMaxMp())
            {
                return "灵力已满，不能使用！";
            } else
            {
                // The same cap applies to mp. Example: max 80, mp 10, percent 50 gives 40 from the
                // percent against a gap of 70; 70 > 40, so the text shows 40.
                int recover = avatar.getMaxMp() - avatar.getMp() > (avatar.getMaxMp() * potion.percent) / 100 ? (avatar.getMaxMp() * potion.percent) / 100
                        : avatar.getMaxMp() - avatar.getMp();
                return "使用后加灵力：" + recover;
            }
        // These effect codes match the branches the confirm key on the potion page carries out:
        // effect 4 calls resetSkills and effect 5 calls Role.reload. Effect 3 is refused both here
        // and there.
        case 3:
            switch (potion.effect)
            {
            case 3:
                return "只能在战斗场景中使用！";
            case 4:
                return "使用后技能点重置";
            case 5:
                return "使用后属性点重置";
            default:
                return "不能使用！";
            }
        default:
            break;
        }
        return "不能使用！";
    }

    /**
     * 按键处理<br>
     * 键值：13上 14下 15左 16右 17左软键 18返回 19中键
     */
    public final boolean handleKey(int key)
    {
        // Every fresh press resets the hold counter, so handleRepeatKey waits another ten calls
        // before it starts repeating.
        inputTicks = 0;
        // An open dialog takes every key; the page under it gets nothing until onOpen or onClose
        // clears dialogShown.
        if (dialogShown)
        {
            dialog.handleKeyAction(key);
            return true;
        }
        // Keys are 13 up, 14 down, 15 left, 16 right, 17 left soft key, 18 back and 19 centre, as
        // the javadoc says. The boolean result tells the caller whether the key was used, and
        // several pages return false even after they acted on it.
        switch (getState())
        {
            // Map menu. The back key goes straight to the game via core.resetAfterBattle. Any
            // other key goes to mapMenu, and a positive result counts as handled.
            case 0:
                //返回到游戏中
                if (key == 18)
                {
                    core.resetAfterBattle();
                    return true;
                }
                //对菜单操作事件进行响应
                if (mapMenu != null && mapMenu.handleKey(key) > 0)
                {
                    return true;
                }
                return false;
            // Bag page. The tab number in titleBar decides which option list a chosen row opens.
            // The order of those options must match onOpen, which acts on dialog.getSelection() by
            // position.
            case 1:
                if (key == 18)
                {
                    popState();
                    return true;
                }
                //如果切换类型项
                if (titleBar != null && titleBar.onKey(key) > 0)
                {
                    itemList.resetScroll(0);
                    itemList.setCursorRow(0);
                    itemList.setItemList(resources.listItems(titleBar.getValue()), titleBar.getValue(), getState(), 0);
                    return true;
                }
                // The list returns -1 when the key chose no row; any other result means a row was
                // confirmed.
                if (itemList != null && itemList.handleKey(key) != -1)
                {
                    switch (titleBar.getValue())
                    {
                        // Tab 0 offers use, discard, cancel. In onOpen, index 0 opens the potion
                        // page with the item's id and index 1 discards one unit.
                        case 0:
                            onEvent(new String[]{"使用", "丢弃", "取消"}, (byte)2);
                            break;
                        case 1:
                            //合成或锻造中选取物品
                            if ((selectedIndex == 12) || (selectedIndex == 13))
                            {
                                if (this.slots[selectedIndex2] != null)
                                {
                                    resources.addItem(this.slots[selectedIndex2], 1);
                                }
                                slots[selectedIndex2] = itemList.getItems()[itemList.getCursor()];
                                resources.removeItem(itemList.getItems()[itemList.getCursor()], 1);
                                popState(); //返回到合成界面
                                return true;
                            } else
                            {
                                // onOpen tells these two dialogs apart by dialog.getCount(): with
                                // two options, index 1 discards; with three, index 1 refines and
                                // index 2 discards.
                                if (((Equipment)itemList.getItems()[itemList.getCursor()]).attr2 > 6
                                        || ((Equipment)itemList.getItems()[itemList.getCursor()]).attr3 <= 0)
                                {
                                    //没有附加属性的装备只能丢弃
                                    onEvent(new String[]{"取消", "丢弃"}, (byte)2);
                                } else
                                {
                                    //可以炼化
                                    onEvent(new String[]{"取消", "炼化", "丢弃"}, (byte)2);
                                }
                            }
                            break;
                        // Tab 3 is the tab the crafting and forging pages open the bag on
                        // (restoreState(1, 3)), so it fills a slot the same way tab 1 does.
                        case 3:
                            if ((selectedIndex == 12) || (selectedIndex == 13))
                            {
                                if (this.slots[selectedIndex2] != null)
                                {
                                    resources.addItem(this.slots[selectedIndex2], 1);
                                }
                                slots[selectedIndex2] = itemList.getItems()[itemList.getCursor()];
                                resources.removeItem(itemList.getItems()[itemList.getCursor()], 1);
                                popState(); //返回到合成界面
                                return true;
                            } else
                            {
                                // Outside crafting this tab only offers discard first, which
                                // onOpen's two-option branch maps to index 0.
                                onEvent(new String[]{"丢弃", "取消"}, (byte)2);
                            }
                            break;
                        default:
                            onEvent(new String[]{"丢弃", "取消"}, (byte)2);
                            break;
                    }
                }
                return false;

            // Point allocation page. While choosingRole is true, left and right change the member
            // and initPoints reloads that member's stats. Any points not yet confirmed are
            // dropped.
            case 3:
                //加点面板
                if (choosingRole)
                {
                    handleRoleChoiceKey(key);
                    initPoints();
                } else
                {
                    switch (key)
                    {
                        // The cursor wraps over the five attribute rows 0..4: up from 0 goes to 4
                        // and down from 4 goes to 0.
                        case 13:
                            pointCursor--;
                            if (pointCursor < 0)
                            {
                                pointCursor = 4;
                            }
                            break;
                        case 14:
                            pointCursor++;
                            if (pointCursor > 4)
                            {
                                pointCursor = 0;
                            }
                            break;
                        case 15://左
                            //减点
                            decPoint();
                            break;
                        case 16://右
                            incPoint();
                            break;
                        // Confirm only writes when at least one point was spent. It stores what is
                        // left of the potential, then writes each row's new base value to stats
                        // 1..5 (row i is stat i + 1). initPoints then rereads them, so the
                        // confirmed values become the new floor for decPoint.
                        case 17:
                        case 19:
                            //确定加点
                            if (usedPoint > 0)
                            {
                                player.setPotential(remainderPoint);
                                for (int i = 0; i < pointValues.length; i++)
                                {
                                    player.setStat(i + 1, 0, pointValues[i][0]);
                                }
                                usedPoint = 0;
                                initPoints();
                                onEvent(new String[]{"加点成功!"}, (byte)1);
                            }
                            break;
                        // Back returns to member choice. initPoints rereads the player, which
                        // throws away any points not yet confirmed.
                        case 18:
                            //返回选人
                            choosingRole = true;
                            pointCursor = 0;
                            remainderPoint = 0;
                            usedPoint = 0;
                            initPoints();
                            break;
                        default:
                            break;
                    }
                }
                return true;

            //人物装备
            case 4:
            {
                boolean handled;
                switch (key)
                {
                    // Left and right cycle through party members, wrapping at both ends. loadHero
                    // then refills the equipment list for the new member.
                    case 15:
                        selectedIndex2--;
                        if (selectedIndex2 < 0)
                        {
                            selectedIndex2 = memberIds.length - 1;
                        }
                        loadHero();
                        handled = true;
                        break;
                    case 16:
                        selectedIndex2++;
                        if (selectedIndex2 >= memberIds.length)
                        {
                            selectedIndex2 = 0;
                        }
                        loadHero();
                        handled = true;
                        break;
                    case 18:
                        popState();
                        handled = true;
                        break;
                    default:
                        handled = false;
                        break;
                }
                if (handled)
                {
                    return true;
                }
                // The list reports a chosen row as 0..999, or as 1000 and up when the row offers
                // the equip/unequip menu. Rows 0-4 lead to state 20 and rows 5 and up to state 22.
                // The row goes along as the parameter, and state 22 subtracts 5 from it.
                if (itemList != null)
                {
                    int result = itemList.handleKey(key);
                    if (result >= 0 && result < 1000)
                    {
                        restoreState(itemList.getCursor() < 5 ? 20 : 22, itemList.getCursor());
                    } else if (result >= 1000)
                    {
                        if (itemList.getCursor() < 5)
                        {
                            // This dialog comes back to onOpen under state 4. There index 0 opens
                            // the picker for the row and index 1 takes off the equipment in it.
                            onEvent(new String[]{"装备", "卸载", "取消"}, (byte)2);
                        } else
                        {
                            restoreState(22, itemList.getCursor());
                        }
                    }
                }
                return false;
            }
            //任务
            case 5:
                // Task page. A tab change reloads the list with game.taskManager.getTasksByType
                // for the new tab. Other keys only move through the list.
                if (key == 18)
                {
                    popState();
                    return true;
                }
                if (titleBar != null)
                {
                    if (titleBar.onKey(key) > 0)
                    {
                        itemList.resetScroll(0);
                        itemList.setCursorRow(0);
                        itemList.setItemList(game.taskManager.getTasksByType(titleBar.getValue()), -1, 5, 0);
                        return true;
                    }
                    itemList.handleKey(key);
                }
                return false;
            //卖出
            case 6:
            case 8:
            case 10:
                if (!pendingAction && key == 18)
                {
                    popState();
                    return true;
                }
                if (pendingAction)
                {
                    adjustCount(key, true, false);
                } else if (itemList != null && itemList.handleKey(key) >= 0)
                {
                    pendingAction = true;
                    itemList.setEnabled(false);
                }
                return false;
            //购买
            case 7:
            case 9:
            case 11:
                if (!pendingAction && key == 18)
                {
                    popState();
                    return true;
                }
                if (pendingAction)
                {
                    adjustCount(key, false, false);
                } else if (itemList != null && itemList.handleKey(key) >= 0)
                {
                    pendingAction = true;
                    itemList.setEnabled(false);
                }
                return false;
            //合成与锻造
            case 12:
            case 13:
                keySwitch:
                switch (key)
                {
                    case 13: //上
                        // Going up from row 0 first sets it to 3 so the modulo wraps: (3 - 1) % 3
                        // = 2. From row 1 it is (1 - 1) % 3 = 0.
                        if (selectedIndex2 == 0)
                        {
                            selectedIndex2 = 3;
                        }
                        selectedIndex2 = (selectedIndex2 - 1) % 3;
                        break;
                    case 14: //下
                        selectedIndex2 = (selectedIndex2 + 1) % 3;
                        break;
                    case 17:
                        // Crafting checks the gold before anything else. A recipe is only tried
                        // when all three slots are filled; with fewer, control falls through to
                        // the "cannot craft" message.
                        if (getState() == 12)
                        {
                            if (slots != null)
                            {
                                if (!MergeRules.hasEnoughGold(resources))
                                {
                                    onEvent(new String[]{"余额不足！"}, (byte)1);
                                    break;
                                }
                                new MergeRules();
                                int count = 0;
                                int[] indexes = {-1, -1};
                                for (int i = 0; i < slots.length; i++)
                                {
                                    if (slots[i] != null)
                                    {
                                        count++;
                                    }
                                }
                                switch (count)
                                {
                                    case 3:
                                    {
                                        Task result;
                                        // The kind of the first slot's item chooses the recipe.
                                        // Total 3 calls tryCreateSpecial and then clears every
                                        // slot without putting a result in. Total 4 calls
                                        // tryMergeRow, and setSlot puts the result in slot 0,
                                        // which also takes one unit of it from the bag. Otherwise
                                        // all three items must have type 3 for tryMergeThree.
                                        if (slots[0].total == 3)
                                        {
                                            if ((result = MergeRules.tryCreateSpecial(slots, resources)) != null)
                                            {
                                                setSlot(0, null);
                                                onEvent(new String[]{"合成成功!失去金钱500！"}, (byte)1);
                                                break keySwitch;
                                            }
                                            onEvent(new String[]{"合成失败!"}, (byte)1);
                                            break keySwitch;
                                        }
                                        if (slots[0].total == 4)
                                        {
                                            if ((result = MergeRules.tryMergeRow(slots, resources)) != null)
                                            {
                                                setSlot(0, result);
                                                onEvent(new String[]{"合成成功!失去金钱500！"}, (byte)1);
                                                break keySwitch;
                                            }
                                            onEvent(new String[]{"合成失败!"}, (byte)1);
                                            break keySwitch;
                                        }
                                        if ((slots[0].type == 3) && (slots[1].type == 3) && (slots[2].type == 3)
                                                && (result = MergeRules.tryMergeThree(slots[0], slots[1], slots[2], resources)) != null)
                                        {
                                            setSlot(0, result);
                                            onEvent(new String[]{"合成成功!失去金钱500！"}, (byte)1);
                                            break keySwitch;
                                        }
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                            // Reached when slots is null, when fewer than three slots are filled,
                            // or when the three-of-type-3 path finds no match.
                            onEvent(new String[]{"不能合成!"}, (byte)1);
                            break;
                        }
                        //锻造
                        if (slots != null)
                        {
                            if (!MergeRules.hasEnoughGold(resources))
                            {
                                onEvent(new String[]{"余额不足！"}, (byte)1);
                                break;
                            }
                            MergeRules formula = new MergeRules();
                            Task result = formula.tryUpgradeCell(slots[0], slots[1], slots[2], resources);
                            if (result != null)
                            {
                                setSlot(0, result);
                                onEvent(new String[]{"锻造成功!失去金钱500！"}, (byte)1);
                                break;
                            }
                        }
                        onEvent(new String[]{"不能锻造!"}, (byte)1);
                        break;
                    // Back returns one unit of every filled slot to the bag before setSlot clears
                    // them. Setting selectedIndex to -1 makes the next initCraft start with empty
                    // slots instead of keeping them.
                    case 18: //返回，格子中的物品放回背包
                        hasScrollText = false;
                        scrollText = null;
                        for (int i = 0; i < slots.length; i++)
                        {
                            if (slots[i] != null)
                            {
                                resources.addItem(slots[i], 1);
                            }
                        }
                        setSlot(0, null);
                        selectedIndex = -1;
                        popState();
                        break;
                    // Marking selectedIndex with this state and pushing the state with the slot
                    // row lets the picker fill the right slot and popState come back here. Forging
                    // slot 0 opens the equipment picker (state 24). Every other slot opens the bag
                    // on tab 3.
                    case 19: //进入物品界面选择物品
                        selectedIndex = getState();
                        pushState(getState(), selectedIndex2);
                        if (getState() == 13 && selectedIndex2 == 0)
                        {
                            switchTo(24);
                        } else
                        {
                            restoreState(1, 3);
                            if (titleBar != null)
                            {
                                titleBar.setMode(1);
                            }
                        }
                        hasScrollText = false;
                        scrollText = null;
                        break;
                    default:
                        break;
                }
                return false;
            //技能
            case 14:
                // Skills page. While choosing a member, a change of member is pushed to the list
                // with setHero. Once chosen, a list result of 100 means go back to member choice,
                // and the list is disabled again.
                if (choosingRole)
                {
                    if (handleRoleChoiceKey(key) > 0)
                    {
                        itemList.setHero(this.player);
                    }
                } else
                {
                    if (itemList.handleKey(key) == 100)
                    {
                        choosingRole = true;
                        if (itemList != null)
                        {
                            itemList.setEnabled(false);
                        }
                    }
                }
                return true;
            //系统菜单
            case 15:
                // System menu with seven rows 0..6. Going up from 0 sets 7 first, so (7 - 1) % 7 =
                // 6.
                switch (key)
                {
                    case 13:
                        if (selectedIndex2 == 0)
                        {
                            selectedIndex2 = 7;
                        }
                        selectedIndex2 = (selectedIndex2 - 1) % 7;
                        break;
                    case 14:
                        selectedIndex2 = (selectedIndex2 + 1) % 7;
                        break;
                    case 18:
                        popState();
                        break;
                    case 19:
                        // Rows: 0 resume the game, 1 help, 2 and 3 the sub-menu page with
                        // parameter 0 or 1, 4 music, 5 weather, 6 the return-to-title prompt.
                        // Paint swaps the icons of rows 4 and 5 to their off frames when the
                        // setting is off.
                        switch (selectedIndex2)
                        {
                            case 0:
                                core.resetAfterBattle();//返回到游戏中
                                break;
                            case 1:
                                switchTo(17);
                                break;
                            case 2:
                                restoreState(16, 0);
                                break;
                            case 3:
                                restoreState(16, 1);
                                break;
                            case 4:
                                Game.musicOn = !Game.musicOn;
                                if (Game.musicOn)
                                {
                                    GameMode.playMusic("/res/map.mid");
                                    break;
                                }
                                GameMode.stopMusic();
                                break;
                            case 5:
                                Game.weatherOn = !Game.weatherOn;
                                if (Game.weatherOn)
                                {
                                    core.setWeather(-1);
                                    break;
                                }
                                core.clearWeather();
                                break;
                            case 6:
                                // setState rather than restoreState: the prompt draws only fixed
                                // text, and state 15's layout fields stay set for when back
                                // returns here.
                                setState(31);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            case 16:
                // A positive result from the sub-menu closes it. Rebuilding state 15 with the same
                // row keeps the cursor where it was, because restoreState only resets rows above 5
                // to 0.
                if (subMenu.handleKey(key) > 0)
                {
                    subMenu.release();
                    restoreState(15, selectedIndex2);
                }
                return false;
            //帮助
            case 17:
                // When the help page reports done, the system menu is rebuilt first and then the
                // help page is released and dropped.
                if (helpPage != null && helpPage.handleKey(key) > 0)
                {
                    restoreState(15, selectedIndex2);
                    helpPage.release();
                    helpPage = null;
                }
                break;
            //装备武器
            case 20:
            {
                if (itemList != null && itemList.handleKey(key) >= 0)
                {
                    Equipment weapon = (Equipment)itemList.getItems()[itemList.getCursor()];
                    switch (resources.useEquipment(weapon, resources.indexOfEquipment(weapon), weapon.total, this.player))
                    {
                        case 0:
                            onEvent(new String[]{"不能装备，不是该角色的武器！"}, (byte)1);
                            break;
                        case 1:
                            onEvent(new String[]{"等级不够！"}, (byte)1);
                            break;
                        case 2:
                            restoreState(4, itemList.getMode());
                            return true;
                        default:
                            break;
                    }
                    return true;
                }
                // Back also passes getMode() as the row for the equipment page.
                if (key == 18)
                {
                    restoreState(4, itemList.getMode());
                }
                return false;
            }
            //装备法宝
            case 22:
            {
                if (itemList != null)
                {
                    int result = itemList.handleKey(key);
                    if (result >= 0 && result < 1000)
                    {
                        Equipment trinket = itemList.getEquipment(itemList.getCursor());
                        switch (resources.useEquipment(trinket, resources.indexOfEquipment(trinket), itemList.getMode(), this.player))
                        {
                            case 0: //不能装备
                                onEvent(new String[]{"不能装备，不是该角色的法宝！"}, (byte)1);
                                return true;
                            case 1: //等级不够
                                onEvent(new String[]{"等级不够"}, (byte)1);
                                return true;
                            case 2: //装备成功
                                onEvent(new String[]{"装备成功"}, (byte)1);
                                itemUsed = true;
                                return true;
                            default:
                                break;
                        }
                    } else if (result >= 1000)
                    {
                        //卸下已装备的法宝
                        int id = itemList.getIds()[itemList.getCursor()];
                        boolean removed = false;
                        for (int i = 0; i < player.getAccessorySlots().length; i++)
                        {
                            if (player.getAccessorySlots()[i] != null && player.getAccessorySlots()[i].id == id)
                            {
                                removed = resources.takeOffEquipment(5, i, player);
                                break;
                            }
                        }
                        if (removed)
                        {
                            onEvent(new String[]{"卸载成功"}, (byte)1);
                        } else
                        {
                            onEvent(new String[]{"卸载失败"}, (byte)1);
                        }
                    }
                }
                // Adds back the 5 that restoreState(22, ...) subtracted. Example: entered from row
                // 7, mode 2, returns to row 7.
                if (key == 18)
                {
                    restoreState(4, itemList.getMode() + 5);
                }
                return false;
            }
            //使用药品
            case 23:
                if (choosingRole)
                {
                    if (handleRoleChoiceKey(key) > 0 && itemList != null)
                    {
                        itemList.setDescription(describeUse(player, itemList.getItems()[itemList.getCursor()]));
                        itemList.updateText();
                    }
                } else
                {
                    switch (key)
                    {
                        // Confirm applies the single listed potion to the chosen member. Mode 1
                        // potions only work in battle. Heal and mana potions add percent of the
                        // maximum and use up one unit, but only when the value is below its
                        // maximum. Effects 4 and 5 reset skills or stats and use up one unit.
                        case 17:
                        case 19:
                        {
                            String result;
                            Task item = itemList.getItems()[itemList.getCursor()];
                            if (item == null)
                            {
                                result = "使用发生错误";
                            } else
                            {
                                //检查道具的使用条件
                                if (((Medicine)item).mode == 1)
                                {
                                    result = "只能在战斗场景中使用！";
                                } else
                                {
                                    switch (((Medicine)item).total)
                                    {
                                        case 0: //补血
                                            if (player.getHp() < player.getMaxHp())
                                            {
                                                player.changeHp((player.getMaxHp() * ((Medicine)item).percent) / 100);
                                                resources.removeItem(item, 1);
                                                result = "使用成功";
                                            } else
                                            {
                                                result = "血已满，使用失败";
                                            }
                                            break;
                                        case 1: //补魔
                                            if (player.getMp() < player.getMaxMp())
                                            {
                                                player.changeMp((player.getMaxMp() * ((Medicine)item).percent) / 100);
                                                resources.removeItem(item, 1);
                                                result = "使用成功";
                                            } else
                                            {
                                                result = "灵力已满，使用失败";
                                            }
                                            break;
                                        case 3:
                                            switch (((Medicine)item).effect)
                                            {
                                                case 3:
                                                    result = "不能使用！";
                                                    break;
                                                case 4:
                                                    player.resetSkills();
                                                    resources.removeItem(item, 1);
                                                    result = "使用成功 技能点已重置";
                                                    break;
                                                case 5:
                                                    Role.reload(player);
                                                    resources.removeItem(item, 1);
                                                    result = "使用成功 属性点已重置";
                                                    break;
                                                default:
                                                    result = "不能使用！";
                                                    break;
                                            }
                                            break;
                                        default:
                                            result = "不能使用！";
                                            break;
                                    }
                                }
                            }
                            if (result == null)
                            {
                                onEvent(new String[]{"使用失败！"}, (byte)1);
                                break;
                            }
                            // Every result that starts with the success text sets itemUsed. onOpen
                            // then rebuilds this page when the stock allows, or falls back to the
                            // bag.
                            if (result.startsWith("使用成功"))
                            {
                                itemUsed = true;
                            }
                            onEvent(new String[]{result}, (byte)1);
                            break;
                        }
                        // Back here returns to member choice; back pressed while choosing leaves
                        // the page through handleRoleChoiceKey.
                        case 18: //返回选人
                            choosingRole = true;
                            if (itemList != null)
                            {
                                itemList.setEnabled(false);
                            }
                            pointCursor = 0;
                            break;
                        default:
                            break;
                    }
                }
                return true;
            //锻造中选取法宝
            case 24:
                if (key == 18)
                {
                    popState();
                    return true;
                }
                if (titleBar != null && titleBar.onKey(key) > 0)
                {
                    itemList.resetScroll(0);
                    itemList.setCursorRow(0);
                    itemList.setItemList(resources.getEquipmentsAt(titleBar.getValue()), 1, getState(), 0);
                    return true;
                }
                if (itemList != null && itemList.handleKey(key) != -1)
                {
                    if (selectedIndex == 12 || selectedIndex == 13)
                    {
                        if (this.slots[selectedIndex2] != null)
                        {
                            resources.addItem(this.slots[selectedIndex2], 1);
                        }
                        slots[selectedIndex2] = itemList.getItems()[itemList.getCursor()];
                        resources.removeItem(itemList.getItems()[itemList.getCursor()], 1);
                        popState(); //返回到锻造界面
                        return true;
                    }
                    onEvent(new String[]{"丢弃", "取消"}, (byte)2);
                }
                return false;
            //短信商城
            case 26:
                if (key == 18)
                {
                    switchTo(27);
                    return true;
                }
                if (key == 17 || key == 19)
                {
                    //已购买过或已达上限的项目不能再买
                    boolean blocked = false;
                    switch (itemList.getCursor())
                    {
                        // Rows 0 and 2 compare purchase counters kept on Game with the limit the
                        // code uses: at least 3 for row 0, exactly 2 for row 2.
                        case 0:
                            if (Game.exptime >= 3)
                            {
                                onEvent(new String[]{"已达到上限"}, (byte)1);
                                blocked = true;
                            }
                            break;
                        case 2:
                            if (Game.fmtime == 2)
                            {
                                onEvent(new String[]{"已达到上限"}, (byte)1);
                                blocked = true;
                            }
                            break;
                        case 3:
                        {
                            // Row 3 is blocked whenever getEquipmentsAt(5) holds an entry with id
                            // 85. The second loop only runs when the first found none, so it also
                            // finds none and the row stays open.
                            shopItems = resources.getEquipmentsAt(5);
                            boolean owned = false;
                            if (shopItems != null)
                            {
                                for (int i = 0; i < shopItems.length; i++)
                                {
                                    if (shopItems[i].id == 85)
                                    {
                                        owned = true;
                                        break;
                                    }
                                }
                            }
                            if (!owned)
                            {
                                boolean active = false;
                                if (shopItems != null)
                                {
                                    for (int i = 0; i < shopItems.length; i++)
                                    {
                                        if (shopItems[i].id == 85)
                                        {
                                            active = ((Equipment)shopItems[i]).inUse;
                                            break;
                                        }
                                    }
                                }
                                if (!active)
                                {
                                    break;
                                }
                            }
                            onEvent(new String[]{"此功能已开通"}, (byte)1);
                            blocked = true;
                            break;
                        }
                        case 4:
                        {
                            // Row 4 checks every member. It is blocked when anyone is above level
                            // 25 while Game.levelCap is not 70, or when anyone is above level 67.
                            // Example: a member at level 26 with the cap not yet 70 stops the
                            // purchase.
                            int[] ids = core.game.party.getMemberIds();
                            for (int i = 0; i < ids.length; i++)
                            {
                                if (core.game.party.getAvatar(ids[i]).getLevel() > 25 && Game.levelCap != 70)
                                {
                                    onEvent(new String[]{"尚未开通等级上限，无法连升3级"}, (byte)1);
                                    blocked = true;
                                    break;
                                }
                                if (core.game.party.getAvatar(ids[i]).getLevel() > 67)
                                {
                                    onEvent(new String[]{"已接近最高等级，无法连升3级"}, (byte)1);
                                    blocked = true;
                                    break;
                                }
                            }
                            break;
                        }
                        // Rows 5 to 8 each test one Game field; row 1 and row 9 have no check
                        // here.
                        case 5:
                            if (Game.extraAttribPoints >= 2)
                            {
                                onEvent(new String[]{"此功能已开通"}, (byte)1);
                                blocked = true;
                            }
                            break;
                        case 6:
                            if (Game.bonusPoints > 0)
                            {
                                onEvent(new String[]{"此功能已开通"}, (byte)1);
                                blocked = true;
                            }
                            break;
                        case 7:
                            if (Game.enableMounts)
                            {
                                onEvent(new String[]{"此功能已开通"}, (byte)1);
                                blocked = true;
                            }
                            break;
                        case 8:
                            if (Game.levelCap == 70)
                            {
                                onEvent(new String[]{"此功能已开通"}, (byte)1);
                                blocked = true;
                            }
                            break;
                        default:
                            break;
                    }
                    if (blocked)
                    {
                        return false;
                    }
                }
                // Keys that pass the checks, and all keys other than confirm, go to the list.
                itemList.handleKey(key);
                return false;
            //商城菜单
            case 27:
                // Mall menu with five entries. MathUtil.wrapIndex is called with direction 0 for
                // up and 1 for down. The entry order matches the labels paint passes to
                // drawChoiceMenu.
                switch (key)
                {
                    case 13:
                        shopIndex = MathUtil.wrapIndex(shopIndex, 5, 0);
                        break;
                    case 14:
                        shopIndex = MathUtil.wrapIndex(shopIndex, 5, 1);
                        Game.log("itemindex:" + shopIndex);
                        break;
                    case 18:
                        popState();
                        break;
                    case 19:
                        switch (shopIndex)
                        {
                            case 0:
                                switchTo(26);
                                break;
                            case 1:
                                switchTo(28);
                                break;
                            case 2:
                                switchTo(29);
                                break;
                            case 3:
                                System.out.println("val:" + Game.portableCraftOpen);
                                // Portable crafting and forging open only when
                                // Game.portableCraftOpen is positive. They reuse states 12 and 13
                                // through switchTo, so they start at slot 0.
                                if (Game.portableCraftOpen > 0)
                                {
                                    switchTo(12);
                                    break;
                                }
                                onEvent(new String[]{"尚未开通，到一定剧情会开通"}, (byte)1);
                                break;
                            case 4:
                                if (Game.portableCraftOpen > 0)
                                {
                                    switchTo(13);
                                    break;
                                }
                                onEvent(new String[]{"尚未开通，到一定剧情会开通"}, (byte)1);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                return false;
            //神秘商店
            case 28:
                if (!pendingAction && key == 18)
                {
                    switchTo(27);
                    return true;
                }
                if (pendingAction)
                {
                    adjustCount(key, false, false);
                    break;
                }
                if (itemList != null && itemList.handleKey(key) >= 0)
                {
                    pendingAction = true;
                    itemList.setEnabled(false);
                }
                break;
            //领取奖励
            case 29:
                // Reward page; back returns to the mall menu and every other key goes to the list.
                if (key == 18)
                {
                    switchTo(27);
                    return true;
                }
                itemList.handleKey(key);
                break;
            //是否返回主菜单
            case 31:
                // Key 17 matches the "yes" label paint draws at the bottom left and sets
                // GameMode.nextMode to 2 before GameMode.setMode(1). Key 18 matches the "no" label
                // and returns to the system menu.
                switch (key)
                {
                    case 17:
                        GameMode.nextMode = 2;
                        GameMode.setMode(1);
                        break;
                    case 18:
                        setState(15);
                        break;
                    default:
                        break;
                }
                return false;
            default:
                break;
        }

        return false;
    }

    /**
     * 是否数量加一个
     * @param isSellMode 是否为卖出界面
     * @param count 数量
     * @return 是否可以执行操作
     */
    private boolean canIncrease(boolean isSellMode, int count)
    {
        // Sell mode allows one more while the count is below the cursor item's stock. Example:
        // stock 3 allows counts up to 3. In states 8 to 11 a count of 0 may also always rise to 1.
        if (isSellMode)
        {
            if (count < itemList.getItems()[itemList.getCursor()].stock)
            {
                return true;
            }
            if ((getState() == 9 || getState() == 10 || getState() == 8 || getState() == 11) && count == 0)
            {
                return true;
            }
        } else
        {
            // Buy mode allows one more while the money covers count + 1 units at the buy price.
            // Example: price 50 and 120 points allow count 1 to 2 (100 ≤ 120), but not 2 to 3 (150
            // > 120).
            int points = resources.getPoints();
            if (points >= BattleActionPanel.calcPrice(itemList.getItems()[itemList.getCursor()].stage, false, 0, 100) * (count + 1))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * 调整买卖数量，确认或取消交易
     * @param key 按键键值
     * @param isSellMode 是否为卖出界面
     * @param isRepeat 是否为按住按键的连续触发
     */
    private void adjustCount(int key, boolean isSellMode, boolean isRepeat)
    {
        // Left and right change the count, never below 0 and only as canIncrease allows. Confirm
        // and back are ignored on repeats, so holding a key only changes the number and never
        // sells, buys or closes the panel.
        switch (key)
        {
            case 15:
                if (buyCount > 0)
                {
                    buyCount--;
                    return;
                }
                break;
            case 16:
                if (canIncrease(isSellMode, buyCount))
                {
                    buyCount++;
                    return;
                }
                break;
            case 17:
            case 19:
                if (isRepeat)
                {
                    return;
                }
                // A confirm with a count of 0 does nothing, and the panel stays open.
                if (this.buyCount > 0)
                {
                    if (isSellMode)
                    {
                        //物品卖给商人
                        Task item = itemList.getItems()[itemList.getCursor()];
                        int count = this.buyCount;
                        Inventory setting = this.resources;
                        boolean failed;
                        // Only items whose progress is 0, 1, 4 or 5 can be sold. The sell price
                        // times the count is added before the units are removed. Example: sell
                        // price 30, count 4 adds 120 points.
                        switch (item.progress)
                        {
                            case 0:
                            case 1:
                            case 4:
                            case 5:
                            {
                                int unitPrice = BattleActionPanel.calcPrice(item.stage, true, 0, 100);
                                setting.addPoints(unitPrice * count);
                                setting.removeItem(item, count);
                                failed = false;
                                break;
                            }
                            default:
                                failed = true;
                                break;
                        }
                        if (!failed)
                        {
                            onEvent(new String[]{"成功卖出 " + itemList.getItems()[itemList.getCursor()].name + "X" + buyCount,
                                    "获得金钱：" + BattleActionPanel.calcPrice(itemList.getItems()[itemList.getCursor()].stage, true, 0, 100) * buyCount}, (byte)1);
                            // refreshMenu rebuilds the page so the list shows the lower stock. The
                            // message was built before that, from the old list.
                            refreshMenu();
                        } else
                        {
                            onEvent(new String[]{"操作失败！"}, (byte)1);
                        }
                    } else
                    {
                        // BattleActionPanel.buy returns 0 for success, 1 for a full bag and 2 for
                        // too little money. Any other value shows no message, but the panel still
                        // closes below.
                        byte info = BattleActionPanel.buy(itemList.getItems()[itemList.getCursor()], this.buyCount, this.resources, 0, 100);

                        if (info == 0)
                        {
                            onEvent(new String[]{"成功购买 " + itemList.getItems()[itemList.getCursor()].name + "X" + buyCount,
                                    "失去金钱：" + BattleActionPanel.calcPrice(itemList.getItems()[itemList.getCursor()].stage, false, 0, 100) * buyCount}, (byte)1);
                        } else if (info == 2)
                        {
                            onEvent(new String[]{"操作失败！金额不足！"}, (byte)1);
                        } else if (info == 1)
                        {
                            onEvent(new String[]{"操作失败！背包已满！"}, (byte)1);
                        }
                    }

                    // After any confirmed trade, the panel closes, the count resets and the list
                    // takes keys again.
                    pendingAction = false;
                    this.buyCount = 0;
                    itemList.setEnabled(true);
                    return;
                }
                break;
            case 18:
                if (isRepeat)
                {
                    return;
                }
                // Back cancels the panel without a trade.
                pendingAction = false;
                this.buyCount = 0;
                itemList.setEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * 物品数量与价格面板
     * @param g
     * @param onSell 是否为卖出界面
     */
    private void drawBuyPanel(Graphics g, boolean onSell)
    {
        // These are created only on first use. images is shared with other screens, so it is
        // loaded here unless it already holds this panel's four images.
        if (priceDisplay == null)
            priceDisplay = new int[3];
        // The panel uses four images in this order: labels, arrow, digits, corner.
        if (images == null || images.length != 4)
            images = new Image[]{MathUtil.loadImage("/res/ui/danwei.png"),
                            MathUtil.loadImage("/res/ui/item.png"),
                            MathUtil.loadImage("/res/ui/num4.png"),
                            MathUtil.loadImage("/res/ui/or.png")};

        // The panel's window is fixed at 100,45 and is 120 by 110. x is later reused as the end of
        // the drawn count.
        int x = 100;
        int y = 45;

        //取到价格
        priceDisplay[0] = BattleActionPanel.calcPrice(itemList.getItems()[itemList.getCursor()].stage, onSell, 0, 100);
        // Row values are unit price, count and total. Example: unit 40, count 3 gives a total of
        // 120.
        priceDisplay[1] = buyCount;
        priceDisplay[2] = priceDisplay[0] * buyCount;
        //背景
        Game.frameRenderer.drawWindow(g, 100, 45, 120, 110);
        // Both halves of the corner image are drawn at the bottom corners, frame 1 on the right
        // and frame 0 on the left.
        MathUtil.drawRegion(g, images[3], 215 - images[3].getWidth() / 2, 150
                - images[3].getHeight(), images[3].getWidth() / 2, images[3].getHeight(), 1, 1);
        MathUtil.drawRegion(g, images[3], 105, 150
                - images[3].getHeight(), images[3].getWidth() / 2, images[3].getHeight(), 0, 1);
        y += 15;
        // Each row draws frame i of the three-frame label strip and then its number. The digit
        // strip has 11 frames.
        for (int i = 0; i < 3; i++)
        {
            MathUtil.drawRegion(g, images[0], 135, y, images[0].getWidth() / 3, images[0].getHeight(), i, 1);
            MathUtil.drawNumber(g, images[2], priceDisplay[i], 155 + images[0].getWidth() / 3, y + 2, 11);
            y += images[0].getHeight() + 5;
        }
        menuY += 10;

        // The left arrow shows only while the count can go down.
        if (buyCount > 0)
        {
            MathUtil.drawRegion(g, images[1], 150 - images[1].getWidth() / 2, y, images[1].getWidth() / 2, images[1].getHeight(), 0, 1);
        }

        // In buy mode, when not even one unit can be paid for, a centred "not enough money" text
        // replaces the count.
        if (!onSell && !canIncrease(onSell, buyCount) && buyCount == 0)
        {
            g.setColor(0xffffff);
            g.drawString("余额不足！", 100 + (120 - g.getFont().stringWidth("余额不足！")) / 2, y + 2, 0);
        } else
        {
            // drawNumber returns where the number ends, so the right arrow sits just after the
            // count. When the text branch ran, x is still 100.
            x = MathUtil.drawNumber(g, images[2], buyCount, 160, y + 2, 11);
        }
        if (canIncrease(onSell, buyCount))
        {
            MathUtil.drawRegion(g, images[1], x + 10, y, images[1].getWidth() / 2, images[1].getHeight(), 1, 1);
        }
    }

    /**
     * 选人模式的按键处理<br>
     * @return 切换了角色时返回1
     */
    private int handleRoleChoiceKey(int key)
    {
        // Party member selection shared by the points, skills and potion pages. Left and right
        // wrap selectedIndex2 over memberIds and reload player. The return value of 1 tells the
        // caller to refresh for the new member.
        switch (key)
        {
            case 15:
                selectedIndex2--;
                if (selectedIndex2 < 0)
                {
                    selectedIndex2 = memberIds.length - 1;
                }
                player = game.party.getAvatar(memberIds[selectedIndex2]);
                return 1;
            case 16:
                selectedIndex2++;
                if (selectedIndex2 >= memberIds.length)
                {
                    selectedIndex2 = 0;
                }
                player = game.party.getAvatar(memberIds[selectedIndex2]);
                return 1;
            // Confirm ends member choice and hands keys to the page's list; it returns 0 because
            // the member did not change.
            case 17:
            case 19:
                //确定键选中角色
                choosingRole = false;
                if (itemList != null)
                {
                    itemList.setEnabled(true);
                }
                return 0;
            // Back leaves the page through popState.
            case 18:
                popState();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * 加减点并更新派生属性<br>
     */
    private final void addPoint(int index, int delta)
    {
        // delta is +1 or -1 and moves one point between remaining and used. Column 1 holds derived
        // values: row 0 × 11, row 1 × 13, row 2 × 4 + row 3, row 3 × 4 and row 4 × 3 / 20. Row 4
        // column 2 comes from calcDerivedValue(row 4, row 2, row 1), and row 4 is refreshed in
        // every case.
        pointValues[index][0] += delta;
        // One point moves between the two counters, so remainderPoint + usedPoint stays equal to
        // the potential read in initPoints.
        remainderPoint -= delta;
        usedPoint += delta;
        // Example for row 2 with base 5 and row 3 at 3: adding one point makes row 2 equal 6, and
        // its derived value is 6 × 4 + 3 = 27. The row 4 derived value uses integer division, so
        // 19 × 3 / 20 = 2.
        switch (index + 1)
        {
            case 1:
                pointValues[index][1] = pointValues[index][0] * 11;
                pointValues[4][1] = pointValues[4][0] * 3 / 20;
                pointValues[4][2] = Role.calcDerivedValue(pointValues[4][0], pointValues[2][0], pointValues[1][0]);
                return;
            case 2:
                pointValues[index][1] = pointValues[index][0] * 13;
                pointValues[4][1] = pointValues[4][0] * 3 / 20;
                pointValues[4][2] = Role.calcDerivedValue(pointValues[4][0], pointValues[2][0], pointValues[1][0]);
                return;
            case 3:
                pointValues[index][1] = pointValues[index][0] * 4 + pointValues[3][0];
                pointValues[4][1] = pointValues[4][0] * 3 / 20;
                pointValues[4][2] = Role.calcDerivedValue(pointValues[4][0], pointValues[2][0], pointValues[1][0]);
                return;
            case 4:
                // Changing row 3 also changes row 2's derived value, since that value adds row 3's
                // base.
                pointValues[2][1] = pointValues[2][0] * 4 + pointValues[3][0];
                pointValues[index][1] = pointValues[index][0] * 4;
                pointValues[4][1] = pointValues[4][0] * 3 / 20;
                pointValues[4][2] = Role.calcDerivedValue(pointValues[4][0], pointValues[2][0], pointValues[1][0]);
                return;
            case 5:
                pointValues[2][1] = pointValues[2][0] * 4 + pointValues[3][0];
                pointValues[index][1] = pointValues[4][0] * 3 / 20;
                pointValues[index][2] = Role.calcDerivedValue(pointValues[4][0], pointValues[2][0], pointValues[1][0]);
                break;
            default:
                break;
        }
    }

    /**
     * 增加加点数<br>
     */
    private void incPoint()
    {
        //剩余点数有才行
        if (choosingRole || remainderPoint == 0 || usedPoint >= player.getPotential()) return;
        // A point is added only outside member choice, with points left and fewer spent than the
        // potential. Example: potential 5 allows five presses.
        addPoint(pointCursor, 1);
    }

    //减少一点，不能低于已确认的点数
    private void decPoint()
    {
        // Removing stops at the player's confirmed base stat for the row. Example: confirmed 10
        // and pending 12 allow two presses.
        if (choosingRole || pointValues[pointCursor][0] <= player.getStat(pointCursor + 1, 0) || (remainderPoint == 0 && usedPoint <= 0))
        {
            return;
        }
        addPoint(pointCursor, -1);
    }

    /**
     * Creates the three slots on first use, then empties all of them without giving anything back
     * to the bag. Callers that must keep items, such as the back key, return them first. The
     * cursor goes back to slot 0.
     */
    private void setSlot(int index, Task item)
    {
        if (slots == null)
        {
            slots = new Task[3];
        }
        //先全部清空
        for (int i = 0; i < slots.length; i++)
        {
            slots[i] = null;
        }
        selectedIndex2 = 0;
        // A non-null item is placed in slot 0 and one unit of it is taken from the bag.
        if (item != null)
        {
            selectedIndex2 = 0;
            slots[0] = item;
            resources.removeItem(item, 1);
        }
    }

    /**
     * 按住按键时的连续处理
     */
    public final boolean handleRepeatKey(int key)
    {
        // Counts calls since the last handleKey. The first nine are ignored, and from the tenth on
        // each call acts, which gives a pause before a held key starts repeating.
        inputTicks++;
        if (inputTicks < 10) return false;
        switch (getState())
        {
            // On the points page, holding left or right adds or removes one point per call.
            case 3:
                switch (key)
                {
                    case 15://左
                        //减点
                        decPoint();
                        return true;
                    case 16://右
                        incPoint();
                        return true;
                    default:
                        return false;
                }
            case 6:
            case 8:
            case 10:
                // Trade pages pass true for a repeat, so holding only changes the count.
                if (pendingAction)
                {
                    adjustCount(key, true, true);
                }
                return false;
            case 7:
            case 9:
            case 11:
                if (pendingAction)
                {
                    adjustCount(key, false, true);
                }
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Maps a party member id to a frame 0..2 of the three-frame portrait and name strips: 20 gives
     * 1, 23 gives 2 and any other id gives 0. Example: id 5 gives frame 0.
     */
    public static int typeIndex(int type)
    {
        return type == 20 ? 1 : (type == 23 ? 2 : 0);
    }

    /**
     * 初始化加点数据<br>
     */
    private void initPoints()
    {
        // The icon strip holds one frame per attribute row, and paint reads its height divided by
        // 5.
        addPointIcon = MathUtil.loadImage("/res/ui/addPoint.png");
        // Every call restarts the allocation from the player's current potential with nothing
        // spent.
        remainderPoint = player.getPotential();
        usedPoint = 0;
        // Column 0 is each stat's base value (sub-index 0). Column 1 is a derived value from
        // sub-index 3 for stats 1-2, 2 for stats 3-4 and 4 for stat 5. Row 4 also has a column 2
        // from sub-index 2. addPoint and paint depend on this shape.
        pointValues = new int[][]
                {
                        {player.getStat(1, 0), player.getStat(1, 3)},
                        {player.getStat(2, 0), player.getStat(2, 3)},
                        {player.getStat(3, 0), player.getStat(3, 2)},
                        {player.getStat(4, 0), player.getStat(4, 2)},
                        {player.getStat(5, 0), player.getStat(5, 4), player.getStat(5, 2)}
                };
        GameMode.setBusy(true);
    }

    //载入队伍信息与角色面板图片
    private void loadPartyImages()
    {
        // Reloads the party and clamps the shared cursor, because selectedIndex2 may be left over
        // from a page with more rows. Example: a cursor of 3 with two members becomes 0.
        memberIds = game.party.getMemberIds();
        Game.log(memberIds + "plistplist");
        if (selectedIndex2 >= memberIds.length)
        {
            selectedIndex2 = 0;
        }
        // Pages built on this method start in member choice.
        choosingRole = true;
        player = game.party.getAvatar(memberIds[selectedIndex2]);
        // Slot 7 depends on the state, so restoreState must set the state before calling this.
        // Other states leave slot 7 null.
        images = new Image[15];
        images[0] = MathUtil.loadImage("/res/ui/pSel.png");
        images[1] = MathUtil.loadImage("/res/ui/name.png");
        images[2] = MathUtil.loadImage("/res/ui/blood.png");
        images[3] = MathUtil.loadImage("/res/ui/num4.png");
        images[4] = MathUtil.loadImage("/res/ui/item.png");
        images[5] = MathUtil.loadImage("/res/ui/attrib.png");
        images[6] = MathUtil.loadImage("/res/ui/exp.png");
        images[8] = MathUtil.loadImage("/res/ui/grade.png");
        images[9] = MathUtil.loadImage("/res/ui/blood_blue.png");
        images[10] = MathUtil.loadImage("/res/ui/blood_red.png");
        images[11] = MathUtil.loadImage("/res/ui/blood_frame.png");
        images[12] = MathUtil.loadImage("/res/ui/blood_green_d.png");
        images[13] = MathUtil.loadImage("/res/ui/blood_green.png");
        images[14] = MathUtil.loadImage("/res/ui/blood_greenF.png");
        switch (this.getState())
        {
            case 3:
                images[7] = MathUtil.loadImage("/res/ui/ptd.png");
                return;
            case 14:
                images[7] = MathUtil.loadImage("/res/ui/jinengdian.png");
                return;
            case 23:
                images[7] = MathUtil.loadImage("/res/ui/yuanbao.png");
                break;
            default:
                break;
        }
    }

    //画左右闪动的箭头
    public static int drawBlink(Graphics g, int leftX, int rightX, int y, Image src, int tick)
    {
        // tick goes up once per call and is returned for the caller to store. In a 12-call cycle,
        // the arrows sit at their base positions for 6 calls and 5 pixels further out for 6.
        // Example: tick 5 becomes 6, and 6 % 12 = 6 draws them moved out.
        tick++;
        if (tick % 12 < 6)
        {
            MathUtil.drawRegion(g, src, leftX, y, src.getWidth() >> 1, src.getHeight(), 0, 1);
            MathUtil.drawRegion(g, src, rightX, y, src.getWidth() >> 1, src.getHeight(), 1, 1);
        } else
        {
            MathUtil.drawRegion(g, src, leftX - 5, y, src.getWidth() >> 1, src.getHeight(), 0, 1);
            MathUtil.drawRegion(g, src, rightX + 5, y, src.getWidth() >> 1, src.getHeight(), 1, 1);
        }
        return tick;
    }

    //画角色面板
    private int drawPlayerRow(Graphics g, int y, boolean hasDetail)
    {
        // The blink counter is scrollOffset, which the banner also advances by 3 per paint. On
        // pages that show both, the arrows change phase faster.
        if (choosingRole)
        {
            scrollOffset = drawBlink(g, 10, 10 + images[1].getWidth() / 3 + images[4].getWidth() / 2, y, images[4], scrollOffset);
        }
        // The name and stats start to the right of the left arrow, that is 20 plus half the arrow
        // image's width.
        int baseX = 10 + (10 + images[4].getWidth() / 2);
        // The portrait at x 220 and the name at the left both use the frame chosen by typeIndex
        // for the selected member.
        MathUtil.drawRegion(g, images[0], 220, y, images[0].getWidth() / 3, images[0].getHeight(), typeIndex(memberIds[selectedIndex2]), 1);
        MathUtil.drawRegion(g, images[1], baseX - 10, y, images[1].getWidth() / 3, images[1].getHeight(), typeIndex(memberIds[selectedIndex2]), 1);
        if (hasDetail)
        {
            g.drawImage(images[8], baseX - 10, y + images[1].getHeight(), 0);
            // 等级
            MathUtil.drawNumber(g, images[3], player.getLevel(), baseX + images[8].getWidth() - 10, y + images[1].getHeight() + 2, 11);
        }
        // The attribute strip has six rows. This draws row 0 beside current/max hp and row 1
        // beside current/max mp.
        MathUtil.drawRegion(g, images[5], baseX + images[4].getWidth() / 2 + images[1].getWidth() / 3 - 5, y, images[5].getWidth(), images[5].getHeight() / 6, 0, 0);
        MathUtil.drawNumberAligned(g, images[3], player.getHp(), player.getMaxHp(),
                baseX + images[4].getWidth() / 2 + images[1].getWidth() / 3 + images[5].getWidth() - 5, y + 3, 11, 10);
        MathUtil.drawRegion(g, images[5], baseX + images[4].getWidth() / 2 + images[1].getWidth() / 3 - 5, y + images[5].getHeight() / 6,
                images[5].getWidth(), images[5].getHeight() / 6, 1, 0);
        MathUtil.drawNumberAligned(g, images[3], player.getMp(), player.getMaxMp(),
                baseX + images[4].getWidth() / 2 + images[1].getWidth() / 3 + images[5].getWidth() - 5, y + 6 + images[3].getHeight(), 11, 10);
        g.drawImage(images[6], baseX + images[4].getWidth() / 2 + images[1].getWidth() / 3 - 5,
                y + (images[5].getHeight() / 6 << 1) + 1, 0);
        MathUtil.drawNumberAligned(g, images[3], player.getExpCurrent(), player.getExpToNext(),
                baseX + images[4].getWidth() / 2 + images[1].getWidth() / 3 - 5 + images[6].getWidth(),
                y + (images[5].getHeight() / 6 << 1) + 1 + 3, 11, 10);
        // Returns the y just below the 30-pixel-high block so the caller can place the next part
        // under it.
        return y + 25 + 5;
    }

    public final void paint(Graphics g)
    {
        switch (this.getState())
        {
            // The map menu is drawn over a dark mask, with no full background.
            case 0:
                FrameRenderer.drawBlackMask(g);
                mapMenu.paint(g);
                return;
            case 1:
            case 5:
            case 20:
            case 24:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;

            // Points page: the member block, then points left, then five attribute rows in two
            // columns at x 30 and 170. A cursor arrow appears only after a member is chosen.
            case 3:
            {
                //背景
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                int y = drawPlayerRow(g, 10, true);
                Game.frameRenderer.drawWindow(g, 5, y + 10, 310, 240 - y - 75);
                y += 15;
                g.drawImage(images[7], 20, y, 0);
                MathUtil.drawNumber(g, images[3], remainderPoint, 20 + images[7].getWidth(), y + 2, 11);
                y += images[7].getHeight() + 5;
                // h is one frame of the five-frame attribute icon strip. It is also used to centre
                // the arrow on the row.
                int h = addPointIcon.getHeight() / 5;
                //第一项
                if (pointCursor == 0 && !choosingRole)
                {
                    MathUtil.drawRegion(g, images[4], 30 - (images[4].getWidth() >> 1), y + (h - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                MathUtil.drawRegion(g, addPointIcon, 30, y, addPointIcon.getWidth(), h, 0, 0);
                int x = 30 + (addPointIcon.getWidth() + 5);
                MathUtil.drawNumber(g, images[3], pointValues[0][0], x, y + 2, 11);
                //第二项
                if (pointCursor == 1 && !choosingRole)
                {
                    MathUtil.drawRegion(g, images[4], 170 - (images[4].getWidth() >> 1), y + (h - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                MathUtil.drawRegion(g, addPointIcon, 170, y, addPointIcon.getWidth(), h, 1, 0);
                x = 170 + (addPointIcon.getWidth() + 5);
                MathUtil.drawNumber(g, images[3], pointValues[1][0], x, y + 2, 11);

                y += addPointIcon.getHeight() / 5 + 5;
                //第三项
                if (pointCursor == 2 && !choosingRole)
                {
                    MathUtil.drawRegion(g, images[4], 30 - (images[4].getWidth() >> 1), y + (h - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                MathUtil.drawRegion(g, addPointIcon, 30, y, addPointIcon.getWidth(), h, 2, 0);
                x = 30 + (addPointIcon.getWidth() + 5);
                MathUtil.drawNumber(g, images[3], pointValues[2][0], x, y + 2, 11);
                //第四项
                if (pointCursor == 3 && !choosingRole)
                {
                    MathUtil.drawRegion(g, images[4], 170 - (images[4].getWidth() >> 1), y + (h - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                MathUtil.drawRegion(g, addPointIcon, 170, y, addPointIcon.getWidth(), h, 3, 0);
                x = 170 + (addPointIcon.getWidth() + 5);
                MathUtil.drawNumber(g, images[3], pointValues[3][0], x, y + 2, 11);
                //第五项
                y += addPointIcon.getHeight() / 5 + 5;
                if (pointCursor == 4 && !choosingRole)
                {
                    MathUtil.drawRegion(g, images[4], 30 - (images[4].getWidth() >> 1), y + (h - images[4].getHeight()) / 2, images[4].getWidth() >> 1, images[4].getHeight(), 1, 1);
                }
                MathUtil.drawRegion(g, addPointIcon, 30, y, addPointIcon.getWidth(), h, 4, 0);
                x = 30 + (addPointIcon.getWidth() + 5);
                MathUtil.drawNumber(g, images[3], pointValues[4][0], x, y + 2, 11);

                //分隔线与派生属性
                Game.frameRenderer.drawHorizontalLine(g, 10, y + 5 + h, 300, 1);
                y += h + 10;
                int rowH = images[5].getHeight() / 6;
                MathUtil.drawRegion(g, images[5], 30, y, images[5].getWidth(), rowH, 0, 0);
                x = 30 + images[5].getWidth();
                MathUtil.drawNumber(g, images[3], pointValues[0][1], x, y + 3, 11);
                MathUtil.drawRegion(g, images[5], 170, y, images[5].getWidth(), rowH, 1, 0);
                x = 170 + images[5].getWidth();
                MathUtil.drawNumber(g, images[3], pointValues[1][1], x, y + 3, 11);
                y += rowH + 5;
                MathUtil.drawRegion(g, images[5], 30, y, images[5].getWidth(), rowH, 2, 0);
                x = 30 + images[5].getWidth();
                MathUtil.drawNumber(g, images[3], pointValues[2][1], x, y + 3, 11);
                MathUtil.drawRegion(g, images[5], 170, y, images[5].getWidth(), rowH, 3, 0);
                x = 170 + images[5].getWidth();
                MathUtil.drawNumber(g, images[3], pointValues[3][1], x, y + 3, 11);
                y += rowH + 5;
                MathUtil.drawRegion(g, images[5], 30, y, images[5].getWidth(), rowH, 4, 0);
                x = 30 + images[5].getWidth();
                MathUtil.drawNumber(g, images[3], pointValues[4][1], x, y + 3, 11);
                MathUtil.drawRegion(g, images[5], 170, y, images[5].getWidth(), rowH, 5, 0);
                x = 170 + images[5].getWidth();
                MathUtil.drawNumber(g, images[3], pointValues[4][2], x, y + 3, 11);
                drawBottomBar(g, true, true);
                break;
            }

            case 4:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;
            // State 21 draws like a sell page, but only the handler for states 6, 8 and 10 opens
            // the panel.
            case 6:
            case 8:
            case 10:
            case 21:
                //背景
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                if (pendingAction)
                {
                    //显示卖出数量操作界面
                    drawBuyPanel(g, true);
                }
                drawBottomBar(g, true, true);
                break;
            case 7:
            case 9:
            case 11:
                //背景
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                if (pendingAction)
                {
                    //显示购买数量操作界面
                    drawBuyPanel(g, false);
                }
                drawBottomBar(g, true, true);
                break;

            //合成面板
            case 12:
            {
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                g.drawImage(images[0], titleBar.getX() + 10, titleBar.getY() + titleBar.getHeight() + 18, 0);

                int pos_y = titleBar.getY() + titleBar.getHeight() + 30 + images[0].getHeight();
                for (int i = 0; i < 3; i++)
                {
                    Game.frameRenderer.drawCornerFrame(g, titleBar.getX() + 10, pos_y + i * 35, titleBar.getWidth() - 20, 30);
                    if (i == selectedIndex2)
                    {
                        MathUtil.drawRegion(g, cursorImage, titleBar.getX() + 20, pos_y + i * 35 + (30 - cursorImage.getHeight()) / 2, cursorImage.getWidth() / 2, cursorImage.getHeight(), 1, 1);
                    }
                    if (slots[i] != null)
                    {
                        g.setColor(slots[i].color);
                        if (slots[i].type == 1)
                        {
                            if (equipIcon == null)
                            {
                                equipIcon = new Sprite(MathUtil.loadImage("/res/ui/equipmentIcon.png"), 25, 25);
                            }
                            equipIcon.setFrameIndex(SelectionPanel.iconIndexOf((Equipment)slots[i]));
                            equipIcon.setPosition(titleBar.getX() + 30, pos_y + i * 35 + 1);//icon的位置
                            equipIcon.draw(g);
                        } else
                        {
                            comboIcon.setFrameIndex(slots[i].kind);
                            comboIcon.setPosition(titleBar.getX() + 30, pos_y + i * 35 + 1);
                            comboIcon.draw(g);
                        }
                        // Equipment shows getName() while other items show the name field; the
                        // text colour comes from the item.
                        g.drawString(slots[i].type == 1 ? slots[i].getName() : slots[i].name, titleBar.getX() + 30 + 30, pos_y + i * 35 + (30 - g.getFont().getHeight()) / 2, 0);
                    }
                }
                drawBottomBar(g, true, true);
                break;
            }
            //锻造面板
            case 13:
            {
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                int height = 2 + images[0].getHeight() / 3;
                int pos_y = titleBar.getY() + titleBar.getHeight() + images[0].getHeight() / 3 - 2;
                for (int i = 0; i < 3; i++)
                {
                    MathUtil.drawRegion(g, images[0], titleBar.getX() + 20, pos_y + i * (height + 35), images[0].getWidth(), images[0].getHeight() / 3, i > 1 ? 1 : i, 0);
                    Game.frameRenderer.drawCornerFrame(g, 80, pos_y + i * (height + 35), 230, 35);
                    if (i == selectedIndex2)
                    {
                        MathUtil.drawRegion(g, cursorImage, 82, pos_y + i * (height + 35) + (35 - cursorImage.getHeight()) / 2, cursorImage.getWidth() / 2, cursorImage.getHeight(), 1, 1);
                    }
                    if (slots[i] != null)
                    {
                        g.setColor(slots[i].color);
                        if (slots[i].type == 1)
                        {
                            if (equipIcon == null)
                            {
                                equipIcon = new Sprite(MathUtil.loadImage("/res/ui/equipmentIcon.png"), 25, 25);
                            }
                            equipIcon.setFrameIndex(SelectionPanel.iconIndexOf((Equipment)slots[i]));
                            equipIcon.setPosition(90, pos_y + i * (height + 35) + 5);//icon的位置
                            equipIcon.draw(g);
                        } else
                        {
                            comboIcon.setFrameIndex(slots[i].kind);
                            comboIcon.setPosition(90, pos_y + i * (height + 35) + 5);
                            comboIcon.draw(g);
                        }
                        g.drawString(slots[i].type == 1 ? slots[i].getName() : slots[i].name, 120, pos_y + i * (height + 35) + (35 - g.getFont().getHeight()) / 2, 0);
                    }
                }
                drawBottomBar(g, true, true);
                break;
            }
            // Skills page: the member block without level detail, placed under the title bar.
            case 14:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                drawPlayerRow(g, titleBar.getY() + titleBar.getHeight() + 5, false);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;
            //系统菜单
            case 15:
            {
                FrameRenderer.drawBlackMask(g);
                int[] iconFrames = new int[]{0, 1, 2, 3, 5, 7, 8};
                Game.frameRenderer.drawWindow(g, menuX, menuY, menuWidth, menuHeight + 20);
                //循环显示每个菜单
                for (int i = 0; i < iconFrames.length; i++)
                {
                    if (i == 4)
                    {
                        //音乐开关
                        if (!Game.musicOn)
                        {
                            MathUtil.drawRegion(g, menuIcons, menuX + 10 + cursorImage.getWidth(),
                                    menuY + 10 + (10 + menuIcons.getHeight() / 9) * (i), menuIcons.getWidth(), menuIcons.getHeight() / 9, 4, 0);
                        } else
                        {
                            MathUtil.drawRegion(g, menuIcons, menuX + 10 + cursorImage.getWidth(),
                                    menuY + 10 + (10 + menuIcons.getHeight() / 9) * (i), menuIcons.getWidth(), menuIcons.getHeight() / 9, iconFrames[i], 0);
                        }
                    } else if (i == 5)
                    {
                        if (!Game.weatherOn)
                        {
                            MathUtil.drawRegion(g, menuIcons, menuX + 10 + cursorImage.getWidth(),
                                    menuY + 10 + (10 + menuIcons.getHeight() / 9) * (i), menuIcons.getWidth(), menuIcons.getHeight() / 9, 6, 0);
                        } else
                        {
                            MathUtil.drawRegion(g, menuIcons, menuX + 10 + cursorImage.getWidth(),
                                    menuY + 10 + (10 + menuIcons.getHeight() / 9) * (i), menuIcons.getWidth(), menuIcons.getHeight() / 9, iconFrames[i], 0);
                        }
                    } else
                    {
                        MathUtil.drawRegion(g, menuIcons, menuX + 10 + cursorImage.getWidth(),
                                menuY + 10 + (10 + menuIcons.getHeight() / 9) * (i), menuIcons.getWidth(), menuIcons.getHeight() / 9, iconFrames[i], 0);
                    }
                    // Rows are 10 + one frame height apart, starting 10 pixels below menuY, and
                    // the cursor uses the right half of the item image.
                    if (this.selectedIndex2 == i)
                    {
                        MathUtil.drawRegion(g, cursorImage, menuX + 10,
                                menuY + 10 + (10 + menuIcons.getHeight() / 9) * (i), cursorImage.getWidth() / 2, cursorImage.getHeight(), 1, 1);
                    }
                }
                break;
            }
            case 16:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                if (subMenu != null)
                {
                    subMenu.paint(g);
                }
                drawBottomBar(g, true, true);
                break;
            case 17://快捷帮助
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                helpPage.paint(g);
                break;
            case 22:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;
            case 23:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                drawPlayerRow(g, 10, true);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;
            case 26:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;
            // The labels must stay in the same order as the shopIndex cases in handleKey.
            case 27:
                Game.frameRenderer.drawChoiceMenu(g, "商城", new String[]
                {
                        "短信商城", "神秘商店", "领取奖励", "随身合成", "随身锻造"
                }, 160, 120, 0xffffff, shopIndex);
                break;
            case 28:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                if (pendingAction)
                {
                    drawBuyPanel(g, false);
                }
                drawBottomBar(g, true, true);
                break;
            case 29:
                Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
                titleBar.draw(g);
                itemList.draw(g);
                drawBottomBar(g, true, true);
                break;
            // Return-to-title prompt. The colour is saved and restored so later drawing keeps the
            // caller's colour. Both boxes are sized to two glyphs and drawn at the bottom corners
            // beside the yes and no labels.
            case 31:
            {
                int color = g.getColor();
                g.setColor(0);
                g.fillRect(0, 0, 320, 240);
                g.setColor(0xffffff);
                g.drawString("是否返回主菜单", (320 - MathUtil.font.stringWidth("是否返回主菜单")) / 2 + 3, 240 / 2, 0);
                g.drawString("是", 0 + 6, 240 - MathUtil.fontHeight, 0);
                g.drawString("否", 320 - MathUtil.font.stringWidth("否") - 3 - 3, 240 - MathUtil.fontHeight, 0);
                g.drawRect(0, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);
                g.drawRect(320 - MathUtil.font.stringWidth("否否") - 3, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);
                g.setColor(color);
                break;
            }
            default:
                break;
        }

        // The banner is drawn over whatever page is shown. Its box spans fontHeight + 10 pixels,
        // with five-line borders at top and bottom.
        if (this.hasScrollText)
        {
            int y = 210 - MathUtil.fontHeight - 10;
            //背景
            g.setColor(0x0c1b69);
            g.fillRect(3, y, 320 - 6, MathUtil.fontHeight + 10);
            //边框 上下
            g.setColor(0x563c35);
            for (int i = 0; i < 5; i++)
            {
                g.drawLine(3, y + i, 3 + (320 - 6) - 1, y + i);
                g.drawLine(3, y + MathUtil.fontHeight + 10 - i, 3 + (320 - 6) - 1, y + MathUtil.fontHeight + 10 - i);
            }
            y += 5;
            g.setColor(0x00ff00);
            g.setFont(MathUtil.font);

            // The text starts at x 315 and moves 3 pixels left per paint. Once the offset reaches
            // 310 plus the width, the whole string has passed x 5 and it starts again. Example:
            // width 200 restarts at 510, after 170 paints.
            if (this.scrollOffset >= 320 - 10 + this.scrollTextWidth)
            {
                this.scrollOffset = 0;
            }
            g.setClip(5, y, 320 - 10, MathUtil.font.getHeight());
            // The clip hides text left of x 5 and right of x 315.
            g.drawString(this.scrollText, (320 - 5) - scrollOffset, y, Graphics.TOP | Graphics.LEFT);
            // Restoring the full clip keeps the dialog drawn next from being cut to the banner
            // strip.
            g.setClip(0, 0, 320, 240);
            this.scrollOffset += 3;
        }

        // The dialog is drawn last so it sits above the page and the banner.
        if (dialogShown)
        {
            dialog.render(g);
        }
    }

    /**
     * 菜单释放内存<br>
     */
    public final void release()
    {
        // Drops the page widgets and the banner. The dialog, images and other loaded pictures are
        // kept.
        if (titleBar != null)
        {
            titleBar.release();
            titleBar = null;
        }

        if (itemList != null)
        {
            itemList.reset();
            itemList = null;
        }

        if (mapMenu != null)
        {
            mapMenu = null;
        }

        hasScrollText = false;
        scrollText = null;
    }

    private void refreshMenu()
    {
        // Rebuilds the current page, passing the current tab as the parameter. After a sale this
        // reloads the list with the new stock.
        restoreState(getState(), titleBar != null ? titleBar.getValue() : 0);
    }

    /**
     * 切换到指定状态并创建对应界面
     * @param state 状态值
     * @param params 状态参数
     */
    final void restoreState(int state, int params)
    {
        // The state is set before anything is built, because loadPartyImages and drawBottomBar
        // read getState().
        setState(state);
        // Each page starts without a banner; pages that use one set their own below.
        hasScrollText = false;
        scrollText = null;

        // The old title bar and list are released and dropped before the new ones are built, so no
        // page keeps the previous page's widgets.
        if (titleBar != null)
        {
            titleBar.release();
            titleBar = null;
        }

        if (itemList != null)
        {
            itemList.reset();
            itemList = null;
        }

        // Leaving the map menu drops it and calls GameMode.setBusy(true).
        if (mapMenu != null)
        {
            mapMenu = null;
            GameMode.setBusy(true);
        }

        switch (state)
        {
            // Map menu: params sets its cursor.
            case 0:
                //产生地图菜单对象
                mapMenu = new MapMenuScreen(this, MathUtil.loadImage("/res/ui/mapMenuIcon.png"), MathUtil.loadImage("/res/ui/mapMenuStr.png"));
                //设置光标位值
                mapMenu.setValue(params);
                return;
            //背包
            case 1:
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/packTitle.png"), 0, 4, 0);
                titleBar.setValue(params);
                titleBar.setStyle(3);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.listItems(params), params, 1, 0);
                return;
            //加点
            case 3:
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(4);
                loadPartyImages();
                initPoints();
                setScrollText("左右选择人物，确定或中键选择进入加点。按返回键返回上一层菜单；上下选择加点的项，左右进行加点操作（按住不动快速加点），只有按中键或确认键才成功确定加点。按返回键选择人物。");
                return;
            //人物装备
            case 4:
                itemList = new SelectionPanel();
                itemList.setBounds(10, 20, 300, 210);
                itemList.setItemList(null, 1, 4, params);
                itemList.setCursorRow(params);
                loadHero();
                return;
            //任务
            case 5:
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/missType.png"), 0, 2, 0);
                titleBar.setStyle(3);
                titleBar.setValue(0);
                itemList.resetScroll(0);
                itemList.setCursorRow(0);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(game.taskManager.getTasksByType(params), -1, 5, 0);
                itemList.setEnabled(true);
                return;
            // Sell list of bag category 0; the count and the panel flag start cleared.
            case 6:
                buyCount = 0;
                pendingAction = false; //初始为不可点击状态
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(3);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.listItems(0), 0, 6, 0);
                return;
            // Buy list from resources.getItemsOfKind(0).
            case 7:
                buyCount = 0;
                pendingAction = false; //初始为不可点击状态
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(3);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getItemsOfKind(0), 0, 7, 0);
                return;
            // States 8 and 9 fill their lists from slot 2, by slot and by type respectively.
            case 8:
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(1);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getItemsInSlots(new int[]{2}), 1, 9, 0);
                return;
            case 9:
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(1);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getItemsByTypes(new int[]{2}), 1, 8, 0);
                return;
            // States 10 and 11 use slots or types 0, 1, 3 and 4.
            case 10:
                buyCount = 0;
                pendingAction = false; //初始为不可点击状态
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(9);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getItemsInSlots(new int[]{0, 1, 3, 4}), 1, 11, 0);
                return;
            case 11:
                buyCount = 0;
                pendingAction = false; //初始为不可点击状态
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(9);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getItemsByTypes(new int[]{0, 1, 3, 4}), 1, 11, 0);
                return;
            //合成
            case 12:
                initCraft();
                images = new Image[1];
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                selectedIndex2 = params > 2 ? 0 : params;
                titleBar.setValue(7);
                images[0] = MathUtil.loadImage("/res/ui/systhCL.png");
                if (cursorImage == null)
                {
                    cursorImage = MathUtil.loadImage("/res/ui/item.png");
                }
                setScrollText("上下键选择合成的位置，中键确定进入物品界面选择合成物品。当三个格子都放满同样物品时，按确定键进行合成。");
                return;
            //锻造
            case 13:
                initCraft();
                images = new Image[1];
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                selectedIndex2 = 0;
                titleBar.setValue(6);
                selectedIndex2 = params > 2 ? 0 : params;
                images[0] = MathUtil.loadImage("/res/ui/wrouCle.png");
                if (cursorImage == null)
                {
                    cursorImage = MathUtil.loadImage("/res/ui/item.png");
                }
                setScrollText("上下键选择锻造的位置，中键确定进入物品界面选择物品。当三个格子都放满物品时，按确定键进行锻造。");
                return;
            //技能
            case 14:
                loadPartyImages();
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(5);
                titleBar.setStyle(3);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8 + 70, titleBar.getWidth(), -2);
                itemList.setItemList(null, 100, 14, 0);
                itemList.setHero(player);
                itemList.setEnabled(false);
                return;
            //系统菜单
            case 15:
                if (menuIcons == null)
                {
                    menuIcons = MathUtil.loadImage("/res/ui/systemMenu.png");
                }
                if (cursorImage == null)
                {
                    cursorImage = MathUtil.loadImage("/res/ui/item.png");
                }
                menuWidth = cursorImage.getWidth() + menuIcons.getWidth() + 40;
                menuX = (320 - menuWidth) / 2;
                menuHeight = menuIcons.getHeight() / 9 * 6 + 50 + 20;
                menuY = (240 - menuHeight) / 2 - 10;
                selectedIndex2 = (params > 5) ? 0 : params;
                return;
            // The system menu opens this page with params 0 or 1.
            case 16:
                subMenu = new DialogView(game, this);
                subMenu.open(params);
                return;
            case 17: //快捷帮助
                helpPage = new HelpPage(core.game);
                helpPage.loadSection(1);
                return;
            //装备武器
            case 20:
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/packTitle.png"), 0, 4, 1);
                titleBar.setValue(1);
                titleBar.setStyle(3);
                itemList = new SelectionPanel();
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getEquipmentsAt(params), 1, 20, params);
                return;
            case 21:
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(2);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.listItems(0), 0, 21, 0);
                return;
            //装备法宝
            case 22:
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/title.png"), 0, 5, 1);
                titleBar.setValue(3);
                titleBar.setStyle(3);
                itemList = new SelectionPanel();
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 168);
                itemList.setItemList(resources.getEquipmentsAt(5), -1, 22, 0);
                itemList.initEquipment(player, Inventory.getSpecialEquipmentIds(5), params - 5);
                itemList.setEnabled(true);
                return;
            //使用药品
            case 23:
            {
                if (selectedIndex2 > 2)
                {
                    selectedIndex2 = 0;
                }
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/titleText.png"), 0, 10, 1);
                titleBar.setValue(4);
                loadPartyImages();
                itemList.setBounds(5, 50, 310, 68);
                Task[] items = new Task[1];
                items[0] = resources.findItemOfType(0, params);
                itemList.setDescription(describeUse(player, items[0]));
                itemList.setItemList(items, 0, 23, 0);
                if (itemList != null)
                {
                    itemList.setEnabled(false);
                }
                setScrollText("左右选择人物，确定或中键选择使用药品。按返回键返回主菜单；只有按中键或确认键才确定使用当前药品。按返回键选择人物。");
                return;
            }
            //锻造选取法宝
            case 24:
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/sysGoods.png"), 0, 6, 0);
                titleBar.setValue(params);
                titleBar.setItemCount(5);
                titleBar.setStyle(3);
                itemList = new SelectionPanel();
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getEquipmentsAt(params), 1, 24, params);
                return;
            //短信商城
            case 26:
            {
                String[][] contents = new String[][]
                {
                    { "经验翻倍", "打怪获得经验翻倍,购买后获得3倍经验，只能购买1次。"},
                    { "财源滚滚", "一次获得8万金钱。发短信获得后请及时存档。"},
                    { "人品大爆发", "打小怪物品掉落概率翻倍，并且出现附加前缀的装备几率提高到90%，只能购买1次。"},
                    { "神奇法宝", "点播获得法宝翻天印，该法宝具有净化技能，能够驱散所有负面状态，BOSS战必备之物。"},
                    { "连升3级", "队伍中所有成员连升3级。获得之后请及时存档"},
                    { "超级升级模式", "每次升级后给队列中每个人额外增加2点属性点。只能购买一次。"},
                    { "技能高速升级", "角色天资不够？点播后角色立刻悟性大增，每次战斗中使用过的技能提升一级，达到高级不能升级。"},
                    { "虎弑神、避怪", "能摆脱烦人小怪纠缠，跑地图更省时省力。按#键使用。"},
                    { "等级上限开通", "当你达到28级时需要开通此功能，以后最高等级为70级。"},
                    { "消除装备等级限定", "装备装备时忽略等级限定,购买一次获得5次机会，请小心使用。"}
                };
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/shop.png"), 1, 3, 1);
                titleBar.setValue(0);
                itemList = new SelectionPanel(core);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 98);
                itemList.setRowList(contents, 26, MathUtil.fontHeight + 5);
                return;
            }
            //神秘商店
            case 28:
                buyCount = 0;
                pendingAction = false; //初始为不可点击状态
                itemList = new SelectionPanel();
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/shop.png"), 0, 3, 1);
                titleBar.setValue(1);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 88);
                itemList.setItemList(resources.getItemsOfKind(3), 3, 28, 0);
                return;
            //领取奖励
            case 29:
            {
                String[][] value = new String[][]
                {
                    { "5元奖励", "您已花费" + (Game.purchaseCount * Config.multiplier) + "元。奖励天命套装一套，另附赠精致材料各一个。"},
                    { "10元奖励", "您已花费" + (Game.purchaseCount * Config.multiplier) + "元。奖励戒律装一套，另附赠精致材料各一个。"},
                    { "15元奖励", "您已花费" + (Game.purchaseCount * Config.multiplier) + "元。奖励慈悲套装一套，另附赠精致材料各一个。"},
                    { "20元奖励", "您已花费" + (Game.purchaseCount * Config.multiplier) + "元。奖励贪婪套装一套，另附赠精致材料各一个。"},
                    { "25元奖励", "您已花费" + (Game.purchaseCount * Config.multiplier) + "元。奖励桎梏套装一套，另附赠精致材料各一个。"}
                };
                titleBar = new ItemSelector();
                titleBar.setBounds(5, 5, 310, 30);
                titleBar.setItem(MathUtil.loadImage("/res/ui/shop.png"), 1, 3, 1);
                titleBar.setValue(2);
                itemList = new SelectionPanel(core);
                itemList.setBounds(titleBar.getX(), titleBar.getY() + titleBar.getHeight() + 8, titleBar.getWidth(), 98);
                itemList.setRowList(value, 29, MathUtil.fontHeight + 5);
                break;
            }
            default:
                break;
        }
    }

    private void initCraft()
    {
        // The combo icon sheet loads once. When selectedIndex marks a return from the picker, the
        // slots are kept and the mark cleared. Any other entry starts with empty slots.
        if (comboIcon == null)
        {
            comboIcon = new Sprite(MathUtil.loadImage("/res/ui/comboIcon.png"), 25, 25);
        }
        //从物品界面返回时保留格子中的物品
        if (this.selectedIndex != 12
                && this.selectedIndex != 13)
        {
            setSlot(0, null);
            return;
        }
        selectedIndex = -1;
    }

    /**
     * 转向指定状态并初始化
     * @param state 状态值
     */
    public final void switchTo(int state)
    {
        // Resets the shared cursor so the new page starts at its first row; params is always 0.
        selectedIndex2 = 0; //选中边框归位
        restoreState(state, 0);
    }

    private void loadHero()
    {
        // Like the member part of loadPartyImages, but without loading pictures. It hands the
        // member and portrait frame to the equipment list.
        memberIds = game.party.getMemberIds();
        if (selectedIndex2 >= memberIds.length)
        {
            selectedIndex2 = 0;
        }
        choosingRole = true;
        player = game.party.getAvatar(memberIds[selectedIndex2]);

        itemList.initHero(player, typeIndex(memberIds[selectedIndex2]));
    }

    private final void drawBottomBar(Graphics g, boolean showLimit, boolean drawMoney)
    {
        // The button image is loaded once. Its two halves are drawn as frames at the bottom left
        // and bottom right.
        if (buttonImage == null)
        {
            buttonImage = MathUtil.loadImage("/res/ui/button.png");
        }
        // Each half of the button image is one frame.
        MathUtil.drawFrame(g, buttonImage, 5, 235, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 0, Graphics.BOTTOM | Graphics.LEFT);
        MathUtil.drawFrame(g, buttonImage, 315, 235, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);

        //显示金钱
        if (getState() == 1 || getState() == 9 || getState() == 8 || getState() == 11 || getState() == 10 || getState() == 11 || getState() == 10 || getState() == 7 || getState() == 6
                || getState() == 12 || getState() == 13)
        {
            int x = 0, y = 220;
            if (coinIcon == null)
            {
                coinIcon = MathUtil.loadImage("/res/ui/yuanbao.png");
            }
            if (numberFont == null)
            {
                numberFont = MathUtil.loadImage("/res/ui/num4.png");
            }
            // The shift binds last, so the coin and number are centred: (320 - digits × digit
            // width - coin width) >> 1. Example: 12345 points, 10-pixel digits and a 20-pixel coin
            // give (320 - 50 - 20) >> 1 = 125.
            x = 320 - Integer.toString(resources.getPoints()).length() *
                    numberFont.getWidth() / 11 -
                    coinIcon.getWidth() >> 1;
            g.drawImage(coinIcon, x, y, 0);
            MathUtil.drawNumber(g,
                    numberFont,
                    resources.getPoints(),
                    x + coinIcon.getWidth() + 5,
                    y + (coinIcon.getHeight() - numberFont.getHeight()) / 2, 11);
        }
    }

    public final void onMenuChoice(int index)
    {
        // State 0 is pushed with the chosen row, so popState from the sub-page returns to the map
        // menu on that row.
        pushState(0, index);

        // Entries: 0 points, 1 equipment, 2 bag on tab 0, 3 skills, 4 tasks, 5 system menu. The
        // bag uses restoreState, so selectedIndex2 is not reset.
        switch (index)
        {
            case 0:
                switchTo(3);
                return;
            case 1:
                switchTo(4);
                return;
            case 2:
                restoreState(1, 0);
                return;
            case 3:
                switchTo(14);
                return;
            case 4:
                switchTo(5);
                return;
            case 5:
                switchTo(15);
                break;
            default:
                break;
        }
    }

    final void exit()
    {
        // Leaves the menu the same way the back key on the map menu does.
        core.resetAfterBattle();
    }

    public final void onClose()
    {
        // Ends the current dialog and clears the flag so keys reach the page again.
        if (dialog != null)
        {
            dialog.reset();
            dialog = null;
        }
        dialogShown = false;
        GameMode.setBusy(true);
    }

    public final void onEvent(String[] lines, byte type)
    {
        // Type 1 is used for plain messages and type 2 for option lists. onOpen branches on
        // dialog.getMode() with these two values. Any open dialog is closed first, so only one
        // exists at a time.
        Settings s = new Settings();
        s.setLabels(lines);
        s.scale = type;
        onClose();
        dialog = new SequencePlayer();
        dialog.enter(s);
        dialog.setListener(this);
        dialogShown = true;
        GameMode.setBusy(false);
    }

    /**
     * 对话框确认后的处理
     */
    public final void onOpen()
    {
        // A plain message was closed. After a potion was used, the page is rebuilt if that item
        // still has stock, or the bag opens. After equipping an accessory, the equipment page
        // opens; otherwise the picker is rebuilt.
        if (dialog.getMode() == 1)
        {
            onClose();
            if (getState() == 23)
            {
                if (itemUsed)
                {
                    itemUsed = false;
                    //不一定还有此物品了
                    if (resources.getCount(0, itemList.getItems()[itemList.getCursor()].id) > 0)
                    {
                        restoreState(23, itemList.getItems()[itemList.getCursor()].id);
                        return;
                    }
                    restoreState(1, 0);
                    return;
                }
            } else if (getState() == 22)
            {
                if (itemUsed)
                {
                    restoreState(4, itemList.getMode() + 5);
                    itemUsed = false;
                    return;
                }
                restoreState(22, itemList.getMode() + 5);
            }
            return;
        }
        // An option list was confirmed. The state and the bag tab say which list it was, and
        // dialog.getSelection() is the position chosen.
        dialogSwitch:
        switch (getState())
        {
            case 1:
                switch (titleBar.getValue())
                {
                    case 0:
                        // Bag tab 0: index 0 opens the potion page with the item's id, and index 1
                        // discards one unit and rebuilds the tab.
                        switch (this.dialog.getSelection())
                        {
                            case 0:
                                restoreState(23, itemList.getItems()[itemList.getCursor()].id);
                                break;
                            case 1:
                                if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                                {
                                    onEvent(new String[]{"丢弃成功！"}, (byte)1);
                                    restoreState(1, titleBar.getValue());
                                    return;
                                }
                                onEvent(new String[]{"不能丢弃！"}, (byte)1);
                                return;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        // Three options are cancel, refine and discard. Refining passes a
                        // one-element array that MergeRules.findNamedEntry fills with the name
                        // shown on success.
                        if (this.dialog.getCount() == 3)
                        {
                            switch (this.dialog.getSelection())
                            {
                                case 1:
                                {
                                    String[] notes = new String[1];
                                    if (MergeRules.findNamedEntry((Equipment)itemList.getItems()[itemList.getCursor()], resources, notes))
                                    {
                                        onEvent(new String[]{"炼化成功！获得：" + notes[0]}, (byte)1);
                                        refreshMenu();
                                        return;
                                    }
                                    onEvent(new String[]{"炼化失败！"}, (byte)1);
                                    return;
                                }
                                case 2:
                                    if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                                    {
                                        onEvent(new String[]{"丢弃成功！"}, (byte)1);
                                        restoreState(1, titleBar.getValue());
                                        return;
                                    }
                                    onEvent(new String[]{"丢弃失败！"}, (byte)1);
                                    return;
                                default:
                                    break dialogSwitch;
                            }
                        }
                        // Two options are cancel and discard.
                        if (this.dialog.getCount() == 2)
                        {
                            switch (this.dialog.getSelection())
                            {
                                case 0:
                                    onClose();
                                    return;
                                case 1:
                                    if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                                    {
                                        onEvent(new String[]{"丢弃成功！"}, (byte)1);
                                        restoreState(1, titleBar.getValue());
                                        return;
                                    }
                                    onEvent(new String[]{"丢弃失败！"}, (byte)1);
                                    return;
                                default:
                                    break;
                            }
                        }
                        break;
                    case 3:
                        // With three options, index 0 fills the pending crafting slot like the
                        // picker does. Without a pending pick, control falls to the discard code
                        // after the inner switch.
                        if (this.dialog.getCount() == 3)
                        {
                            switch (this.dialog.getSelection())
                            {
                                case 0:
                                {
                                    if (selectedIndex != 12 && selectedIndex != 13)
                                    {
                                        break;
                                    }
                                    if (this.slots[selectedIndex2] != null)
                                    {
                                        //原物品放回包里
                                        resources.addItem(this.slots[selectedIndex2], 1);
                                    }
                                    slots[selectedIndex2] = itemList.getItems()[itemList.getCursor()];
                                    resources.removeItem(itemList.getItems()[itemList.getCursor()], 1);
                                    onClose();
                                    popState(); //返回到合成界面
                                    return;
                                }
                                case 1:
                                    break;
                                default:
                                    break dialogSwitch;
                            }
                            if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                            {
                                onEvent(new String[]{"丢弃成功！"}, (byte)1);
                                restoreState(1, titleBar.getValue());
                                return;
                            }
                            onEvent(new String[]{"不能丢弃！"}, (byte)1);
                            return;
                        }
                        // With two options, index 0 discards, matching the discard-first list
                        // handleKey offers here.
                        if (this.dialog.getCount() == 2)
                        {
                            switch (this.dialog.getSelection())
                            {
                                case 0:
                                    if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                                    {
                                        onEvent(new String[]{"丢弃成功！"}, (byte)1);
                                        restoreState(1, titleBar.getValue());
                                        return;
                                    }
                                    onEvent(new String[]{"不能丢弃！"}, (byte)1);
                                    return;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        switch (this.dialog.getSelection())
                        {
                            case 0:
                                if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                                {
                                    onEvent(new String[]{"丢弃成功！"}, (byte)1);
                                    restoreState(1, titleBar.getValue());
                                    return;
                                }
                                onEvent(new String[]{"不能丢弃！"}, (byte)1);
                                return;
                            default:
                                break dialogSwitch;
                        }
                }
                break;
            // Equipment page: index 0 opens the picker for the row. Index 1 takes off that row's
            // item, mapping rows 5 and up to kind 5 at index row - 5. Example: row 6 gives
            // takeOffEquipment(5, 1).
            case 4:
                if (this.dialog.getMode() == 2)
                {
                    switch (this.dialog.getSelection())
                    {
                        case 0:
                            restoreState(itemList.getCursor() < 5 ? 20 : 22, itemList.getCursor());
                            break;
                        case 1:
                            resources.takeOffEquipment(itemList.getCursor() >= 5 ? 5 : itemList.getCursor(), itemList.getCursor() >= 5 ? itemList.getCursor() - 5 : itemList.getCursor(), player);
                            onEvent(new String[]{"卸载成功"}, (byte)1);
                            return;
                        default:
                            break;
                    }
                }
                onClose();
                return;
            // A dialog that is neither type 1 nor type 2 leads back to the equipment page after a
            // use, or else rebuilds the picker.
            case 22:
                if (this.dialog.getMode() != 2)
                {
                    if (itemUsed)
                    {
                        restoreState(4, itemList.getMode() + 5);
                        itemUsed = false;
                    } else
                    {
                        restoreState(22, itemList.getMode() + 5);
                    }
                }
                onClose();
                return;
            case 24:
                break;
            default:
                onClose();
                return;
        }
        // Shared handling for the bag fall-through and the forging picker. Three options while a
        // crafting pick is pending put the item in the slot (0) or discard it (1). Two options
        // discard at index 0.
        if (this.dialog.getCount() == 3)
        {
            if (selectedIndex == 12 || selectedIndex == 13)
            {
                switch (this.dialog.getSelection())
                {
                    case 0:
                    {
                        if (this.slots[selectedIndex2] != null)
                        {
                            //原物品放回包里
                            resources.addItem(this.slots[selectedIndex2], 1);
                        }
                        slots[selectedIndex2] = itemList.getItems()[itemList.getCursor()];
                        resources.removeItem(itemList.getItems()[itemList.getCursor()], 1);
                        onClose();
                        popState(); //返回到合成界面
                        return;
                    }
                    case 1:
                        if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                        {
                            onEvent(new String[]{"丢弃成功！"}, (byte)1);
                            restoreState(1, titleBar.getValue());
                            titleBar.setMode(1);
                            return;
                        }
                        onEvent(new String[]{"不能丢弃！"}, (byte)1);
                        return;
                    default:
                        break;
                }
            }
        } else if (this.dialog.getCount() == 2)
        {
            switch (this.dialog.getSelection())
            {
                case 0:
                    if (resources.removeItem(itemList.getItems()[itemList.getCursor()], 1))
                    {
                        onEvent(new String[]{"丢弃成功！"}, (byte)1);
                        restoreState(1, titleBar.getValue());
                        titleBar.setMode(1);
                        return;
                    }
                    onEvent(new String[]{"不能丢弃！"}, (byte)1);
                    return;
                default:
                    break;
            }
        }
        // Every other path just closes the dialog.
        onClose();
    }

    /**
     * Opens the sub-page for the chosen map menu entry through onMenuChoice.
     */
    public final void onSelect(int select)
    {
        // The map menu's confirm (MapMenuScreen); dialogs here never send a selection.
        onMenuChoice(select);
    }
}
