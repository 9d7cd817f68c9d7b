/*
 * Drives the general lists used to move, pick or appoint generals in a city, with behaviour set by
 * a phase code from setPhase after setCities. In phases 1 and 3 the player ticks several generals.
 * Phase 1 then moves them to targetCity, asking first whether to abandon the city when every
 * general leaves. Phase 3 may ask for a commander who is placed first in the squad. Other phases
 * pick one general from the city list, the reserve list (phase 7) or a filtered candidate list.
 * keyPressed routes confirm presses through selectOption to handleSelect or chooseGeneral, and
 * results go back through GameController.onSquadChosen or onGeneralChosen with a numeric result
 * code.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * 部队调遣画布类
 * 选择武将、编组部队(最多10人)、任命主将或新太守,
 * 全员离城时询问是否放弃城市.
 */
public final class SquadDispatchCanvas extends GameCanvas
{
    // 当前城市
    public City city;

    // 目标城市（用于出征等调遣）
    public City targetCity;

    // 按钮选择
    public byte buttonCursor;

    // 游戏控制器
    public GameController navigator;

    /**
     * Row index in the list on screen. It runs from 0 up to the list length, and the value equal
     * to the length is the decide row drawn under the last general.
     */
    public byte cursor;

    /**
     * Set once the decide row is accepted. While true, up and down are ignored, left/right move
     * buttonCursor, and the next confirm press is read as OK (buttonCursor 0) or Cancel.
     */
    public boolean confirmMode;

    /**
     * True in phases 1 and 3, where confirm presses go to handleSelect and tick several generals.
     * False sends confirm presses to single choice in chooseGeneral.
     */
    public boolean selecting;

    // 出征武将（最多10人）
    public General[] squad;

    // 上阵人数
    public byte squadSize;

    // 选中人数
    public byte selectedCount;

    /**
     * Filled by collectCandidates for phases 8 and 18 to 21, and sized 10 like the city lists.
     */
    public General[] candidates;

    public byte candidateCount;

    /**
     * Result handed to onGeneralChosen. It starts as a blank General object and is set to null
     * when phase 112 is cancelled.
     */
    public General selectedGeneral;

    /**
     * Set by removeSquadFromCity when the source city's governor is among those leaving.
     * dispatchSquad then reports code 2 instead of 0.
     */
    public boolean leaderIncluded;

    public byte phase;  // 调遣阶段

    public boolean choosingCommander;  // 是否在任命主将

    /**
     * Changes how cancel is reported: phase 112 just resumes the map canvas, and the other final
     * phase sends code 2 to onGeneralChosen instead of 1.
     */
    public boolean finalPhase;  // 阶段111/112标志

    public boolean confirmDialog;  // 确认对话框显示

    public byte dialogCursor;     // 对话框按钮

    // 君主是否移入目标城市标志
    public boolean leaderTransferred;

    // 是否使用过滤后的候选人
    public boolean filtering;

    // 是否接受输入
    public boolean inputEnabled;

    /**
     * 构造函数
     * @param controller 游戏控制器引用
     */
    public SquadDispatchCanvas(GameController controller)
    {
        super(false);
        this.city = null;
        this.targetCity = null;
        this.buttonCursor = 0;
        this.cursor = 0;
        this.confirmMode = false;
        this.selecting = false;
        // Both squad and candidates hold at most 10 generals, the same limit handleSelect checks
        // for the target city.
        this.squad = new General[10];
        this.squadSize = 0;
        this.selectedCount = 0;
        this.candidates = new General[10];
        this.candidateCount = 0;
        this.selectedGeneral = new General();
        this.leaderIncluded = false;
        this.phase = 0;
        this.choosingCommander = false;
        this.finalPhase = false;
        this.confirmDialog = false;
        this.dialogCursor = 0;
        this.leaderTransferred = false;
        this.filtering = false;
        this.inputEnabled = true;
        this.setFullScreenMode(true);
        navigator = controller;
    }

    /**
     * 绘制方法
     * @param g 图形上下文
     */
    public final void paint(Graphics g)
    {
        // The dialog is drawn after the list so that it overlays it.
        drawScreen(g);

        // 绘制确认对话框
        if (confirmDialog)
            drawConfirmDialog(g);
    }

