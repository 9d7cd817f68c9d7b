/*
 * Drives new games through the running MIDlet by key presses: choosing a lord, the city menu,
 * ending the months' orders, the computer turns, intelligence on the map and the winning and
 * losing endings. computerEvent is the shared loop that plays on until the computer turn shows an
 * event of a wanted kind, dismissing the others and waiting past list screens.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * A new game and the months, through the real MIDlet.
 */
public class GameFlowTest
{
	@Test
	public void choosingALordOpensOneOfItsCities()
	{
		CityMenuCanvas city = Phone.newGame(2);
		GameController controller = city.controller;
		assertSame(GameData.factions[2], controller.playerForce);
		assertEquals(GameData.factions[2].generalId, city.hoveredCity.rulerId);
		assertEquals("曹操", city.hoveredCity.lord);
		assertSame(GameData.generals[city.hoveredCity.governorId], controller.governor);
		assertEquals(0, city.state);
		Phone.paint(city);
		// Key -3 puts the column at 5; two -4 presses then reach 1, wrapping past the last column.
		Phone.keys(city, -3);
		assertEquals(5, city.menuColumn);
		Phone.keys(city, -4, -4);
		assertEquals(1, city.menuColumn);
		Phone.keys(city, -1, -3);
		assertTrue(city.inSubmenu);
		assertEquals(3, city.menuRow);
		Phone.paint(city);
		// Key -2 closes the submenu and resets its row to 0.
		Phone.keys(city, -2);
		assertFalse(city.inSubmenu);
		assertEquals(0, city.menuRow);
	}

	@Test
	public void endingEveryCitysOrdersMovesToTheNextMonthWithItsHarvest()
	{
		CityMenuCanvas city = Phone.newGame(1);
		// With the turn at 6 the loop stops once the turn moves on, or at once when the harvest
		// event, kind 11, shows; any screen but the city menu is waited past until the next event.
		GameData.turn = 6;
		City first = city.controller.playerForce.cities[0];
		int food = first.food;
		while(GameData.turn == 6)
		{
			Phone.keys(city, -7);
			Phone.sleep(20);
			Object shown = Phone.current(javax.microedition.lcdui.Displayable.class);
			if(shown instanceof EventCanvas && ((EventCanvas)shown).kind == 11) break;
			if(!(shown instanceof CityMenuCanvas)) Phone.until(EventCanvas.class);
		}
		EventCanvas harvest = (EventCanvas)Phone.current(EventCanvas.class);
		assertEquals(11, harvest.kind);
		assertEquals(7, GameData.turn);
		assertTrue(first.food > food);
		Phone.paint(harvest);
		Phone.until(CityMenuCanvas.class);
	}

	/**
	 * Ends every city's orders until the computer factions' turn shows an event of one of the
	 * kinds, and returns it.
	 */
	static EventCanvas computerEvent(CityMenuCanvas city, int... kinds)
	{
		// 200 rounds of 20 ms bound the search before it fails.
		for(int i = 0; i < 200; i++)
		{
			Object shown = Phone.current(javax.microedition.lcdui.Displayable.class);
			if(shown instanceof CityMenuCanvas) Phone.keys(city, -7);
			else if(shown instanceof EventCanvas)
			{
				EventCanvas event = (EventCanvas)shown;
				// A wanted kind returns the event still on screen; any other is accepted with -5
				// and painted.
				for(int kind : kinds) if(event.kind == kind) return event;
				Phone.keys(event, -5);
				Phone.paint(event);
			} else if(shown instanceof SquadDispatchCanvas) Phone.until(EventCanvas.class);
			Phone.sleep(20);
		}
		throw new AssertionError("no computer move");
	}

