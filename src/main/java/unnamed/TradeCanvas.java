package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Screen for transferring gold, food and treasure from one city to another.
 *
 * Each of the three resource rows is edited as a four-digit number; the
 * fourth row is the OK / Cancel bar.
 *
 * When {@link #onButtonBar} is true, the OK/Cancel bar is active.
 */
public final class TradeCanvas extends GameCanvas {
    public GameController controller;

    // --- Data ---
    public City sourceCity = null;
    public City targetCity = null;

    // --- Cursor state ---
    public byte selectedRow = 0;  // 0-2 = resource rows, 3 = OK/Cancel bar
    public byte selectedCol = 0;  // 0-3 = digit columns

    // --- Editing state ---
    public boolean   onButtonBar     = false;
    /**
     * Column i of the field is drawn at x = 115 - 7*i, so column 0 is the rightmost digit on
     * screen and column 3 the leftmost.
     */
    public byte[]    digits          = {0, 0, 0, 0};  // current field digits
    /**
     * Digits only reach this array when confirm ends editing; allZero and applyTrade read only
     * these values.
     */
    public short[]   amounts         = {0, 0, 0};     // confirmed values per row
    public short[]   limits          = {0, 0, 0};     // max allowed per row
    public byte      buttonSide      = 0;              // 0=OK, 1=Cancel

    // --- Flags ---
    public boolean   editing      = false;
    public boolean   showWarning   = false;
    public Image     background;
    /** Cleared once the transfer is committed; blocks any further key handling. */
    public boolean inputEnabled = true;
    public String infoText;

    public TradeCanvas(GameController controller) {
        super(false);
        this.setFullScreenMode(true);
        this.controller = controller;
        this.background = ImageCache.load("/lib90.jg");
    }

    // -------------------------------------------------------------------------
    // Setup
    // -------------------------------------------------------------------------

    /**
     * Supplies the source and target cities, recalculates field limits, and
     * rebuilds the informational text line.
     */
    public final void setTrade(City sourceCity, City targetCity) {
        this.sourceCity   = sourceCity;
        this.targetCity = targetCity;
        // clampAmounts reads both stocks, so it has to run after both are assigned.
        clampAmounts();
        // Built once per setTrade; applyTrade does not refresh it.
        this.infoText = new StringBuffer()
                .append("城内金:").append(this.sourceCity.gold)
                .append(" 粮:").append(this.sourceCity.food)
                .append(" 宝:").append(this.sourceCity.treasure)
                .toString();
    }

    // -------------------------------------------------------------------------
    // Rendering
    // -------------------------------------------------------------------------

    public final void paint(Graphics g) {
        drawContent(g);
    }

    public final void drawContent(Graphics g) {
        g.drawImage(background, 0, 0, 20);
        g.setColor(0x00FFFFFF);
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        GameText.drawMenuItem(g, (byte) 0, (byte) 3);
        GameText.drawStatusBar(g, infoText);
        drawUnitIcons(g);

        // The digit field is drawn only on rows 0-2, at y = 75 + 25*row (75, 100, 125). Row 3
        // shows the OK/Cancel bar instead.
        if (!onButtonBar) {
            for (byte i = 0; i < 4; i++) {
                if (selectedCol == i && editing) {
                    g.setColor(0x00F85952); // highlight while editing
                } else {
                    g.setColor(0x00FFFFFF);
                }
                g.drawString(String.valueOf(digits[i]),
                        115 - 7 * i, 75 + selectedRow * 25, 20);
            }
            if (editing) {
                g.drawImage(ImageCache.tradeCursor,
                        114 - 7 * selectedCol, 73 + selectedRow * 25, 20);
            }
        }

        // The warning and the selector are drawn last so they overlay the rows.
        if (showWarning)      drawWarning(g);
        if (onButtonBar)  drawButtonSelector(g);
    }

    public final void drawWarning(Graphics g) {
        String msg = "输送数量不能全为空!";
        g.drawImage(ImageCache.dialogFrame, 88, 50, 17);
        g.drawImage(ImageCache.dialogHint,  77, 100, 17);
        g.setColor(0x00FFFFFF);
        g.drawString(msg, 88, 65, 17);
    }

    /**
     * Computes the maximum allowed value for each resource by combining the
     * source and target cities' stocks, capping if the total would overflow.
     */
    public final void clampAmounts() {
        // The limit is the source's stock unless adding it would push the target past 9999.
        // Source 3000 + target 8000 = 11000 gives 9999 - 8000 = 1999. Source 3000 + target 2000
        // gives the full 3000.
        limits[0] = (sourceCity.gold   + targetCity.gold   <= 9999) ? sourceCity.gold   : (short) (9999 - targetCity.gold);
        limits[1] = (sourceCity.food   + targetCity.food   <= 9999) ? sourceCity.food   : (short) (9999 - targetCity.food);
        // The third resource uses a cap of 99 instead of 9999.
        limits[2] = (sourceCity.treasure + targetCity.treasure <= 99)   ? (short) sourceCity.treasure : (short) (99 - targetCity.treasure);
    }

    public final void drawUnitIcons(Graphics g) {
        // slot frames for the three resource rows
        g.drawImage(ImageCache.slotFrame, 80,  77,  20);
        g.drawImage(ImageCache.slotFrame, 80, 102,  20);
        g.drawImage(ImageCache.slotFrame, 80, 127,  20);

        // The icon variants and the stored amounts drawn depend on the row
        // the cursor occupies; that row shows its editable digits instead.
        if (selectedRow == 0) {
            g.drawImage(ImageCache.goldIcons[0], 50,  77, 17);
            g.drawImage(ImageCache.foodIcons[0], 50, 102, 17);
            g.drawImage(ImageCache.treasureIcons[0], 50, 127, 17);
            g.drawString(String.valueOf(amounts[1]), 110, 101, 17);
            g.drawString(String.valueOf(amounts[2]), 110, 126, 17);
        } else if (selectedRow == 1) {
            g.drawImage(ImageCache.goldIcons[1], 50,  77, 17);
            g.drawImage(ImageCache.foodIcons[1], 50, 102, 17);
            g.drawImage(ImageCache.treasureIcons[0], 50, 127, 17);
            g.drawString(String.valueOf(amounts[0]), 110, 76, 17);
            g.drawString(String.valueOf(amounts[2]), 110, 126, 17);
        } else if (selectedRow == 2) {
            g.drawImage(ImageCache.goldIcons[1], 50,  77, 17);
            g.drawImage(ImageCache.foodIcons[0], 50, 102, 17);
            g.drawImage(ImageCache.treasureIcons[1], 50, 127, 17);
            g.drawString(String.valueOf(amounts[0]), 110, 76, 17);
            g.drawString(String.valueOf(amounts[1]), 110, 101, 17);
        } else {
            // Row 3 has no digit field, so all three stored amounts are shown.
            g.drawImage(ImageCache.goldIcons[1], 50,  77, 17);
            g.drawImage(ImageCache.foodIcons[0], 50, 102, 17);
            g.drawImage(ImageCache.treasureIcons[0], 50, 127, 17);
            g.drawString(String.valueOf(amounts[0]), 110, 76, 17);
            g.drawString(String.valueOf(amounts[1]), 110, 101, 17);
            g.drawString(String.valueOf(amounts[2]), 110, 126, 17);
        }
    }

    public final void drawButtonSelector(Graphics g) {
        // The cursor x is 47 for OK and 92 for Cancel, 8 px left of the buttons at 55 and 100.
        g.drawImage(ImageCache.cursorImage, 47 + 45 * buttonSide, 171, 20);
        g.drawImage(ImageCache.okButton,     55,  166, 20);
        g.drawImage(ImageCache.cancelButton, 100, 166, 20);
    }

    // -------------------------------------------------------------------------
    // Input
    // -------------------------------------------------------------------------

    public final void keyPressed(int keyCode) {
        // After commit the screen ignores every key, so the transfer cannot be applied twice.
        if (!inputEnabled) return;

        // While the warning is up, any key only dismisses it. The cursor returns to row 0 and the
        // OK/Cancel bar is left.
        if (showWarning) {
            showWarning     = false;
            onButtonBar = false;
            selectedRow     = 0;
            repaint();
            return;
        }

        switch (keyCode) {
            // '8'/'2' move down/up. '4' increases selectedCol, which is drawn further left on
            // screen; '6' decreases it.
            case -2: case '8': moveDown();  break;
            case -3: case '4': onLeftKey();   break;
            case -4: case '6': onRightKey();  break;
            case -1: case '2': moveUp();    break;
            case -5: case '5': confirm();   break;
            // '7' or -7 leaves through showScreen(1), the same call Cancel uses.
            case -7: case '7': controller.showScreen(1);
        }
        repaint();
    }

    public final void onLeftKey() {
        if (!onButtonBar && selectedCol < 3) selectedCol++;
        // In the bar, either horizontal key flips between OK (0) and Cancel (1).
        if (onButtonBar) buttonSide ^= 1;
    }

    public final void onRightKey() {
        if (!onButtonBar && selectedCol > 0) selectedCol--;
        if (onButtonBar) buttonSide ^= 1;
    }

    public final void moveUp() {
        // Clearing the mode first lets the else branch move from row 3 to row 2 and reload that
        // row's digits.
        if (selectedRow == 3) onButtonBar = false;

        if (editing || onButtonBar) {
            // While editing, up arrow increments the current digit.
            if (editing) {
                // A step that exceedsLimit rejects is undone, so the digits return to their
                // previous value.
                GameData.rules.increment(digits, selectedCol);
                if (GameData.rules.exceedsLimit(limits[selectedRow], digits)) {
                    GameData.rules.decrement(digits, selectedCol);
                }
            }
        } else {
            // On row 0 the row stays put, but the digits are still reloaded from amounts.
            if (selectedRow > 0) selectedRow--;
            digits = GameData.rules.digitsOf(amounts[selectedRow]);
        }
    }

    public final void moveDown() {
        if (editing || onButtonBar) {
            // While editing, down arrow decrements the current digit.
            if (editing) {
                // This is the same guard as in moveUp: a decrement that exceedsLimit rejects is
                // undone.
                GameData.rules.decrement(digits, selectedCol);
                if (GameData.rules.exceedsLimit(limits[selectedRow], digits)) {
                    GameData.rules.increment(digits, selectedCol);
                }
            }
        } else {
            if (selectedRow < 3) selectedRow++;
            // Row 3 has no entry in amounts. Returning here keeps digitsOf from reading
            // amounts[3], which would throw ArrayIndexOutOfBoundsException.
            if (selectedRow == 3) { onButtonBar = true; return; }
            digits = GameData.rules.digitsOf(amounts[selectedRow]);
        }
    }

    public final void confirm() {
        if (!onButtonBar) {
            // Toggle editing mode for the current field.
            if (editing) {
                // Leaving edit mode commits the digits. Entering it reloads them from the
                // committed amount.
                amounts[selectedRow] = GameData.rules.toValue(digits);
            } else {
                digits = GameData.rules.digitsOf(amounts[selectedRow]);
            }
            editing = !editing;
        } else {
            if (buttonSide == 0) {
                // OK pressed
                if (allZero()) {
                    showWarning = true;
                } else {
                    // Input is locked before the stocks change, so no later key can repeat the
                    // transfer.
                    inputEnabled = false;
                    applyTrade();
                    controller.showScreen(0);
                }
            } else {
                // Cancel
                controller.showScreen(1);
            }
        }
    }

    public final boolean allZero() {
        for (byte i = 0; i < 3; i++) {
            // Only positive amounts count. OK is refused until at least one row is above zero.
            if (amounts[i] > 0) return false;
        }
        return true;
    }

    public final void applyTrade() {
        // This moves each confirmed amount from sourceCity to targetCity. When the amounts are
        // within the limits that clampAmounts computed from the current stocks, the sender does
        // not go below zero. The receiver stays within 9999, or 99 for the third row.
        sourceCity.gold   -= amounts[0];
        sourceCity.food   -= amounts[1];
        sourceCity.treasure -= amounts[2];
        targetCity.gold   += amounts[0];
        targetCity.food   += amounts[1];
        targetCity.treasure += amounts[2];
    }
}
