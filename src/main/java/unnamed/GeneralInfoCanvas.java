/*
 * Shows a full-screen confirmation for spending city gold, with the general's portrait and name,
 * two city values picked by mode, and the gold cost in the status bar, above an OK/Cancel pair.
 * Callers set setMode and setInfo before it is shown, and paint redraws everything from those
 * fields each time. Left/right move the OK/Cancel cursor. A confirm press disables input and hands
 * the choice to GameController.showScreen: 0 for OK, 1 for cancel.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 消耗金子确认画布
 * 显示武将头像、城市数值和所需金子
 */
public final class GeneralInfoCanvas extends GameCanvas {
    // 输入状态
    public boolean active;
    
    // 游戏控制器
    public GameController navigator;
    
    // 图片资源
    public Image background;
    
    // 按钮选择
    public byte selection;
    
    // 目标城市
    public City city;
    
    // 目标武将
    public General general;
    
    // 消耗
    public short goldCost;
    
    // 显示模式
    public byte mode;

    /**
     * Starts with OK highlighted and input enabled. general and city stay unset until setInfo,
     * which must run before the first paint because drawInfo reads general on every call and city
     * in most modes.
     */
    public GeneralInfoCanvas(GameController navigator) {
        super(false);
        this.city = null;
        this.goldCost = 0;
        this.mode = 0;
        this.selection = 0;
        this.active = true;
        this.setFullScreenMode(true);
        this.navigator = navigator;
        this.background = ImageCache.load("/lib91.jg");
    }

    public final void paint(Graphics g) {
        this.drawInfo(g);
    }

    public final void keyPressed(int key) {
        if (!this.active) return;
        
        switch (key) {
            // 确定键
            case -5:
            case 53:
                // Input is switched off before handing over so that a second press cannot call
                // showScreen again. selection 0 (OK) goes to screen 0 and Cancel goes to screen 1.
                this.active = false;
                if (this.selection == 0) {
                    this.navigator.showScreen(0);
                } else {
                    this.navigator.showScreen(1);
                }
                break;
            // 左右键
            case -4:
            case -3:
            case 52:
            case 54:
                // XOR flips selection between 0 and 1, so left and right both toggle between the
                // two buttons.
                this.selection ^= 1;
                break;
            // 右软键
            case -7:
            case 55:
                // Goes straight to screen 1 whatever button is highlighted, and leaves active set.
                this.navigator.showScreen(1);
                break;
        }
        
        this.repaint();
    }

    /**
     * 设置显示模式
     */
    public final void setMode(byte mode) {
        // Callers pass a code offset by 10: 10 becomes mode 0 (food and agriculture) and 11
        // becomes 1, while 13 and 14 become 3 and 4. 12 gives mode 2, for which drawInfo prints no
        // city lines.
        this.mode = (byte)(mode - 10);
    }

    /**
     * 设置信息
     */
    public final void setInfo(short goldCost, General general, City city) {
        this.goldCost = goldCost;
        this.general = general;
        this.city = city;
    }

    /**
     * 绘制信息
     */
    public final void drawInfo(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);                  
        // Anchor 20 is Graphics.TOP|LEFT, so the portrait's top-left corner is at (117,46).
        g.drawImage(ImageCache.load(this.general.id), 117, 46, 20);
        
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setColor(0xFFFFFF);
        // Anchor 17 is TOP|HCENTER, so the name is centred on x 83.
        g.drawString(this.general.name, 83, 48, 17);
        
        GameText.drawMenuItem(g, (byte)2, this.mode);
        
        // Only modes 0, 1, 3 and 4 print values, on two lines at x 45, y 66 and 82. Modes 3 and 4
        // share city.governance on the first line.
        switch (this.mode) {
            case 0:
                g.drawString("\u7cae\u98df: " + String.valueOf(this.city.food), 45, 66, 20);
                g.drawString("\u519c\u4e1a: " + String.valueOf(this.city.agriculture), 45, 82, 20);
                break;
            case 1:
                g.drawString("\u91d1\u5b50: " + String.valueOf(this.city.gold), 45, 66, 20);
                g.drawString("\u5de5\u4e1a: " + String.valueOf(this.city.industry), 45, 82, 20);
                break;
            case 3:
                g.drawString("\u7edf\u6cbb: " + String.valueOf(this.city.governance), 45, 66, 20);
                g.drawString("\u9632\u707e: " + String.valueOf(this.city.disasterDefense), 45, 82, 20);
                break;
            case 4:
                g.drawString("\u7edf\u6cbb: " + String.valueOf(this.city.governance), 45, 66, 20);
                g.drawString("\u4eba\u53e3: " + String.valueOf(this.city.population), 45, 82, 20);
                break;
        }
        
        GameText.drawStatusBar(g, "\u5c06\u6d88\u8017\u91d1\u5b50" + String.valueOf(this.goldCost));
        this.drawButtons(g);
    }

    /**
     * 绘制按钮
     */
    public final void drawButtons(Graphics g) {
        // Cursor x is 47 + 45*selection: 47 beside OK at 55, and 92 beside Cancel at 100.
        g.drawImage(ImageCache.cursor, 47 + 45 * this.selection, 171, 20);
        g.drawImage(ImageCache.okButton, 55, 166, 20);
        g.drawImage(ImageCache.cancelButton, 100, 166, 20);
    }
}
