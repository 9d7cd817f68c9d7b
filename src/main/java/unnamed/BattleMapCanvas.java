/*
 * Runs the player's side of a battle map on a full-screen GameCanvas. It paints terrain, units,
 * status figures and overlays, and turns key presses into moves, scouting, attacks, tactics,
 * retreats and yes/no prompts for villages and healing. Its state is a set of mode and menu flags
 * in this object, plus battle data held by the Battle in 战斗 and the shared GameMap.tiles grid: the
 * low four bits of each tile give the terrain type, and this class sets or clears bits 32 and 64.
 * keyPressed first consumes any pending message in 消息类型, then hands the key to the direction, fire
 * and cancel handlers, whose flags drawScene reads on the next repaint. Construction starts a
 * placement phase in which each player general in turn gets three free steps before normal play
 * that costs mobility.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

public final class BattleMapCanvas extends GameCanvas {
    public Sango 游戏;
    public Battle 战斗;
    /**
     * Index of the acting general in 战斗's parallel arrays playerGenerals, playerPos and
     * playerStatus. The placement phase, selectTile and runCommand set it.
     */
    public byte 玩家行动序号;
    public boolean 初始三步已结束;        // 初始三步阶段是否已结束
    public boolean 初始步数标记;        // 当前武将的初始移动是否已准备
    /**
     * Free steps left in the placement phase. While 初始三步已结束 is false, the step methods take one
     * from this instead of charging mobility.
     */
    public byte 剩余移动步数;
    /**
     * Map coordinates of the top-left tile on screen. The view is 11 columns by 13 rows of
     * 16-pixel tiles, as drawTerrain and isInView use it.
     */
    public byte 视图左上角X;
    public byte 视图左上角Y;
    /**
     * Map position of the general being moved or commanded. finishMove copies it into playerPos.
     */
    public byte 地图坐标X;
    public byte 地图坐标Y;
    /**
     * Cursor position in tiles relative to the view. Its map position is always 光标坐标 plus 视图左上角.
     */
    public byte 光标坐标X;
    public byte 光标坐标Y;
    public boolean 移动模式;
    public boolean 侦查模式;
    public boolean 计策模式;
    public boolean 攻击模式;
    public boolean 命令菜单开启;
    public boolean 计策菜单开启;
    public boolean 待机状态;
    public boolean 战斗菜单激活;
    public boolean 战斗信息模式;
    /**
     * Pending message code, where 0 means none. Any nonzero code is drawn over the scene by
     * drawScene, and keyPressed consumes it on the next key.
     */
    public byte 消息类型;
    /**
     * Choice in the yes/no dialog: 0 is the left option, which the fire handler treats as confirm,
     * and 1 is the right one.
     */
    public byte 选择状态;
    /**
     * Index in the tactic grid, laid out 4 columns wide.
     */
    public byte 选择计策序号;
    /**
     * Number of tactics offered. runCommand resets it from knownTactics each time the tactic
     * command is chosen.
     */
    public byte 计策类型数;
    /**
     * General that commands, info panels and dialogs act on. selectTarget may point it at an enemy
     * general just so the info panel can show that general.
     */
    public General 玩家武将;
    public General 攻击目标武将;
    /**
     * Command bar index 0 to 5, which runCommand maps to move, tactic, attack, scout, retreat and
     * end turn.
     */
    public byte 玩家命令序号;
    /**
     * Footer line. drawScene draws it last, centered at y 202.
     */
    public String 消息文本;
    /**
     * One-shot flag: the next drawScene shows the tactic result screen and then clears it.
     */
    public boolean 使用计策标记;
    public boolean 撤退菜单开启;
    public boolean 全军撤退;          // 撤退的是主将,全军随之撤退
    /**
     * Cursor in the retreat list. A value equal to retreatCount is the extra slot shown only when
     * the general's loyalty is not 100.
     */
    public byte 撤退步进计数;
    public boolean 被迫撤退;            // 被迫撤退时不可取消
    /**
     * Position before the current move. Cancel puts the general back here.
     */
    public Point 起点;
    /**
     * Mobility saved when the move command starts, so that a cancel can refund the steps taken.
     */
    public byte 移动前机动力;
    /**
     * Set by every successful step and cleared by finishMove or the first cancel. onCancelKey uses
     * it to choose between undoing the move and leaving move mode.
     */
    public boolean 已移动;
    /**
     * Flags for the yes/no dialog. While either one is set, left and right only change 选择状态 and
     * fire answers the dialog.
     */
    public boolean 村庄询问;
    public boolean 治疗询问;
    /**
     * Question text drawn by drawDialog.
     */
    public String 战斗提示文本;

    /**
     * super(false) keeps key events flowing to keyPressed. The constructor then sets every flag to
     * its idle value and opens the placement phase for the first player general.
     */
    public BattleMapCanvas(Battle b, Sango sango) {
        super(false);
        setFullScreenMode(true);
        this.战斗 = b;
        this.游戏 = sango;
        this.视图左上角X = 0;
        this.视图左上角Y = 0;
        this.地图坐标X = 0;
        this.地图坐标Y = 0;
        this.光标坐标X = 3;
        this.光标坐标Y = 3;
        this.移动模式 = false;
        this.侦查模式 = false;
        this.计策模式 = false;
        this.攻击模式 = false;
        this.命令菜单开启 = false;
        this.计策菜单开启 = false;
        this.待机状态 = false;
        this.战斗菜单激活 = false;
        this.战斗信息模式 = false;
        this.消息类型 = 0;
        this.选择状态 = 0;
        this.选择计策序号 = 0;
        this.计策类型数 = 16;
        this.使用计策标记 = false;
        this.玩家命令序号 = 0;
        this.消息文本 = "";
        this.已移动 = false;
        this.撤退菜单开启 = false;
        this.初始三步已结束 = false;
        this.初始步数标记 = false;
        this.剩余移动步数 = 0;
        this.撤退步进计数 = 0;
        this.全军撤退 = false;
        this.被迫撤退 = false;
        this.起点 = new Point();
        this.移动前机动力 = 0;
        this.村庄询问 = false;
        this.治疗询问 = false;
        this.玩家行动序号 = 0;
        // The view has to be placed first, because 开始行动 derives the cursor as the general's map
        // position minus 视图左上角.
        重置视口坐标();
        开始行动();
        System.gc();
        GameData.soundPlayer.play((byte) 2);
    }

    /**
     * Places the view so the first player general sits three tiles in from the top-left, clamped
     * to 0..21 in X and 0..6 in Y. A general at (2, 8) gives (-1, 5), which clamps to (0, 5); one
     * at (30, 12) gives (27, 9), which clamps to (21, 6).
     */
    public final void 重置视口坐标() {
        this.视图左上角X = (byte)(this.战斗.playerPos[0].x - 3);
        this.视图左上角Y = (byte)(this.战斗.playerPos[0].y - 3);
        if (this.视图左上角X < 0) {
            this.视图左上角X = 0;
        } else if (this.视图左上角X > 21) {
            this.视图左上角X = 21;
        }
        if (this.视图左上角Y < 0) {
            this.视图左上角Y = 0;
        } else if (this.视图左上角Y > 6) {
            this.视图左上角Y = 6;
        }
    }

    /**
     * Clears every mode flag and the command and tactic menus and sets 待机状态, returning keys to the
     * free cursor. It does not touch 撤退菜单开启 or the dialog flags.
     */
    public final void 进入待机状态() {
        this.移动模式 = false;
        this.侦查模式 = false;
        this.计策模式 = false;
        this.攻击模式 = false;
        this.命令菜单开启 = false;
        this.计策菜单开启 = false;
        this.待机状态 = true;
        this.战斗菜单激活 = false;
        this.战斗信息模式 = false;
    }

    /**
     * Setting 全军撤退 makes the next fire retreat the whole army instead of one general.
     */
    public final void 全军撤退开始() {
        // With only the battle menu and the retreat menu set, the next fire reaches retreatGeneral
        // through the 撤退菜单开启 branch of onFireKey.
        this.战斗菜单激活 = true;
        this.全军撤退 = true;
        this.撤退菜单开启 = true;
        this.移动模式 = false;
        this.侦查模式 = false;
        this.计策模式 = false;
        this.攻击模式 = false;
        this.命令菜单开启 = false;
        this.计策菜单开启 = false;
        this.待机状态 = false;
        this.战斗信息模式 = false;
    }

    public final void paint(Graphics graphics) {
        // Painting has a side effect. Once turn passes 30 it is pulled back to 30 and an end
        // message is raised: 5 when defending, 20 otherwise. This fires once per overshoot.
        if (this.战斗.turn > 30) {
            if (this.战斗.defending) {
                this.消息类型 = 5;
            } else {
                this.消息类型 = 20;
            }
            this.战斗.turn = 30;
        }
        // Terrain is drawn before drawScene so that sprites and overlays land on top. Any
        // exception while drawing is printed and dropped, leaving that frame partly drawn.
        try {
            drawTerrain(graphics);
            drawScene(graphics);
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }
    }

    public final void keyPressed(int key) {
        // A pending message takes the key whatever it is. Codes 2, 3, 4 and 8 end the command, 5
        // and 6 call advance(false), 7 and 9 call advance(true), and 10 to 18 are only dismissed.
        switch (this.消息类型) {
            case 2:
            case 3:
            case 4:
            case 8:
                this.消息类型 = 0;
                this.战斗.endCommand();
                return;
            case 5:
            case 6:
                this.消息类型 = 0;
                this.战斗.advance(false);
                return;
            case 7:
            case 9:
                this.战斗.advance(true);
                return;
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                this.消息类型 = 0;
                return;
            // These messages force a whole-army retreat led by the first player general. 被迫撤退
            // is set so the retreat cannot be cancelled.
            case 19:
            case 20:
            case 21:
                this.消息类型 = 0;
                this.撤退菜单开启 = true;
                this.待机状态 = false;
                this.战斗菜单激活 = true;
                this.被迫撤退 = true;
                this.全军撤退 = true;
                this.玩家武将 = this.战斗.playerGenerals[0];
                this.repaint();
                return;
            // Keys act only on the player's turn. While an info panel is open, any key closes it
            // and returns to standby.
            default:
                if (this.战斗.playerTurn) {
                    if (this.战斗信息模式) {
                        this.战斗信息模式 = false;
                        this.战斗菜单激活 = false;
                        this.待机状态 = true;
                        this.侦查模式 = false;
                        this.repaint();
                        return;
                    }
                    // Each action takes a negative key code or a digit key. The digit codes are
                    // the characters' values: 50 is '2', 52 '4', 54 '6', 56 '8', 53 '5' and 55
                    // '7'.
                    switch (key) {
                        case -1:
                        case 50:
                            this.onUpKey();
                            break;
                        case -3:
                        case 52:
                            this.onLeftKey();
                            break;
                        case -4:
                        case 54:
                            this.onRightKey();
                            break;
                        case -2:
                        case 56:
                            this.onDownKey();
                            break;
                        case -5:
                        case 53:
                            this.onFireKey();
                            break;
                        case -7:
                        case 55:
                            this.onCancelKey();
                    }
                    this.repaint();  // 每次按键都触发重绘
                }
        }
    }

    /**
     * Maps a message code to its text. Code 4 returns the battle's current statusText, and any
     * code without a case, 0 included, gives "".
     */
    public final String getMessageText(int idx) {
        String text = "";
        switch (idx) {
            case 2:
                text = "\u654c\u519b\u653b\u6253\u6211\u519b!";
                break;
            case 3:
                text = "\u654c\u5c06\u9041\u9003!";
                break;
            case 4:
                text = this.战斗.statusText;
                break;
            case 5:
                text = "\u654c\u65b9\u5168\u519b\u9003\u7a9c!";
                break;
            case 6:
                text = "\u654c\u65b9\u7cae\u8349\u8017\u7aed,\u5df2\u5168\u519b\u9003\u7a9c!";
                break;
            case 7:
                text = "\u541b\u4e3b\u6240\u5728\u519b\u961f\u7cae\u98df\u8017\u5c3d!";
                break;
            case 8:
                text = "\u541b\u4e3b\u6218\u4ea1!";
                break;
            case 9:
                text = "\u541b\u4e3b\u6240\u5728\u57ce\u5e02\u88ab\u653b\u5360,\u65e0\u53ef\u9000\u57ce\u5e02!";
                break;
            case 10:
                text = "\u9000\u51fa\u6751\u5e84!";
                break;
            case 11:
                text = "\u6b66\u5668\u8d2d\u4e70\u6210\u529f!";
                break;
            case 12:
                text = "\u91d1\u5b50\u4e0d\u8db3,\u65e0\u6cd5\u8d2d\u4e70\u5175\u5668!";
                break;
            case 13:
                text = "\u9601\u4e0b\u65e0\u80fd\u529b\u8d2d\u4e70\u6b64\u5175\u5668!";
                break;
            case 14:
                text = "\u91d1\u7cae\u8d2d\u4e70\u6210\u529f!";
                break;
            case 15:
                text = "\u5f53\u524d\u6b66\u5c06\u6bcb\u9700\u6cbb\u7597!";
                break;
            case 16:
                text = "\u91d1\u5b50\u4e0d\u591f,\u65e0\u6cd5\u8fdb\u884c\u6cbb\u7597!";
                break;
            case 17:
                text = "\u6b66\u5c06\u4f53\u529b\u6062\u590d\u4e86";
                break;
            case 18:
                text = "\u65e0\u57ce\u53ef\u9000\uff0c\u80cc\u6c34\u4e00\u6218\u5427";
                break;
            case 19:
                text = "\u6211\u519b\u7cae\u8349\u8017\u7aed,\u5168\u519b\u64a4\u9000!";
                break;
            case 20:
                text = "\u6218\u4e89\u56de\u5408\u7ed3\u675f\uff01";
                break;
            case 21:
                text = "\u654c\u519b\u5360\u9886\u6211\u65b9\u57ce\u6c60!";
        }
        return text;
    }

    /**
     * Priority order: the dialog choice, a move step, the command bar, the tactic or retreat
     * menus, and the free cursor last.
     */
    public final void onLeftKey() {
        if (this.村庄询问 || this.治疗询问) {
            this.选择状态 = 0;
            return;
        }
        // The X > 0 test keeps stepLeft from reading column -1. At the edge the key falls through
        // to the checks below.
        if (this.移动模式 && this.地图坐标X > 0) {
            this.stepLeft();
            return;
        }
        if (this.命令菜单开启) {
            this.scrollCommand(4);
            return;
        }
        // This branch is taken when no cursor-driven mode owns the key. Standby, scouting with no
        // panel open, tactic targeting after the menu has closed, and attack targeting all send
        // the key to moveCursor instead.
        if (!this.待机状态 && (!this.侦查模式 || this.战斗信息模式) && (!this.计策模式 || this.计策菜单开启) && !this.攻击模式) {
            if (this.计策菜单开启) {
                this.cycleTactic(4);
            } else if (this.撤退菜单开启) {
                this.cycleRetreat(4);
            }
        } else {
            this.moveCursor(4);
        }
    }

    /**
     * Mirrors onLeftKey. In a dialog it picks option 1, and everywhere else it moves or scrolls
     * rightward.
     */
    public final void onRightKey() {
        if (this.村庄询问 || this.治疗询问) {
            this.选择状态 = 1;
            return;
        }
        // Bounded by width - 1 so that stepRight never reads beyond the last column.
        if (this.移动模式 && this.地图坐标X < GameMap.width - 1) {
            this.stepRight();
            return;
        }
        if (this.命令菜单开启) {
            this.scrollCommand(6);
            return;
        }
        if (!this.待机状态 && (!this.侦查模式 || this.战斗信息模式) && (!this.计策模式 || this.计策菜单开启) && !this.攻击模式) {
            if (this.计策菜单开启) {
                this.cycleTactic(6);
            } else if (this.撤退菜单开启) {
                this.cycleRetreat(6);
            }
        } else {
            this.moveCursor(6);
        }
    }

    /**
     * Up and down do not scroll the command bar or the retreat menu; both are laid out as rows, so
     * only left and right move through them.
     */
    public final void onUpKey() {
        if (this.移动模式 && this.地图坐标Y > 0) {
            this.stepUp();
        } else if (this.计策菜单开启) {
            this.cycleTactic(2);
        } else if (this.待机状态 || (this.侦查模式 && !this.战斗信息模式) || (this.计策模式 && !this.计策菜单开启) || this.攻击模式) {
            this.moveCursor(2);
        }
    }

    public final void onDownKey() {
        // Moves only while Y is below height - 2, so a step can land on row height - 2 at most.
        if (this.移动模式 && this.地图坐标Y < GameMap.height - 2) {
            this.stepDown();
        } else if (this.计策菜单开启) {
            this.cycleTactic(8);
        } else if (this.待机状态 || (this.侦查模式 && !this.战斗信息模式) || (this.计策模式 && !this.计策菜单开启) || this.攻击模式) {
            this.moveCursor(8);
        }
    }

    public final void drawMessage(Graphics graphics, int idx) {
        String text = this.getMessageText(idx);
        // Anchor 17 is HCENTER | TOP and 20 is TOP | LEFT.
        graphics.drawImage(ImageCache.messageBox, 88, 50, 17);
        graphics.setColor(0xFFFFFF);
        // Text is drawn in white inside the message box image, which is centered at x 88.
        GameText.drawWrappedText(graphics, text, (byte)7, 25, 60);
    }

    public final void drawDialog(Graphics graphics) {
        graphics.drawImage(ImageCache.messageBox, 88, 50, 17);
        graphics.setColor(0xFFFFFF);
        graphics.drawString(this.战斗提示文本, 88, 65, 17);
        // The choice arrow sits at x 27 for option 0 and at x 77 for option 1.
        graphics.drawImage(ImageCache.arrowIcon, 27 + 50 * this.选择状态, 105, 17);
        graphics.drawImage(ImageCache.leftArrow, 46, 100, 17);
        graphics.drawImage(ImageCache.rightArrow, 96, 100, 17);
    }

    public final void drawGeneralInfo(Graphics graphics) {
        graphics.drawImage(ImageCache.infoBackground, 0, 0, 20);
        // 玩家武将 may be an enemy here after scouting. The portrait is loaded by the general's id.
        graphics.drawImage(ImageCache.load(this.玩家武将.id), 35, 34, 20);
        graphics.setColor(0xFFFFFF);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.drawString(this.玩家武将.name, 100, 44, 20);
        graphics.setColor(0xF85952);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString("LV. " + this.玩家武将.level, 115, 65, 20);
        graphics.drawString(String.valueOf(this.玩家武将.attack), 57, 85, 20);
        graphics.drawString(String.valueOf(this.玩家武将.defense), 112, 85, 20);
        graphics.drawString(String.valueOf(this.玩家武将.troops), 57, 102, 20);
        graphics.drawString(String.valueOf(this.玩家武将.intellect), 112, 102, 20);
        graphics.drawString(String.valueOf(this.玩家武将.stamina), 57, 119, 20);
        // Experience is shown divided by 100, so 2500 reads 25.
        graphics.drawString(String.valueOf(this.玩家武将.experience / 100), 112, 119, 20);
        graphics.drawString(GameData.troopTypes[this.玩家武将.unitType].name, 53, 138, 20);
        graphics.drawString(GameData.troopTypes[this.玩家武将.mountType].name, 108, 138, 20);
    }

    /**
     * Lays out the tactic names on a grid 4 columns wide, with cells 33 pixels wide and 25 tall.
     * Index 6 is column 2, row 1, so its name is drawn at (89, 57). 消息文本 is set here during
     * drawScene, before the footer is drawn, so the prompt shows in the same frame.
     */
    public final void drawTacticMenu(Graphics graphics) {
        graphics.setColor(0);
        graphics.drawImage(ImageCache.panelBackground, 10, 15, 20);
        for (byte i = 0; i < this.计策类型数; i++) {
            int col = i % 4;
            int row = i / 4;
            graphics.drawString(GameText.tacticNames[i], 23 + 33 * col, 32 + 25 * row, 20);
        }
        int curCol = this.选择计策序号 % 4;
        int curRow = this.选择计策序号 / 4;
        graphics.drawImage(ImageCache.arrowIcon, 17 + 33 * curCol, 35 + 25 * curRow, 20);
        this.消息文本 = "\u8bf7\u9009\u62e9\u4f7f\u7528\u8ba1\u7b56";
    }

    // 地形类型 2 上的单位不绘制
    public final boolean isVisible(Point point) {
        byte tile = GameMap.tiles[point.y][point.x];
        // Only the low four bits are the terrain type; the higher bits are flags, and this class
        // sets 32 and 64.
        if ((tile & 0xF) == 2) {
            return false;
        }
        return true;
    }

    public final void drawScene(Graphics graphics) {
        for (byte i = 0; i < this.战斗.playerCount; i++) {
            // Only statuses 0 and above 3 are drawn; 1 to 3 are skipped.
            if ((this.战斗.playerStatus[i] == 0 || this.战斗.playerStatus[i] > 3) && this.isInView(this.战斗.playerPos[i]) && this.isVisible(this.战斗.playerPos[i])) {
                // The sprite frame is stamina / 100, so stamina 250 uses frame 2. Screen x is (map
                // x - 视图左上角X) * 16, so a general at x 14 with the view at 10 is drawn at 64.
                int frame = this.战斗.playerGenerals[i].stamina / 100;
                graphics.drawImage(ImageCache.playerSprites[this.战斗.playerGenerals[i].unitType][frame], (this.战斗.playerPos[i].x - this.视图左上角X) * 16, (this.战斗.playerPos[i].y - this.视图左上角Y) * 16, 20);
            }
        }
        for (byte i = 0; i < this.战斗.enemyCount; i++) {
            if ((this.战斗.enemyStatus[i] == 0 || this.战斗.enemyStatus[i] > 3) && this.isInView(this.战斗.enemyPos[i]) && this.isVisible(this.战斗.enemyPos[i])) {
                int frame = this.战斗.enemyGenerals[i].stamina / 100;
                graphics.drawImage(ImageCache.enemySprites[this.战斗.enemyGenerals[i].unitType][frame], (this.战斗.enemyPos[i].x - this.视图左上角X) * 16, (this.战斗.enemyPos[i].y - this.视图左上角Y) * 16, 20);
            }
        }
        // Outside move mode the cursor icon is drawn offset 8 pixels into its tile. In move mode a
        // target icon marks the moving general's own tile.
        if (this.战斗.playerTurn) {
            if (!this.移动模式) {
                graphics.drawImage(ImageCache.cursorIcon, this.光标坐标X * 16 + 8, this.光标坐标Y * 16 + 8, 20);
            } else {
                graphics.drawImage(ImageCache.targetIcon, (this.地图坐标X - this.视图左上角X) * 16, (this.地图坐标Y - this.视图左上角Y) * 16, 20);
            }
        }
        // The open command bar blanks the footer text and draws the bar, with its cursor stepping
        // 27 pixels per command.
        if (this.命令菜单开启) {
            this.消息文本 = "";
            graphics.drawImage(ImageCache.commandBar, 0, 201, 20);
            graphics.drawImage(ImageCache.commandCursor, 7 + 27 * this.玩家命令序号, 203, 20);
        }
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The mobility, grain and gold shown belong to whichever side's turn it is.
        if (this.战斗.playerTurn) {
            graphics.drawString("\u673a\u52a8\u529b:" + this.战斗.mobility, 108, 15, 20);
            graphics.drawString("\u7cae\u98df: " + this.战斗.grain, 108, 30, 20);
            graphics.drawString("\u91d1\u5b50: " + this.战斗.gold, 108, 45, 20);
        } else {
            graphics.drawString("\u673a\u52a8\u529b:" + this.战斗.enemyMobility, 108, 15, 20);
            graphics.drawString("\u7cae\u98df: " + this.战斗.enemyGrain, 108, 30, 20);
            graphics.drawString("\u91d1\u5b50: " + this.战斗.enemyGold, 108, 45, 20);
        }
        // The day counter is capped at 30 on screen.
        String dayText;
        if (this.战斗.turn > 30) {
            dayText = "\u7b2c 30 \u5929";
        } else {
            dayText = "\u7b2c " + this.战斗.turn + " \u5929";
        }
        graphics.drawString(dayText, 3, 3, 20);
        // Overlays are stacked in a fixed order: info panel, tactic menu, tactic result, retreat
        // menu, message and dialog. The footer text goes last, so changes the overlays make to
        // 消息文本 show in this frame.
        if (this.战斗信息模式) {
            this.drawGeneralInfo(graphics);
        }
        if (this.计策菜单开启) {
            this.drawTacticMenu(graphics);
        }
        // After the result screen the cursor snaps back onto the acting general's tile.
        if (this.使用计策标记) {
            this.消息文本 = "";
            this.drawTacticUse(graphics);
            this.使用计策标记 = false;
            this.光标坐标X = (byte)(this.地图坐标X - this.视图左上角X);
            this.光标坐标Y = (byte)(this.地图坐标Y - this.视图左上角Y);
        }
        if (this.撤退菜单开启) {
            this.drawRetreatMenu(graphics);
        }
        if (this.消息类型 > 0) {
            this.drawMessage(graphics, this.消息类型);
        }
        if (this.村庄询问 || this.治疗询问) {
            this.drawDialog(graphics);
        }
        graphics.setColor(0xFFFFFF);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.drawString(this.消息文本, 88, 202, 17);
    }

    /**
     * listRetreats runs on every paint of this menu. With no retreat entries and loyalty 100 there is
     * nothing to offer, so message 18 is shown and the mode closes.
     */
    public final void drawRetreatMenu(Graphics graphics) {
        this.战斗.listRetreats();
        if (this.战斗.retreatCount == 0 && this.玩家武将.loyalty == 100) {
            this.消息类型 = 18;
            this.drawMessage(graphics, this.消息类型);
            this.撤退菜单开启 = false;
            this.战斗菜单激活 = false;
            this.待机状态 = true;
            return;
        }
        graphics.setColor(0);
        graphics.drawImage(ImageCache.panelBackground, 10, 15, 20);
        // The loop runs one past the list. That extra slot is labelled only when loyalty is not
        // 100. With retreatCount 3, the names fill slots 0 to 2 and the extra slot sits at column
        // 3, row 0.
        for (byte b = 0; b <= this.战斗.retreatCount; b++) {
            int x = b % 4;
            int y = b / 4;
            if (b == this.战斗.retreatCount) {
                if (this.玩家武将.loyalty != 100) {
                    graphics.setColor(0xF85952);
                    graphics.drawString("\u4e0b\u91ce", 25 + 33 * x, 32 + 25 * y, 20);
                    graphics.setColor(0);
                }
            } else {
                graphics.drawString(GameData.generals[this.战斗.retreatList[b]].name, 25 + 33 * x, 32 + 25 * y, 20);
            }
        }
        int curX = this.撤退步进计数 % 4;
        int curY = this.撤退步进计数 / 4;
        graphics.drawImage(ImageCache.arrowIcon, 19 + 33 * curX, 35 + 25 * curY, 20);
        // Re-set on each paint, so the footer names the general whose retreat is being chosen.
        this.消息文本 = "撤退武将 " + this.玩家武将.name;
    }

    /**
     * Full-screen result of a tactic: its icon, the battle's statusText and a status bar naming
     * the tactic. It is drawn once per use because drawScene clears 使用计策标记 afterwards.
     */
    public final void drawTacticUse(Graphics graphics) {
        graphics.drawImage(ImageCache.tacticBackground, 0, 0, 20);
        graphics.drawImage(ImageCache.tacticIcons[this.选择计策序号], 11, 39, 20);
        GameText.drawMenuItem(graphics, (byte)0, (byte)1);
        graphics.drawImage(ImageCache.footerBar, 0, 201, 20);
        graphics.drawString(this.战斗.statusText, 88, 125, 17);
        GameText.drawStatusBar(graphics, "使用计策: " + GameText.tacticNames[this.选择计策序号]);
        // Resets the selection so the next tactic menu opens at the first entry.
        this.选择计策序号 = 0;
    }

    /**
     * Draws 11 columns by 13 rows of 16-pixel tiles, 176 by 208 pixels, starting from the view's
     * top-left map tile. The footer bar is drawn over the bottom at y 201.
     */
    public final void drawTerrain(Graphics graphics) {
        for (byte row = 0; row < 13; row++) {
            for (byte col = 0; col < 11; col++) {
                drawTile(graphics, GameMap.tiles[row + this.视图左上角Y][col + this.视图左上角X] & 0xF, col * 16, row * 16);
            }
        }
        graphics.drawImage(ImageCache.footerBar, 0, 201, 20);
        graphics.setColor(0xFFFFFF);
    }

    /**
     * Draws a terrain's tile picture at x, y (a thicket, 5, over picture 1); the engagement's
     * BattleCanvas draws its terrain with it too.
     */
    public static final void drawTile(Graphics graphics, int tile, int x, int y) {
        // The terrain type is replaced by a picture index. 0 becomes 6, the types 1, 3 and 4 share
        // 16, 2 becomes 17, 6 becomes 13, and 7 to 12 share 9. Types 13 to 15 fall through and use
        // their own value as the picture index.
        switch (tile) {
            case 0:
                tile = 6;
                break;
            case 1:
            case 3:
            case 4:
                tile = 16;
                break;
            case 2:
                tile = 17;
                break;
            case 5:
                graphics.drawImage(ImageCache.tileImages[1], x, y, 20);
                tile = 7;
                break;
            case 6:
                tile = 13;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                tile = 9;
        }
        graphics.drawImage(ImageCache.tileImages[tile], x, y, 20);
    }

    /**
     * Priority order: the heal dialog, the village dialog, standby selection, the command bar,
     * then the active battle mode.
     */
    public final void onFireKey() {
        System.gc();
        if (this.治疗询问) {
            // Confirming the heal costs 50 gold and adds a random recovery to troops. A total
            // above maxTroops, or a negative one, is set to maxTroops.
            if (this.选择状态 == 0) {
                this.战斗.gold -= 50;
                this.玩家武将.troops += GameData.rules.randomRecovery();
                if (this.玩家武将.troops > this.玩家武将.maxTroops || this.玩家武将.troops < 0) {
                    this.玩家武将.troops = this.玩家武将.maxTroops;
                }
                this.消息类型 = 17;
            } else {
                this.选择状态 = 0;
            }
            this.待机状态 = true;
            this.治疗询问 = false;
            return;
        }
        if (this.村庄询问) {
            if (this.选择状态 == 0) {
                // On confirming entry, the terrain type under the general is read again. Type 4
                // goes on to the heal offer, and the other enterable types, 1 and 3, end the
                // command.
                this.战斗.tileType = (byte)(GameMap.tiles[this.地图坐标Y][this.地图坐标X] & 0xF);
                if (this.战斗.tileType == 4) {
                    // 村庄地形 — 尝试治疗
                    this.tryHeal();
                } else {
                    this.战斗.endCommand();
                }
            } else {
                this.选择状态 = 0;
                this.待机状态 = true;
            }
            this.村庄询问 = false;
            return;
        }
        if (this.待机状态) {
            this.selectTile();
            return;
        }
        if (this.命令菜单开启) {
            // The tactic command is ignored for a general whose status is above 3.
            if (this.玩家命令序号 == 1 && this.战斗.playerStatus[this.玩家行动序号] > 3) {
                return;
            }
            this.命令菜单开启 = false;
            // After running the command the bar index goes back to 0. The battle menu is marked
            // active so the next fire reaches the mode handler below.
            this.runCommand(this.玩家命令序号);
            this.玩家命令序号 = 0;
            this.战斗菜单激活 = true;
            return;
        }
        if (this.战斗菜单激活) {
            if (this.移动模式) {
                this.finishMove();
            } else if (this.侦查模式) {
                this.selectTarget();
            } else if (this.攻击模式) {
                this.startAttack();
            } else if (this.计策模式) {
                this.useTactic();
            } else if (this.撤退菜单开启) {
                this.retreatGeneral();
                this.撤退步进计数 = 0;
            }
        }
    }

    /**
     * Healing has three outcomes: message 15 when troops are already full, message 16 when gold is
     * under 50, or the yes/no question. The 50 matches what onFireKey deducts.
     */
    public final void tryHeal() {
        if (this.玩家武将.troops == this.玩家武将.maxTroops) {
            this.待机状态 = true;
            this.消息类型 = 15;
        } else if (this.战斗.gold < 50) {
            this.待机状态 = true;
            this.消息类型 = 16;
        } else {
            this.战斗提示文本 = "是否对武将进行治疗?";
            this.治疗询问 = true;
        }
    }

    public final void selectTile() {
        // unitAt code 1 leads to a search of player positions, and code 2 gives the enemy notice.
        // Only a general with status 0 or above 3 at the cursor is selected and gets the command
        // bar.
        if (this.战斗.unitAt(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X]) == 1) {
            for (byte i = 0; i < this.战斗.playerCount; i++) {
                if (this.战斗.playerPos[i].x == (byte)(this.光标坐标X + this.视图左上角X) && this.战斗.playerPos[i].y == (byte)(this.光标坐标Y + this.视图左上角Y) && (this.战斗.playerStatus[i] == 0 || this.战斗.playerStatus[i] > 3)) {
                    this.待机状态 = false;
                    this.命令菜单开启 = true;
                    this.玩家武将 = this.战斗.playerGenerals[i];
                    this.地图坐标X = this.战斗.playerPos[i].x;
                    this.地图坐标Y = this.战斗.playerPos[i].y;
                    this.玩家行动序号 = i;
                }
            }
            this.消息文本 = "请选择执行的命令";
        } else if (this.战斗.unitAt(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X]) == 2) {
            this.消息文本 = "敌将!";
        } else {
            this.消息文本 = "选择武将下命令";
        }
    }

    /**
     * Writes the move into playerPos and sets bit 64 on the destination tile; 开始行动 and runCommand
     * clear that bit on the tile a move starts from.
     */
    public final void finishMove() {
        this.战斗.playerPos[this.玩家行动序号].x = this.地图坐标X;
        this.战斗.playerPos[this.玩家行动序号].y = this.地图坐标Y;
        GameMap.tiles[this.地图坐标Y][this.地图坐标X] |= 64;
        this.战斗菜单激活 = false;
        this.移动模式 = false;
        this.已移动 = false;

        // In the placement phase the next general is queued. After the last one the phase ends
        // with index 0 and standby, and 初始步数标记 stays true, so 开始行动 then only refreshes the footer.
        if (!this.初始三步已结束) {
            if (this.玩家行动序号 == this.战斗.playerCount - 1) {
                this.初始三步已结束 = true;
                this.玩家行动序号 = 0;
                this.待机状态 = true;
                this.剩余移动步数 = 3;
            } else {
                this.战斗菜单激活 = true;
                this.移动模式 = true;
                this.玩家行动序号++;
                this.初始步数标记 = false;
            }
            this.开始行动();
            return;
        }
        // Once the placement phase is over, a stop on enterable terrain asks whether to enter.
        if (this.isEnterable(GameMap.tiles[this.地图坐标Y][this.地图坐标X])) {
            this.战斗提示文本 = "是否进入村庄?";
            this.村庄询问 = true;
        } else {
            this.待机状态 = true;
        }
    }

    /**
     * Types 1, 3 and 4 are enterable; drawTile gives these same three types one shared picture.
     */
    public final boolean isEnterable(byte tile) {
        byte type = (byte)(tile & 0xF);
        if (type == 3 || type == 4 || type == 1) {
            return true;
        }
        return false;
    }

    /**
     * Scouting opens the info panel for the unit under the cursor. Enemies with status 1 to 3 are
     * passed over, while player generals are matched by position alone. With no match the mode
     * stays open for another try.
     */
    public final void selectTarget() {
        if (this.战斗.unitAt(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X]) == 2) {
            for (byte i = 0; i < this.战斗.enemyCount; i++) {
                if (this.战斗.enemyStatus[i] <= 0 || this.战斗.enemyStatus[i] > 3) {
                    if (this.战斗.enemyPos[i].x == (byte)(this.光标坐标X + this.视图左上角X) && this.战斗.enemyPos[i].y == (byte)(this.光标坐标Y + this.视图左上角Y)) {
                        this.玩家武将 = this.战斗.enemyGenerals[i];
                        this.战斗信息模式 = true;
                        return;
                    }
                }
            }
        } else if (this.战斗.unitAt(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X]) == 1) {
            for (byte i = 0; i < this.战斗.playerCount; i++) {
                if (this.战斗.playerPos[i].x == (byte)(this.光标坐标X + this.视图左上角X) && this.战斗.playerPos[i].y == (byte)(this.光标坐标Y + this.视图左上角Y)) {
                    this.玩家武将 = this.战斗.playerGenerals[i];
                    this.战斗信息模式 = true;
                    return;
                }
            }
        }
    }

    /**
     * An attack needs an enemy tile one step from the general and at least 2 mobility. On a match
     * a BattleState and BattleCanvas are built, linked to each other, and put on the display, and
     * the method returns with the map flags left as they were.
     */
    public final void startAttack() {
        if (this.战斗.unitAt(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X]) == 2 && this.isAdjacent()) {
            if (this.战斗.mobility >= 2) {
                for (byte i = 0; i < this.战斗.enemyCount; i++) {
                    if (this.战斗.enemyStatus[i] > 0 && this.战斗.enemyStatus[i] <= 3 || this.战斗.enemyPos[i].x != (byte)(this.光标坐标X + this.视图左上角X) || this.战斗.enemyPos[i].y != (byte)(this.视图左上角Y + this.光标坐标Y)) continue;
                    this.攻击目标武将 = this.战斗.enemyGenerals[i];
                    this.战斗.mobility -= 2;   // 攻击消耗2点机动力
                    byte terrain = (byte)(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X] & 0xF);
                    this.战斗.battleState = new BattleState(this, this.游戏, this.玩家武将, this.攻击目标武将, true, terrain);
                    this.战斗.battleCanvas = new BattleCanvas(this.战斗.battleState, this.玩家武将, this.攻击目标武将, terrain);
                    this.战斗.battleState.canvas = this.战斗.battleCanvas;
                    Display.getDisplay(this.游戏).setCurrent(this.战斗.battleCanvas);
                    return;
                }
            } else {
                this.消息文本 = "机动力不足";
            }
        } else {
            this.消息文本 = "攻击无效!";
        }
        // Reached when the checks fail or when no enemy at the cursor has a usable status; it
        // returns to standby.
        this.攻击模式 = false;
        this.战斗菜单激活 = false;
        this.待机状态 = true;
    }

    /**
     * Works in two stages. The first fire, made while the menu is open, checks the cost against
     * mobility and closes the menu so a location can be picked. The second fire applies the tactic
     * at the cursor.
     */
    public final void useTactic() {
        if (this.计策菜单开启) {
            byte cost;
            if ((cost = this.战斗.tacticCost(this.选择计策序号)) > this.战斗.mobility) {
                this.消息文本 = "机动力不足";
                this.计策菜单开启 = false;
                this.计策模式 = false;
                this.选择计策序号 = 0;
                this.战斗菜单激活 = false;
                this.待机状态 = true;
                return;
            }
            this.计策菜单开启 = false;
            this.消息文本 = "选择计策实施地点";
            return;
        }
        // Tactic index 11 takes its own path, which needs no enemy under the cursor.
        if (this.选择计策序号 != 11) {
            if (this.战斗.unitAt(GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X]) == 2) {
                for (byte i = 0; i < this.战斗.enemyCount; i++) {
                    if (this.战斗.enemyStatus[i] > 0 && this.战斗.enemyStatus[i] <= 3 || this.战斗.enemyPos[i].x != (byte)(this.光标坐标X + this.视图左上角X) || this.战斗.enemyPos[i].y != (byte)(this.光标坐标Y + this.视图左上角Y)) continue;
                    if (this.战斗.canUseTactic(this.玩家行动序号, i, this.选择计策序号, true)) {
                        this.使用计策标记 = true;
                        this.攻击目标武将 = this.战斗.enemyGenerals[i];
                        int effect;
                        if ((effect = this.战斗.tacticEffect(this.玩家武将, this.攻击目标武将, this.选择计策序号, this.战斗.enemyGrain)) > 0) {
                            this.战斗.applyTactic(effect, this.选择计策序号);
                            short staminaBefore = this.攻击目标武将.stamina;
                            this.战斗.applyEffect(this.攻击目标武将, this.战斗.enemyStatus, i, this.玩家行动序号, effect, true);
                            // Experience grows by the stamina the target lost. A target going from 300
                            // to 220 adds 80.
                            this.玩家武将.experience += staminaBefore - this.攻击目标武将.stamina;
                            GameData.rules.refreshGeneral(this.玩家武将);
                        } else {
                            this.战斗.statusText = "计策实施失败!";
                        }
                        // The cost is charged whether the effect succeeded or failed.
                        this.战斗.mobility -= this.战斗.tacticCost(this.选择计策序号);
                        this.计策模式 = false;
                        this.战斗菜单激活 = false;
                        this.待机状态 = true;
                    } else {
                        this.消息文本 = "此地无法使用该计策";
                        this.计策模式 = false;
                        this.战斗菜单激活 = false;
                        this.待机状态 = true;
                        this.选择计策序号 = 0;
                    }
                }
            }
        } else if (GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X] == 5 && this.玩家武将.stamina >= 100) {
            this.使用计策标记 = true;
            this.战斗.mobility -= this.战斗.tacticCost(this.选择计策序号);
            this.战斗.statusText = "埋伏完毕";
            this.计策模式 = false;
            this.选择计策序号 = 0;
            this.战斗菜单激活 = false;
            this.待机状态 = true;
            this.玩家武将.stamina -= 100;
            GameMap.tiles[this.光标坐标Y + this.视图左上角Y][this.光标坐标X + this.视图左上角X] |= 32;
        }
    }

    /**
     * With 全军撤退 set, the whole army goes through advance(true). Otherwise the chosen retreat
     * entry is withdrawn.
     */
    public final void retreatGeneral() {
        if (this.全军撤退) {
            this.战斗.advance(true);
            return;
        }
        // Withdraws the entry under the retreat cursor. onFireKey resets the cursor to 0 after
        // this returns.
        this.战斗.withdraw(this.玩家武将, this.战斗.retreatList[this.撤退步进计数], true);
        this.撤退菜单开启 = false;
        this.战斗菜单激活 = false;
        this.待机状态 = true;
    }

    /**
     * Cancel backs out of whichever battle mode is active. A forced retreat ignores it.
     */
    public final void onCancelKey() {
        if (this.战斗菜单激活) {
            this.玩家命令序号 = 0;
            if (this.侦查模式) {
                this.侦查模式 = false;
                this.战斗菜单激活 = false;
                this.待机状态 = true;
            } else if (this.移动模式) {
                // In the placement phase, cancel puts the general back at 起点 and restores all
                // three free steps, staying in move mode.
                if (!this.初始三步已结束) {
                    this.战斗.playerPos[this.玩家行动序号].x = this.起点.x;
                    this.战斗.playerPos[this.玩家行动序号].y = this.起点.y;
                    this.剩余移动步数 = 3;
                    this.地图坐标X = this.起点.x;
                    this.地图坐标Y = this.起点.y;
                    this.光标坐标X = (byte)(this.地图坐标X - this.视图左上角X);
                    this.光标坐标Y = (byte)(this.地图坐标Y - this.视图左上角Y);
                    return;
                }
                // After the initial phase, the first cancel undoes the move and restores the
                // mobility saved in 移动前机动力. A cancel with nothing moved leaves move mode.
                if (this.已移动) {
                    this.已移动 = false;
                    this.地图坐标X = this.起点.x;
                    this.地图坐标Y = this.起点.y;
                    this.战斗.mobility = this.移动前机动力;
                    this.战斗.playerPos[this.玩家行动序号].x = this.地图坐标X;
                    this.战斗.playerPos[this.玩家行动序号].y = this.地图坐标Y;
                    this.光标坐标X = (byte)(this.地图坐标X - this.视图左上角X);
                    this.光标坐标Y = (byte)(this.地图坐标Y - this.视图左上角Y);
                } else {
                    this.战斗菜单激活 = false;
                    this.移动模式 = false;
                    this.待机状态 = true;
                    // Leaving move mode without a move sets bit 64 again on the start tile, which
                    // runCommand cleared when the move began.
                    GameMap.tiles[this.起点.y][this.起点.x] |= 64;
                }
            } else if (this.计策模式) {
                this.计策菜单开启 = false;
                this.选择计策序号 = 0;
                this.命令菜单开启 = true;
                this.玩家命令序号 = 0;
                this.计策模式 = false;
                this.战斗菜单激活 = false;
                this.待机状态 = true;
            } else if (this.攻击模式) {
                this.攻击模式 = false;
                this.命令菜单开启 = true;
                this.战斗菜单激活 = false;
            } else if (this.撤退菜单开启 && !this.被迫撤退) {
                this.消息文本 = "";
                this.撤退菜单开启 = false;
                this.战斗菜单激活 = false;
                this.待机状态 = true;
            }
        }
        // Cancel on an open command bar returns to standby.
        if (this.命令菜单开启) {
            this.命令菜单开启 = false;
            this.待机状态 = true;
        }
    }

    /**
     * Wraps around the six commands: left from 0 goes to 5, and right from 5 goes to 0.
     */
    public final void scrollCommand(int dir) {
        switch (dir) {
            case 4:
                if (this.玩家命令序号 > 0) {
                    this.玩家命令序号--;
                    return;
                }
                this.玩家命令序号 = 5;
                return;
            case 6:
                if (this.玩家命令序号 < 5) {
                    this.玩家命令序号++;
                    return;
                }
                this.玩家命令序号 = 0;
        }
    }

    /**
     * A step needs an empty tile, where unitAt returns 0, and a terrain cost no higher than
     * mobility. In the placement phase the cost is still checked but a free step is spent instead.
     */
    public final void stepUp() {
        int cost;
        if (this.战斗.unitAt(GameMap.tiles[this.地图坐标Y - 1][this.地图坐标X]) == 0 && (cost = this.战斗.moveCost(GameMap.tiles[this.地图坐标Y - 1][this.地图坐标X], this.玩家武将.unitType)) <= this.战斗.mobility) {
            if (this.初始三步已结束) {
                this.战斗.mobility -= cost;
            } else if (this.剩余移动步数 > 0) {
                this.剩余移动步数--;
            } else {
                return;
            }
            // At the top screen row the view scrolls instead of the cursor, so the cursor stays on
            // the general.
            if (this.光标坐标Y > 0) {
                this.光标坐标Y--;
            } else {
                this.视图左上角Y--;
            }
            this.已移动 = true;
            this.地图坐标Y--;
            this.战斗.playerPos[this.玩家行动序号].y = this.地图坐标Y;
        }
    }

    /**
     * Same rules as stepUp, moving left.
     */
    public final void stepLeft() {
        int cost;
        if (this.战斗.unitAt(GameMap.tiles[this.地图坐标Y][this.地图坐标X - 1]) == 0 && (cost = this.战斗.moveCost(GameMap.tiles[this.地图坐标Y][this.地图坐标X - 1], this.玩家武将.unitType)) <= this.战斗.mobility) {
            if (this.初始三步已结束) {
                this.战斗.mobility -= cost;
            } else if (this.剩余移动步数 > 0) {
                this.剩余移动步数--;
            } else {
                return;
            }
            if (this.光标坐标X > 0) {
                this.光标坐标X--;
            } else {
                this.视图左上角X--;
            }
            this.地图坐标X--;
            this.战斗.playerPos[this.玩家行动序号].x = this.地图坐标X;
            this.已移动 = true;
        }
    }

    /**
     * Same rules, moving right. The cursor goes up to column 10, then the view scrolls until its
     * left column reaches width - 12.
     */
    public final void stepRight() {
        int cost;
        if (this.战斗.unitAt(GameMap.tiles[this.地图坐标Y][this.地图坐标X + 1]) == 0 && (cost = this.战斗.moveCost(GameMap.tiles[this.地图坐标Y][this.地图坐标X + 1], this.玩家武将.unitType)) <= this.战斗.mobility) {
            if (this.初始三步已结束) {
                this.战斗.mobility -= cost;
            } else if (this.剩余移动步数 > 0) {
                this.剩余移动步数--;
            } else {
                return;
            }
            if (this.光标坐标X < 10) {
                this.光标坐标X++;
            } else if (this.视图左上角X < GameMap.width - 12) {
                this.视图左上角X++;
            }
            this.地图坐标X++;
            this.战斗.playerPos[this.玩家行动序号].x = this.地图坐标X;
            this.已移动 = true;
        }
    }

    /**
     * Same rules, moving down. The cursor goes up to row 11, then the view scrolls until its top
     * row reaches height - 13.
     */
    public final void stepDown() {
        int cost;
        if (this.战斗.unitAt(GameMap.tiles[this.地图坐标Y + 1][this.地图坐标X]) == 0 && (cost = this.战斗.moveCost(GameMap.tiles[this.地图坐标Y + 1][this.地图坐标X], this.玩家武将.unitType)) <= this.战斗.mobility) {
            if (this.初始三步已结束) {
                this.战斗.mobility -= cost;
            } else if (this.剩余移动步数 > 0) {
                this.剩余移动步数--;
            } else {
                return;
            }
            if (this.光标坐标Y < 11) {
                this.光标坐标Y++;
            } else if (this.视图左上角Y < GameMap.height - 13) {
                this.视图左上角Y++;
            }
            this.地图坐标Y++;
            this.战斗.playerPos[this.玩家行动序号].y = this.地图坐标Y;
            this.已移动 = true;
        }
    }

    // 方向按数字键盘布局: 2上 4左 6右 8下
    public final void moveCursor(int dir) {
        // The cursor stays within columns 0 to 10 and rows 0 to 11; past those edges the view
        // scrolls within 0..width-12 and 0..height-13.
        switch (dir) {
            case 2:
                if (this.光标坐标Y > 0) {
                    this.光标坐标Y--;
                } else if (this.视图左上角Y > 0) {
                    this.视图左上角Y--;
                }
                break;
            case 4:
                if (this.光标坐标X > 0) {
                    this.光标坐标X--;
                } else if (this.视图左上角X > 0) {
                    this.视图左上角X--;
                }
                break;
            case 6:
                if (this.光标坐标X < 10) {
                    this.光标坐标X++;
                } else if (this.视图左上角X < GameMap.width - 12) {
                    this.视图左上角X++;
                }
                break;
            case 8:
                if (this.光标坐标Y < 11) {
                    this.光标坐标Y++;
                } else if (this.视图左上角Y < GameMap.height - 13) {
                    this.视图左上角Y++;
                }
        }
        if (this.待机状态) {
            this.消息文本 = "选择武将下命令";
        }
    }

    /**
     * Left and right wrap around the whole list. Up and down move by one grid row and stop at the
     * edges. With 16 tactics, down from 14 tries 18 and returns to 14, and left from 0 goes to 15.
     */
    public final void cycleTactic(int dir) {
        switch (dir) {
            case 2:
                if (this.选择计策序号 > 3) {
                    this.选择计策序号 -= 4;
                }
                break;
            case 4:
                this.选择计策序号--;
                if (this.选择计策序号 < 0) {
                    this.选择计策序号 = (byte)(this.计策类型数 - 1);
                }
                break;
            case 6:
                this.选择计策序号++;
                if (this.选择计策序号 >= this.计策类型数) {
                    this.选择计策序号 = 0;
                }
                break;
            case 8:
                this.选择计策序号 += 4;
                if (this.选择计策序号 > this.计策类型数 - 1) {
                    this.选择计策序号 -= 4;
                }
                break;
        }
    }

    /**
     * Left stops at 0. Right stops at retreatCount when loyalty is not 100, leaving the extra slot
     * reachable, and otherwise at retreatCount - 1. With 3 entries and loyalty 100, right from 2
     * reaches 3 and steps back to 2.
     */
    public final void cycleRetreat(int dir) {
        switch (dir) {
            case 4:
                this.撤退步进计数--;
                if (this.撤退步进计数 < 0) {
                    this.撤退步进计数 = 0;
                    return;
                }
                break;
            case 6:
                this.撤退步进计数++;
                if (this.撤退步进计数 >= this.战斗.retreatCount) {
                    if (this.玩家武将.loyalty != 100) {
                        this.撤退步进计数 = this.战斗.retreatCount;
                        return;
                    }
                    this.撤退步进计数--;
                }
                break;
        }
    }

    /**
     * Prepares the current general for placement once, guarded by 初始步数标记. It takes the general's
     * position as both the move position and 起点, aligns the cursor with the view, enters move mode
     * and grants three free steps.
     */
    public final void 开始行动() {
        if (!this.初始步数标记) {
            this.玩家武将 = this.战斗.playerGenerals[this.玩家行动序号];
            this.地图坐标X = this.战斗.playerPos[this.玩家行动序号].x;
            this.地图坐标Y = this.战斗.playerPos[this.玩家行动序号].y;
            this.起点.x = this.战斗.playerPos[this.玩家行动序号].x;
            this.起点.y = this.战斗.playerPos[this.玩家行动序号].y;
            this.光标坐标X = (byte)(this.地图坐标X - this.视图左上角X);
            this.光标坐标Y = (byte)(this.地图坐标Y - this.视图左上角Y);
            this.战斗菜单激活 = true;
            this.移动模式 = true;
            // &= 63 clears bit 64 on the starting tile while the general moves; finishMove sets it
            // again at the destination.
            GameMap.tiles[this.地图坐标Y][this.地图坐标X] &= 63;
            this.剩余移动步数 = 3;
            this.初始步数标记 = true;
        }
        // Rebuilt on every call, indexing the side and direction name tables by the enemy's side
        // and direction.
        this.消息文本 = "初始三步(敌:" + GameText.sideNames[this.战斗.enemySide] + GameText.directionNames[this.战斗.enemyDirection] + ")";
    }

    public final void runCommand(byte command) {
        switch (command) {
            case 0:
                this.移动模式 = true;
                this.消息文本 = "武将移动";
                // Finds the player general under the cursor and saves its start tile and current
                // mobility, so that cancel can undo the move.
                for (byte i = 0; i < this.战斗.playerCount; i++) {
                    if (this.战斗.playerPos[i].x == this.光标坐标X + this.视图左上角X && this.战斗.playerPos[i].y == this.光标坐标Y + this.视图左上角Y) {
                        this.移动模式 = true;
                        this.玩家武将 = this.战斗.playerGenerals[i];
                        this.地图坐标X = (byte)(this.光标坐标X + this.视图左上角X);
                        this.地图坐标Y = (byte)(this.光标坐标Y + this.视图左上角Y);
                        this.玩家行动序号 = i;
                        this.起点.x = this.地图坐标X;
                        this.起点.y = this.地图坐标Y;
                        this.移动前机动力 = this.战斗.mobility;
                        GameMap.tiles[this.地图坐标Y][this.地图坐标X] &= 63;
                        return;
                    }
                }
                break;
            case 1:
                this.计策模式 = true;
                this.计策菜单开启 = true;
                this.计策类型数 = this.战斗.knownTactics(this.玩家武将);
                return;
            case 2:
                // Attack mode opens only when tileFlags at the general's tile has bit 16.
                // Otherwise a notice is shown and control returns to standby.
                if ((this.战斗.tileFlags(this.地图坐标X, this.地图坐标Y) & 16) == 16) {
                    this.攻击模式 = true;
                    return;
                }
                this.消息文本 = "邻近无敌将!";
                this.待机状态 = true;
                this.战斗菜单激活 = false;
                return;
            case 3:
                this.侦查模式 = true;
                this.消息文本 = "请选择要侦察的武将";
                return;
            case 4:
                this.撤退菜单开启 = true;
                // Retreating with the first player general sets 全军撤退, which sends the whole army
                // through advance(true); any other general retreats alone.
                this.全军撤退 = this.玩家武将 == this.战斗.playerGenerals[0];
                this.消息文本 = "撤退武将 " + this.玩家武将.name;
                break;
            case 5:
                this.待机状态 = true;
                this.战斗菜单激活 = false;
                this.消息文本 = "我军待机中...";
                // Ending the turn clears playerTurn before handing over to endCommand.
                this.战斗.playerTurn = false;
                this.战斗.tileType = 0;
                this.战斗.endCommand();
                return;
        }
    }

    /**
     * True when the cursor's map tile is one orthogonal step from the general. With the general at
     * (5, 7) and the view at (0, 0), a cursor at (6, 7) gives 1 + 0 = 1, while (6, 8) gives 2.
     */
    public final boolean isAdjacent() {
        if (Math.abs(this.地图坐标X - this.视图左上角X - this.光标坐标X) + Math.abs(this.地图坐标Y - this.视图左上角Y - this.光标坐标Y) == 1) {
            return true;
        }
        return false;
    }

    /**
     * True when the point falls inside the 11-by-13 window that starts at 视图左上角.
     */
    public final boolean isInView(Point point) {
        if (point.x >= this.视图左上角X && point.y >= this.视图左上角Y && point.x - this.视图左上角X < 11 && point.y - this.视图左上角Y < 13) {
            return true;
        }
        return false;
    }
}
