/*
 * Runs the main menu screen: the constructor loads the images it needs into ImageCache and into
 * the unitImages portraits, and paint draws one of four layouts chosen by mode, with an optional
 * dialog on top. keyPressed moves the cursor with per-mode wrap rules, toggles selectedOption and
 * hands other keys to activate. activate either changes mode, switches the display to AuthCanvas,
 * SaveLoadCanvas or a SelectCanvas, or starts SmsThread or BattleThread. Before starting either
 * thread, inputEnabled is cleared, and no code here sets it back, so the menu ignores keys from
 * then on.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

/**
 * Top-level main menu.  Renders different modes depending on the user's
 * navigation state:
 *   mode 0 – top-level menu
 *   mode 1 – sub-menu: buy code, enter code and three {@link SelectCanvas} pages
 *   mode 2 – lord selection list; confirming a lord starts {@link BattleThread}
 *   mode 3 – splash image shown while the game starts
 */
public final class MainMenuCanvas extends GameCanvas {
    public Sango midlet;

    /** 0 = top-level, 1 = sub-menu, 2 = lord list, 3 = splash */
    public byte mode           = 0;
    /** Currently highlighted menu item (1-based). */
    public byte cursor         = 1;
    /** Currently selected option in the two-option sub-menu (0 or 1). */
    public byte selectedOption = 0;
    public UnitInfo     selectedUnit;
    public Image mapImage;
    public Image listBackground;
    public Image menuBackground;
    public Image[] unitImages;
    public boolean inputEnabled  = true;
    public boolean showDialog    = false;
    public String  dialogText    = "";
    /** True while a confirm/cancel prompt is active inside the sub-menu. */
    public boolean confirmPending = false;

    public MainMenuCanvas(Sango midlet) {
        super(false);
        this.setFullScreenMode(true);
        this.midlet    = midlet;
        this.mapImage  = ImageCache.load("/lib106.jg");
        ImageCache.splashImage = ImageCache.load("/lib107.jg");
        ImageCache.okButton    = ImageCache.load("/lib14.jg");
        ImageCache.cancelButton     = ImageCache.load("/lib15.jg");
        this.menuBackground = ImageCache.load("/lib108.jg");
        ImageCache.cursorImage = ImageCache.load("/lib109.jg");

        // Holds nine slots, but only slots 1 to 8 are filled, so slot 0 stays null; the lord list
        // reads unitImages[cursor] with cursor between 1 and 7.
        this.unitImages = new Image[9];
        for (byte i = 1; i < 9; i++) {
            unitImages[i] = ImageCache.load(GameData.factions[i].generalId);
        }

        this.listBackground = ImageCache.load("/lib110.jg");
        ImageCache.dialogFrame = ImageCache.load("/lib20.jg");

        // Reset the shared selection state.
        GameData.selectionState.selectedIndex = 0;
        GameData.selectionState.select(GameData.selectionState.selectedIndex);
        GameData.selectionState.reset();
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    public final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        switch (mode) {
            case 0:            drawMainMenu(g);    break;
            case 1:            drawMenu(g);        break;
            case 2:            drawUnitList(g);    break;
            // Mode 3 is entered only when a lord is confirmed, and shows the splash image loaded
            // in the constructor while BattleThread runs.
            case 3: g.drawImage(ImageCache.splashImage, 0, 0, 20); break;
            default:                               break;
        }

        // The dialog is painted after the mode content so that it overlays whichever layout is
        // showing.
        if (showDialog) drawDialog(g);
    }

    public final void drawDialog(Graphics g) {
        g.drawImage(ImageCache.dialogFrame, 88, 50, 17);
        g.setColor(0x00FFFFFF);
        GameText.drawWrappedText(g, dialogText, (byte) 7, 25, 60);
    }

