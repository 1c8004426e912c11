/*
 * Runs the title screen as a state machine driven by the static field state, which update, paint
 * and keyPressed each switch on. load(0) builds the help page, images, animation sprite and intro,
 * then picks the intro state unless state is already 1. update moves from the intro to the menu
 * once the intro ends, and hands control to game mode 2 after a new game is chosen. keyPressed
 * moves between the menu, help, options, save dialog, game list and quit screens, and backToMenu
 * is the shared way back. Some quit screens call GameMode.quit and then ask the platform to open a
 * link.
 */
package unnamed;

import com.GameMode;
import com.Listener;
import com.MainMIDlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu implements Listener {

    /**
     * Static, so it outlives an instance and is read by load. Values used here: 1 menu, 2 start
     * game, 3 and 4 help, 5 options, 6 save dialog, 7 sound prompt, 8 intro, 9 game list, 10 quit
     * confirm, 11 final link page, 12 quit-and-link prompt. The values -1 and 0 appear only in
     * paint.
     */
    public static int state;
    // highest index of the main menu entries
    private int lastItem = 6;
    /**
     * Serves both help states; keyPressed calls loadSection(1) or loadSection(0) on entry to pick
     * the content.
     */
    private HelpPage help;
    private Image background;
    /**
     * Plays its frames once, one per paint, before the menu text and arrow appear; keyPressed
     * rewinds it to frame 0 on each move.
     */
    private Sprite sprite;
    private Image menuText;
    /**
     * Index of the highlighted menu entry, kept in 0..lastItem by wrapping; drawMenu passes it to
     * MathUtil.drawRegion with menuText, so the text drawn follows the entry.
     */
    private int selected;
    private IntroScreen intro;
    /**
     * Built lazily by drawOptions and set to null by dispose, so it is rebuilt on the next options
     * paint.
     */
    private ItemSelector optionTitle;
    // cursor shared by the options screen and the game list
    private int cursor;
    /**
     * Created on entry to state 6 and set to null by backToMenu, so each visit after a return
     * starts with a new dialog.
     */
    private DialogView saveMenu;
    /**
     * Built once from Game.musicOn and Game.weatherOn; after that keyPressed changes the label and
     * the flag together, and it reads the label to decide which way to toggle.
     */
    private String[] options;
    /**
     * Returned by MenuScreen.drawBlink and passed back on the next call; the menu arrow and the
     * options marker both use it.
     */
    private int blinkState;
    private Image itemImage;
    private Image arrowImage;
    private Image buttonImage;
    /**
     * Five titles; the state-9 cursor wraps over 0..4 to match, and the same index selects
     * MainMIDlet.url.
     */
    private String[] games = {"剑侠奇缘", "圣斗士星矢", "傲剑江湖-孤独求败", "太空机动战士", "圣斗士紫龙-最终圣域"};
    private String notice = "温馨提示：免费下载（不含通信费），游戏过程中会收取部分功能费，具体资费游戏中会提示确认！";

    /**
     * Only states 2 and 8 do per-tick work; every other state changes only through keys.
     */
    public final void update() {
        switch (MainMenu.state) {
            case 2:
                // Sets nextMode before switching to mode 2, then resets state to 1 so the menu
                // shows when control returns.
                GameMode.nextMode = 1;
                GameMode.setMode(2);
                MainMenu.state = 1;
                return;
            case 8:
                if (!this.intro.finished) {
                    this.intro.update();
                } else {
                    // Starts the menu music once the intro is finished, if music is enabled.
                    if (Game.musicOn) {
                        GameMode.playMusic("/res/menu.mid");
                    }
                    MainMenu.state = 1;
                }
                return;
        }
    }

    public final void paint(Graphics graphics) {
        // The screen is cleared to black first, so any state not listed below shows a black
        // screen.
        MathUtil.clearScreen(graphics, 0);
        switch (MainMenu.state) {
            case 0:
                return;
            case -1:
                graphics.drawImage(this.background, 0, 0, 0);
                // With visible false, drawMenu returns at once, so only the background shows.
                this.drawMenu(graphics, false, false);
                return;
            case 1:
                // resetState is true here, so drawMenu writes 1 into state again, which leaves it
                // unchanged.
                graphics.drawImage(this.background, 0, 0, 0);
                this.drawMenu(graphics, true, true);
                return;
            case 3:
                // Both help states paint the same way; which text shows depends on the loadSection
                // call made on entry.
                this.help.paint(graphics);
                return;
            case 4:
                this.help.paint(graphics);
                return;
            case 5:
                //游戏设置
                this.drawOptions(graphics);
                return;
            case 6:
                if (this.saveMenu != null) {
                    this.saveMenu.paint(graphics);
                }
                return;
            case 7:
                //音乐
                int colorCache = graphics.getColor();
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(0xffffff);

                graphics.drawString("是否开启声音", (320 - MathUtil.font.stringWidth("是否开启声音")) / 2 + 3, 240 / 2, 0);

                graphics.drawString("是", 3 + 3, 240 - MathUtil.fontHeight, 0);
                graphics.drawString("否", 320 - MathUtil.font.stringWidth("否") - 3 - 3, 240 - MathUtil.fontHeight, 0);
                // Each box is two characters wide plus 1, so one label fits in each bottom corner;
                // with a font height of 16, a box starts at y 222 and is 17 high.
                graphics.drawRect(0, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);
                graphics.drawRect(320 - MathUtil.font.stringWidth("否否") - 3, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);

                graphics.setColor(colorCache);
                return;
            case 8:
                //游戏介绍
                this.intro.paint(graphics);
                return;
            case 9:
                //游戏直通车
                Game.frameRenderer.drawBackground(graphics, 0, 0, 320, 240);
                graphics.setColor(0xffffff);
                // Rows sit 20 px apart from y 10, and the row at cursor is red.
                for (int i = 0; i < this.games.length; i++) {
                    if (i == this.cursor) {
                        graphics.setColor(0xff0000);
                    } else {
                        graphics.setColor(0xffffff);
                    }
                    graphics.drawString(this.games[i], 20, 10 + i * 20, 0);
                }
                // Wraps the notice into a 280 by 120 box starting at (20, 120).
                MathUtil.drawWrappedText(graphics, this.notice, 20, 120, 280, 120, 0xffffff, 0);
                graphics.drawString("立刻下载", 5, 240 - MathUtil.fontHeight - 5, 0);
                this.drawButtons(graphics, false, true);
                if (this.itemImage == null) {
                    this.itemImage = MathUtil.loadImage("/res/ui/item.png");
                }
                // The source x of half the width draws only the right half of item.png as the
                // marker; at cursor 2 it is drawn at y 50.
                graphics.drawRegion(this.itemImage, this.itemImage.getWidth() / 2, 0, this.itemImage.getWidth() / 2, this.itemImage.getHeight(), 0, 5, 10 + this.cursor * 20, 0);
                return;
            case 10:
                //确认退出
                int colorCache2 = graphics.getColor();
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(0xffffff);

                // The centering width is one character width shifted left by 2, that is four
                // characters wide.
                graphics.drawString("确认退出", (320 - (MathUtil.font.stringWidth("是") << 2)) / 2 + 3, 240 / 2, 0);

                graphics.drawString("是", 3 + 3, 240 - MathUtil.fontHeight, 0);
                graphics.drawString("否", 320 - MathUtil.font.stringWidth("否") - 3 - 3, 240 - MathUtil.fontHeight, 0);
                graphics.drawRect(0, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);
                graphics.drawRect(320 - MathUtil.font.stringWidth("否否") - 3, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);

                graphics.setColor(colorCache2);
                return;
            case 11:
                //直通车
                int colorCache4 = graphics.getColor();
                graphics.setColor(0x040404);
                graphics.fillRect(0, 0, 320, 240);
                // The image is loaded once to draw it and twice more to read its size, which
                // centers it on the screen.
                graphics.drawImage(MathUtil.loadImage("/bin/last.png"), (320 - MathUtil.loadImage("/bin/last.png").getWidth()) / 2, (240 - MathUtil.loadImage("/bin/last.png").getHeight()) / 2, 0);

                graphics.setColor(0xffffff);

                // Each line is centered as if it were six characters wide.
                graphics.drawString("更多精彩游戏", (320 - MathUtil.font.stringWidth("更") * 6) / 2 + 3, 75, 0);
                graphics.drawString("尽在游戏频道", (320 - MathUtil.font.stringWidth("更") * 6) / 2 + 3, 105, 0);
                graphics.drawString("wap.games.example", (320 - MathUtil.font.stringWidth("更") * 6) / 2, 135, 0);

                graphics.drawString("确认", 3 + 3 + 3 + 3, 240 - MathUtil.fontHeight, 0);
                graphics.drawString("退出", 320 - MathUtil.font.stringWidth("退出") - 3 - 3 - 3 - 3, 240 - MathUtil.fontHeight, 0);
                // These boxes are four characters wide, leaving space around the two-character
                // labels placed 12 px in from each edge.
                graphics.drawRect(0, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否否否") + 1, MathUtil.fontHeight + 1);
                graphics.drawRect(320 - MathUtil.font.stringWidth("否否否否") - 3, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否否否") + 1, MathUtil.fontHeight + 1);

                graphics.setColor(colorCache4);
                return;
            case 12:
                //退出游戏
                int colorCache3 = graphics.getColor();
                graphics.setColor(0);
                graphics.fillRect(0, 0, 320, 240);
                graphics.setColor(0xffffff);

                // The two lines are centered as six and five characters wide.
                graphics.drawString("是否退出游戏", (320 - (MathUtil.font.stringWidth("链") * 6)) / 2, 75, 0);
                graphics.drawString("并激活联网", (320 - (MathUtil.font.stringWidth("链") * 5)) / 2 - 2, 120, 0);

                graphics.drawString("是", 3 + 3, 240 - MathUtil.fontHeight, 0);
                graphics.drawString("否", 320 - MathUtil.font.stringWidth("否") - 3 - 3, 240 - MathUtil.fontHeight, 0);
                graphics.drawRect(0, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);
                graphics.drawRect(320 - MathUtil.font.stringWidth("否否") - 3, 240 - MathUtil.fontHeight - 2, MathUtil.font.stringWidth("否否") + 1, MathUtil.fontHeight + 1);

                graphics.setColor(colorCache3);
                return;
        }
    }

    /**
     * Always returns false; every effect comes through state or through the menu fields.
     */
    public final boolean keyPressed(int key) {
        switch (MainMenu.state) {
            case 1:
                switch (key) {
                    // Keys 13 and 15 step back and wrap, so from entry 0 the selection jumps to
                    // lastItem, which is 6.
                    case 13:
                    case 15:
                        this.sprite.setFrameIndex(0);
                        if (this.selected - 1 < 0) {
                            this.selected = this.lastItem;
                        } else {
                            this.selected--;
                        }
                        break;
                    case 14:
                    case 16:
                        this.sprite.setFrameIndex(0);
                        // Keys 14 and 16 step forward and wrap, so from entry 6 the selection
                        // returns to 0.
                        if (this.selected + 1 > this.lastItem) {
                            this.selected = 0;
                        } else {
                            this.selected++;
                        }
                        break;
                    case 19:
                        switch (this.selected) {
                            case 0:
                                // Clears every game flag before a new game; state 2 then makes the
                                // next update switch modes.
                                for (int i = 0; i < Game.flags.length; i++) {
                                    Game.flags[i] = 0;
                                }
                                MainMenu.state = 2;
                                break;
                            case 1:
                                // The dialog is created and opened with 1 only when none exists,
                                // so one that is still held is reused.
                                if (this.saveMenu == null) {
                                    this.saveMenu = new DialogView();
                                    this.saveMenu.open(1);
                                }
                                MainMenu.state = 6;
                                break;
                            case 2:
                                MainMenu.state = 4;
                                this.help.loadSection(1);
                                break;
                            case 3:
                                MainMenu.state = 12;
                                break;
                            case 4:
                                MainMenu.state = 5;
                                break;
                            case 5:
                                MainMenu.state = 3;
                                this.help.loadSection(0);
                                break;
                            case 6:
                                MainMenu.state = 10;
                                break;
                            case 7:
                                MainMenu.state = 9;
                                break;
                        }
                }
                break;
            case 3:
            case 4:
                // A result of 1 from the help page means it has closed, and control returns to the
                // menu.
                if (this.help.handleKey(key) == 1) {
                    backToMenu();
                }
                break;
            case 5:
                switch (key) {
                    case 13: {
                        // With two option rows, keys 13 and 14 both just swap between rows: from 0
                        // either key gives 1, and from 1 either gives 0.
                        if (this.cursor <= 0) {
                            this.cursor = 1;
                        } else {
                            this.cursor--;
                        }
                    }
                    break;
                    case 14: {
                        if (this.cursor > 0) {
                            this.cursor = 0;
                        } else {
                            this.cursor++;
                        }
                    }
                    break;
                    case 15:
                        // Keys 15 and 16 do the same thing. Row 0 flips music and starts or stops
                        // it at once; row 1 flips only the weather flag. The label text decides
                        // the direction, so label and flag must stay in step.
                        if (cursor == 0) {
                            if (options[cursor].equals("音乐：关")) {
                                options[cursor] = "音乐：开";
                                Game.musicOn = true;
                                GameMode.playMusic("/res/menu.mid");
                            } else {
                                options[cursor] = "音乐：关";
                                Game.musicOn = false;
                                GameMode.stopMusic();
                            }
                        } else {
                            if (options[cursor].equals("天气：关")) {
                                options[cursor] = "天气：开";
                                Game.weatherOn = true;
                            } else {
                                options[cursor] = "天气：关";
                                Game.weatherOn = false;
                            }
                        }
                        break;
                    case 16:
                        if (cursor == 0) {
                            if (options[cursor].equals("音乐：关")) {
                                options[cursor] = "音乐：开";
                                Game.musicOn = true;
                                GameMode.playMusic("/res/menu.mid");
                            } else {
                                options[cursor] = "音乐：关";
                                Game.musicOn = false;
                                GameMode.stopMusic();
                            }
                        } else {
                            if (options[cursor].equals("天气：关")) {
                                options[cursor] = "天气：开";
                                Game.weatherOn = true;
                            } else {
                                options[cursor] = "天气：关";
                                Game.weatherOn = false;
                            }
                        }
                        break;
                    case 18:
                        // options is kept on leaving, so the labels persist to the next visit.
                        backToMenu();
                        break;
                }
                break;
            case 6:
                // saveMenu is not null here, because entry from state 1 creates it and only
                // backToMenu clears it.
                if (this.saveMenu.handleKey(key) == 1) {
                    backToMenu();
                }
                break;
            case 7:
                //音乐
                switch (key) {
                    // Key 17 turns music on and falls through to the key 18 case, so both keys
                    // return to the menu and only 17 changes the music.
                    case 17:
                        Game.musicOn = true;
                        GameMode.playMusic("/res/menu.mid");
                    case 18:
                        state = 1;
                        break;
                }
                break;
            case 8:
                // The intro consumes keys here; the move to the menu happens in update once
                // intro.finished is set.
                this.intro.handleKey(key);
                break;
            case 9:
                switch (key) {
                    case 13:
                        // The cursor wraps over 0..4, one row per entry in games.
                        if (this.cursor <= 0) {
                            this.cursor = 4;
                        } else {
                            this.cursor--;
                        }
                        break;
                    case 14:
                        if (this.cursor >= 4) {
                            this.cursor = 0;
                        } else {
                            this.cursor++;
                        }
                        break;
                    case 17:
                    case 19:
                        //向外部浏览器发出请求
                        try {
                            // The game is quit before the platform request for the link at cursor;
                            // if the request fails, only the stack trace is printed.
                            GameMode.quit();
                            MainMIDlet.midlet.platformRequest(MainMIDlet.url[cursor]);
                        } catch (ConnectionNotFoundException cnfe) {
                            cnfe.printStackTrace();
                        }
                        break;
                    case 18:
                        backToMenu();
                        break;
                }
                break;
            case 10:
                switch (key) {
                    case 17:
                        // Confirming leads to the final link page and not straight out of the
                        // program.
                        state = 11;
                        break;
                    case 18:
                        backToMenu();
                        break;
                }
                break;
            case 11:
                switch (key) {
                    // Key 17 quits and asks the platform to open the channel link; key 18 quits
                    // without a request.
                    case 17:
                        try {
                            GameMode.quit();
                            MainMIDlet.midlet.platformRequest("http://games.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException cnfe) {
                            cnfe.printStackTrace();
                        }
                        break;
                    case 18:
                        GameMode.quit();
                        break;
                }
                break;
            case 12:
                switch (key) {
                    // Key 17 works as on state 11, but key 18 returns to the menu here instead of
                    // quitting.
                    case 17:
                        try {
                            GameMode.quit();
                            MainMIDlet.midlet.platformRequest("http://games.example/gamecms/go/jpgd");
                        } catch (ConnectionNotFoundException cnfe) {
                            cnfe.printStackTrace();
                        }
                        break;
                    case 18:
                        backToMenu();
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * Drops the save dialog so that it is rebuilt on the next visit, returns to the menu state and
     * asks the runtime to collect garbage.
     */
    private final void backToMenu() {
        this.saveMenu = null;
        MainMenu.state = 1;
        Runtime.getRuntime().gc();
    }

    /**
     * Key releases are ignored on every screen.
     */
    public final boolean keyReleased(int keyCode) {

        return false;
    }

    /**
     * Draws nothing unless visible is true. resetState forces state 1.
     */
    private final void drawMenu(Graphics g, boolean visible, boolean resetState) {
        if (!visible) {
            return;
        } else {
            if (resetState) {
                MainMenu.state = 1;
            }
            // Until the last frame is reached, each paint draws one frame and advances; after that
            // the last frame stays on screen under the menu text and the arrow.
            if (this.sprite.getFrameIndex() < this.sprite.getFrameCount() - 1) {
                this.sprite.draw(g);
                this.sprite.nextFrame();
            } else {
                this.sprite.draw(g);
                // 绘制菜单文字和选择箭头
                if (this.arrowImage == null) {
                    // Loaded on the first full menu paint and kept after that, since dispose does
                    // not clear it.
                    this.arrowImage = MathUtil.loadImage("/res/menu/jj.png");
                }
                MathUtil.drawRegion(g, menuText, (320 - menuText.getWidth()) / 2, 203, 58, 14, selected, 0);
                // Blinks the arrow between x 70 and 240 at y 205, and keeps the returned phase for
                // the next frame.
                blinkState = MenuScreen.drawBlink(g, 70, 240, 205, arrowImage, blinkState);
            }
        }
    }

    /**
     * Does all its loading in step 0; steps 0 and 1 return false, and any later step returns true.
     */
    public final boolean load(int step) {
        switch (step) {
            case 0:
                if (Game.musicOn) {
                    GameMode.playMusic("/res/menu.mid");
                }
                help = new HelpPage(GameMode.helpData);
                background = MathUtil.loadImage("/res/menu/back1.png");
                // The frame renderer is shared through Game and created only if it is missing; the
                // options and game-list screens draw with it.
                if (Game.frameRenderer == null) {
                    Game.frameRenderer = new FrameRenderer();
                }
                sprite = new Sprite(MathUtil.loadImage("/res/menu/bz.png"), 76, 20);
                // Centered horizontally, x = (320 - width) / 2, with the top at y 200.
                sprite.setPosition((320 - sprite.getWidth()) / 2, 200);
                menuText = MathUtil.loadImage("/res/menu/zi.png");
                intro = new IntroScreen();
                // A state of 1 means the menu is being re-entered, so the intro is skipped;
                // otherwise the intro runs first.
                if (MainMenu.state != 1) {
                    MainMenu.state = 8;
                }
                return false;
            case 1:
                return false;
            default:
                return true;
        }
    }

    /**
     * Sets six fields to null and leaves help, intro, saveMenu, options and arrowImage. The lazy
     * loaders rebuild optionTitle, buttonImage and itemImage, but sprite, menuText and background
     * come back only through load(0).
     */
    public final void dispose() {
        GameMode.release();

        optionTitle = null;
        buttonImage = null;
        itemImage = null;
        sprite = null;
        menuText = null;
        background = null;

        System.gc();
    }

    private final void drawButtons(Graphics g, boolean isSelected, boolean pressed) {
        // Loaded on first use and kept until dispose.
        if (buttonImage == null) {
            buttonImage = MathUtil.loadImage("/res/ui/button.png");
        }
        // The width is half the image, so one of two side-by-side frames is drawn, pinned by its
        // bottom right corner to the point (315, 235).
        MathUtil.drawFrame(g, buttonImage, 320 - 5, 240 - 5, buttonImage.getWidth() >> 1, buttonImage.getHeight(), 0, 1, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private final void drawOptions(Graphics g) {
        // The title bar is built on the first options paint with bounds 5, 5, 310, 30 and reused
        // after that.
        if (this.optionTitle == null) {
            this.optionTitle = new ItemSelector();
            this.optionTitle.setBounds(5, 5, 320 - 5 - 5, 30);
            this.optionTitle.setItem(MathUtil.loadImage("/res/ui/optitle.png"), 0, 3, 1);
            this.optionTitle.setStyle(2);
        }
        Game.frameRenderer.drawBackground(g, 0, 0, 320, 240);
        this.optionTitle.draw(g);

        // 选项
        if (this.options == null) {
            // The four branches cover every mix of the two flags, so options is never left null
            // here.
            if (Game.musicOn && Game.weatherOn) {
                this.options = new String[2];
                this.options[0] = "音乐：开";
                this.options[1] = "天气：开";
            } else if (Game.musicOn && !Game.weatherOn) {
                this.options = new String[2];
                this.options[0] = "音乐：开";
                this.options[1] = "天气：关";
            } else if (!Game.musicOn && Game.weatherOn) {
                this.options = new String[2];
                this.options[0] = "音乐：关";
                this.options[1] = "天气：开";
            } else if (!Game.musicOn && !Game.weatherOn) {
                this.options = new String[2];
                this.options[0] = "音乐：关";
                this.options[1] = "天气：关";
            }
        }
        if (this.itemImage == null) {
            this.itemImage = MathUtil.loadImage("/res/ui/item.png");
        }
        g.setFont(MathUtil.font);
        // If the title reports the bounds set above, marginX is 15 and marginY is 55; with a font
        // height of 16, dy is 36 and rows start 56 apart, at 55 and 111.
        int marginX = optionTitle.getX() + 0 + 10;
        int marginY = optionTitle.getY() + optionTitle.getHeight() + 0 + 20;
        int dy = 0 + MathUtil.fontHeight + 20;
        int x = 0;
        for (int i = 0; i < options.length; i++) {
            Game.frameRenderer.drawCornerFrame(g, marginX, marginY + i * (dy + 0 + 20), optionTitle.getWidth() - 0 - 20, dy + 0);
            if (i == cursor) {
                g.setColor(0xf1de63);
            } else {
                g.setColor(0xffffff);
            }
            // Centers the label across the title width; the -10 in drawString cancels part of
            // marginX.
            x = (optionTitle.getWidth() - MathUtil.font.stringWidth(options[i])) / 2;
            g.drawString(options[i], marginX + x - 10, marginY + i * (dy + 0 + 20) + 10, 0);
        }
        // x still holds the centering offset of the last row drawn, while the y follows cursor
        // with the same 56-px row step used by the loop, when dy is 36.
        blinkState = MenuScreen.drawBlink(g, x - 10, x + MathUtil.font.stringWidth(options[cursor]) + 10,
                marginY + itemImage.getHeight() + cursor * (dy + 15 + 5), itemImage, blinkState);
        this.drawButtons(g, false, true);
    }
}
