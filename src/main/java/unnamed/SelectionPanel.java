/*
 * A menu panel that can show a scrolling item list with icons, a list of label and value rows, a
 * seven-slot hero equipment sheet, a five-slot skill tree, or an equipment carousel driven by an
 * id list. The setup calls (setItemList, setRowList, initHero, setHero, initEquipment) fill shared
 * fields. Only setItemList and setRowList set _state, so the hero, skill and carousel layouts need
 * setItemList for the mode and one of the init calls for role, slots and images before draw runs.
 * draw picks a layout from _state and then from mode, and may add a self-scrolling description
 * box. handleKey moves selectedIndex with wraparound and keeps scrollOffset around it, then
 * returns -1, an index, an id, or an id plus 1000. Some modes act directly: they learn skills on
 * the Role, enter GameMode, or grant rewards and save.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.Config;
import com.GameMode;

/**
 * Selection panel displaying lists, rows, skills, equipment, or equipment slots.
 * Renders a cursor, items/rows with scroll, and handles key navigation.
 * Part of the menu system.
 */
public final class SelectionPanel extends Widget implements Listener2 {

    /**
     * Rows drawn at once. initScroll sets it to the rows that fit in the panel height, capped at
     * itemCount. initEquipment and mode 23 set it to the full list length.
     */
    private int visibleRows;
    /**
     * Length of the current list. It is 5 in the skill tree and 7 in the hero sheet, where it
     * counts slots rather than items.
     */
    private int itemCount;
    /**
     * Inset in pixels above the first row. It is added to the icon height for row spacing and
     * doubled when the scroll area height is computed.
     */
    private int padding;

    /**
     * Index of the first visible row. initEquipment sets it to -1, and mode 22 checks that value
     * before it lets left and right keys move the selection.
     */
    private int scrollOffset;

    /**
     * Rebuilt by setRowList and by the default branch of setItemList_body. Mode 23 never creates
     * it, so it stays null there unless an earlier setup left one.
     */
    private ScrollPanel scrollBar;

    /**
     * Entries for item modes. In the carousel they are matched by id against itemIds to tell
     * whether an entry is owned or worn.
     */
    private Task[] items;
    /**
     * Each row is {label, value}. paintRows draws the label, and updateRowText copies the value of
     * the selected row into _text.
     */
    private String[][] rows;

    /**
     * Selection marker. Mode 5 and row lists use frame 1 of the two-frame item.png; other modes
     * use a spinning zhuan.png animation.
     */
    private Animation cursor;

    /**
     * Created on the first hero-sheet frame where the role has a suit, and kept until reset().
     */
    private Animation suitAnimation;

    /**
     * Layout and key-handling code. draw and handleKey both branch on it (4, 14, 22, 23, 26, 29
     * and others).
     */
    private int mode = 0;

    /**
     * Caller-supplied value that getMode returns instead of mode.
     */
    private int category = 0;

    /**
     * Vertical pixel offset of the self-scrolling description text. After the text ends it becomes
     * negative, so the text comes back in from below.
     */
    private int textScroll = 0;

    /**
     * Hero sheet rows are {x, y} for slots 0-6. Skill tree rows are {skillId, x, y}, with the
     * coordinates already made absolute by setHero.
     */
    private int[][] slots;

    /**
     * Used by showMessage to open dialogs and by the reward paths to reach the game inventory and
     * party.
     */
    private MapScene scene;

    /**
     * Turns the description box under the panel on or off. initHero and initEquipment clear it,
     * setHero sets it.
     */
    private boolean showDescription = true;

    // State
    private byte _state;

    /**
     * Icon sprite over _sheet. It is created once and later pointed at a new sheet with setImage.
     */
    private Sprite _itemIcon;
    /**
     * Second sprite. It holds skillIcon1.png for unlearned skills (type 100) or the accessory
     * sheet fabao1.png set by initHero.
     */
    private Sprite altIcon;

    // Images
    private Image[] _images;
    /**
     * Icon sheet chosen by the type argument of setItemList. It is null for types it does not
     * list.
     */
    private Image _sheet;

    /**
     * Text for the description box, or the empty-list message drawn in place of the list.
     */
    private String _text;
    /**
     * Skill description built by updateSkillInfo or passed to setDescription. updateText copies it
     * into _text only in modes 23 and 14.
     */
    private String _description;

    /**
     * Left edge and top of the first row, both fixed at setup from x, y and padding.
     */
    private int cursorX;
    private int cursorY;
    private int rowHeight;
    /**
     * Animation state handed to MenuScreen.drawBlink, which returns the next value each frame.
     */
    private int blinkFrame;
    /**
     * Labels drawn over the five equipment slots of the hero sheet, in slot order 0-4.
     */
    private String[] _slotNames = {"头", "衣", "武", "腕", "鞋"};
    /**
     * Line segments {x1, y1, x2, y2} joining the skill icons, relative to the position of slot 0.
     */
    private int[][] skillLinks;
    /**
     * Number of icon positions in the carousel, used only to center the row.
     */
    private int iconCount;

    /**
     * Hero whose equipment, stats or skills are shown. The hero sheet and skill tree layouts read
     * it on every frame.
     */
    private Role role;

    /**
     * handleKey returns -1 at once while this is false.
     */
    private boolean enabled;

    /**
     * Default text color. drawDescription overwrites it with each item's color, so it keeps the
     * last drawn item's color afterwards.
     */
    private int textColor;

    /**
     * Ids shown in the carousel, one per position. selectedIndex indexes into it in mode 22.
     */
    private int[] itemIds;

    /**
     * Frames spent holding the description at its top position before it scrolls.
     */
    private int tick;

    /**
     * The selected row (MenuScreen reads it as getCursor). In mode 22 it indexes itemIds.
     */
    int selectedIndex;

    /**
     * Set by setItemList: the list holds items, so the scroll bar is drawn.
     */
    private boolean hasItems;

    /**
     * Clear all data
     */
    public final void reset() {
        // Leaves selectedIndex, scrollOffset, itemCount, role, enabled and showDescription alone.
        // The cursor row therefore survives a reset, and the next setup call clamps it. Clearing
        // _images matters because each init loads its image table only when the field is null.
        this.scrollBar = null;
        this.items = null;
        this.cursor = null;
        this.suitAnimation = null;
        this.mode = 0;
        this.category = 0;
        this.textScroll = 0;
        this.blinkFrame = 0;
        this.slots = null;
        this._itemIcon = null;
        this.altIcon = null;
        this._images = null;
        this._sheet = null;
        this._text = null;
        this._description = null;
        this.itemIds = null;
        this.rows = null;
    }

    /**
     * Constructor without scene.
     */
    public SelectionPanel() {
        // Fields are set here rather than at declaration, and the scene-taking constructor repeats
        // the same steps.
        this.textColor = 0xFFFFFF;
        this.tick = 0;
        this.padding = 10;
        // The panel starts disabled, and cursor is still null, so only the flag changes. The setup
        // calls enable it.
        this.setEnabled(false);
    }

    /**
     * Constructor with scene.
     * 
     * @param scene owning scene
     */
    public SelectionPanel(MapScene scene) {
        // Same defaults as the no-scene constructor, plus the scene that dialogs and reward grants
        // need.
        this.textColor = 0xFFFFFF;
        this.tick = 0;
        this.padding = 10;
        this.setEnabled(false);
        this.scene = scene;
    }

    /**
     * Set item list for items/equipment mode.
     * 
     * @param items    Item array
     * @param type     Item type for icon
     * @param newMode  New mode
     * @param category Category returned by getMode
     */
    public final void setItemList(Task[] items, int type, int newMode, int category) {
        // mode is stored first because setItemList_body reads this.mode to choose its branch.
        this.mode = newMode;

        this._sheet = null;
        // The type picks the icon sheet. Type 100 also loads a second skill sheet into altIcon,
        // which the skill tree uses for skills the role has not learned.
        switch (type) {
            case 0:
                this._sheet = MathUtil.loadImage("/res/ui/medicineIcon.png");
                break;
            case 1:
                this._sheet = MathUtil.loadImage("/res/ui/equipmentIcon.png");
                break;
            case 2:
                this._sheet = MathUtil.loadImage("/res/ui/missionIcon.png");
                break;
            case 3:
                this._sheet = MathUtil.loadImage("/res/ui/comboIcon.png");
                break;
            case 100:
                this._sheet = MathUtil.loadImage("/res/ui/skillIcon.png");
                this.altIcon = new Sprite(MathUtil.loadImage("/res/ui/skillIcon1.png"), 24, 24);
                break;
            default:
                break;
        }
        // Stored as given; getMode hands it back to callers.
        this.category = category;

        // Skill icons use 24x24 frames, the other icon sheets 25x25
        if (this._sheet != null) {
            // The sprite is built only once. Later calls swap its image, and a type with no sheet
            // leaves any earlier sprite in place.
            if (this._itemIcon == null) {
                this._itemIcon = new Sprite(this._sheet, type == 100 ? 24 : 25, type == 100 ? 24 : 25);
            } else {
                this._itemIcon.setImage(this._sheet);
            }
        }

        // Setup cursor animation
        if (newMode == 5) {
            this.cursor = new Animation(MathUtil.loadImage("/res/ui/item.png"), 2, 0, 0);
            this.cursor.setFrame(1);
        } else {
            this.cursor = new Animation(MathUtil.loadImage("/res/ui/zhuan.png"), 4, 0, -1);
            this.cursor.setDelay(50);
            this.cursor.start();
        }

        // Row height is icon height plus padding, for example 25 + 10 = 35. Without an icon sprite
        // it is the font height.
        int iconHeightLocal = (this._itemIcon == null) ? MathUtil.fontHeight : (this._itemIcon.getHeight() + this.padding);
        // The body handles the list itself and sets _state to 1 whether or not the list is null.
        setItemList_body(items, type, newMode, category, iconHeightLocal);
    }

