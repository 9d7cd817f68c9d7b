/*
 * Runs a four-category equipment shop where a general buys one item, either from a city through
 * GameController or inside a battle. A set...Context call picks the item table from the city's
 * shop type. keyPressed moves between categories and items, opens an OK/Cancel panel, and on OK
 * calls confirmPurchase. confirmPurchase checks stat limits for a few items and calls tryEquip,
 * which spends gold and fills the weapon or armor slot. Every outcome goes through report, which
 * uses the battle or the controller depending on fromBattle.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 兵器铺画布
 * 处理武器购买界面
 */
public final class WeaponShopCanvas extends GameCanvas {
    // 战斗引用
    public Battle battle;
    
    // 装备表
    public ItemTable equipTable;
    
    // 输入状态
    public boolean inputActive;
    
    // 是否从战斗调用
    public boolean fromBattle;
    
    // 游戏控制器
    public GameController navigator;
    
    // 图片资源
    public Image background;
    /**
     * Drawn at (5,67) behind the item grid.
     */
    public Image overlay;
    
    // 当前武将
    public General general;
    
    // 当前城市
    public City city;
    
    // 菜单是否打开
    public boolean menuOpen;
    
    // 光标位置
    public byte cursorIndex;
    
    // 当前类别
    public byte category;
    
    // 对话框选择
    public byte dialogCursor;

    /**
     * 构造函数
     * @param navigator 游戏控制器
     */
    public WeaponShopCanvas(GameController navigator) {
        super(false);
        this.city = null;
        this.menuOpen = false;
        this.dialogCursor = 0;
        this.cursorIndex = 0;
        this.category = 0;
        this.inputActive = true;
        this.fromBattle = false;
        this.setFullScreenMode(true);
        this.navigator = navigator;
        this.background = ImageCache.load("/lib92.jg");
        this.overlay = ImageCache.load("/lib93.jg");
    }

    /**
     * 战斗构造函数
     * @param battle 战斗对象
     */
    public WeaponShopCanvas(Battle battle) {
        // navigator is left unset here: report and the other paths that check fromBattle use battle.
        super(false);
        this.city = null;
        this.menuOpen = false;
        this.dialogCursor = 0;
        this.cursorIndex = 0;
        this.category = 0;
        this.inputActive = true;
        this.fromBattle = false;
        this.setFullScreenMode(true);
        this.battle = battle;
        // fromBattle makes report and tryEquip use battle (its result code and battle.gold)
        // instead of navigator and city.gold.
        this.fromBattle = true;
        this.background = ImageCache.load("/lib92.jg");
        this.overlay = ImageCache.load("/lib93.jg");
    }

    public final void paint(Graphics g) {
        this.drawShop(g);
    }

    public final void keyPressed(int key) {
        if (!this.inputActive) return;
        
        switch (key) {
            // 确定键
            case -5:
            case 53:
                // The first confirm press opens the OK/Cancel panel. The second press either buys
                // (dialogCursor 0) or leaves the shop.
                if (!this.menuOpen) {
                    this.menuOpen = true;
                } else if (this.dialogCursor == 0) {
                    // 确认购买
                    this.inputActive = false;
                    // Input was switched off just before this call, and nothing in this class sets
                    // it back, so the shop takes no more keys after a purchase attempt.
                    this.confirmPurchase();
                } else {
                    // 取消购买
                    this.report((byte)10, 1);
                }
                break;
            // 左
            case -3:
            case 52:
                // With the panel closed, left/right step through categories 0 to 3 and send the
                // cursor back to the first item. With the panel open, they toggle between OK and
                // Cancel.
                if (!this.menuOpen && this.category > 0) {
                    this.category--;
                    this.cursorIndex = 0;
                } else if (this.menuOpen) {
                    this.dialogCursor ^= 1;
                }
                break;
            // 右
            case -4:
            case 54:
                if (!this.menuOpen && this.category < 3) {
                    this.category++;
                    this.cursorIndex = 0;
                } else if (this.menuOpen) {
                    this.dialogCursor ^= 1;
                }
                break;
            // 右软键
            case -7:
            case 55:
                // Leaves the shop even while the panel is open.
                this.report((byte)10, 1);
                break;
            // 下
            case -2:
            case 56:
                if (!this.menuOpen) {
                    this.moveCursorDown();
                }
                break;
            // 上
            case -1:
            case 50:
                if (!this.menuOpen) {
                    this.moveCursorUp();
                }
                break;
        }
        
        this.repaint();
    }

    /**
     * 设置购买上下文（武将和城市）
     */
    public final void setWeaponContext(General general, City city) {
        this.general = general;
        this.city = city;
        // The city's shop type indexes GameData.itemTables. One of these setters must be called
        // before painting, because drawShop reads equipTable.
        this.equipTable = GameData.itemTables[this.city.weaponShopType];    //武器铺装备种类
    }

    /**
     * 设置购买上下文（武将和城市）
     */
    public final void setArmorContext(General general, City city) {
        this.general = general;
        this.city = city;
        // Same as setWeaponContext but indexed by armorShopType. A successful purchase of item 22
        // or 30 sets armorShopType to 1, which picks a different table on the next call.
        this.equipTable = GameData.itemTables[this.city.armorShopType];    //防具铺装备种类
    }