    /**
     * 按键处理方法
     * 处理确定、上下移动和退出操作
     * @param keyCode 按键码
     */
    public final void keyPressed(int keyCode)
    {
        if (!inputEnabled) return;

        switch (keyCode)
        {
        case -7: // 右软键
        case 55:
            // Appointing a new governor (phase 100) cannot be left with the soft key.
            if(this.phase == 100)
                return;

            if(this.finalPhase)
            {
                if(this.phase == 112)
                {
                    this.selectedGeneral = null;
                    navigator.mapCanvas.resume();
                }
                else
                    navigator.onGeneralChosen(this.selectedGeneral, 2);
            }
            else
                navigator.onGeneralChosen(this.selectedGeneral, 1);

            break;
        case -4: // 左右
        case -3:
        case 52:
        case 54:

            // 确认对话框时左右切换按钮
            if(this.confirmDialog)
            {
                // While the abandon-city dialog is up, left/right move only its own cursor, not
                // buttonCursor.
                this.dialogCursor ^= 1;

                break;
            }

            if (this.confirmMode)
                this.buttonCursor ^= 1;

            break;
        case -5: // 确定
        case 53:
            this.selectOption();

            break;
        case -2: // 下
        case 56:
            byte maxCursor = 0;

            // The upper bound is the length of whichever list is on screen, chosen in the same
            // priority order as drawScreen, so the cursor can reach the decide row one past the
            // last general. For example, 3 generals allow cursor values 0 to 3.
            if (this.choosingCommander)
                maxCursor = this.squadSize;
            else if(this.filtering)
                maxCursor = this.candidateCount;
            else if(this.phase == 7)
                maxCursor = this.city.reserveCount;
            else
                maxCursor = this.city.generalCount;

            if (!this.confirmMode && !this.confirmDialog && this.cursor < maxCursor)
                this.cursor++;

            break;
        case -1: // 上
        case 50:
            if (!this.confirmMode && !this.confirmDialog && this.cursor > 0)
                this.cursor--;

            break;
        }

        // 重绘
        this.repaint();
    }

    /**
     * 选择选项
     * 处理确定键逻辑
     */
    public final void selectOption()
    {
        // Order matters. After phase 3 switches to commander choice, selecting is false and the
        // phase is still 3, so the choosingCommander case is reached only because it is tested
        // after the phase-based lists and before the full city list.
        if (this.selecting)
            handleSelect();
        else if(this.phase == 7)
            this.chooseGeneral(this.city.reserveGenerals, this.city.reserveCount);
        else if(this.phase == 8 || this.phase == 18 || this.phase == 19 || this.phase == 20 || this.phase == 21)
            this.chooseGeneral(this.candidates, this.candidateCount);
        else if (this.choosingCommander)
            this.chooseGeneral(this.squad, this.squadSize);
        else
            this.chooseGeneral(this.city.generals, this.city.generalCount);
    }

    /**
     * 设置调遣阶段
     * @param phase 阶段常量
     */
    public final void setPhase(byte phase)
    {
        this.phase = phase;

        // Phases not listed here keep the previous selecting value. Every call re-enables input.
        switch(this.phase)
        {
        // 多选武将
        case 1:
        case 3:
            this.selecting = true;
            break;

        case 5:
        case 6:
        case 7:
        case 9:
        case 10:
        case 16:
        case 100:
            this.selecting = false;
            break;

        // 需要过滤候选人的阶段
        case 20:
        case 21:
        case 18:
        case 19:
        case 8:
            // collectCandidates reads city, or targetCity for phases 20 and 21, so setCities must
            // be called before setPhase for these phases.
            this.collectCandidates();
            this.selecting = false;
            break;

        case 111:
        case 112:
            this.finalPhase = true;
            this.selecting = false;
            break;
        }

        this.inputEnabled = true;
    }

    /**
     * 设置城市
     * @param source 出发城市
     * @param target 目标城市
     */
    public final void setCities(City source, City target)
    {
        this.city = source;
        this.targetCity = target;
    }