    /**
     * Set row list for stats mode.
     * 
     * @param rowData       Row data [label, value]
     * @param code          Mode/action code
     * @param rowHeightIn   Row height
     */
    public final void setRowList(String[][] rowData, int code, int rowHeightIn) {
        // Enabled first so that key input works as soon as the rows are in place.
        setEnabled(true);
        this.rows = rowData;
        this.rowHeight = rowHeightIn;

        this.mode = code;
        // State 3 sends draw to paintRows.
        this._state = 3;
        // Both fields step back by one when the previous itemCount is larger than the new row
        // count. For example, 8 old rows and 7 new ones turn a selection of 7 into 6. The check
        // compares counts only, which is why itemCount is updated only afterwards.
        this.selectedIndex -= this.itemCount > rowData.length ? 1 : 0;
        this.scrollOffset -= this.itemCount > rowData.length ? 1 : 0;
        // The row origin sits 8 px in from the left and one padding below the top. paintRows
        // places the cursor and labels from it.
        this.cursorX = this.x + 8;
        this.cursorY = this.y + this.padding;

        this.cursor = new Animation(MathUtil.loadImage("/res/ui/item.png"), 2, 0, 0);
        this.cursor.setFrame(1);

        // Updated only now, after the two step-back checks above have used the old count.
        this.itemCount = rowData.length;
        // Copies the value column of the selected row into _text for the description box.
        updateRowText();
        
        // Calculate scroll bounds for stats rows
        this.scrollBar = new ScrollPanel();
        // The scroll area is the panel height less top and bottom padding. For example, height 150
        // gives 130, and 20-px rows fit 6 visible rows.
        initScroll(rowHeightIn, this.height - (this.padding << 1));
    }

