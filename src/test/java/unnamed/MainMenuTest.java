/*
 * Walks the main menu by key codes: the wrapping cursor, the submenu, the settings page, the text
 * pages and the dialog that blocks game items without a verified code.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

public class MainMenuTest
{
	MainMenuCanvas menu = (MainMenuCanvas)Phone.current(MainMenuCanvas.class);

	@Before
	public void topMenu()
	{
		menu.mode = 0;
		menu.cursor = 1;
	}

	@Test
	public void startsOnTheMainMenu()
	{
		assertEquals(0, menu.mode);
		assertEquals(1, menu.cursor);
		Phone.paint(menu);
	}

	@Test
	public void cursorWrapsAndSubMenuOpensAndCloses()
	{
		// -1 wraps from item 1 to 5 and -2 back to 1; -5 on item 3 opens the submenu, where the
		// cursor starts again at 1, and -7 leaves it.
		Phone.keys(menu, -1);
		assertEquals(5, menu.cursor);
		Phone.keys(menu, -2);
		assertEquals(1, menu.cursor);
		Phone.keys(menu, -2, -2, -5);
		assertEquals(1, menu.mode);
		assertEquals(1, menu.cursor);
		Phone.keys(menu, -1);
		assertEquals(5, menu.cursor);
		Phone.paint(menu);
		Phone.keys(menu, -7);
		assertEquals(0, menu.mode);
		assertEquals(1, menu.cursor);
	}

	@Test
	public void settingsPageKeepsItsChoices()
	{
		Phone.keys(menu, -1, -1, -5);
		SelectCanvas settings = (SelectCanvas)Phone.current(SelectCanvas.class);
		assertEquals(3, settings.page);
		boolean music = GameData.soundPlayer.musicOn;
		byte volume = GameData.soundPlayer.volume;
		Phone.paint(settings);
		// On the settings page these keys flip music and raise the volume by one before returning;
		// reopening starts at row 0.
		Phone.keys(settings, -4, -2, -2, -4, -5);
		assertSame(menu, Phone.current(MainMenuCanvas.class));
		assertEquals(!music, GameData.soundPlayer.musicOn);
		assertEquals(volume + 1, GameData.soundPlayer.volume);
		Phone.keys(menu, -1, -1, -5);
		settings = (SelectCanvas)Phone.current(SelectCanvas.class);
		assertEquals(0, settings.row);
		Phone.paint(settings);
		Phone.keys(settings, -7);
		assertSame(menu, Phone.current(MainMenuCanvas.class));
	}

	@Test
	public void subMenuItemsOpenTheTextPages()
	{
		// Three presses of -1 go 1, 5, 4, 3; in that submenu each -2 -5 opens the next text page,
		// 0 to 2, and key 49, the MIDP code of the 1 key, returns.
		Phone.keys(menu, -1, -1, -1, -5);
		Phone.keys(menu, -2);
		for(int page = 0; page < 3; page++)
		{
			Phone.keys(menu, -2, -5);
			SelectCanvas text = (SelectCanvas)Phone.current(SelectCanvas.class);
			assertEquals(page, text.page);
			Phone.paint(text);
			Phone.keys(text, 49);
			assertSame(menu, Phone.current(MainMenuCanvas.class));
		}
	}

	@Test
	public void gameItemsNeedAVerifiedCode()
	{
		// Items 1 and 2 stay blocked: -5 shows the dialog without leaving mode 0, -2 closes it
		// without moving the cursor, and the next -2 moves on.
		assertFalse(GameData.isAuthorized());
		for(int item = 1; item <= 2; item++)
		{
			Phone.keys(menu, -5);
			assertTrue(menu.showDialog);
			assertEquals("请先购买验证码并进行验证!", menu.dialogText);
			assertEquals(0, menu.mode);
			Phone.paint(menu);
			Phone.keys(menu, -2);
			assertFalse(menu.showDialog);
			assertEquals(item, menu.cursor);
			Phone.keys(menu, -2);
		}
	}
}