    /**
     * 绘制确认对话框
     */
    public final void drawConfirmDialog(Graphics g)
    {
        // Anchor 17 is TOP|HCENTER, so the box and question are centred on x 88. The cursor sits
        // at x 35 for OK or 80 for Cancel.
        g.drawImage(ImageCache.dialogBox, 88, 50, 17);
        g.setColor(0xFFFFFF);
        g.drawString("\u662f\u5426\u653e\u5f03\u6b64\u57ce\u5e02\uff1f", 88, 70, 17);
        g.drawImage(ImageCache.okButton, 55, 100, 17);
        g.drawImage(ImageCache.cancelButton, 100, 100, 17);
        g.drawImage(ImageCache.cursor, 35 + 45 * this.dialogCursor, 104, 17);
    }

    /**
     * 绘制画面
     * @param g 图形上下文
     */
    public final void drawScreen(Graphics g)
    {
        g.setColor(0xFFFFFF); // 白色
        g.drawImage(ImageCache.listBackground, 0, 0, 20);
        
        // 根据阶段绘制不同内容
        // 任命主将 - 显示出征部队
        if (this.choosingCommander)
        {
            this.drawSquad(g, this.squadSize, this.squad);
            g.drawImage(ImageCache.cursor, 8, 26 + 17 * this.cursor, 20);
            GameText.drawStatusBar(g, "\u8bf7\u4efb\u547d\u519b\u961f\u4e3b\u5c06");
        }
        else if(this.phase == 7)
        {
            this.drawSquad(g, this.city.reserveCount, this.city.reserveGenerals);
            g.drawImage(ImageCache.cursor, 8, 26 + 17 * this.cursor, 20);
            GameText.drawStatusBar(g, "\u8bf7\u9009\u62e9\u6b66\u5c06");
        }
        // 候选人列表
        else if(this.phase == 8 || this.phase == 18 || this.phase == 19 || this.phase == 20 || this.phase == 21)
        {
            this.drawSquad(g, this.candidateCount, this.candidates);
            g.drawImage(ImageCache.cursor, 8, 26 + 17 * this.cursor, 20);
            GameText.drawStatusBar(g, "\u8bf7\u9009\u62e9\u6b66\u5c06");
        }
        // 其他阶段 - 显示所有武将
        else
        {
            this.drawSquad(g, this.city.generalCount, this.city.generals);
            g.drawImage(ImageCache.cursor, 8, 26 + 17 * this.cursor, 20);
            
            if (this.phase == 100)
                GameText.drawStatusBar(g, "\u8bf7\u4efb\u547d\u65b0\u592a\u5b88");
            else
                GameText.drawStatusBar(g, "\u8bf7\u9009\u62e9\u6b66\u5c06");
        }
        
        if (this.confirmMode)
            this.drawSelector(g);
    }

    /**
     * 绘制选择框
     * 显示确定/取消按钮
     */
    public final void drawSelector(Graphics g)
    {
        g.drawImage(ImageCache.cursor, 47 + 45 * this.buttonCursor, 171, 20);
        g.drawImage(ImageCache.okButton, 55, 166, 20);
        g.drawImage(ImageCache.cancelButton, 100, 166, 20);
    }

    /**
     * 绘制武将列表
     */
    public final void drawSquad(Graphics g,byte number,General[] gs)
    {
        // 绘制武将列表
        for (byte i = 0; i < number; i++)
        {
            General gen = gs[i];

            // Selected generals are drawn in the highlight colour 0xD37460 and the others in
            // white. Each row is 17 pixels below the previous one, starting at y 22, while the
            // cursor image in drawScreen sits 4 pixels lower at 26 + 17*cursor.
            if(gs[i].selected)
                g.setColor(0xD37460);
            else
                g.setColor(0xFFFFFF);

            // 绘制武将名
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(gen.name, 15, 22 + 17 * i, 20);
            
            // 绘制各项数值
            g.drawString( String.valueOf(gen.stamina), 68, 22 + 17 * i, 17);
            
            g.drawString(String.valueOf(gen.force), 91, 22 + 17 * i, 17);
            
            g.drawString(String.valueOf(gen.leadership), 114, 22 + 17 * i, 17);
            
            g.drawString(String.valueOf(gen.intellect), 137, 22 + 17 * i, 17);
            
            // 超过99显示为"--"
            if(gen.loyalty > 99)
                g.drawString("--", 160, 22 + 17 * i, 17);
            else
                g.drawString(String.valueOf(gen.loyalty), 160, 22 + 17 * i, 17);
        }
        
        // 绘制决定文字
        if(this.cursor == number)
            g.setColor(0xD37460);
        else
            g.setColor(0xFFFFFF);

        // The decide row takes index number, the slot after the last general, which matches the
        // cursor's upper limit in keyPressed.
        g.drawString("\u51b3\u5b9a", 15, 22 + 17 * number, 20);
        // Colour is reset so that later drawing starts from white.
        g.setColor(0xFFFFFF);
    }