    /**
     * 渲染内容
     */
    public final void draw(Graphics g) {
        // A hidden panel draws nothing and does not advance any of its scroll or blink counters.
        if (!this.visible) {
            return;
        }

        // Render main content based on state
        switch (this._state) {
            case 1: {
                switch (this.mode) {
                    case 4: {
                        // The divider runs from 5 px above slot 5 to 5 px below the 25-px icons of
                        // slot 6, framing the accessory row.
                        Game.frameRenderer.drawDivider(g, this.x, this.slots[5][1] - 5, this.width,
                                this.slots[6][1] + 5 + 25 - (this.slots[5][1] - 5));

                        g.setColor(0, 128, 0);

                        // name.png holds three equal frames side by side, and the role's frame is
                        // picked by MenuScreen.typeIndex. The name is centered in the area right
                        // of the first 60 px and framed by a window 75 px wider than one frame.
                        int nameX = 60 + (this.width - 60 - this._images[10].getWidth() / 3) / 2;
                        Game.frameRenderer.drawWindow(g, nameX - 40, 15,
                                this._images[10].getWidth() / 3 + 20 + 40 + 15, 32);
                        MathUtil.drawRegion(g, this._images[10], nameX, 15 + (32 - this._images[10].getHeight()) / 2,
                                this._images[10].getWidth() / 3, this._images[10].getHeight(),
                                MenuScreen.typeIndex(this.role.id), 1);
                        // Blinking arrows sit 20 px left of the name and 10 px right of its end.
                        // They are vertically centered against the name image.
                        this.blinkFrame = MenuScreen.drawBlink(g, nameX - 20,
                                nameX + this._images[10].getWidth() / 3 + 10,
                                15 + (32 - this._images[10].getHeight()) / 2
                                        + (this._images[10].getHeight() - this._images[7].getHeight()) / 2,
                                this._images[7], this.blinkFrame);

                        int itemX = this._images[0].getWidth() + this.x + 60;

                        // Slots 0-4 are equipment and 5-6 accessories. Each kind has its own
                        // empty-slot message.
                        if (getItemAt(this.selectedIndex) == null) {
                            // Empty slot
                            if (this.selectedIndex < 5) {
                                g.drawString("没有穿装备", itemX + 10, 60, 0);
                            } else {
                                g.drawString("没有穿法宝", itemX + 10, 60, 0);
                            }
                        } else {
                            int itemHeight = this._images[0].getHeight() - 30;
                            int wrappedHeight;
                            // Items whose total is 5 show name and description as plain white
                            // text; the others show their colored description lines.
                            if (getItemAt(this.selectedIndex).total == 5) {
                                String text = getItemAt(this.selectedIndex).name + "\n"
                                        + getItemAt(this.selectedIndex).description;
                                wrappedHeight = MathUtil.drawWrappedText(g, text, itemX, 60, 320 - itemX - 20,
                                        itemHeight - 50, 0xFFFFFF, this.textScroll);
                            } else {
                                wrappedHeight = MathUtil.drawWrappedLines(g, getItemAt(this.selectedIndex).descLines,
                                        itemX, 60, 320 - itemX - 20, itemHeight - 50,
                                        getItemAt(this.selectedIndex).lineColors, this.textScroll);
                            }
                            // A positive return advances the scroll by one pixel per frame. When
                            // it reaches that value the offset jumps to minus the box height so
                            // the text re-enters from below. Zero or less pins it at the top.
                            if (wrappedHeight > 0) {
                                this.textScroll++;
                                if (this.textScroll >= wrappedHeight) {
                                    this.textScroll = -itemHeight;
                                }
                            } else {
                                this.textScroll = 0;
                            }
                        }

                        // A negative suitIndex means no suit. The animation and eqwords.png are
                        // loaded on the first frame with a suit, filling entry 5 that initHero
                        // left null.
                        if (this.role.suitIndex >= 0) {
                            if (this.suitAnimation == null) {
                                this.suitAnimation = new Animation(MathUtil.loadImage("/res/ui/tao.png"), 4, 0, -1);
                                this.suitAnimation.setDelay(50);
                                this.suitAnimation.start();
                                this.suitAnimation.setPosition(60, this.slots[5][1] - 95);
                                this._images[5] = MathUtil.loadImage("/res/ui/eqwords.png");
                            }
                            // eqwords.png has six frames side by side, and suitIndex selects one.
                            // It is placed just above the accessory row and beside the suit
                            // animation.
                            MathUtil.drawRegion(g, this._images[5], 60 + this._images[5].getWidth() / 6 / 2 + 3,
                                    this.slots[5][1] - 5
                                            + (this.suitAnimation.getHeight() - this._images[5].getHeight()) / 2 - 90,
                                    this._images[5].getWidth() / 6, this._images[5].getHeight(),
                                    this.role.suitIndex, 1);
                            this.suitAnimation.draw(g);
                        }

                        // All seven slots are drawn. Equipment uses the item icon sheet with
                        // iconIndexOf, accessories use the fabao1 sprite, and empty slots show the
                        // cao.png placeholder.
                        for (int num = 0; num < 7; num++) {
                            if (getItemAt(num) != null) {
                                if (num < 5) {
                                    this._itemIcon.setFrameIndex(iconIndexOf(getItemAt(num)));
                                    this._itemIcon.setPosition(this.slots[num][0], this.slots[num][1]);
                                    this._itemIcon.draw(g);
                                } else {
                                    int frame;
                                    // Accessory ids 78 to 86 each have a fixed frame in the
                                    // accessory sheet; any other id falls back to frame 0.
                                    switch (getItemAt(num).id) {
                                        case 78:
                                            frame = 6;
                                            break;
                                        case 79:
                                            frame = 1;
                                            break;
                                        case 80:
                                            frame = 0;
                                            break;
                                        case 81:
                                            frame = 3;
                                            break;
                                        case 82:
                                            frame = 2;
                                            break;
                                        case 83:
                                            frame = 4;
                                            break;
                                        case 84:
                                            frame = 8;
                                            break;
                                        case 85:
                                            frame = 5;
                                            break;
                                        case 86:
                                            frame = 7;
                                            break;
                                        default:
                                            frame = 0;
                                            break;
                                    }
                                    this.altIcon.setFrameIndex(frame);
                                    this.altIcon.setPosition(this.slots[num][0], this.slots[num][1]);
                                    this.altIcon.draw(g);
                                }
                            } else {
                                g.drawImage(this._images[4], this.slots[num][0], this.slots[num][1], 0);
                            }
                        }

                        // The cursor frame is drawn 2 px up and left of the slot so that it
                        // surrounds the 25-px icon.
                        int cursorTop = this.slots[this.selectedIndex][1];
                        this.cursorX = this.slots[this.selectedIndex][0];
                        this.cursor.setPosition(this.cursorX - 2, cursorTop - 2);
                        this.cursor.draw(g);

                        // Draw word background
                        int wordY = this.slots[5][1] + 10
                                + (this.slots[6][1] - this.slots[5][1] - this._images[1].getHeight()) / 2;
                        MathUtil.drawRegion(g, this._images[1], this.x + 5, wordY, this._images[1].getWidth() / 9,
                                this._images[1].getHeight(), 0, 1);
                        MathUtil.drawRegion(g, this._images[1], this.x + 5 + (this._images[1].getWidth() >> 3), wordY,
                                this._images[1].getWidth() / 9, this._images[1].getHeight(), 1, 1);

                        // Draw labels
                        g.setColor(0xFFFFFF);
                        // slots has seven rows and the last two are accessories, so only the five
                        // equipment slots get a label.
                        for (int i = 0; i < this.slots.length - 2; i++) {
                            g.drawString(this._slotNames[i], this.slots[i][0] + 6, this.slots[i][1] + 4, 0);
                        }

                        // attrib.png is six rows tall. Attack label row 4 sits at x 120 with its
                        // number at 160, and the total of base stat plus equipment bonus is
                        // clamped at 0.
                        int attackBonus = this.role.getEquipAttack();
                        int attribY = this.slots[5][1];
                        MathUtil.drawRegion(g, this._images[8], 120, attribY, this._images[8].getWidth(),
                                this._images[8].getHeight() / 6, 4, 0);
                        // Centers the num1 digit height inside one attrib label row.
                        int numberY = attribY + (this._images[8].getHeight() / 6 - this._images[9].getHeight() >> 1);
                        int attack = this.role.getStat(3, 2) + attackBonus;
                        if (attack < 0) {
                            attack = 0;
                        }
                        MathUtil.drawNumber(g, this._images[6], attack, 160, numberY + 2, 11);

                        MathUtil.drawRegion(g, this._images[8], 200, numberY, this._images[8].getWidth(),
                                this._images[8].getHeight() / 6, 2, 0);
                        numberY += (this._images[8].getHeight() / 6 - this._images[9].getHeight() >> 1);
                        // Max HP goes in the right column at x 240 on the same line as attack.
                        MathUtil.drawNumber(g, this._images[6], this.role.getMaxHp(), 240, numberY + 2, 11);

                        int defenseBonus = this.role.getEquipDefense();
                        // Moves down one attrib row for defense (label row 5) and max MP (label
                        // row 3).
                        numberY += this._images[8].getHeight() / 6;
                        MathUtil.drawRegion(g, this._images[8], 120, numberY, this._images[8].getWidth(),
                                this._images[8].getHeight() / 6, 5, 0);
                        numberY += (this._images[8].getHeight() / 6 - this._images[9].getHeight() >> 1);
                        // Same clamping as attack: a negative base-plus-bonus total is drawn as 0.
                        int defense = this.role.getStat(4, 2) + defenseBonus;
                        if (defense < 0) {
                            defense = 0;
                        }
                        MathUtil.drawNumber(g, this._images[6], defense, 160, numberY + 2, 11);

                        MathUtil.drawRegion(g, this._images[8], 200, numberY, this._images[8].getWidth(),
                                this._images[8].getHeight() / 6, 3, 0);
                        numberY += (this._images[8].getHeight() / 6 - this._images[9].getHeight() >> 1);
                        MathUtil.drawNumber(g, this._images[6], this.role.getMaxMp(), 240, numberY + 2, 11);

                        // Effects panel: 6 values in two columns
                        Game.frameRenderer.drawDivider(g, this.x, this.slots[6][1] + 35, this.width, 60);
                        int effectStartY = this.slots[6][1] + 40;
                        // Frame 2 of ui.png is a heading placed to the left of the second effect
                        // row.
                        MathUtil.drawRegion(g, this._images[1], this.x + 15,
                                effectStartY + 1 * (this._images[1].getHeight() + 5),
                                this._images[1].getWidth() / 9, this._images[1].getHeight(), 2, 1);
                        for (int effectIndex = 0; effectIndex < 6; effectIndex++) {
                            int effectX = this.slots[5][0] + effectIndex % 2 * 80;
                            int effectY = effectStartY + effectIndex / 2 * (this._images[1].getHeight() + 5);
                            MathUtil.drawRegion(g, this._images[1], effectX, effectY,
                                    this._images[1].getWidth() / 9, this._images[1].getHeight(),
                                    effectIndex + 3, 1);
                            // Each value is drawn right of its label frame (frames 3 to 8) with
                            // drawNumberAligned and a width argument of 5.
                            MathUtil.drawNumberAligned(g, this._images[6], this.role.suitCounts[effectIndex], 5,
                                    effectX + this._images[1].getWidth() / 9 + 5, effectY + 2, 11, 10);
                        }
                    }
                        break;
                    case 14: {
                        Game.frameRenderer.drawHorizontalLine(g, this.x, this.y - 26, this.width, 1);
                        // Link coordinates are offset by the absolute position of slot 0 (its x
                        // and y entries), so the lines follow the panel's placement.
                        for (int i = 0; i < this.skillLinks.length; i++) {
                            MathUtil.drawRect(g, 0xFFFFFF,
                                    this.skillLinks[i][0] + this.slots[0][1],
                                    this.skillLinks[i][1] + this.slots[0][2],
                                    this.skillLinks[i][2] + this.slots[0][1],
                                    this.skillLinks[i][3] + this.slots[0][2],
                                    2);
                        }
                        for (int i = 0; i < this.itemCount; i++) {
                            // Learned skills use the skillIcon sheet, and unlearned ones the
                            // skillIcon1 sheet in altIcon. Both sprites exist only after
                            // setItemList ran with type 100, and the frame is the skill record's
                            // kind.
                            if (this.role.getSkillLevel(this.slots[i][0]) > 0) {
                                this._itemIcon.setFrameIndex(Inventory.findRecord(this.slots[i][0]).kind);
                                this._itemIcon.setPosition(this.slots[i][1], this.slots[i][2]);
                                this._itemIcon.draw(g);
                            } else {
                                this.altIcon.setFrameIndex(Inventory.findRecord(this.slots[i][0]).kind);
                                this.altIcon.setPosition(this.slots[i][1], this.slots[i][2]);
                                this.altIcon.draw(g);
                            }
                        }
                        // The skill cursor sits one pixel further up and left than the hero-sheet
                        // cursor.
                        int cursorTop = this.slots[this.selectedIndex][2] - 1;
                        this.cursorX = this.slots[this.selectedIndex][1] - 1;
                        this.cursor.setPosition(this.cursorX - 2, cursorTop - 2);
                        this.cursor.draw(g);
                    }
                        break;
                    case 22:
                        drawEquipment(g);
                        break;
                    default:
                        // Modes without a layout of their own draw the icon list from
                        // drawDescription.
                        Game.frameRenderer.drawDivider(g, this.x, this.y, this.width, this.height);
                        drawDescription(g);
                        break;
                }
            }
                break;
            case 2:
                Game.frameRenderer.drawDivider(g, this.x, this.y, this.width, this.height);
                paintList(g);
                break;
            case 3:
                Game.frameRenderer.drawDivider(g, this.x, this.y, this.width, this.height);
                paintRows(g);
                break;
            default:
                break;
        }

        // Render scroll bar if needed
        if (this.hasItems && this.scrollBar != null) {
            this.scrollBar.render(g);
        }

        // Render description text if enabled
        if (!this.showDescription) {
            return;
        }
        
        g.setColor(0xFF00);
        g.setFont(MathUtil.font);
        
        // The box starts 10 px under the panel and ends 40 px above the 240-px screen bottom. With
        // y 20 and height 100 it starts at 130 and is 70 tall. Mode 14 starts it 40 px lower and
        // mode 23 makes it 30 px shorter.
        int top = this.y + this.height + 10;
        if (this.mode == 14) top += 40;
        int textHeight = 240 - top - 40;
        if (this.mode == 23) {
            textHeight -= 30;
        }
        
        // Draw description background
        Game.frameRenderer.drawDivider(g, this.x, top, this.width, textHeight);
        
        top += 10;
        
        int count;
        
        // Equipment entries (type 1) outside mode 5 show their colored description lines; anything
        // else shows _text. An item list needs a valid selectedIndex here.
        if (this.items != null && this.items[this.selectedIndex].type == 1 && this.mode != 5) {
            String[] desc = ((Equipment) this.items[this.selectedIndex]).descLines;
            
            // 窗口不能一次显示所有描述，所以只显示一点，转动
            count = MathUtil.drawWrappedLines(g, desc, 10 + this.x, top, this.width - 2 * (10 + this.x),
                    textHeight - 20, ((Equipment) this.items[this.selectedIndex]).lineColors, this.textScroll);
        } else {
            count = MathUtil.drawWrappedText(g, this._text, 10 + this.x, top, this.width - 2 * (10 + this.x),
                    textHeight - 20, 0xFFFFFF, this.textScroll);
        }
        
        if (count > 0) {
            // Hold the first line for a few frames before scrolling
            if (this.textScroll == 0 && this.tick < 10) {
                this.tick++;
                return;
            }
            this.tick = 0;
            this.textScroll++;
            // The same wrap as in the hero sheet: after the last pixel the text restarts one box
            // height below.
            if (this.textScroll >= count) {
                this.textScroll = -textHeight;
            }
        } else {
            this.textScroll = 0;
        }
    }