    public final void drawUnitList(Graphics g) {
        g.setColor(0x00FFFFFF);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage(listBackground, 0, 0, 20);

        // Cursor highlight
        g.setColor(0x00FFFF00);
        // The highlight follows the cursor row, with y = 18 * cursor + 19; cursor 1 gives y 37,
        // just around the first name drawn at y 38.
        g.drawRect(4, 18 * cursor + 19, 62, 17);
        g.setColor(0x00FFFFFF);

        g.drawString("请选择君主", 88, 202, 17);

        // Lists factions 1 to 7 at y = 20 + 18 * i; faction 0 and faction 8 never appear in this
        // list.
        for (byte i = 1; i < 8; i++) {
            g.drawString(GameData.factions[i].name, 5, 20 + 18 * i, 20);
            g.drawImage(ImageCache.unitIcons[i], 36, 25 + 18 * i, 20);
            g.drawString(" = " + GameData.factions[i].startingCities, 43, 20 + 18 * i, 20);
        }

        g.drawImage(unitImages[cursor], 76, 42, 20);
        g.setColor(0x00FFFFFF);

        if (cursor < 8) {
            g.setColor(0x00FFFFFF);
            General general = GameData.generals[GameData.factions[cursor].generalId];

            g.drawString(general.name, 130, 47, 20);
            g.setColor(0x00F85952);
            g.drawString("LV. " + general.level, 145, 65, 20);
            g.drawString(String.valueOf(general.leadership),    94,  92, 20);
            g.drawString(String.valueOf(general.intellect), 140,  92, 20);
            g.drawString(String.valueOf(general.force),      94, 109, 20);
            g.drawString(String.valueOf(general.politics),     140, 109, 20);
            g.drawString(String.valueOf(general.stamina),            94, 126, 20);
            // Experience is shown divided by 100.
            g.drawString(String.valueOf(general.experience / 100), 140, 126, 20);
            g.drawString(
                    GameData.troopTypes[general.unitType].name,
                    92, 141, 20);
            g.drawString(
                    GameData.troopTypes[general.mountType].name,
                    137, 141, 20);
        }

        // The option cursor sits at x 44 for option 0 and at x 92 for option 1.
        g.drawImage(ImageCache.cursorImage, 44 + selectedOption * 48, 179, 20);
    }

    public final void drawMenu(Graphics g) {
        g.drawImage(mapImage, 0, 0, 20);
        g.drawImage(menuBackground, 0, 100, 20);
        // The sub-menu cursor y is 97 + 15 * cursor, so rows 1 to 5 fall at y 112 through 172.
        g.drawImage(ImageCache.cursorImage, 43, 97 + 15 * cursor, 20);
        if (confirmPending) drawConfirm(g);
    }

    public final void drawConfirm(Graphics g) {
        g.drawImage(ImageCache.dialogFrame, 88, 50, 17);
        g.setColor(0x00FFFFFF);
        g.drawString("确认购买验证码?", 88, 65, 17);
        g.drawImage(ImageCache.okButton,     40, 95, 20);
        g.drawImage(ImageCache.cancelButton, 90, 95, 20);
        // The cursor lands at x 30 beside OK (x 40) or at x 80 beside Cancel (x 90).
        g.drawImage(ImageCache.cursorImage,  30 + selectedOption * 50, 100, 20);
    }

    public final void drawMainMenu(Graphics g) {
        g.drawImage(mapImage, 0, 0, 20);
        g.drawImage(ImageCache.cursorImage, 56, 98 + 15 * cursor, 20);
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        if (!inputEnabled) return;

        // While a dialog is up, any key only closes it; the key is not otherwise acted on.
        if (showDialog) {
            showDialog = false;
            repaint();
            return;
        }

        switch (keyCode) {
            // Down wraps from 5 back to 1 in modes 0 and 1, but stops at 7 in the lord list. While
            // the purchase prompt is open the key returns without a repaint.
            case -2: case '8':
                if (confirmPending) return;
                if (mode == 0) {
                    cursor++;
                    if (cursor > 5) cursor = 1;
                } else if (mode == 1) {
                    cursor++;
                    if (cursor > 5) cursor = 1;
                } else if (mode == 2 && cursor < 7) {
                    cursor++;
                }
                break;
            case -1: case '2':
                if (confirmPending) return;
                // Up decrements first and then wraps, so 1 becomes 5 in modes 0 and 1, and 1
                // becomes 7 in the lord list; unlike Down, the lord list wraps here.
                cursor--;
                if (mode == 0) {
                    if (cursor < 1) cursor = 5;
                } else if (mode == 1) {
                    if (cursor == 0) cursor = 5;
                } else if (mode == 2 && cursor < 1) {
                    cursor = 7;
                }
                break;
            case -3: case -4: case '6': case '4':
                // In the lord list or the purchase prompt, toggle between the two options.
                if (mode == 2 || confirmPending) {
                    selectedOption ^= 1;
                }
                break;
            case -5: case '5':
                activate();
                break;
            case -7: case '7':
                // In the sub-menu the first back press closes an open purchase prompt and the next
                // returns to the top menu; in any other mode the key returns without a repaint.
                if (mode == 1) {
                    if (confirmPending) {
                        confirmPending = false;
                        selectedOption = 0;
                    } else {
                        cursor = 1;
                        mode   = 0;
                    }
                } else {
                    return;
                }
                break;
            default:
                break;
        }
        repaint();
    }