    /**
     * 处理选择
     * 多选模式下切换武将选中状态,确认后编组部队并按阶段处理.
     */
    public final void handleSelect()
    {
        // Before confirmation, a confirm press on a general row toggles its selected flag, and
        // squadSize keeps a running count of the ticked generals.
        if(!this.confirmMode && this.cursor < this.city.generalCount)
        {
            if(!this.city.generals[this.cursor].selected)
            {
                this.city.generals[this.cursor].selected = true;
                this.squadSize++;
            }
            else
            {
                this.city.generals[this.cursor].selected = false;
                this.squadSize--;
            }

            return;
        }
        
        if(this.confirmMode)
        {
            // The squad is rebuilt from the selected flags below, so the running count is dropped.
            // A cancel therefore reports a size of 0.
            this.squadSize = 0;
            this.inputEnabled = false;
            
            // 取消
            if(this.buttonCursor != 0)
            {
                this.navigator.onSquadChosen(this.squad, this.squadSize, 1, this.city);
                return;
            }

            byte count = 0;

            // Ticked generals are copied in list order, so if generals[0] is ticked it ends up in
            // squad[0].
            for(byte i = 0; i < this.city.generalCount; i++)
            {
                if(this.city.generals[i].selected)
                    this.squad[count++] = this.city.generals[i];
            }

            this.squadSize = count;

            switch(this.phase)
            {
            case 1:
                // 放弃城市对话框 - 确认或取消
                if(this.confirmDialog)
                {
                    if(this.dialogCursor == 0)
                    {
                        this.transferSquad();
                    }
                    else
                    {
                        this.confirmDialog = false;
                        // Cancelling the dialog returns to ticking generals, and the selected
                        // flags are kept.
                        this.confirmMode = false;
                        this.dialogCursor = 0;
                        this.inputEnabled = true;
                    }

                    return;
                }

                // 目标城市武将超过10人
                if(this.squadSize + this.targetCity.generalCount > 10)
                {
                    this.inputEnabled = false;
                    this.navigator.onSquadChosen(this.squad, this.squadSize, 3, this.city);
                    return;
                }

                // 全员离城 - 询问是否放弃城市
                if(this.squadSize == this.city.generalCount)
                {
                    // When every general is leaving, the move waits for OK in this dialog. Input
                    // is re-enabled so that the dialog can be answered.
                    this.confirmDialog = true;
                    this.inputEnabled = true;
                    this.repaint();

                    return;
                }

                // 执行调遣
                this.dispatchSquad();
                return;
            case 3:
                // 首位武将未选且多于1人 - 任命主将
                if(!this.city.generals[0].selected && this.squadSize > 1)
                {
                    this.choosingCommander = true;
                    this.buttonCursor = 0;
                    this.cursor = 0;
                    this.confirmMode = false;
                    this.inputEnabled = true;
                    this.selecting = false;

                    for(byte i = 0; i < this.squadSize; i++)
                        this.squad[i].selected = false;

                    return;
                }

                this.navigator.onSquadChosen(this.squad, this.squadSize, 0, this.city);
                return;
            }

            return;
        }

        if(this.cursor == this.city.generalCount && this.squadSize > 0)
            this.confirmMode = true;
    }