    /**
     * Helper method for item icon index calculation.
     * 
     * @param equipment Equipment item
     * @return Icon index
     */
    public static int iconIndexOf(Equipment equipment) {
        // The variant adds 1 when attr2 is at least 6, or else 2 when attr1 is 5. The base frame
        // comes from total, so total 3 with attr2 7 gives 15 + 1 = 16.
        int count = 0;
        if (equipment.attr2 >= 6) {
            count = 1;
        } else if (equipment.attr1 == 5) {
            count = 2;
        }
        switch (equipment.total) {
            case 0:
                return 0 + count;
            case 2:
                // Total 2 depends on the role the item belongs to. An unlisted roleId returns
                // frame 0 and drops the variant.
                switch (equipment.roleId) {
                    case 20:
                        return 12 + count;
                    case 23:
                        return 9 + count;
                    case 10:
                        return 6 + count;
                    default:
                        return 0;
                }
            case 1:
                return 3 + count;
            case 3:
                return 15 + count;
            case 4:
                return 18 + count;
        }
        // A total outside 0-4 also maps to frame 0.
        return 0;
    }

    /**
     * Get the equipment worn in a slot (0-4 equipment, 5-6 accessories)
     */
    private Equipment getItemAt(int i) {
        // Slots 0-4 read the equipment array and slots 5 and 6 read accessory entries 0 and 1, so
        // callers must stay within 0-6.
        if (i < 5) {
            return this.role.getEquipSlots()[i];
        } else {
            return this.role.getAccessorySlots()[i - 5];
        }
    }

    /**
     * Get item object whose id is at the given index of the id list
     */
    public final Equipment getEquipment(int index) {
        // Resolves the id at the given carousel position to the first owned entry with that id. It
        // returns null when there is no item list or no entry with the id.
        if (this.items == null) {
            return null;
        }
        for (int i = 0; i < this.items.length; i++) {
            int id = this.items[i].id;
            if (id == this.itemIds[index]) {
                return (Equipment) this.items[i];
            }
        }
        return null;
    }