	@Test
	public void computerFactionsTakeCitiesAndTheMapShowsIt()
	{
		CityMenuCanvas city = Phone.newGame(6);
		// Kind 2 is a computer faction taking an empty city: the taker's lord moves in with one
		// general who governs it, and the message names the city after 占领空城.
		EventCanvas taken = computerEvent(city, 2);
		assertTrue(GameData.factionOf(taken.sourceCity) > 0);
		assertEquals(GameData.factionOf(taken.sourceCity), GameData.factionOf(taken.targetCity));
		assertEquals(taken.sourceCity.lord, taken.targetCity.lord);
		assertEquals(1, taken.targetCity.generalCount);
		assertEquals(taken.targetCity.governorId, taken.targetCity.generals[0].id);
		assertTrue(taken.message.indexOf("占领空城" + taken.targetCity.name) > 0);
		Phone.paint(city.controller.mapCanvas);
		Phone.keys(taken, -5);
		// The next attack, kind 1 or 3, and its outcome, kind 4 or 5, name the same target; kind 4
		// goes with the target now having the attacker's ruler.
		EventCanvas attack = computerEvent(city, 1, 3);
		City target = attack.targetCity;
		EventCanvas outcome = computerEvent(city, 4, 5);
		assertSame(target, outcome.targetCity);
		assertEquals(outcome.kind == 4, target.rulerId == attack.sourceCity.rulerId);
	}

	@Test
	public void intelligenceShowsOwnAndForeignCitiesWithTheirGenerals()
	{
		CityMenuCanvas city = Phone.newGame(3);
		GameController controller = city.controller;
		// Column 3's first item opens the map on the current city; choosing it returns to the city
		// menu in state 4 showing that city, where -5 lists its generals.
		city.menuColumn = 3;
		Phone.keys(city, -1, -3, -5);
		MapCanvas map = (MapCanvas)Phone.current(MapCanvas.class);
		assertEquals(controller.currentCity.id, map.cursor);
		Phone.keys(map, -5);
		assertSame(city, Phone.current(CityMenuCanvas.class));
		assertEquals(4, city.state);
		assertSame(controller.currentCity, city.currentCity);
		Phone.paint(city);
		Phone.keys(city, -5);
		assertTrue(city.viewingGenerals);
		Phone.keys(city, -2);
		assertEquals(1, city.generalIndex);
		Phone.paint(city);
		Phone.keys(city, -1, -4, -5);
		// The map opens again, and -3 steps its cursor until it rests on a city the player does
		// not rule.
		map = (MapCanvas)Phone.current(MapCanvas.class);
		while(GameData.cities[map.cursor].rulerId == controller.playerForce.generalId) Phone.keys(map, -3);
		City foreign = GameData.cities[map.cursor];
		Phone.keys(map, -5);
		assertSame(foreign, city.currentCity);
		Phone.paint(city);
		// -7 leaves the city view for the map and -7 again leaves the map, back to state 0
		// hovering the current city.
		Phone.keys(city, -7);
		Phone.keys((MapCanvas)Phone.current(MapCanvas.class), -7);
		Phone.current(CityMenuCanvas.class);
		assertEquals(0, city.state);
		assertSame(controller.currentCity, city.hoveredCity);
	}

	void ending(CityMenuCanvas city, short ruler, String text)
	{
		// With all 36 cities under one ruler the next end of orders shows the result; afterwards
		// the data is at its start again: turn 1 and faction 1 with two cities.
		for(int i = 1; i < 37; i++) GameData.cities[i].rulerId = ruler;
		ResultCanvas result = null;
		while(result == null)
		{
			Phone.keys(city, -7);
			Phone.sleep(50);
			if(!(Phone.current(javax.microedition.lcdui.Displayable.class) instanceof CityMenuCanvas)) result = (ResultCanvas)Phone.until(ResultCanvas.class);
		}
		assertEquals(text, result.resultText);
		Phone.paint(result);
		Phone.keys(result, -5);
		MainMenuCanvas menu = (MainMenuCanvas)Phone.current(MainMenuCanvas.class);
		assertEquals(0, menu.mode);
		assertEquals(1, GameData.turn);
		assertEquals(2, GameData.factions[1].cityCount);
	}

	@Test
	public void holdingEveryCityWinsAndHoldingNoneLoses()
	{
		CityMenuCanvas city = Phone.newGame(1);
		ending(city, GameData.factions[1].generalId, GameText.endingTexts[0]);
		city = Phone.newGame(1);
		ending(city, GameData.factions[8].generalId, GameText.endingTexts[1]);
	}
}
