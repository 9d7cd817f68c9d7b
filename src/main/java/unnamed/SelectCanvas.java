package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

import sango.Sango;

/**
 * Pages 0-2 are the sub-menu's text pages (help, about, how to buy and enter the code), page 3 the
 * sound settings. A key on a text page, or fire or back on the settings, returns to the screen
 * that opened it.
 */
public final class SelectCanvas extends GameCanvas
{
	public static final String[] pageTitles = {"游戏帮助", "关于游戏", "购买说明", "游戏设置"};
	public static final String[] pageTexts = {
		"方向键或2/4/6/8移动光标,确定键或5选择,右软键或7返回。每月每座城可下一道命令,战场上先部署三步,再下达移动、计策、攻击等命令。",
		"三国群雄割据,选择一位君主,经营城池,招揽人才,征战四方,一统天下。",
		"在子菜单选择购买验证码并确认,将发送一条短信,验证码随后以短信发回;再选择输入验证码,输入收到的数字后确定即可开始游戏。"};

	public Sango midlet;
	/**
	 * The Displayable to show: this canvas.
	 */
	public Displayable canvas;
	public Displayable previous;
	public byte page;
	public byte row = 0;

	public SelectCanvas(MainMenuCanvas menu, byte page)
	{
		this(menu.midlet, menu, page);
	}

	/**
	 * Opened over any screen, such as the city screen by 环境.
	 */
	public SelectCanvas(Sango midlet, Displayable previous, byte page)
	{
		super(false);
		setFullScreenMode(true);
		this.midlet = midlet;
		this.previous = previous;
		this.page = page;
		this.canvas = this;
	}

	public final void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 176, 220);
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(pageTitles[page], 88, 5, Graphics.HCENTER | Graphics.TOP);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		if(page < 3)
		{
			GameText.drawWrappedText(g, pageTexts[page], (byte)12, 10, 30);
			return;
		}
		SoundPlayer sound = GameData.soundPlayer;
		String[] values = {GameText.toggleLabels[sound.musicOn ? 0 : 1], GameText.toggleLabels[sound.effectsOn ? 0 : 1], GameText.levelLabels[sound.volume]};
		for(byte i = 0; i < 3; i++)
		{
			g.setColor(i == row ? 0xf85952 : 0xffffff);
			g.drawString(GameText.soundOptions[i] + ":  " + values[i], 50, 50 + 25 * i, Graphics.LEFT | Graphics.TOP);
		}
		GameText.drawStatusBar(g, "左右键修改,确定键返回");
	}

	public final void keyPressed(int keyCode)
	{
		if(page == 3)
		{
			SoundPlayer sound = GameData.soundPlayer;
			switch(keyCode)
			{
			case -1: case 50:
				row = (byte)((row + 2) % 3);
				repaint();
				return;
			case -2: case 56:
				row = (byte)((row + 1) % 3);
				repaint();
				return;
			case -3: case 52: case -4: case 54:
				if(row == 0)
				{
					sound.musicOn = !sound.musicOn;
					if(!sound.musicOn) sound.stop();
				} else if(row == 1)
					sound.effectsOn = !sound.effectsOn;
				else if(keyCode == -3 || keyCode == 52)
				{
					if(sound.volume > 0) sound.volume--;
				} else if(sound.volume < 4)
					sound.volume++;
				repaint();
				return;
			case -5: case 53: case -7: case 55:
				break;
			default:
				return;
			}
		}
		Display.getDisplay(midlet).setCurrent(previous);
	}
}