    /**
     * Check if item exists in current items list
     */
    private boolean containsItem(int id) {
        // Linear scan by id. It tells whether the carousel id is owned at all.
        if (this.items == null) {
            return false;
        }
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Check if item is active (put on)
     */
    private boolean isItemActive(int id) {
        // Only the first entry with the id decides, so a later duplicate that is worn is not seen.
        // If it is worn, containsItem is also true for that id.
        if (this.items == null) {
            return false;
        }
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].id == id) {
                if (((Equipment) this.items[i]).inUse) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Initialize equipment display with unique item IDs
     */
    public final void initEquipment(Role role, int[] itemIds, int category) {
        // Prepares the carousel. The list from setItemList supplies ownership and worn state, and
        // itemIds supplies the order of positions.
        this.role = role;
        this.showDescription = false;
        this.textScroll = 0;
        this.blinkFrame = 0;
        this.itemIds = itemIds;
        this.category = category;
        
        // Every id gets a position, and a selection left over from a longer list is pulled back to
        // the last one.
        this.visibleRows = this.itemCount = this.itemIds.length;
        this.selectedIndex = this.selectedIndex >= this.itemCount ? this.itemCount - 1 : this.selectedIndex;
        // The -1 marks carousel mode for handleKey, which only moves left or right while it holds.
        this.scrollOffset = -1;
        
        if (this._images == null) {
            // Entry 0 holds nine-frame icons, 1 nine-frame names, 2 two-frame arrows, and 3 six
            // stacked button labels.
            this._images = new Image[]{
                    MathUtil.loadImage("/res/ui/fabao1.png"),
                    MathUtil.loadImage("/res/ui/fabao.png"),
                    MathUtil.loadImage("/res/ui/item.png"),
                    MathUtil.loadImage("/res/ui/fabaowords.png")
            };
        }
        
        // Five positions 35 px apart: two either side of the selected icon.
        this.iconCount = 5;
    }

    /**
     * Draw equipment selection UI
     */
    private void drawEquipment(Graphics g) {
        int top = this.y;
        Game.frameRenderer.drawHorizontalLine(g, this.x, top, this.width, 1);
        
        int w = this._images[0].getWidth() / 9;
        int h = this._images[0].getHeight();
        
        // Centers five icons plus 10-px gaps, then shifts 10 px right. With width 300 and 25-px
        // frames, x = (300 - 175) / 2 + 10 = 72.
        int x = this.width - this.iconCount * (w + 10) >> 1;
        x += 10;
        top += 5;
        
        // Fill the carousel ends when the selection is near the list edges
        if (this.selectedIndex == 0) {
            MathUtil.drawRegion(g, this._images[0], x + 35, top + 3, w, h, this.itemCount - 1, 1);
            MathUtil.drawRegion(g, this._images[0], x, top + 3, w, h, this.itemCount - 2, 1);
        } else if (this.selectedIndex == 1) {
            MathUtil.drawRegion(g, this._images[0], x, top + 3, w, h, this.itemCount - 1, 1);
        } else if (this.selectedIndex == this.itemCount - 2) {
            MathUtil.drawRegion(g, this._images[0], x + 140, top + 3, w, h, 0, 1);
        } else if (this.selectedIndex == this.itemCount - 1) {
            MathUtil.drawRegion(g, this._images[0], x + 105, top + 3, w, h, 0, 1);
            MathUtil.drawRegion(g, this._images[0], x + 140, top + 3, w, h, 1, 1);
        }
        
        // Real neighbours up to two steps away fill the positions at x + (2 ± j) * 35. For
        // example, index 3 of 9 shows frames 1 and 2 on the left and 4 and 5 on the right.
        for (int j = 1; j < 3; j++) {
            if (this.selectedIndex + j >= 0 && this.selectedIndex + j <= this.itemCount - 1) {
                MathUtil.drawRegion(g, this._images[0], x + (j + 2) * 35, top + 3, w, h,
                        this.selectedIndex + j, 1);
            }
            if (this.selectedIndex - j >= 0 && this.selectedIndex - j <= this.itemCount - 1) {
                MathUtil.drawRegion(g, this._images[0], x + (2 - j) * 35, top + 3, w, h,
                        this.selectedIndex - j, 1);
            }
        }

        // The selected icon always takes the middle position at x + 70, with the cursor 2 px
        // around it.
        MathUtil.drawRegion(g, this._images[0], x + 70, top + 3, w, h, this.selectedIndex, 1);
        if (this.cursor != null) {
            this.cursor.setPosition(x + 70 - 2, top + 3 - 2);
            this.cursor.draw(g);
        }

        this.blinkFrame = MenuScreen.drawBlink(g, x - 15, this.x + this.width + 10 - x,
                top + (30 - this._images[2].getHeight()) / 2, this._images[2], this.blinkFrame);
        // 画一条横分割线
        Game.frameRenderer.drawHorizontalLine(g, this.x, top + 35, this.width, 1);

        top += 21;
        int buttonX = this.x + 10;
        int wordY = top + 20 - 5;
        int imageWidth = this._images[1].getWidth() / 9;
        int imageHeight = this._images[1].getHeight();
        // The name frame matching selectedIndex is centered on the 320-px screen width.
        MathUtil.drawRegion(g, this._images[1], (320 - this._images[1].getWidth() / 9) / 2, wordY,
                imageWidth, imageHeight, this.selectedIndex, 1);

        top += 20;
        Game.frameRenderer.drawSmallPanel(g, buttonX, top, 60, 30, true, false, false, true);
        // First button shows label row 0 when the item is worn and row 1 otherwise.
        if (!isItemActive(this.itemIds[this.selectedIndex])) {
            MathUtil.drawRegion(g, this._images[3], buttonX + (60 - this._images[3].getWidth()) / 2,
                    top + (30 - this._images[3].getHeight() / 6) / 2,
                    this._images[3].getWidth(), this._images[3].getHeight() / 6, 1, 0);
        } else {
            MathUtil.drawRegion(g, this._images[3], buttonX + (60 - this._images[3].getWidth()) / 2,
                    top + (30 - this._images[3].getHeight() / 6) / 2,
                    this._images[3].getWidth(), this._images[3].getHeight() / 6, 0, 0);
        }

        top += 40;
        Game.frameRenderer.drawSmallPanel(g, buttonX, top, 60, 30, true, false, false, true);

        // Second button shows label row 2 for an owned id and row 3 for one not in the list.
        if (containsItem(this.itemIds[this.selectedIndex])) {
            MathUtil.drawRegion(g, this._images[3], buttonX + (60 - this._images[3].getWidth()) / 2,
                    top + (30 - this._images[3].getHeight() / 6) / 2,
                    this._images[3].getWidth(), this._images[3].getHeight() / 6, 2, 0);
        } else {
            MathUtil.drawRegion(g, this._images[3], buttonX + (60 - this._images[3].getWidth()) / 2,
                    top + (30 - this._images[3].getHeight() / 6) / 2,
                    this._images[3].getWidth(), this._images[3].getHeight() / 6, 3, 0);
        }

        // The action button sits 5 px right of the centered name and is vertically centered on it.
        int actionX = (320 - this._images[1].getWidth() / 9) / 2 + this._images[1].getWidth() / 9 + 5;
        int actionY = wordY + (this._images[1].getHeight() - 30 >> 1);

        // An owned but unworn item gets label row 4, and a worn one row 5. A worn id is always
        // owned, so at most one of these two buttons is drawn.
        if (containsItem(this.itemIds[this.selectedIndex]) && !isItemActive(this.itemIds[this.selectedIndex])) {
            Game.frameRenderer.drawSmallPanel(g, actionX, actionY, 60, 30, true, false, false, true);
            MathUtil.drawRegion(g, this._images[2], actionX + 5,
                    actionY + (30 - this._images[2].getHeight()) / 2,
                    this._images[2].getWidth() >> 1, this._images[2].getHeight(), 1, 1);
            MathUtil.drawRegion(g, this._images[3], actionX + (60 - this._images[3].getWidth()) / 2,
                    actionY + (30 - this._images[3].getHeight() / 6) / 2, this._images[3].getWidth(),
                    this._images[3].getHeight() / 6, 4, 0);
        }

        if (isItemActive(this.itemIds[this.selectedIndex])) {
            Game.frameRenderer.drawSmallPanel(g, actionX, actionY, 60, 30, true, false, false, true);
            MathUtil.drawRegion(g, this._images[2], actionX + 5,
                    actionY + (30 - this._images[2].getHeight()) / 2,
                    this._images[2].getWidth() >> 1, this._images[2].getHeight(), 1, 1);
            MathUtil.drawRegion(g, this._images[3], actionX + (60 - this._images[3].getWidth()) / 2,
                    actionY + (30 - this._images[3].getHeight() / 6) / 2, this._images[3].getWidth(),
                    this._images[3].getHeight() / 6, 5, 0);
        }

        // Item description, extends to the panel bottom
        int strTipY = wordY + this._images[1].getHeight() + 5;
        int strTipLeft = this.x + 5;
        int strTipWidth = this.width - 5;
        // The description box fills the panel from 5 px below the name image to the panel bottom.
        int strTipHeight = this.height - strTipY + this.y;

        Game.frameRenderer.drawDivider(g, strTipLeft, strTipY, strTipWidth, strTipHeight);

        // The item is looked up in the inventory table by category 1 and id, so ids the player
        // does not own still have a name and description.
        Equipment item = (Equipment) Inventory.getItem(1, this.itemIds[this.selectedIndex]);
        
        String content = item.name + "\n" + item.description;
        if (!containsItem(this.itemIds[this.selectedIndex])) {
            content += "\n";
            switch (item.attr2) {
                case 0:
                    content = content + "";
                    break;
                case 1:
                    content = content + "";
                    break;
                default:
                    break;
            }
        }

        // The same per-frame scroll as the hero sheet, except that the restart offset is the box
        // height.
        int wrappedHeight = MathUtil.drawWrappedText(g, content, strTipLeft + 10, strTipY + 10,
                strTipWidth - 20, strTipHeight - 20, 0xFFFFFF, this.textScroll);

        // Check if content needs scrolling
        if (wrappedHeight > 0) {
            this.textScroll++;
            if (this.textScroll >= wrappedHeight) {
                this.textScroll = -strTipHeight;
            }
        } else {
            this.textScroll = 0;
        }
    }

    /**
     * Initialize skill panel
     */
    public final void setHero(Role role) {
        // Five skill slots. The cursor returns to the first and the description box is turned back
        // on.
        this.role = role;
        this.showDescription = true;
        this.itemCount = 5;
        this.selectedIndex = 0;
        this.textScroll = 0;

        // Each slot is {skillId, x, y}; the line segments connect the skill icons
        switch (role.id) {
            // Each known role has its own skill ids and link shapes, and all three place the slots
            // at the same offsets. Since fresh arrays are built here, the x and y offsets below
            // are added once per call.
            case 10:
                this.slots = new int[][] {
                        {1, 85, -15}, {2, 85, 15}, {3, 145, -15}, {4, 145, 15}, {5, 205, 0}
                };
                this.skillLinks = new int[][] {
                        {22, 12, 59, 12}, {22, 42, 40, 42}, {40, 12, 40, 42}, {80, 12, 100, 12},
                        {80, 42, 100, 42}, {100, 12, 100, 42}, {100, 27, 140, 27}
                };
                break;
            case 20:
                this.slots = new int[][] {
                        {11, 85, -15}, {13, 85, 15}, {12, 145, -15}, {14, 145, 15}, {15, 205, 0}
                };
                this.skillLinks = new int[][] {
                        {22, 12, 59, 12}, {22, 42, 59, 42}, {80, 12, 100, 12}, {80, 42, 100, 42},
                        {100, 12, 100, 42}, {100, 27, 140, 27}
                };
                break;
            case 23:
                this.slots = new int[][] {
                        {7, 85, -15}, {8, 85, 15}, {9, 145, -15}, {6, 145, 15}, {10, 205, 0}
                };
                this.skillLinks = new int[][] {
                        {12, 0, 12, 30}, {12, 12, 66, 12}, {40, 12, 40, 42}, {40, 42, 66, 42},
                        {70, 42, 105, 42}, {70, 12, 106, 12}, {105, 12, 105, 42}, {105, 26, 120, 26}
                };
                break;
            default:
                break;
        }
        
        for (int i = 0; i < 5; i++) {
            // Use the learned skill id for this slot if there is one
            if (role.counters[i] > 0) {
                // A nonzero counter is the skill id learned for that slot, and it replaces the
                // default id.
                this.slots[i][0] = role.counters[i];
            }
            
            // Convert relative to absolute screen coordinates
            this.slots[i][1] += this.x;
            // Example: with panel x 10 and y 100, {1, 85, -15} becomes {1, 95, 85}.
            this.slots[i][2] += this.y;
        }
        
        // Load icons
        if (this._images == null) {
            // Only cao.png is loaded, and only when no other init has filled the table.
            this._images = new Image[] {
                    MathUtil.loadImage("/res/ui/cao.png")
            };
        }

        // Set Description
        updateSkillInfo();
    }
    
    /**
     * Builds the label from the skill name and a status in brackets (learnable, level needed, or
     * current level name). Then it adds a newline and the skill's description for this role.
     */
    private void updateSkillInfo() {
        this.textScroll = 0;
        String label;
        int skillId = this.slots[this.selectedIndex][0];
        String name = Inventory.findRecord(skillId).name;

        // Level 0 means not learned. meetsRequirements picks between the learnable text and the
        // level-needed text.
        if (this.role.getSkillLevel(this.slots[this.selectedIndex][0]) == 0) {
            if (this.role.meetsRequirements(this.slots[this.selectedIndex][0])) {
                label = name + "(可以学习)";
            } else {
                int curskill = this.slots[this.selectedIndex][0];
                // For the ids listed, the requirement text also says a prerequisite skill must
                // reach the advanced level.
                if (curskill != 3 && curskill != 5 &&
                        curskill != 12 && curskill != 14 &&
                        curskill != 15 && curskill != 7 &&
                        curskill != 9 && curskill != 6 &&
                        curskill != 10) {
                    // The required level is entry [1][0] of the table that Role.getRequirements
                    // returns.
                    label = name + "(需要" + Role.getRequirements(this.slots[this.selectedIndex][0])[1][0] + "级才能学习" + ")";
                } else {
                    label = name + "(需要" + Role.getRequirements(this.slots[this.selectedIndex][0])[1][0] + "级才能学习" + "，并且前置技能要达到高级" + ")";
                }
            }
        } else {
            label = name + "(" + Skill.levelName(this.role.getSkillLevel(this.slots[this.selectedIndex][0])) + ")";
        }
        label += "\n";

        // A learned skill describes itself; otherwise the base record from Inventory does.
        if ((this.role.findSkill(this.slots[this.selectedIndex][0])) == null) {
            label += Inventory.findRecord(this.slots[this.selectedIndex][0]).describe(this.role);
        } else {
            label += this.role.findSkill(this.slots[this.selectedIndex][0]).describe(this.role);
        }

        this._description = label;
        // updateText puts the label into _text only when mode is 14 or 23, so the mode must be set
        // before this runs.
        updateText();
    }

    /**
     * Initialize hero panel (equipped items + attributes)
     */
    public final void initHero(Role role, int category) {
        this.role = role;
        this.showDescription = false;
        this.itemCount = 7; // 5 equipment slots + 2 accessory slots
        // A cursor left from the skill or list view stays if it is a valid slot (0-6); otherwise
        // it returns to the first slot.
        if (this.selectedIndex > 6) {
            this.selectedIndex = 0;
        }
        this.category = category;
        this.textScroll = 0;
        
        // Load hero portrait
        if (this._images == null) {
            // Entries by index: 0 portrait, 1 ui.png words, 3 accessory icons, 4 empty-slot image,
            // 6 and 9 digit fonts, 7 arrows, 8 attribute labels, 10 names. Entries 2 and 5 start
            // null, and the hero-sheet draw loads entry 5 when a suit is present.
            this._images = new Image[] {
                    MathUtil.loadImage("/res/ui/hero" + role.id + ".png"),
                    MathUtil.loadImage("/res/ui/ui.png"),
                    null,
                    MathUtil.loadImage("/res/ui/fabao1.png"),
                    MathUtil.loadImage("/res/ui/cao.png"),
                    null,
                    MathUtil.loadImage("/res/ui/num4.png"),
                    MathUtil.loadImage("/res/ui/item.png"),
                    MathUtil.loadImage("/res/ui/attrib.png"),
                    MathUtil.loadImage("/res/ui/num1.png"),
                    MathUtil.loadImage("/res/ui/name.png")
            };
        } else {
            // With a table already loaded only the portrait is swapped, so the other entries must
            // come from an earlier initHero.
            this._images[0] = MathUtil.loadImage("/res/ui/hero" + role.id + ".png");
        }

        // Accessory icon sprite
        this.altIcon = new Sprite(this._images[3], 25, 25);

        // The three known roles share one slot layout. An unknown role id keeps whatever slots
        // array was already set.
        switch (role.id) {
            case 10:
                this.slots = new int[][] { { 5, 5 }, { 30, 5 }, { 5, 30 }, { 30, 30 }, { 5, 55 },
                        { 70, 105 }, { 95, 105 } };
                break;
            case 20:
                this.slots = new int[][] { { 5, 5 }, { 30, 5 }, { 5, 30 }, { 30, 30 }, { 5, 55 },
                        { 70, 105 }, { 95, 105 } };
                break;
            case 23:
                this.slots = new int[][] { { 5, 5 }, { 30, 5 }, { 5, 30 }, { 30, 30 }, { 5, 55 },
                        { 70, 105 }, { 95, 105 } };
                break;
            default:
                break;
        }
    }

    /**
     * Update text content
     */
    public final void updateText() {
        // The selected item's description comes first, then modes 14 and 23 replace it with
        // _description. The scroll restarts either way.
        if (this.items != null) {
            this._text = this.items[this.selectedIndex].description;
        }
        if (this.mode == 23 || this.mode == 14) {
            this._text = this._description;
        }
        this.textScroll = 0;
    }

    /**
     * Update row text
     */
    private void updateRowText() {
        // For row lists the value column becomes the description text. The item-based updateText
        // runs before this in handleKey, so the row value wins.
        if (this.rows != null) {
            this._text = this.rows[this.selectedIndex][1];
        }
    }

    /**
     * 处理键盘输入
     * @param code 输入值
     * @return 产生回调的索引
     */
    public final int handleKey(int code) {
        // A disabled panel consumes nothing, and -1 tells the caller no action happened.
        if (!this.enabled) {
            return -1;
        }

        switch (this.mode) {
            case 4: // Hero equipment slots
                switch (code) {
                    case 13:
                        // Codes 13 and 14 step backward and forward over all seven slots with
                        // wraparound and restart the description scroll.
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, 7, 0);
                        this.textScroll = 0;
                        break;
                    case 14:
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, 7, 1);
                        this.textScroll = 0;
                        break;
                    case 17:
                    case 19:
                        // An empty slot returns its index and a filled one returns index + 1000,
                        // so slot 5 with an accessory gives 1005.
                        if (getItemAt(this.selectedIndex) == null) {
                            return this.selectedIndex;
                        }
                        return this.selectedIndex + 1000;
                    default:
                        break;
                }
                return -1;
            case 14: // Skill mode
                switch (code) {
                    // Codes 13 and 15 step one way and 14 and 16 the other. Each step rebuilds the
                    // skill description.
                    case 13:
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 0);
                        updateSkillInfo();
                        break;
                    case 15:
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 0);
                        updateSkillInfo();
                        break;
                    case 14:
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 1);
                        updateSkillInfo();
                        break;
                    case 16:
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 1);
                        updateSkillInfo();
                        break;
                    case 17:
                    case 19:
                        // Learning only happens when the role meets the requirements and the skill
                        // is still at level 0 or below.
                        if (this.role.meetsRequirements(this.slots[this.selectedIndex][0])
                                && this.role.getSkillLevel(this.slots[this.selectedIndex][0]) <= 0) {
                            // Learn the selected skill, or replace the one linked to this slot
                            Role learner = this.role;
                            int skillId = this.slots[this.selectedIndex][0];
                            int slot = this.selectedIndex;
                            Skill skill;
                            // A record that yields a level-0 skill is learned. An empty slot
                            // counter adds the skill; otherwise the learned skill whose id equals
                            // skillId is swapped for the nextSkillId record at level 0.
                            if ((skill = Inventory.findRecord(skillId).withLevel(0)) != null) {
                                if (learner.counters[slot] == 0) {
                                    learner.addSkill(skill);
                                } else {
                                    Skill replacement = Inventory.findRecord(skill.nextSkillId).withLevel(0);
                                    for (int i = 0; i < learner.skills.length; i++) {
                                        if (skillId == learner.skills[i].id) {
                                            learner.skills[i] = null;
                                            learner.skills[i] = replacement;
                                        }
                                    }
                                }
                                // The slot counter records the chosen id, so setHero and the tree
                                // use it next time.
                                learner.counters[slot] = skillId;
                            }
                            updateSkillInfo();
                        }
                        break;
                    case 18:
                        // Code 18 returns 100, which is distinct from any slot index.
                        return 100;
                    default:
                        break;
                }
                return -1;
            case 22: // Equipment mode
                switch (code) {
                    case 15:
                        // Left and right only move while scrollOffset still holds initEquipment's
                        // -1 marker.
                        if (this.scrollOffset == -1) {
                            this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 0);
                            this.textScroll = 0;
                        }
                        break;
                    case 16:
                        if (this.scrollOffset == -1) {
                            this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 1);
                            this.textScroll = 0;
                        }
                        break;
                    case 17:
                    case 19:
                        // A worn id returns 1000 + id, for example 1080 for id 80. An owned but
                        // unworn id returns the id. An id not in the list falls through to -1.
                        if (isItemActive(this.itemIds[this.selectedIndex])) {
                            return 1000 + this.itemIds[this.selectedIndex];
                        }
                        if (containsItem(this.itemIds[this.selectedIndex])) {
                            return this.itemIds[this.selectedIndex];
                        }
                        break;
                    default:
                        break;
                }
                return -1;
            default:
                // View mode (info/items/etc)
                if (this.items == null && this.rows == null) {
                    return -1;
                }
                
                switch (code) {
                    case 13:
                        // Update scroll before moving (use old selection position for condition)
                        if (this.scrollOffset != 0 && this.selectedIndex <= this.scrollOffset) {
                            this.scrollOffset--;
                        }
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 0);
                        // Wrapping from the first row to the last jumps the window to the end.
                        // With 10 items and 6 visible, the offset becomes 4.
                        if (this.selectedIndex == this.itemCount - 1) {
                            this.scrollOffset = this.itemCount - this.visibleRows;
                        }
                        // Mode 23 has no scroll bar.
                        if (this.scrollBar != null) {
                            this.scrollBar.updateThumb(this.selectedIndex);
                        }

                        // Both text updates run, so a row list ends up showing the selected row's
                        // value.
                        updateText();
                        updateRowText();
                        break;
                    case 14:
                        Game.log("selectIndexaaaa" + this.selectedIndex);
                        Game.log("index" + this.scrollOffset);
                        Game.log("number" + this.itemCount);
                        // Update scroll before moving (use old selection position for condition)
                        if (this.scrollOffset != this.itemCount - 1
                                && this.selectedIndex >= this.visibleRows - 1 + this.scrollOffset) {
                            this.scrollOffset++;
                        }
                        this.selectedIndex = MathUtil.wrapIndex(this.selectedIndex, this.itemCount, 1);
                        // Wrapping from the last row back to the first also resets the window to
                        // the top.
                        if (this.selectedIndex == 0) {
                            this.scrollOffset = 0;
                        }
                        if (this.scrollBar != null) {
                            this.scrollBar.updateThumb(this.selectedIndex);
                        }

                        updateText();
                        updateRowText();
                        break;
                    case 15:
                        // Left and right do nothing in list modes.
                        return -1;
                    case 16:
                        return -1;
                    case 17:
                    case 19:
                        // Selection logic based on menu mode
                        if (this.mode == 24 || this.mode == 1 || this.mode == 20) {
                            return this.items[this.selectedIndex].id;
                        }
                        if (this.mode == 26) {
                            // Each row enters GameMode with its own option number and the matching
                            // purchase counter from Game. The panel passes itself as the
                            // Listener2.
                            switch (this.selectedIndex) {
                                case 0:
                                    GameMode.enter(this, 2, Game.exptimeCount);
                                    break;
                                case 1:
                                    GameMode.enter(this, 3, Game.moneytimeCount);
                                    break;
                                case 2:
                                    GameMode.enter(this, 5, Game.fmtimeCount);
                                    break;
                                case 3:
                                    GameMode.enter(this, 9, Game.sealCount);
                                    break;
                                case 4:
                                    GameMode.enter(this, 11, Game.levelUpCount);
                                    break;
                                case 5:
                                    GameMode.enter(this, 12, Game.attribCount);
                                    break;
                                case 6:
                                    GameMode.enter(this, 13, 0);
                                    break;
                                case 7:
                                    GameMode.enter(this, 6, Game.enableMountsCount);
                                    break;
                                case 8:
                                    GameMode.enter(this, 7, Game.maxGradeCount);
                                    break;
                                case 9:
                                    GameMode.enter(this, 8, Game.unlevequCount);
                                    break;
                                default:
                                    break;
                            }
                            return -1;
                        }
                        if (this.mode == 29) {
                            // Each of five rows is a reward tier. It needs purchaseCount times
                            // Config.multiplier to reach 5, 10, 15, 20 or 25, and its claimed flag
                            // unset. The seven equipment grants differ by tier only in the fourth
                            // argument (6 to 10).
                            switch (this.selectedIndex) {
                                case 0:
                                    if (Game.claimed[0] == 1) {
                                        this.showMessage(new String[] { "已领取。" });
                                        // Already-claimed rows return without saving; rows whose
                                        // threshold is not met break out and still reach the save
                                        // below.
                                        return -1;
                                    }
                                    if (Game.purchaseCount * Config.multiplier < 5) {
                                        this.showMessage(new String[] { "消费未达到。" });
                                        break;
                                    }
                                    this.scene.game.getInventory().addEquipment(10, 2, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addEquipment(65, 2, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addEquipment(76, 2, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addEquipment(21, 0, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addEquipment(32, 1, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addEquipment(43, 3, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addEquipment(54, 4, 5, 6, 10, 75);
                                    this.scene.game.getInventory().addItemOfType(7, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(8, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(9, 3, 1);
                                    this.showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                                    // The flag is set after the grants, so a row can pay out only
                                    // once.
                                    Game.claimed[0] = 1;
                                    break;
                                case 1:
                                    if (Game.claimed[1] == 1) {
                                        this.showMessage(new String[] { "已领取。" });
                                        return -1;
                                    }
                                    if (Game.purchaseCount * Config.multiplier < 10) {
                                        this.showMessage(new String[] { "消费未达到。" });
                                        break;
                                    }
                                    this.scene.game.getInventory().addEquipment(10, 2, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addEquipment(65, 2, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addEquipment(76, 2, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addEquipment(21, 0, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addEquipment(32, 1, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addEquipment(43, 3, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addEquipment(54, 4, 5, 7, 10, 75);
                                    this.scene.game.getInventory().addItemOfType(7, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(8, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(9, 3, 1);
                                    this.showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                                    Game.claimed[1] = 1;
                                    break;
                                case 2:
                                    if (Game.claimed[2] == 1) {
                                        this.showMessage(new String[] { "已领取。" });
                                        return -1;
                                    }
                                    if (Game.purchaseCount * Config.multiplier < 15) {
                                        this.showMessage(new String[] { "消费未达到。" });
                                        break;
                                    }
                                    this.scene.game.getInventory().addEquipment(10, 2, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addEquipment(65, 2, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addEquipment(76, 2, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addEquipment(21, 0, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addEquipment(32, 1, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addEquipment(43, 3, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addEquipment(54, 4, 5, 8, 10, 75);
                                    this.scene.game.getInventory().addItemOfType(7, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(8, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(9, 3, 1);
                                    this.showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                                    Game.claimed[2] = 1;
                                    break;
                                case 3:
                                    if (Game.claimed[3] == 1) {
                                        this.showMessage(new String[] { "已领取。" });
                                        return -1;
                                    }
                                    if (Game.purchaseCount * Config.multiplier < 20) {
                                        this.showMessage(new String[] { "消费未达到。" });
                                        break;
                                    }
                                    this.scene.game.getInventory().addEquipment(10, 2, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addEquipment(65, 2, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addEquipment(76, 2, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addEquipment(21, 0, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addEquipment(32, 1, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addEquipment(43, 3, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addEquipment(54, 4, 5, 9, 10, 75);
                                    this.scene.game.getInventory().addItemOfType(7, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(8, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(9, 3, 1);
                                    this.showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                                    Game.claimed[3] = 1;
                                    break;
                                case 4:
                                    if (Game.claimed[4] == 1) {
                                        this.showMessage(new String[] { "已领取。" });
                                        return -1;
                                    }
                                    if (Game.purchaseCount * Config.multiplier < 25) {
                                        this.showMessage(new String[] { "消费未达到。" });
                                        break;
                                    }
                                    this.scene.game.getInventory().addEquipment(10, 2, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addEquipment(65, 2, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addEquipment(76, 2, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addEquipment(21, 0, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addEquipment(32, 1, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addEquipment(43, 3, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addEquipment(54, 4, 5, 10, 10, 75);
                                    this.scene.game.getInventory().addItemOfType(7, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(8, 3, 1);
                                    this.scene.game.getInventory().addItemOfType(9, 3, 1);
                                    this.showMessage(new String[] { "奖品已发，请查收。提示：请及时存档，以免奖励物品丢失。" });
                                    Game.claimed[4] = 1;
                                    break;
                                default:
                                    break;
                            }
                            // Runs for every row in this mode, including an unlisted index that
                            // grants nothing.
                            Game.save();
                            return -1;
                        }
                        // All other list modes hand the selected row index to the caller.
                        return this.selectedIndex;
                    default:
                        break;
                }
                return -1;
        }
    }

    private final void initScroll(int rowHeightIn, int height) {
        // Visible rows are the whole rows that fit, capped at the item count. With a height of 130
        // and 35-px rows that gives 3. A 20-px height for 3 items also yields 3. rowHeightIn must
        // be nonzero.
        this.visibleRows = (height / rowHeightIn);
        this.visibleRows -= this.visibleRows < this.itemCount ? 0 : (this.visibleRows - this.itemCount);
        int barX = this.x + this.width - 10;
        int y = this.y + 8;
        // The bar sits 10 px in from the right edge, starts 8 px below the top, and is 8 px
        // shorter than the scroll area.
        this.scrollBar.setBounds(barX, y, height - 8);
        this.scrollBar.updateMaxScroll(this.itemCount);
        this.scrollBar.updateThumb(this.selectedIndex);
        // The bar shows only when the list is longer than the window.
        this.scrollBar.setVisible(this.itemCount > this.visibleRows);
    }

    /**
     * Paint items list
     */
    private final void paintList(Graphics g) {
        if (this.items != null) {
            // The cursor row is the selection's position inside the window, times the row height,
            // below the first row.
            int y = this.cursorY + (this.selectedIndex - this.scrollOffset) * this.rowHeight;
            this.cursor.setPosition(this.cursorX, y);
            this.cursor.draw(g);

            int x = this.cursorX + (this.cursor != null ? this.cursor.getWidth() : 0) + 5;
            y = this.y + this.padding;
            // Names are drawn from scrollOffset onward. The selected one is in yellow, which
            // requires scrollOffset + visibleRows to stay within the list.
            for (int i = 0; i < this.visibleRows; i++) {
                if (this.selectedIndex == i + this.scrollOffset) { // If selected item
                    g.setColor(0xF1DE63);
                } else {
                    g.setColor(this.textColor);
                }
                g.drawString(this.items[i + this.scrollOffset].getName(), x, y + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            g.setColor(0xffffff);
            // Without a list the empty message in _text takes its place.
            g.drawString(this._text, this.x + 15, this.y + 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Paint rows
     */
    private final void paintRows(Graphics g) {
        if (this.rows != null) {
            // Same placement as paintList, but the label column of each row is drawn.
            int y = this.cursorY + (this.selectedIndex - this.scrollOffset) * this.rowHeight;
            this.cursor.setPosition(this.cursorX, y);
            this.cursor.draw(g);

            int x = this.cursorX + (this.cursor != null ? this.cursor.getWidth() : 0) + 5;
            y = this.y + this.padding;
            for (int i = 0; i < this.visibleRows; i++) {
                if (this.selectedIndex == i + this.scrollOffset) { // If selected item
                    g.setColor(0xF1DE63);
                } else {
                    g.setColor(this.textColor);
                }
                g.drawString(this.rows[i + this.scrollOffset][0], x, y + i * this.rowHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Paint items with their icons
     */
    private void drawDescription(Graphics g) {
        if (this.items != null) {
            for (int i = 0; i < this.visibleRows; i++) {
                if (this._itemIcon != null) {
                    // Equipment entries (type 1) pick their frame from iconIndexOf; other entries
                    // use their kind as the frame.
                    if (this.items[i + this.scrollOffset].type == 1) {
                        this._itemIcon.setFrameIndex(iconIndexOf((Equipment) this.items[i + this.scrollOffset]));
                    } else {
                        this._itemIcon.setFrameIndex(this.items[i + this.scrollOffset].kind);
                    }
                    // The row's own color becomes the unselected text color, and it is only
                    // updated when an icon sprite exists.
                    this.textColor = this.items[i + this.scrollOffset].color;
                    this._itemIcon.setPosition(this.cursorX, this.cursorY + i * this.rowHeight);
                    this._itemIcon.draw(g);
                }
                if (this.selectedIndex == i + this.scrollOffset) {
                    g.setColor(0xF1DE63);
                } else {
                    g.setColor(this.textColor);
                }
                // The name starts 5 px right of the cursor width and is vertically centered in the
                // cursor height, or the font height with no cursor.
                g.drawString(this.items[i + this.scrollOffset].getName(),
                        this.cursorX + (this.cursor == null ? 0 : this.cursor.getWidth()) + 5,
                        this.cursorY + i * this.rowHeight
                                + ((this.cursor == null ? MathUtil.fontHeight : this.cursor.getHeight())
                                        - MathUtil.fontHeight) / 2,
                        0);
            }
            // The cursor is drawn after the rows, 2 px around the selected icon, so it sits on
            // top.
            if (this.cursor != null) {
                int y = this.cursorY + (this.selectedIndex - this.scrollOffset) * this.rowHeight;
                this.cursor.setPosition(this.cursorX - 2, y - 2);
                this.cursor.draw(g);
            }
        } else {
            g.setColor(0xFFFFFF);
            g.drawString(this._text, this.x + 15, this.y + 10, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Set item list
     */
    private void setItemList_body(Task[] items, int type, int newMode, int totalType, int iconHeightLocal) {
        // The new list replaces the old one even when it is null.
        this.items = null;
        this.items = items;

        // With no list there is no scroll bar. Modes 4 and 22 still become enabled, since they
        // navigate role slots or the id list. Other modes get an empty-list message in _text.
        if (items == null) {
            this.hasItems = false;
            switch (this.mode) {
                case 4:
                    this.setEnabled(true);
                    break;
                case 5:
                    this._text = "没有接任务！";
                    break;
                case 22:
                    this.setEnabled(true);
                    break;
                default:
                    this._text = "背包中没有此类物品！";
                    break;
            }
        } else {
            this.setEnabled(true);
            this.hasItems = true;
            switch (this.mode) {
                // The carousel keeps the counts and selection that initEquipment set.
                case 22:
                    break;
                case 23:
                    // Mode 23 shows every item at once, so it gets no scroll window and no new
                    // scroll bar.
                    this.visibleRows = this.itemCount = items.length;
                    this.selectedIndex -= this.itemCount > items.length ? 1 : 0;
                    this.scrollOffset -= this.itemCount > items.length ? 1 : 0;
                    this.cursorX = this.x + 8;
                    this.cursorY = this.y + this.padding;
                    this.rowHeight = iconHeightLocal;
                    updateText();
                    break;
                default:
                    // A selection past the end of a shorter list steps back by one row, and a
                    // scroll that would show rows past its end steps back too; neither goes below 0.
                    this.scrollOffset -= this.scrollOffset > 0
                            && this.scrollOffset + this.visibleRows > items.length ? 1 : 0;
                    this.selectedIndex -= this.selectedIndex > 0 && this.selectedIndex >= items.length ? 1 : 0;
                    this.itemCount = items.length;
                    this.cursorX = this.x + 8;
                    this.cursorY = this.y + this.padding;
                    this.rowHeight = iconHeightLocal;
                    // A fresh bar is sized from the same inset area as setRowList uses.
                    this.scrollBar = new ScrollPanel();
                    initScroll(iconHeightLocal, this.height - (this.padding << 1));
                    updateText();
                    break;
            }
        }

        // State 1 routes draw to the mode-specific layouts.
        this._state = 1;
    }

    /**
     * 重置滚动条的坐标
     */
    public final void resetScroll(final int ix) {
        // Only the window goes back to the top; the argument is not used and selectedIndex is left
        // as it is.
        this.scrollOffset = 0;
    }

    /**
     * 设置描述信息
     */
    public final void setDescription(String description) {
        // Stored only. It reaches the screen when updateText runs in mode 14 or 23.
        this._description = description;
    }

    /**
     * 获得物品列表
     * 
     * @return
     */
    public final Task[] getItems() {
        return this.items;
    }

    /**
     * 获得模式
     * 
     * @return
     */
    public final int getMode() {
        // Returns the category passed to setItemList or the init calls, not the mode field.
        return this.category;
    }

    public final void setEnabled(boolean enabled) {
        // Also pauses or resumes the cursor animation when one exists.
        this.enabled = enabled;
        if (this.cursor != null) {
            this.cursor.setActive(enabled);
        }
    }

    public final int[] getIds() {
        return this.itemIds;
    }

    public final int getCursor() {
        return this.selectedIndex;
    }

    public final void setCursorRow(int row) {
        // No bounds check. The next draw or key press uses the row as given.
        this.selectedIndex = row;
    }

    /*
     * Once an item is confirmed
     */
    public final void onItemSelected(int itemID) {
        // Applies the effect for a GameMode option and saves. Option 2 adds 2 to exptime, 4
        // doubles equipDropRate, and 7 sets levelCap to 70. Ids it does not list do nothing.
        switch (itemID) {
            case 2:
                Game.exptime += 2;
                System.out.println("exptime:" + Game.exptime);
                Game.save();
                showMessage(new String[] { "提示：获得" + Game.exptime + "倍经验获取率" });
                return;
            case 3:
                this.scene.game.getInventory().addPoints(80000);
                Game.save();
                showMessage(new String[] { "提示：获得80000金钱,请及时存档！" });
                return;
            case 4:
                Game.equipDropRate <<= 1;
                System.out.println("equtime:" + Game.equipDropRate);
                Game.save();
                showMessage(new String[] { "提示：获得" + Game.equipDropRate + "倍掉物率" });
                return;
            case 5:
                Game.fmtime++;
                System.out.println("fmtime" + Game.fmtime);
                Game.save();
                return;
            case 6:
                Game.enableMounts = true;
                System.out.println("enableMounts:" + Game.enableMounts);
                Game.save();
                return;
            case 7:
                Game.levelCap = 70;
                System.out.println("maxGrade:" + Game.levelCap);
                Game.save();
                return;
            case 8:
                Game.unlevelCount += 5;
                System.out.println("unlevequ" + Game.unlevelCount);
                Game.save();
                showMessage(new String[] { "提示：共有" + Game.unlevelCount + "机会" });
                return;
            case 9:
                this.scene.game.getInventory().addEquipment(85, 5, 0, 0, 0, 0);
                Game.save();
                showMessage(new String[] { "获得翻天印，,请及时存档！" });
                return;
            case 11: {
                // Every party member gains 3 levels and 3 × (4 + extraAttribPoints) potential,
                // which is 18 when extraAttribPoints is 2. This branch does not save.
                int[] islist = this.scene.game.party.getMemberIds();
                for (int i = 0; i < islist.length; i++) {
                    this.scene.game.party.getAvatar(islist[i]).boostLevel(3);
                    this.scene.game.party.getAvatar(islist[i]).addPotential(3 * (4 + Game.extraAttribPoints));
                }
                return;
            }
            case 12:
                Game.extraAttribPoints += 2;
                Game.save();
                showMessage(new String[] { "额外获得" + Game.extraAttribPoints + "属性点" });
                return;
            case 13:
                // Option 13 adds 100 bonus points and saves without a message.
                Game.bonusPoints += 100;
                Game.save();
                break;
            default:
                break;
        }
    }

    // Dialog listener
    public final void onCancel() {

    }

    /**
     * 设置提示信息
     * 
     * @param ss
     */
    private void showMessage(String[] ss) {
        // Opens a level-2 Settings dialog at scale 1 on the owning scene, with one label per
        // string.
        Settings p;
        (p = new Settings()).setLabels(ss);
        p.scale = 1;
        p.setLevel((byte) 2);
        this.scene.openDialog(p);
    }

    /*
     * Counts a purchase of the given item
     */
    public final void onItemChanged(int id) {
        // Bumps the counter for the option and saves. Options 2, 3, 5, 6, 7, 8, 9, 11 and 12 use
        // the same counters that mode 26 passes to GameMode.enter. Unlisted ids are ignored.
        switch (id) {
            case 2:
                Game.exptimeCount++;
                System.out.println("exptimeC:" + Game.exptime);
                Game.save();
                return;
            case 3:
                Game.moneytimeCount++;
                System.out.println("moneytimeC:" + Game.exptime);
                Game.save();
                return;
            case 4:
                Game.equtimeCount++;
                System.out.println("equtimeC:" + Game.equipDropRate);
                Game.save();
                return;
            case 5:
                Game.fmtimeCount++;
                System.out.println("fmtimeC:" + Game.fmtime);
                Game.save();
                return;
            case 6:
                Game.enableMountsCount++;
                System.out.println("enableMountsC:" + Game.enableMounts);
                Game.save();
                return;
            case 7:
                Game.maxGradeCount++;
                System.out.println("maxGradeC:" + Game.levelCap);
                Game.save();
                return;
            case 8:
                Game.unlevequCount++;
                System.out.println("unlevequC" + Game.unlevelCount);
                Game.save();
                return;
            case 9:
                Game.sealCount++;
                Game.save();
                return;
            case 10:
                Game.counter++;
                Game.save();
                break;
            case 11:
                Game.levelUpCount++;
                Game.save();
                return;
            case 12:
                Game.attribCount++;
                Game.save();
                return;
            default:
                break;
        }
    }
}
