/*
 * Holds the game's fixed Chinese text tables and a few helpers that draw them onto a MIDP Graphics
 * with small proportional fonts. Menu text is looked up by a menu index into menuTitles and an
 * entry index into menuItems. The date is built from GameData.turn and GameData.year, and long
 * text is cut into fixed-length runs. Each helper sets the font on the Graphics it is given and
 * leaves it set, and some also set the colour.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameText
{
	public static final String[] placeNames = {"", "敦煌", "云南", "凉州", "成都", "天水", "下弁", "建宁", "江州", "汉中", "长安", "上庸", "武陵", "洛阳", "荆州", "江陵", "桂阳", "并州", "长沙", "陈留", "冀州", "江夏", "幽州", "豫州", "豫章", "兖州", "淮南", "庐江", "渤海", "辽东", "徐州", "扬州", "青州", "山越", "广陵", "会稽", "\u8351\u5dde"}; //Places data
	public static final String[] menuTitles = {"军事", "人事", "内政", "战略", "集市", "系统"};
	/**
	 * Rows follow menuTitles order, so menuItems[m] lists the entries of menu m, and drawMenuItem
	 * indexes both arrays with the same menu number.
	 */
	public static final String[][] menuItems = {{"移动", "战争", "征兵", "输送"}, {"搜索", "登用", "奖赏", "任命"}, {"开垦", "劝商", "", "治水", "巡查"}, {"同盟", "离间", "招揽", "情报"}, {"金粮", "武器", "学院", "医馆"}, {"存储", "读取", "环境", "退出"}}; //Menu data
	public static final String[][] eventMessages = {{"末将即刻出发!", "无目标城池!", "誓死拿下敌军城池!", "", ""}, {"成功结盟", "同盟失败", "", "", ""}, {"登用成功", "登用失败", "武将的忠诚度提高!", " 吾誓与此城同命!", "此城乃君主治所!"}, {"本城农业水平提高了!", "城市的经济迅猛发展!", "此城田土广辟", "本城抗灾能力提高", "城市秩序更加稳定", "此城人民丰赡", "此城无惧水旱", "此城户口殷盛"}, {"交易成功", "成功购得武器", "马匹", "武将智力得到提高", "体力恢复了"}, {"离间失败", "离间成功", "招揽失败", "招揽成功", "破坏"}}; //Action result messages
	public static final String[] searchResults = {"一无所获!", "征得粮草:", "获得黄金", "偶遇贤才", "寻得宝物."}; // Search results
	public static final String[] tacticNames = {"火计", "陷阱", "虚兵", "要击", "乱水", "火箭", "共杀", "伪击转杀", "笼络", "落石", "连环", "十面埋伏", "水攻", "连弩", "劫火", "奇门遁甲"}; // 16 tactics
	public static final String[] commandNames = {"前进", "待机", "撤退", "包围", "计策"}; // Commands
	public static final String[] troopTypeNames = {"", "平军", "水军", "山军"}; //Troop types
	public static final String[] seasonNames = {"春", "夏", "秋", "冬"}; //Seasons
	public static final String[] sideNames = {"左", "右"}; // Sides
	public static final String[] directionNames = {"上", "下"}; // Directions
	public static final String[] battleMessages = {"", "击毙敌将!", "我方武将阵亡!", "擒获敌将!", "我方武将被俘!", "敌将逃窜!", "我方武将已撤退!"}; // Battle results
	public static String[] endingTexts = {" 经过多年征战,终于实现了宇内混一!", " 势力被消灭了,全国局势仍处于混乱之中..."}; //Ending messages
	public static final String[] stratagemNames = {"咒缚3", "挑战5", "连弩7", "呐喊8", "火矢10", "爆炎12"}; //Stratagems and their costs
	public static final String[] spellGlyphs = {" ", "咒", " ", "弩", "士", "火"}; //Spell icon glyphs
	public static final String[] soundOptions = {"音乐", "音效", "音量"}; // sound Options
	public static final String[] toggleLabels = {"开启", "关闭"}; // Toggle labels
	public static final String[] levelLabels = {"微", "低", "中", "高", "强"}; // Level labels

	/**
	 * menu picks both the title and the row of menuItems, and slot picks the entry in that row; an
	 * index outside either array throws ArrayIndexOutOfBoundsException.
	 */
	public static final void drawMenuItem(Graphics g, byte menu, byte slot)
	{
		// The item is drawn bold and red, and its menu title plain and white to its right.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.setColor(0xf85952);
		g.drawString(menuItems[menu][slot], 12, 1, Graphics.LEFT | Graphics.TOP);

		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0xffffff);
		g.drawString(menuTitles[menu], 52, 1, Graphics.LEFT | Graphics.TOP);
	}

	public static final void drawDate(Graphics g)
	{
		// The month is turn modulo 13 and the season is (month - 1) / 3 into seasonNames, so month
		// 7 gives 6 / 3 = 2 and month 12 gives 3; a month of 0 gives -1 / 3, which truncates to 0.
		int season = (GameData.turn % 13 - 1) / 3;
		// No colour is set here, so the text uses whatever colour the caller left on g.
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
		g.drawString(new StringBuffer().append(String.valueOf(GameData.year)).append("年").append(String.valueOf(GameData.turn % 13)).append("月").append(seasonNames[season]).toString(), 5, 2, Graphics.LEFT | Graphics.TOP);
	}

	public static final void drawStatusBar(Graphics g, String message)
	{
		g.setColor(0xffffff);
		g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		// The message is centred on x 88 at y 202, and the white colour and font stay set on g
		// afterwards.
		g.drawString(message, 88, 202, Graphics.HCENTER | Graphics.TOP);
	}

	public static final void drawWrappedText(Graphics g, String text, byte lineLength, int x, int y)
	{
		int totalLength;
		// The line count is a ceiling division: 20 characters at lineLength 8 give 19 / 8 + 1 = 3
		// lines. An empty string still yields one empty line, and a lineLength of 0 throws
		// ArithmeticException.
		byte lines = (byte) (((totalLength = text.length()) - 1) / lineLength + 1);
		for (byte line = 0; line < lines; line++)
		{
			int start, end;
			if ((end = (start = line * lineLength) + lineLength) > totalLength)
				end = totalLength;
			g.drawString(text.substring(start, end), x, y + line * 15, Graphics.LEFT | Graphics.TOP);
		}
	}
}