    /**
     * 选择武将
     * 单选模式下高亮当前武将并处理"决定";
     * 确认模式下按确定或取消返回结果.
     * 
     * @param targetList 要选择的武将列表
     * @param count 列表中的武将数量
     */
    public final void chooseGeneral(General[] targetList, byte count)
    {
        if(!this.confirmMode)
        {
            // Single-choice loop. On a general row it flags only the row under the cursor. On the
            // decide row with a choice already made, it acts on the first pass and returns. On the
            // decide row with no choice made, it clears every flag.
            for(byte i = 0; i < count; i++)
            {
                // 选择决定
                if(this.cursor == count && this.selectedCount > 0)
                {
                    // 任命新太守: 直接返回选中武将
                    if(this.phase == 100)
                    {
                        // Phase 100 skips the OK/Cancel step and reports the first flagged general
                        // with code 0.
                        for(byte j = 0; j < count; j++)
                        {
                            if(targetList[j].selected)
                            {
                                this.selectedGeneral = targetList[j];
                                break;
                            }
                        }

                        this.navigator.onGeneralChosen(this.selectedGeneral, 0);
                        return;
                    }

                    this.confirmMode = true;
                    // selectedCount is reset so that going back to row picking needs a fresh
                    // choice before decide works again.
                    this.selectedCount = 0;
                    return;
                }
                else
                {
                    if(i == this.cursor)
                    {
                        targetList[i].selected = true;
                        this.selectedCount = 1;
                    }
                    else
                    {
                        targetList[i].selected = false;
                    }
                }
            }
        }
        else
        {
            // 确定
            if(this.buttonCursor == 0)
            {
                // 查找选中武将
                byte i;
                // When the loop breaks, i is the index of the flagged general and selectedGeneral
                // is that general.
                for(i = 0; i < count; i++)
                {
                    if(targetList[i].selected)
                    {
                        this.selectedGeneral = targetList[i];
                        break;
                    }
                }
                
                // 任命主将
                if(this.choosingCommander)
                {
                    // 主将放到首位
                    if(i > 0)
                    {
                        // The swap puts the commander first: squad [A,B,C] with C chosen (i 2)
                        // becomes [C,B,A].
                        General temp = this.squad[0];
                        this.squad[0] = this.squad[i];
                        this.squad[i] = temp;
                    }

                    this.choosingCommander = false;
                    this.inputEnabled = false;

                    this.navigator.onSquadChosen(this.squad, this.squadSize, 0, this.city);
                    return;
                }
                
                this.inputEnabled = false;

                // Phase 112 returns to the map without reporting the choice.
                if(this.phase == 112)
                {
                    navigator.mapCanvas.resume();
                }
                else
                {
                    this.navigator.onGeneralChosen(this.selectedGeneral, 0);
                }

                return;
            }

            // 取消
            if(this.finalPhase)
            {
                if(this.phase == 112)
                {
                    this.selectedGeneral = null;
                    navigator.mapCanvas.resume();
                }
                else
                {
                    this.navigator.onGeneralChosen(this.selectedGeneral, 2);
                }
            }
            else
            {
                this.navigator.onGeneralChosen(this.selectedGeneral, 1);
            }
        }

    }

    /**
     * 收集候选人
     * 根据当前调遣阶段收集符合条件的武将.
     */
    public final void collectCandidates()
    {
        // From here on, the down key limits the cursor by candidateCount.
        this.filtering = true;

        // 非君主且忠诚低于90
        if(this.phase == 8)
        {
            for(byte i = 0; i < this.city.generalCount; i++)
            {
                if(this.city.generals[i].id != this.city.rulerId && this.city.generals[i].loyalty < 90)
                {
                    this.candidates[this.candidateCount++] = this.city.generals[i];
                }
            }
        }
        // 体力未满
        else if(this.phase == 19)
        {
            for(byte i = 0; i < this.city.generalCount; i++)
            {
                if(this.city.generals[i].stamina < this.city.generals[i].maxStamina)
                {
                    this.candidates[this.candidateCount++] = this.city.generals[i];
                }
            }
        }
        // 统率低于80
        else if(this.phase == 18)
        {
            for(byte i = 0; i < this.city.generalCount; i++)
            {
                if(this.city.generals[i].leadership < 80)
                {
                    this.candidates[this.candidateCount++] = this.city.generals[i];
                }
            }
        }
        else if(this.phase == 20 || this.phase == 21)
        {
            // 目标城市中除君主外的武将
            for(byte i = 0; i < this.targetCity.generalCount; i++)
            {
                // Candidates in these phases come from the target city, so targetCity must be set.
                if(this.targetCity.generals[i].id != this.targetCity.rulerId)
                {
                    this.candidates[this.candidateCount++] = this.targetCity.generals[i];
                }
            }
        }
    }

