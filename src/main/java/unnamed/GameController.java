package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import sango.Sango;

/**
 * The player's side of a running game: each of the player's cities in turn gets one command on
 * the city screen; the controller opens the command's screens and takes their answers.
 */
public final class GameController
{
	public Sango midlet;
	public City currentCity;
	/**
	 * The general whose portrait the city screen shows: the governor of the city in command.
	 */
	public General scene;
	public MapCanvas mapCanvas;
	public UnitInfo playerForce;
	public BattleThread flow;
	public CityCanvas2 cityCanvas;
	public ResultCanvas resultCanvas;
	public SquadDispatchCanvas squadCanvas;
	/**
	 * The player's cities at the start of the turn, and the one in command.
	 */
	public City[] turnCities = new City[36];
	public byte turnCount;
	public byte turnIndex;
	/**
	 * The command being carried out.
	 */
	public byte command;
	public boolean over = false;

	public GameController(Sango midlet)
	{
		this.midlet = midlet;
	}

	public final void show(Displayable screen)
	{
		Display.getDisplay(midlet).setCurrent(screen);
	}

	public final void startTurn()
	{
		turnCount = playerForce.cityCount;
		for(byte i = 0; i < turnCount; i++) turnCities[i] = playerForce.cities[i];
		turnIndex = -1;
		nextCity();
	}

	/**
	 * Moves to the next city still the player's; after the last, the computer factions' turn.
	 */
	public final void nextCity()
	{
		do turnIndex++; while(turnIndex < turnCount && turnCities[turnIndex].rulerId != playerForce.generalId);
		if(turnIndex < turnCount)
		{
			showCity();
			return;
		}
		if(!(Display.getDisplay(midlet).getCurrent() instanceof MenuCanvas)) show(new MenuCanvas());
		flow.advance();
	}

	public final void showCity()
	{
		currentCity = turnCities[turnIndex];
		scene = GameData.generals[currentCity.governorId];
		command = 0;
		cityCanvas.setCities(currentCity, currentCity);
		cityCanvas.setState((byte)0);
		show(cityCanvas);
	}

	/**
	 * A command of the city screen; 0 (back) ends the city's orders.
	 */
	public final void enterScene(byte command)
	{
		// The city screen cleared its cities before calling; a repaint still due finds them again.
		cityCanvas.setCities(currentCity, currentCity);
		switch(command)
		{
		case 0:
			nextCity();
			return;
		case 4:
			this.command = command;
			mapCanvas.pick(currentCity, "请选择要查看的城市");
			return;
		}
	}

	/**
	 * The city picked on the map for the current command, null when the pick was cancelled.
	 */
	public final void cityChosen(City city)
	{
		if(city == null)
		{
			showCity();
			return;
		}
		switch(command)
		{
		case 4:
			cityCanvas.setCities(city, city);
			cityCanvas.setState((byte)4);
			show(cityCanvas);
			return;
		}
	}

	/**
	 * The answer of whichever screen the current command opened.
	 */
	public final void showScreen(int result)
	{
	}

	public final void onGeneralChosen(General general, int code)
	{
	}

	public final void onSquadChosen(General[] squad, byte size, int code, City city)
	{
	}

	/**
	 * A computer faction attacks the player's city: the player picks its defender (phase 112);
	 * the pick, or null when cancelled, reaches the flow through mapCanvas.resume().
	 */
	public final void defend(City city)
	{
		squadCanvas = new SquadDispatchCanvas(this);
		squadCanvas.setCities(city, null);
		squadCanvas.setPhase((byte)112);
		show(squadCanvas);
	}

	/**
	 * Shows a command's result; its key calls resume().
	 */
	public final void result(General general, String text)
	{
		resultCanvas.setGeneral(general);
		resultCanvas.resultText = text;
		resultCanvas.goToMenu = !over && turnIndex >= turnCount - 1;
		show(resultCanvas);
	}

	public final void gameOver(int ending)
	{
		over = true;
		result(GameData.generals[playerForce.generalId], GameText.endingTexts[ending]);
	}

	public final void resume()
	{
		if(over)
		{
			show(new MainMenuCanvas(midlet));
			flow.advance();
			return;
		}
		nextCity();
	}
}