    /**
     * 绘制商店
     */
    public final void drawShop(Graphics g) {
        g.drawImage(this.background, 0, 0, 20);
        g.drawImage(this.overlay, 5, 67, 20);
        
        GameText.drawMenuItem(g, (byte)4, (byte)1);
        GameText.drawStatusBar(g, "\u8bf7\u9009\u62e9\u8d2d\u4e70\u7684\u5175\u5668");
        // The tab marker moves 34 pixels per category.
        g.drawImage(ImageCache.tabCursor, 25 + this.category * 34, 70, 20);
        
        // 使用Font
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        
        // 光标
        g.drawImage(ImageCache.cursor,
                10 + 80 * (this.cursorIndex % 2),
                100 + 15 * (this.cursorIndex / 2), 20);
        
        // 武器物品
        for (byte i = 0; i < 4; i++) {
            // Four items sit in a 2x2 grid: index i is in column i%2, 80 pixels apart, and row
            // i/2, 15 pixels apart. Index 3 is drawn at x 98, y 112, and the cursor image uses the
            // same formula from x 10, y 100.
            if (i == this.cursorIndex) {
                g.setColor(0xF85952);
            } else {
                g.setColor(0xFFFFFF);
            }
            
            byte item = this.getItem(this.category, i);
            // Item ids from the table index GameData.weaponTypes for the name and price.
            g.drawString(GameData.weaponTypes[item].name, 18 + 80 * (i % 2), 97 + 15 * (i / 2), 20);
            g.drawString(String.valueOf(GameData.weaponTypes[item].price), 63 + 80 * (i % 2), 97 + 15 * (i / 2), 20);
        }
        
        if (this.menuOpen) {
            this.drawPurchasePanel(g);
        }
    }

    /**
     * 获取物品ID
     */
    public final byte getItem(byte category, byte index) {
        byte result = 0;
        // A category outside 0 to 3 gives item 0.
        switch (category) {
            case 0:
                result = this.equipTable.firstCategory[index];
                break;
            case 1:
                result = this.equipTable.secondCategory[index];
                break;
            case 2:
                result = this.equipTable.thirdCategory[index];
                break;
            case 3:
                result = this.equipTable.fourthCategory[index];
                break;
        }        
        return result;
    }

    /**
     * 绘制购买面板
     */
    public final void drawPurchasePanel(Graphics g) {
        g.drawImage(ImageCache.cursor, 47 + 45 * this.dialogCursor, 171, 20);
        g.drawImage(ImageCache.okButton, 55, 166, 20);
        g.drawImage(ImageCache.cancelButton, 100, 166, 20);
    }

    /**
     * 确认购买
     */
    public final void confirmPurchase() {
        byte result;
        // Items 15 and 23 go to the final else branch: they need force above 95 and, once bought,
        // set the city's weaponShopType to 1. Items 22 and 30 need force or intellect above 90 and
        // set armorShopType to 1. Other items only need gold.
        if ((result = this.getItem(this.category, this.cursorIndex)) != 15 && result != 23) {
            // 物品22需要force超过90
            if (result == 22) {
                // Example: force 90 is not above 90, so the purchase is refused with report 13/3
                // and no gold is spent.
                if (this.general.force > 90) {
                    if (this.tryEquip(result)) {
                        this.city.armorShopType = 1;
                        this.report((byte)11, 0);
                    } else {
                        this.report((byte)12, 2);
                    }
                } else {
                    this.report((byte)13, 3);
                }
            }
            // 物品30需要intellect超过90
            else if (result == 30) {
                if (this.general.intellect > 90) {
                    if (this.tryEquip(result)) {
                        this.city.armorShopType = 1;
                        this.report((byte)11, 0);
                    } else {
                        this.report((byte)12, 2);
                    }
                } else {
                    this.report((byte)13, 3);
                }
            }
            // 通常
            else if (this.tryEquip(result)) {
                this.report((byte)11, 0);
            } else {
                this.report((byte)12, 2);
            }
        } else {
            // 物品15和23需要force超过95
            if (this.general.force > 95) {
                if (this.tryEquip(result)) {
                    this.city.weaponShopType = 1;
                    this.report((byte)11, 0);
                } else {
                    this.report((byte)12, 2);
                }
            } else {
                this.report((byte)13, 3);
            }
        }
    }

    /**
     * Reports a purchase to the screen that opened the shop: the battle map shows message
     * battleCode, or the controller is given screen (0 bought, 1 left, 2 short of gold, 3 not able).
     */
    public final void report(byte battleCode, int screen) {
        if (this.fromBattle) {
            this.battle.resultCode = battleCode;
            this.battle.showResult();
        } else {
            this.navigator.showScreen(screen);
        }
    }

    /**
     * 尝试装备
     */
    public final boolean tryEquip(byte itemId) {
        WeaponType weapon = GameData.weaponTypes[itemId];
        // Gold comes from the battle when the shop was opened from one, and from the city
        // otherwise. If it is short, the method returns false before anything changes. Example:
        // price 300 with 250 gold fails, while 300 gold succeeds and leaves 0.
        if (this.fromBattle) {
            if (this.battle.gold < weapon.price) {
                return false;
            }
            this.battle.gold -= weapon.price;
        } else {
            if (this.city.gold < weapon.price) {
                return false;
            }
            this.city.gold -= weapon.price;
        }
        
        // Category 3 fills the armor slot and the others fill the weapon slot. The previous item
        // is overwritten and nothing is refunded.
        if (this.category == 3) {
            this.general.armor = itemId;
        } else {
            this.general.weapon = itemId;
        }
        
        return true;
    }

    /**
     * 上移光标
     */
    public final void moveCursorUp() {
        if (this.cursorIndex > 0) {
            this.cursorIndex--;
        }
    }

    /**
     * 下移光标
     */
    public final void moveCursorDown() {
        // The cursor stays within the four items, 0 to 3.
        if (this.cursorIndex < 3) {
            this.cursorIndex++;
        }
    }
}