    /**
     * 转移部队
     * 全员移到目标城市并放弃当前城市.
     */
    public final void transferSquad()
    {
        // 转移到目标城市
        for(byte i = 0; i < this.squadSize; i++)
        {
            // Each general is appended after the target's current last entry, and its troops move
            // from the source city's total to the target's.
            this.targetCity.generals[this.targetCity.generalCount] = this.squad[i];
            this.targetCity.generalCount++;
            this.targetCity.troops += this.squad[i].troops;
            this.city.troops -= this.squad[i].troops;

            // 君主移入
            if(this.squad[i].id == this.targetCity.rulerId)
            {
                // If the target city's ruler arrives, the ruler becomes its governor, and
                // leaderTransferred triggers the lord-state move below.
                this.targetCity.governorId = this.targetCity.rulerId;
                this.targetCity.governorName = this.targetCity.lord;
                this.leaderTransferred = true;
            }
        }

        // 清空原城市
        this.city.rulerId = 0;
        // Every general has left, so the source city loses its ruler and governor, and its list is
        // emptied by zeroing generalCount instead of being rebuilt.
        this.city.lord = "";
        this.city.governorId = 0;
        this.city.governorName = "";
        this.city.generalCount = 0;
        // cityCount is decremented before the search, so the loop scans only the first cityCount
        // slots of the new count.
        this.navigator.playerForce.cityCount--;
        byte count;

        // 从势力城市列表中移除
        for(count = 0; count < this.navigator.playerForce.cityCount; )
        {
            if(this.navigator.playerForce.cities[count] == this.city)
                break;
            else
                count++;
        }

        // Removal moves the old last city into the freed slot. Example: with cities [X,Y,Z],
        // removing X gives cityCount 2, X is found at 0, and cities[0] becomes Z. Removing Z stops
        // the search at 2, so the copy changes nothing, and Z is dropped anyway because it now
        // lies past cityCount.
        this.navigator.playerForce.cities[count] = this.navigator.playerForce.cities[this.navigator.playerForce.cityCount];

        if(this.leaderTransferred)
            GameData.lordState.moveTo(this.targetCity);

        this.confirmDialog = false;

        // 切换到目标城市
        this.city = this.targetCity;
        this.navigator.onSquadChosen(this.squad, this.squadSize, 0, this.city);
    }

    /**
     * 调遣部队
     * 将选定的武将及其兵力从当前城市转移到目标城市
     */
    public final void dispatchSquad()
    {
        // 删除
        this.removeSquadFromCity();

        // 移入
        for(byte i = 0; i < this.squadSize; i++)
        {
            this.targetCity.generals[this.targetCity.generalCount] = this.squad[i];
            this.targetCity.generalCount++;
            this.targetCity.troops += this.squad[i].troops;
            this.city.troops -= this.squad[i].troops;

            // 君主移入
            if(this.squad[i].id == this.targetCity.rulerId)
            {
                this.targetCity.governorId = this.targetCity.rulerId;
                this.targetCity.governorName = this.targetCity.lord;
                this.leaderTransferred = true;
            }
        }

        if(this.leaderTransferred)
            GameData.lordState.moveTo(this.targetCity);

        // 太守离城时返回结果2
        if(this.leaderIncluded)
            this.navigator.onSquadChosen(this.squad, this.squadSize, 2, this.city);
        else
            this.navigator.onSquadChosen(this.squad, this.squadSize, 0, this.city);

        this.inputEnabled = false;
    }

    /**
     * 从城市中删除部队
     * 从当前城市中移除选定的武将
     */
    public final void removeSquadFromCity()
    {
        byte count = 0;
        // A fresh array replaces the city's list and keeps unselected generals in their order. The
        // selected generals are left out here and appended to the target city by the loop in
        // dispatchSquad.
        General[] nextGs = new General[10];

        for(byte i = 0; i < this.city.generalCount; i++)
        {
            // 未选择 - 保留
            if(!this.city.generals[i].selected)
                nextGs[count++] = this.city.generals[i];
            // 太守
            else if(this.city.generals[i].id == this.city.governorId)
                this.leaderIncluded = true;
        }

        this.city.generalCount = count;
        this.city.generals = nextGs;
    }
}