    /**
     * Acts on the item focused by the cursor in the current mode.
     * Mode 0 selects a top-level section; mode 1 opens the SMS purchase
     * prompt, the code entry screen or a SelectCanvas page; mode 2 starts
     * the game with the chosen lord.
     */
    public final void activate() {
        switch (mode) {
            case 0:
                // Items 5, 4 and 3 work without authorization; items 1 and 2 show the dialog
                // instead until GameData.isAuthorized returns true.
                if (cursor == 5) {
                    midlet.quit();
                } else if (cursor == 4) {
                    // Top-level item 4 opens SelectCanvas page 3, the page that sub-menu items 3
                    // to 5 never reach.
                    SelectCanvas sc = new SelectCanvas(this, (byte) 3);
                    Display.getDisplay(midlet).setCurrent(sc.canvas);
                } else if (cursor == 3) {
                    cursor = 1;
                    mode++;
                } else if (!GameData.isAuthorized()) {
                    showDialog = true;
                    dialogText = "请先购买验证码并进行验证!";
                    // Returning here skips the cursor reset below, so the cursor stays on the
                    // refused item.
                    return;
                } else if (cursor == 1) {
                    // Adding 2 jumps straight from the top menu to the lord list.
                    mode += 2;
                } else if (cursor == 2) {
                    inputEnabled = false;
                    SaveLoadCanvas slc = new SaveLoadCanvas(midlet);
                    Display.getDisplay(midlet).setCurrent(slc);
                    // inputEnabled is set back right after the screen switch, so the menu accepts
                    // keys again when it is shown later.
                    inputEnabled = true;
                }
                // Every top-level action that does not return early starts the next screen or mode
                // with the cursor on item 1.
                cursor = 1;
                break;

            case 1:
                switch (cursor) {
                    case 1:
                        // Buy verification code via SMS — requires a double confirm.
                        if (!confirmPending) {
                            // The first press only opens the prompt; a second press then acts on
                            // selectedOption, with 0 sending and 1 closing the prompt.
                            confirmPending = true;
                        } else if (selectedOption == 0) {
                            inputEnabled  = false;
                            confirmPending = false;
                            SmsThread smsThread = new SmsThread(this);
                            // A priority of 1 equals Thread.MIN_PRIORITY, so the SMS work yields
                            // to the UI thread.
                            smsThread.setPriority(1);
                            showDialog = true;
                            dialogText = "发送短信中...";
                            // Started after the dialog is set, so its outcome is not overwritten.
                            smsThread.start();
                        } else {
                            selectedOption = 0;
                            confirmPending = false;
                        }
                        break;
                    case 2: {
                        AuthCanvas ac = new AuthCanvas(midlet, this);
                        Display.getDisplay(midlet).setCurrent(ac);
                        break;
                    }
                    case 3: case 4: case 5: {
                        // Sub-menu items 3, 4 and 5 map to SelectCanvas pages 0, 1 and 2.
                        SelectCanvas sc = new SelectCanvas(this, (byte) (cursor - 3));
                        Display.getDisplay(midlet).setCurrent(sc.canvas);
                        break;
                    }
                }
                break;

            case 2:
                if (selectedOption == 0) {
                    inputEnabled = false;
                    // cursor is between 1 and 7 here, matching the factions drawn in the list.
                    selectedUnit = GameData.factions[cursor];
                    // Release the menu images before the game starts.
                    listBackground = null;
                    mapImage       = null;
                    // Moves to mode 3 so that the splash shows while BattleThread runs;
                    // inputEnabled stays false, so the menu ignores keys from here on.
                    mode++;
                    BattleThread bt = new BattleThread(midlet, selectedUnit);
                    bt.start();
                } else {
                    // Choosing the second option backs out to the top menu with the cursor and
                    // option reset.
                    cursor = 1;
                    selectedOption = 0;
                    mode = 0;
                }
                break;

            default:
                break;
        }
    }
}
