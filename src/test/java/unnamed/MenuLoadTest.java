/*
 * Saves a game into slot 4 with marked gold and turn, then shows the load screen twice: -7 goes
 * back to the main menu, and the second key sequence picks a row and confirms twice, loading a
 * game whose gold, turn and player faction match the saved ones.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * In a JVM of its own, where no game has run yet: the main menu's load screen.
 */
public class MenuLoadTest
{
	@Test
	public void theMainMenuLoadsASavedGameOrGoesBack()
	{
		Phone.current(MainMenuCanvas.class);
		GameData.selectionState.select(1);
		GameData.cities[23].gold = 4321;
		GameData.turn = 3;
		GameData.saveGame(4);
		SaveLoadCanvas load = new SaveLoadCanvas(Phone.midlet);
		Phone.show(load);
		Phone.keys(load, -7);
		MainMenuCanvas menu = (MainMenuCanvas)Phone.current(MainMenuCanvas.class);
		assertEquals(0, menu.mode);
		load = new SaveLoadCanvas(Phone.midlet);
		Phone.show(load);
		Phone.keys(load, -2, -2, -2, -2, -5, -5);
		Phone.paint(load);
		CityMenuCanvas loaded = (CityMenuCanvas)Phone.until(CityMenuCanvas.class);
		assertEquals(4321, GameData.cities[23].gold);
		assertSame(GameData.factions[1], loaded.controller.playerForce);
		assertEquals(3, GameData.turn);
	}
}
