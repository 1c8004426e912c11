/*
 * Drives the player's command phase of a battle: a main command menu, a paged grid for picking a
 * skill, medicine or item to buy, a target picker, and a status strip for the highlighted fighter.
 * The field mode selects the screen: 10 is the menu, 11 the target picker, and 1, 2 and 4 the
 * grid. onSelect and onKey move between modes. Each committed choice is pushed onto actionStack as
 * {mode, slot, fighter index}, so the back key can undo it and put the cursor where it was. draw
 * must run between key presses, because it fills slotUsed, which decides whether a confirm in the
 * grid does anything.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.GameMode;

public class BattleActionPanel implements GameScreen {
    private BattleScene scene;
    private FightManager units;
    private Inventory inventory;
    private MenuItem[] items;

    private Image gradeImage, stateWordImage, attribImage;
    private Fighter[] enemyFighters, playerFighters, currentFighters;
    private Fighter currentFighter;
    /**
     * Set to 1 for each grid cell that held an item when draw last ran, and 0 otherwise; onKey
     * reads it to ignore a confirm on an empty cell.
     */
    private int[][] slotUsed;
    /**
     * Grid geometry and cursor: gridRows by gridCols cells per page, with pageIndex counting from
     * 0 up to pageCount-1.
     */
    private int gridRows, gridCols, cursorRow, cursorCol, pageCount, pageIndex;
    /**
     * Undo stack of int[3] entries {mode, slot, fighter index}. It is created on the first
     * pushAction and set to null by reset.
     */
    private Vector actionStack;
    private Image[] priceImages;

    private Image slotImage, buffIcon, frameImage, numImage, iconImage;
    private Image[] bloodImages;
    private Animation cursorAnim, handAnim;

    private MapMenuScreen menu;
    private int mode;
    /**
     * Number of units the player has chosen to buy; it is only used while purchaseMode is true.
     */
    private int purchaseCount;
    private boolean purchaseMode;
    /**
     * Vertical pixel offset of the scrolling description text; it goes negative after each wrap so
     * the text re-enters from below.
     */
    private int scrollOffset;
    /**
     * Index of the highlighted fighter. It points into playerFighters while choosing who acts, and
     * into currentFighters while picking a target.
     */
    int selectedIndex;
    /**
     * Values shown by drawPurchase: unit price, chosen count and total cost, in that order.
     */
    private int[] priceValues;
    private Image bloodFrame;

    /**
     * Caches the fighter lists of both sides (side 1 for the player, side 2 for the enemy) and
     * starts in menu mode. The first player fighter is the initial actor.
     */
    private BattleActionPanel(BattleScene battleScene, int param) {
        int[] defaultModes = {10, 20, 23, 2, 3, 1};
        this.scene = battleScene;
        this.units = battleScene.units;
        this.inventory = battleScene.game.getInventory();
        this.playerFighters = this.units.getSideFighters(1);
        this.enemyFighters = this.units.getSideFighters(2);
        this.currentFighter = this.playerFighters[0];
        this.currentFighters = this.playerFighters;
        this.numImage = MathUtil.loadImage("/res/ui/num4.png");
        this.gradeImage = MathUtil.loadImage("/res/ui/grade.png");
        this.stateWordImage = MathUtil.loadImage("/res/fight/stateWord.png");
        this.attribImage = MathUtil.loadImage("/res/ui/attrib.png");
        // selectedIndex is still 0 here, so the menu starts on its first entry.
        setMode(10, this.selectedIndex);
    }

    BattleActionPanel(BattleScene battleScene) {
        this(battleScene, 10);
    }

    /**
     * Switches the panel to a screen and puts the cursor on cursorPos. Every call clears
     * scrollOffset and makes the player side the target list again. Mode 1 lists the acting
     * fighter's skills, mode 2 the inventory list of kind 0, and mode 4 the items of kind 0 for
     * purchase; each rebuilds the grid before placing the cursor. Mode 10 creates the menu once
     * and reuses it afterwards. Mode 11 is never set here; useSkill and onSelect set it directly.
     */
    final void setMode(int panelMode, int cursorPos) {
        this.scrollOffset = 0;
        this.mode = panelMode;
        this.currentFighters = this.playerFighters;
        switch (panelMode) {
            default:
                break;
            case 1:
                this.items = null;
                this.iconImage = null;
                this.iconImage = MathUtil.loadImage("/res/ui/skillIcon.png");
                this.items = this.currentFighter.stats.skills;
                // resetGrid must come before setSlot, because setSlot divides by
                // gridRows*gridCols, which is 0 until the grid is sized.
                resetGrid();
                setSlot(cursorPos);
                break;
            case 2:
                this.items = null;
                this.iconImage = null;
                this.iconImage = MathUtil.loadImage("/res/ui/medicineIcon.png");
                this.items = this.inventory.listItems(0);
                resetGrid();
                setSlot(cursorPos);
                break;
            case 4:
                this.items = null;
                this.iconImage = null;
                this.iconImage = MathUtil.loadImage("/res/ui/medicineIcon.png");
                this.items = this.inventory.getItemsOfKind(0);
                resetGrid();
                setSlot(cursorPos);
                break;
            case 10:
                if (this.menu == null) {
                    this.menu = new MapMenuScreen(this, MathUtil.loadImage("/res/ui/figMenuIcon.png"), MathUtil.loadImage("/res/ui/figMenuStr.png"));
                }
                setSlot(cursorPos);
                break;
        }
    }

    /**
     * Clears all cursor and paging state and then fixes the grid at 2 rows by 4 columns, so each
     * page holds 8 slots. pageCount is derived from the item count and those 8 slots, and stays 0
     * when items is null.
     */
    private void resetGrid() {
        this.slotUsed = null;
        this.pageIndex = 0;
        this.cursorRow = 0;
        this.cursorCol = 0;
        this.gridRows = 0;
        this.gridCols = 0;
        this.pageCount = 0;
        this.scrollOffset = 0;

        this.gridRows = 2;
        this.gridCols = 4;
        this.slotUsed = new int[this.gridRows][this.gridCols];
        for (int i = 0; i < this.gridRows; i++) {
            for (int j = 0; j < this.gridCols; j++) {
                this.slotUsed[i][j] = 0;
            }
        }
        if (this.items != null) {
            this.pageCount = MathUtil.pageCount(this.items.length, this.gridRows * this.gridCols);
        }
    }

    /**
     * Records one undoable step: the mode to return to, the cursor slot in that mode, and the
     * index of the fighter concerned.
     */
    private final void pushAction(int mode, int slot, int idx) {
        if (this.actionStack == null) {
            this.actionStack = new Vector(1, 1);
        }
        this.actionStack.addElement(new int[]{mode, slot, idx});
    }

    /**
     * Handles one key press and always returns false. Key 18 outside purchase mode is an undo.
     * Otherwise the key is handled according to mode: grid navigation and confirm in modes 1, 2
     * and 4; forwarding to the menu in mode 10; target cycling in mode 11.
     */
    public final boolean onKey(int key) {
        if (!this.purchaseMode && key == 18) {
            // undo the last queued action
            if (this.actionStack != null && this.actionStack.size() > 0) {
                // The undo reverses everything a command may have changed on the fighter. It
                // clears stunned and the action state, removes effect 33 (added by the command 5
                // branch of onSelect), and returns any held medicine to the inventory. The entry
                // is removed only after setMode has restored the cursor.
                int[] undoAction = (int[]) this.actionStack.elementAt(this.actionStack.size() - 1);
                this.selectedIndex = undoAction[2];
                this.playerFighters[this.selectedIndex].stunned = false;
                this.playerFighters[this.selectedIndex].actionState = null;
                this.playerFighters[this.selectedIndex].removeEffect(this.playerFighters[this.selectedIndex].findEffect(33));
                if (this.playerFighters[this.selectedIndex].heldItem != null) {
                    this.inventory.addItem(this.playerFighters[this.selectedIndex].heldItem, 1);
                    this.playerFighters[this.selectedIndex].heldItem = null;
                }
                setMode(undoAction[0], undoAction[1]);
                this.actionStack.removeElement(undoAction);
            }
            return false;
        } else {
            int slot;
            switch (this.mode) {
                default:
                    return false;
                case 1:
                case 2:
                case 4:
                    // In purchase mode, 17 or 19 buys purchaseCount units, 18 cancels, and 15 or
                    // 16 lower or raise the count. Leaving the mode clears bloodImages, so
                    // drawUnitStatus reloads them on the next frame.
                    if (this.purchaseMode) {
                        switch (key) {
                            default:
                                return false;
                            case 17:
                            case 19:
                                if (this.purchaseCount > 0) {
                                    // The result codes come from buy: 0 means bought, 2 means not
                                    // enough points and 1 means the inventory refused. Each result
                                    // shows its own message.
                                    byte result = buy((Task) this.items[currentSlot()], this.purchaseCount, this.inventory, 0, 100);
                                    if (result == 0) {
                                        this.scene.showMenu(new String[]{"成功购买 "});
                                    } else if (result == 2) {
                                        this.scene.showMenu(new String[]{"操作失败！金额不足！"});
                                    } else if (result == 1) {
                                        this.scene.showMenu(new String[]{"操作失败！背包已满！"});
                                    }
                                }
                                this.purchaseMode = false;
                                this.purchaseCount = 0;
                                this.bloodImages = null;
                                return false;
                            case 18:
                                this.purchaseMode = false;
                                this.purchaseCount = 0;
                                this.bloodImages = null;
                                return false;
                            case 15:
                                if (this.purchaseCount > 0) {
                                    this.purchaseCount--;
                                    return false;
                                }
                                return false;
                            case 16:
                                // The count goes up only if the player can pay for one more unit
                                // than is already chosen; see canAfford.
                                if (canAfford(false, this.purchaseCount, (Task) this.items[currentSlot()])) {
                                    this.purchaseCount++;
                                    return false;
                                }
                                return false;
                        }
                    }
                    this.scrollOffset = 0;
                    switch (key) {
                        // Moving up from row 0 wraps to the bottom row. With more than one page it
                        // also turns to the previous page, wrapping from the first page to the
                        // last.
                        case 13:
                            this.cursorRow--;
                            if (this.cursorRow < 0) {
                                this.cursorRow = this.gridRows - 1;
                                if (this.pageCount > 1) {
                                    this.pageIndex--;
                                    if (this.pageIndex < 0) {
                                        this.pageIndex = this.pageCount - 1;
                                    }
                                }
                            }
                            return false;
                        case 14:
                            this.cursorRow++;
                            if (this.cursorRow >= this.gridRows) {
                                // With the fixed 2 rows, gridRows - 2 is row 0, so moving down
                                // from the bottom row wraps to the top row and the next page.
                                this.cursorRow = this.gridRows - 2;
                                if (this.pageCount > 1) {
                                    this.pageIndex++;
                                    if (this.pageIndex >= this.pageCount) {
                                        this.pageIndex = 0;
                                    }
                                }
                            }
                            return false;
                        // Moving left from the first cell of a page goes to the last cell of the
                        // previous page. From the first column of any other row it goes to the end
                        // of the row above.
                        case 15:
                            this.cursorCol--;
                            if (this.cursorCol < 0 && this.cursorRow == 0) {
                                this.cursorRow = this.gridRows - 1;
                                this.cursorCol = this.gridCols - 1;
                                if (this.pageCount > 1) {
                                    this.pageIndex--;
                                    if (this.pageIndex < 0) {
                                        this.pageIndex = this.pageCount - 1;
                                    }
                                }
                            } else if (this.cursorCol < 0) {
                                this.cursorRow--;
                                this.cursorCol = this.gridCols - 1;
                            }
                            return false;
                        // This mirrors the left key: moving right from the last cell of a page
                        // goes to the first cell of the next page. From the last column of any
                        // other row it goes to the start of the row below.
                        case 16:
                            this.cursorCol++;
                            if (this.cursorCol >= this.gridCols && this.cursorRow == this.gridRows - 1) {
                                this.cursorRow = 0;
                                this.cursorCol = 0;
                                if (this.pageCount > 1) {
                                    this.pageIndex++;
                                    if (this.pageIndex >= this.pageCount) {
                                        this.pageIndex = 0;
                                    }
                                }
                            } else if (this.cursorCol >= this.gridCols) {
                                this.cursorRow++;
                                this.cursorCol = 0;
                            }
                            return false;
                        case 17:
                        case 18:
                        default:
                            return false;
                        case 19:
                            // The confirm key only acts on a cell that draw marked as filled. This
                            // also blocks a confirm past the end of the item list on the last
                            // page.
                            if (this.slotUsed[this.cursorRow][this.cursorCol] == 0) {
                                return false;
                            }
                            slot = currentSlot();
                            switch (this.mode) {
                                default:
                                    return false;
                                case 1:
                                    Skill skill = (Skill) this.items[slot];
                                    // A skill whose spiritCost is greater than the actor's current
                                    // MP is refused with a message, and nothing is pushed.
                                    if (skill.spiritCost > this.currentFighter.stats.getMp()) {
                                        this.scene.showMenu(new String[]{"灵力值不足！"});
                                        return false;
                                    }
                                    pushAction(1, slot, this.currentFighter.group);
                                    useSkill(skill, 1);
                                    return false;
                                case 2:
                                    // Medicine is taken from the inventory at once and parked on
                                    // the fighter as heldItem, which is where the undo finds it to
                                    // give back. When the last unit is used, the recorded slot
                                    // drops to 0 because that cell no longer exists.
                                    Medicine medicine = (Medicine) this.items[slot];
                                    this.currentFighter.heldItem = medicine;
                                    this.inventory.removeItem(medicine, 1);
                                    medicine.stock--;
                                    if (medicine.stock == 0) {
                                        slot = 0;
                                    }
                                    this.items = this.inventory.getMedicines();
                                    pushAction(2, slot, this.currentFighter.group);
                                    // The medicine's percent is passed as the action value, which
                                    // useSkill stores in actionState[3].
                                    useSkill(Inventory.findRecord(medicine.skillId), medicine.percent);
                                    return false;
                                case 4:
                                    this.purchaseMode = true;
                                    return false;
                            }
                    }
                case 10:
                    if (this.menu != null) {
                        this.menu.handleKey(key);
                        return false;
                    }
                    return false;
                case 11:
                    switch (key) {
                        case 13:
                            // Direction 0 or 1 asks pickNextAlive for the previous or next living
                            // fighter in the current target list.
                            this.selectedIndex = this.units.pickNextAlive(this.currentFighters, this.selectedIndex, 0);
                            return false;
                        case 14:
                            this.selectedIndex = this.units.pickNextAlive(this.currentFighters, this.selectedIndex, 1);
                            return false;
                        case 15:
                        case 16:
                        case 18:
                        default:
                            return false;
                        case 19:
                            endTurn(this.selectedIndex);
                            return false;
                    }
            }
        }
    }

    /**
     * Draws the purchase overlay on top of the grid: unit price, count and total in three rows,
     * arrows for lowering and raising the count, and the player's points. Each row advances by the
     * height of bloodImages[0]. This works because draw calls drawUnitStatus, which reloads
     * bloodImages, before it calls this method.
     */
    private void drawPurchase(Graphics graphics, boolean itemStatus) {
        if (this.priceValues == null) {
            this.priceValues = new int[3];
        }
        if (this.priceImages == null) {
            this.priceImages = new Image[]{MathUtil.loadImage("/res/ui/danwei.png"), MathUtil.loadImage("/res/ui/item.png"), MathUtil.loadImage("/res/ui/num4.png"), MathUtil.loadImage("/res/ui/or.png"), MathUtil.loadImage("/res/ui/yuanbao.png")};
        }
        int mainTile = 100;
        int textTop = 45;
        int basePrice = ((Task) this.items[currentSlot()]).stage;
        // The unit price comes from the item's stage through calcPrice at the default factor 100.
        // For example, a stage of 30 gives a price of 30, and 3 units give a total of 90.
        this.priceValues[0] = calcPrice(basePrice, false, 0, 100);
        this.priceValues[1] = this.purchaseCount;
        this.priceValues[2] = this.priceValues[0] * this.purchaseCount;
        Game.frameRenderer.drawDivider(graphics, 100, 45, 120, 110);

        MathUtil.drawRegion(graphics, this.priceImages[3], 215 - this.priceImages[3].getWidth() / 2, 150 - this.priceImages[3].getHeight(), this.priceImages[3].getWidth() / 2, this.priceImages[3].getHeight(), 1, 1);
        MathUtil.drawRegion(graphics, this.priceImages[3], 105, 150 - this.priceImages[3].getHeight(), this.priceImages[3].getWidth() / 2, this.priceImages[3].getHeight(), 0, 1);
        textTop += 15;
        for (int i = 0; i < 3; i++) {
            MathUtil.drawRegion(graphics, this.priceImages[0], 135, textTop, this.priceImages[0].getWidth() / 3, this.priceImages[0].getHeight(), i, 1);
            MathUtil.drawNumber(graphics, this.priceImages[2], this.priceValues[i], 155 + this.priceImages[0].getWidth() / 3, textTop + 2, 11);
            textTop += this.bloodImages[0].getHeight() + 5;
        }
        if (this.purchaseCount > 0) {
            MathUtil.drawRegion(graphics, this.priceImages[1], 150 - this.priceImages[1].getWidth() / 2, textTop, this.priceImages[1].getWidth() / 2, this.priceImages[1].getHeight(), 0, 1);
        }
        // When even a single unit is unaffordable and the count is still 0, a warning replaces the
        // count. Otherwise the count is drawn, and drawNumber returns the x where its digits end,
        // which places the right arrow.
        if (!canAfford(false, this.purchaseCount, (Task) this.items[currentSlot()]) && this.purchaseCount == 0) {
            graphics.setColor(16777215);
            graphics.drawString("余额不足！", 100 + (120 - graphics.getFont().stringWidth("余额不足！")) / 2, textTop + 2, 0);
        } else {
            mainTile = MathUtil.drawNumber(graphics, this.priceImages[2], this.purchaseCount, 160, textTop + 2, 11);
        }
        if (canAfford(false, this.purchaseCount, (Task) this.items[currentSlot()])) {
            MathUtil.drawRegion(graphics, this.priceImages[1], mainTile + 10, textTop, this.priceImages[1].getWidth() / 2, this.priceImages[1].getHeight(), 1, 1);
        }
        graphics.drawImage(this.priceImages[4], 140, textTop + 20, 0);
        MathUtil.drawNumber(graphics, this.priceImages[2], this.inventory.getPoints(), 160, textTop + 20, 11);
    }

    /**
     * With itemStatus false, which is what every call here passes, this checks whether the player
     * could pay for purchaseCount + 1 units. For example, at price 30 and count 2 it needs at
     * least 90 points.
     */
    private boolean canAfford(boolean itemStatus, int purchaseCount, Task task) {
        if (itemStatus) {
            if (purchaseCount < task.stock) {
                return true;
            }
            if (purchaseCount == 0) {
                return true;
            }
            return false;
        } else if (this.inventory.getPoints() >= calcPrice(task.stage, false, 0, 100) * (purchaseCount + 1)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues the skill on the acting fighter and chooses the target side from skill.level: 1
     * targets enemies, 2 and 3 target the player side. A skill with range 2 needs no target, so
     * the turn ends at once with target 0. Any other skill opens the target picker in mode 11,
     * starting on the first living fighter.
     */
    private final void useSkill(Skill skill, int action) {
        this.currentFighter.setActionState(0, skill.level, skill.id);
        switch (skill.level) {
            case 1:
                this.currentFighters = this.enemyFighters;
                break;
            case 2:
            case 3:
                this.currentFighters = this.playerFighters;
                break;
        }
        if (skill.range == 2) {
            endTurn(0);
            // actionState[3] is set after endTurn, but on the same fighter, because endTurn never
            // changes currentFighter.
            this.currentFighter.actionState[3] = action;
            return;
        }
        this.selectedIndex = 0;
        this.selectedIndex = FightManager.skipDeadIndex(this.currentFighters, this.selectedIndex);
        this.currentFighter.actionState[3] = action;
        this.mode = 11;
    }

    /**
     * Commits the current fighter's action against the target index and returns to the menu for
     * the next player fighter. actionStack must be non-null here, so a step has to be pushed
     * first; every path into this method pushes one.
     */
    private final void endTurn(int target) {
        this.currentFighter.setActionParam(target);
        this.selectedIndex = this.currentFighter.group;
        this.currentFighter.filterSkills(this.actionStack);
        int[] lastAction = (int[]) this.actionStack.elementAt(this.actionStack.size() - 1);
        // The top entry is removed unless it records menu mode 10, so one undo step remains for
        // the finished fighter.
        if (lastAction[0] != 10) {
            this.actionStack.removeElement(lastAction);
        }
        this.currentFighters = this.playerFighters;
        this.mode = 10;
        // nextActor returns -1 when no player fighter is left to act. selectedIndex then falls
        // back to 0 so drawUnitStatus can still index the list.
        this.selectedIndex = this.units.nextActor(this.playerFighters, this.selectedIndex);
        if (this.selectedIndex != -1) {
            trySelectAction(10, 0);
        } else {
            this.selectedIndex = 0;
        }
    }

    /**
     * Places the cursor on a flat item index. In menu mode the index goes to the menu instead.
     * With 8 slots per page, slot 11 gives page 1 and cell 3, which is row 0, column 3.
     */
    final void setSlot(int slot) {
        switch (this.mode) {
            case 10:
                this.menu.setValue(slot);
                return;
            default:
                if (slot == 0) {
                    this.cursorCol = 0;
                    this.cursorRow = 0;
                    this.pageIndex = 0;
                    return;
                }
                int gridCell = slot % (this.gridRows * this.gridCols);
                this.pageIndex = slot / (this.gridRows * this.gridCols);
                this.cursorRow = gridCell / this.gridCols;
                this.cursorCol = gridCell % this.gridCols;
                return;
        }
    }

    /**
     * Inverse of setSlot: page 1, row 0, column 3 gives 8 + 0 + 3 = 11, the index into items.
     */
    private final int currentSlot() {
        return (this.gridCols * this.gridRows * this.pageIndex) + (this.cursorRow * this.gridCols) + this.cursorCol;
    }

    /**
     * Paints the current screen, and paints the status strip in every mode that has something to
     * show. In grid modes this also refreshes slotUsed for the page on screen, so the input
     * handling depends on the last frame drawn.
     */
    public final void draw(Graphics graphics) {
        switch (this.mode) {
            case 10:
                if (this.menu != null) {
                    this.menu.paint(graphics);
                }
                drawUnitStatus(graphics);
                return;
            case 11:
                drawUnitStatus(graphics);
                return;
            case 1:
            case 2:
            case 4: {
                int index;

                Game.frameRenderer.drawSeparator(graphics, 91, 30, 150, 160);
                Game.frameRenderer.drawSeparator(graphics, 91, 110, 150, 80);

                // The slot image and the rotating cursor animation are loaded once, the first time
                // a grid is shown.
                if (this.slotImage == null) {
                    this.slotImage = MathUtil.loadImage("/res/ui/cao.png");
                    this.cursorAnim = new Animation(MathUtil.loadImage("/res/ui/zhuan.png"), 4, 0, -1);
                    this.cursorAnim.setDelay(60);
                    this.cursorAnim.start();
                }
                // The cursor frame sits 2 pixels left of and above its slot, and uses the same
                // spacing as the slots: slot width plus 10 across, slot height plus 8 down.
                this.cursorAnim.setPosition(99 + (this.cursorCol * (this.slotImage.getWidth() + 10)), 38 + (this.cursorRow * (this.slotImage.getHeight() + 8)));
                for (int row = 0; row < this.gridRows; row++) {
                    for (int col = 0; col < this.gridCols; col++) {
                        graphics.drawImage(this.slotImage, 101 + (col * (this.slotImage.getWidth() + 10)), 40 + (row * (this.slotImage.getHeight() + 8)), Graphics.TOP | Graphics.LEFT);
                        index = (this.gridCols * row) + col + ((this.gridCols * this.gridRows) * this.pageIndex);
                        if (items == null) {
                            continue;
                        } else if (index < items.length) {
                            MathUtil.drawFrame(graphics, iconImage, 101 + (col * (this.slotImage.getWidth() + 10)), 40 + (row * (this.slotImage.getHeight() + 8)), 24, 24, 0, items[index].kind, 0);
                            // A stock count is drawn in the slot's bottom-right corner only when
                            // stock is above 0.
                            if (items[index].stock > 0) {
                                MathUtil.drawNumberAt(graphics, this.numImage, items[index].stock, (99 + (col * (this.slotImage.getWidth() + 10))) + this.slotImage.getWidth(), 40 + (row * (this.slotImage.getHeight() + 8)) + this.slotImage.getHeight(), 11, Graphics.BOTTOM | Graphics.RIGHT);
                            }
                            this.slotUsed[row][col] = 1;
                        } else {
                            this.slotUsed[row][col] = 0;
                        }
                    }
                }
                if (this.slotUsed[this.cursorRow][this.cursorCol] == 1) {
                    // The selected item's name and description are joined by a separator character
                    // and wrapped into a 140 by 70 box, starting at the current scroll offset.
                    int textHeight = MathUtil.drawWrappedText(graphics, items[this.cursorCol + (this.cursorRow * this.gridCols) + ((this.gridCols * this.gridRows) * this.pageIndex)].name + ((char) 65306) + items[this.cursorCol + (this.cursorRow * this.gridCols) + ((this.gridCols * this.gridRows) * this.pageIndex)].description, 96, 115, 140, 70, 16777215, this.scrollOffset);
                    if (textHeight > 0) {
                        // Scrolls 2 px per frame while drawWrappedText returns a positive value.
                        // Once the offset reaches that value, it restarts at -70, the height
                        // passed for the text box.
                        this.scrollOffset += 2;
                        if (this.scrollOffset >= textHeight) {
                            this.scrollOffset = -70;
                        }
                    }
                }
                this.cursorAnim.draw(graphics);
                if (this.pageCount > 1) {
                    graphics.setColor(16777215);
                    graphics.drawString((this.pageIndex + 1) + "/" + this.pageCount, 166, 100, Graphics.TOP | Graphics.HCENTER);
                }
                drawUnitStatus(graphics);
                // The purchase overlay is drawn last so it covers the grid and the status strip.
                if (this.purchaseMode) {
                    drawPurchase(graphics, false);
                    return;
                }
                return;
            }
            default:
                return;
        }
    }

    /**
     * Draws the hand marker over the highlighted fighter, and the status strip with name, HP, MP,
     * level and buff icons. The marker is centred on the fighter's bounds, 5 pixels above them:
     * for a fighter at left 100 and width 40 with a 20-pixel hand, x is 110. Because it indexes
     * currentFighters, the marker follows the target while mode 11 is active.
     */
    private final void drawUnitStatus(Graphics graphics) {
        if (this.handAnim == null) {
            this.handAnim = new Animation(MathUtil.loadImage("/res/fight/hand1.png"), 4, 0, -1);
            this.handAnim.setDelay(100);
            this.handAnim.start();
        }
        this.handAnim.setPosition(this.currentFighters[this.selectedIndex].getLeft() + ((this.currentFighters[this.selectedIndex].getBoundsWidth() - this.handAnim.getWidth()) / 2), (this.currentFighters[this.selectedIndex].getTop() - this.handAnim.getHeight()) - 5);
        this.handAnim.draw(graphics);
        Fighter fighter = this.currentFighters[this.selectedIndex];
        graphics.setColor(16777215);
        graphics.drawString(fighter.stats.name, 7, 197, 0);
        if (this.bloodImages == null) {
            this.bloodImages = new Image[]{MathUtil.loadImage("/res/ui/blood.png"), MathUtil.loadImage("/res/ui/blood_red.png"), MathUtil.loadImage("/res/ui/blood_blue.png")};
            MathUtil.loadImage("/res/fight/stateWord.png");
            this.frameImage = MathUtil.loadImage("/res/fight/stateFrame.png");
        }
        int top = 201;
        // The buff frames form 2 rows of 5 whose x starts six frame widths from 320, so the block
        // ends near the right edge.
        int x = 320 - (this.frameImage.getWidth() * 6);
        this.frameImage.getWidth();
        graphics.drawImage(this.stateWordImage, 183, 197, 0);
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 5; col++) {
                graphics.drawImage(this.frameImage, x + (col * (this.frameImage.getWidth() + 2)), top + (row * (this.frameImage.getHeight() + 1)), Graphics.TOP | Graphics.LEFT);
            }
        }
        graphics.drawRegion(this.attribImage, 0, 0, 31, 12, 0, 7, (195 + MathUtil.fontHeight) + 4, 0);
        graphics.drawRegion(this.attribImage, 0, 12, 31, 12, 0, 113, (195 + MathUtil.fontHeight) + 4, 0);
        drawValueOfMax(graphics, buildBloodFrames(this.bloodImages[0], this.bloodImages[1]), 5, (195 + MathUtil.fontHeight) + 7, 65 * 2, fighter.stats.getHp(), fighter.stats.getMaxHp());
        drawValueOfMax(graphics, buildBloodFrames(this.bloodImages[0], this.bloodImages[2]), 115, (195 + MathUtil.fontHeight) + 7, 65 * 2, fighter.stats.getMp(), fighter.stats.getMaxMp());
        graphics.drawImage(this.gradeImage, 113, 201, 0);
        MathUtil.drawNumber(graphics, this.numImage, fighter.stats.getLevel(), 155, 204, 11);
        // Only buffs with a frame other than -1 get an icon. They fill the frame block left to
        // right, 5 per row, so the 8th buff (index 7) lands in row 1, column 2.
        Vector buffs = fighter.effects;
        Vector printBuffs = null;
        if (buffs != null) {
            printBuffs = new Vector(1, 1);
            for (int blockCount = 0; blockCount < buffs.size(); blockCount++) {
                Buff buff = (Buff) buffs.elementAt(blockCount);
                if (buff.frame != -1) {
                    printBuffs.addElement(buff);
                }
            }
        }
        if (printBuffs != null) {
            if (this.buffIcon == null) {
                this.buffIcon = MathUtil.loadImage("/res/fight/buffIcon.png");
            }
            for (int blockCount = 0; blockCount < printBuffs.size(); blockCount++) {
                Buff buff = (Buff) printBuffs.elementAt(blockCount);
                int currentX = x + (this.frameImage.getWidth() / 2) + ((blockCount % 5) * (this.frameImage.getWidth() + 2));
                int currentY = 201 + (this.frameImage.getHeight() / 2) + ((blockCount / 5) * (this.frameImage.getHeight() + 1));
                if (buff.frame >= 0) {
                    if (buff.style == 1) {
                        // blinking buff: drawn only part of each second
                        if (System.currentTimeMillis() - buff.startTime > 600) {
                            MathUtil.drawFrame(graphics, this.buffIcon, currentX, currentY, 10, 10, 0, buff.frame, Graphics.HCENTER | Graphics.VCENTER);
                            if (System.currentTimeMillis() - buff.startTime > 1000) {
                                buff.startTime = System.currentTimeMillis();
                            }
                        }
                    } else {
                        MathUtil.drawFrame(graphics, this.buffIcon, currentX, currentY, 10, 10, 0, buff.frame, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }

    /**
     * Draws "value separator max" centred in areaWidth, using element 3 as an 11-frame digit sheet
     * whose frame 10 is the separator. For example, with value 85, max 120 and 6-pixel digits, the
     * text is 36 pixels wide, so in a 130-pixel area it starts (130 - 36) >> 1 = 47 pixels in.
     * Nothing is drawn when images is null.
     */
    private static final void drawValueOfMax(Graphics graphics, Image[] images, int x, int y, int areaWidth, int value, int maxValue) {
        if (images != null) {
            int digitWidth = images[3].getWidth() / 11;
            int imgHeight = images[3].getHeight();
            x += (areaWidth - ((Integer.toString(value).length() * digitWidth) + digitWidth + (Integer.toString(maxValue).length() * digitWidth))) >> 1;
            int currentX = MathUtil.drawNumber(graphics, images[3], value, x, y, 11);
            MathUtil.drawFrame(graphics, images[3], currentX, y, digitWidth, imgHeight, 0, 10, Graphics.TOP | Graphics.LEFT);
            MathUtil.drawNumber(graphics, images[3], maxValue, currentX + digitWidth, y, 11);
        }
    }

    private final Image[] buildBloodFrames(Image hpBlood, Image barImage) {
        if (this.bloodFrame == null) {
            this.bloodFrame = MathUtil.loadImage("/res/ui/blood_frame.png");
        }
        // A fresh array is built on each call; drawValueOfMax reads only element 3, the digit sheet.
        Image[] framesArray2 = new Image[4];
        framesArray2[0] = this.bloodFrame;
        framesArray2[1] = hpBlood;
        framesArray2[2] = barImage;
        framesArray2[3] = this.numImage;
        return framesArray2;
    }

    /**
     * Drops the panel's references, releases the menu and asks for garbage collection. The panel
     * cannot be drawn or driven after this.
     */
    public final void release() {
        this.items = null;
        this.slotImage = null;
        this.inventory = null;
        this.units = null;
        if (this.menu != null) {
            this.menu.release();
        }
        this.menu = null;
        this.inventory = null;
        this.enemyFighters = null;
        this.slotUsed = null;
        this.playerFighters = null;
        this.currentFighter = null;
        this.currentFighters = null;
        this.cursorAnim = null;
        this.iconImage = null;
        this.scene = null;
        System.gc();
    }

    /**
     * Carries out main menu command 0 to 5 for the player fighter at selectedIndex. GameMode stays
     * not busy while the command runs and is set busy at the end, including on the escape-refused
     * path. Command 0 attacks, 1 opens skills, 2 medicine, 4 purchase, and 5 applies effect 33 and
     * ends the turn. Command 3 is escape, handled through scene.pendingAction.
     */
    public final void onSelect(int command) {
        GameMode.setBusy(false);
        this.currentFighter = this.units.findFighter(1, this.selectedIndex);
        int action = 0;
        switch (command) {
            case 0:
                pushAction(this.mode, command, this.selectedIndex);
                this.currentFighter.setActionState(0, 0, 0);
                this.currentFighters = this.enemyFighters;
                // Attack targets enemies, starting at whatever nextActor returns for -1.
                this.selectedIndex = this.units.nextActor(this.currentFighters, -1);
                this.mode = 11;
                break;
            case 1:
                pushAction(this.mode, command, this.selectedIndex);
                setMode(1, action);
                // Index 1 of the fighter's filtered list holds the cursor from an earlier pick in
                // this mode, if its recorded mode matches.
                trySelectAction(1, 1);
                break;
            case 2:
                pushAction(this.mode, command, this.selectedIndex);
                setMode(2, action);
                trySelectAction(2, 1);
                break;
            case 3:
                // Escape is refused whenever BattleScene.scriptPath is set. No escape path pushes
                // an action, so escape is never undone.
                if (BattleScene.scriptPath != null) {
                    this.scene.showMenu(new String[]{"不能逃跑！"});
                    GameMode.setBusy(true);
                    return;
                } else if (MathUtil.chance(40)) {
                    this.scene.showMenu(new String[]{"逃跑成功！"});
                    this.scene.pendingAction = 3;
                    break;
                } else {
                    this.scene.showMenu(new String[]{"逃跑失败！"});
                    this.scene.pendingAction = 1;
                    break;
                }
            case 4:
                pushAction(this.mode, command, this.selectedIndex);
                setMode(4, action);
                trySelectAction(4, 1);
                break;
            case 5:
                pushAction(this.mode, command, this.selectedIndex);
                // The effect 33 buff is scaled by the fighter's attack and paired with the stunned
                // flag; key 18 in onKey removes both on undo.
                this.currentFighter.addEffect(BattleScene.findBuff(33).instantiate(1, this.currentFighter.stats.getAttack()));
                this.currentFighter.setActionState(0, -1, 0);
                this.currentFighter.stunned = true;
                endTurn(0);
                break;
        }
        GameMode.setBusy(true);
    }

    /**
     * Marks the current fighter as taking no action (state -1, param 0) and moves the highlight to
     * the next player fighter able to act, without changing the mode.
     */
    final void selectNext() {
        this.currentFighter.setActionState(0, -1, 0);
        this.currentFighter.setActionParam(0);
        this.selectedIndex = this.units.nextActor(this.playerFighters, this.selectedIndex);
    }

    /**
     * Restores the cursor and fighter index stored in entry index of the selected fighter's
     * filteredList, but only if that entry was recorded for the same mode. A null list sends the
     * cursor to slot 0. A list too short, or an entry from another mode, leaves the cursor alone.
     */
    private final void trySelectAction(int mode, int index) {
        if (this.scene != null) {
            if (this.playerFighters[this.selectedIndex].filteredList == null) {
                setSlot(0);
            } else if (this.playerFighters[this.selectedIndex].filteredList.size() > index) {
                int[] filter = (int[]) this.playerFighters[this.selectedIndex].filteredList.elementAt(index);
                if (filter[0] == mode) {
                    setSlot(filter[1]);
                    this.selectedIndex = filter[2];
                }
            }
        }
    }

    /**
     * Clears the undo stack and all grid state and sets mode to 0. Both draw and onKey ignore mode
     * 0, so setMode must be called before the panel is used again.
     */
    final void reset() {
        if (this.actionStack != null) {
            this.actionStack.removeAllElements();
        }
        this.actionStack = null;
        this.selectedIndex = 0;
        this.slotUsed = null;
        this.pageIndex = 0;
        this.cursorRow = 0;
        this.cursorCol = 0;
        this.gridCols = 0;
        this.gridRows = 0;
        this.pageCount = 0;
        this.scrollOffset = 0;
        this.mode = 0;
    }

    private BattleActionPanel() {
    }

    /**
     * Tries to buy count units of task, and returns 0 on success, 1 when inventory.canAddItem
     * returns true, or 2 when points run short. The points are deducted before items are added.
     * Type 1 items are added one call at a time with count 0; any other type is added in a single
     * call with the full count.
     */
    public static byte buy(Task task, int count, Inventory inventory, int originalSalePrice, int fixPrice) {
        if (inventory.canAddItem(task, count)) {
            return 1;
        }
        int price = calcPrice(task.stage, false, 0, 100);
        int total = price * count;
        if (inventory.getPoints() >= total) {
            inventory.addPoints(-total);
            switch (task.type) {
                case 1:
                    for (int i = 0; i < count; i++) {
                        inventory.addItem(task, 0);
                    }
                    break;
                default:
                    inventory.addItem(task, count);
                    break;
            }
            return 0;
        }
        return 2;
    }

    /**
     * Computes a price with limit 0 or 1; any other limit gives 0. With limit 0, buying multiplies
     * basePrice by fixPrice / 100 in integer division, so 100 gives a factor of 1 and 150 also
     * gives 1. Selling pays half: a base of 45 sells for 22. With limit 1, buying always costs 0.
     */
    public static int calcPrice(int basePrice, boolean sell, int limit, int fixPrice) {
        int returnValue = 0;
        Game.log("price" + Integer.toString(basePrice) + sell + fixPrice);
        switch (limit) {
            case 0:
                if (!sell) {
                    returnValue = basePrice * (fixPrice / 100);
                    break;
                } else {
                    returnValue = basePrice * 50 / 100;
                    break;
                }
            case 1:
                if (!sell) {
                    returnValue = 0 * (fixPrice / 100);
                    break;
                } else {
                    returnValue = basePrice * 50 / 100;
                    break;
                }
        }
        return returnValue;
    }

}
