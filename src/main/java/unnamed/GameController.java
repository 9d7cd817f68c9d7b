package unnamed;

import sango.Sango;

/**
 * The player's side of a running game: opens the screen of each city command and takes its answer.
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

	public GameController(Sango midlet)
	{
		this.midlet = midlet;
	}

	public final void enterScene(byte command)
	{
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

	public final void resume()
	{
	}
}
