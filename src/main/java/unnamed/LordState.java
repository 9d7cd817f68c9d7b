package unnamed;

/**
 * Where the player's ruler sits.
 */
public final class LordState
{
	public City city;

	public final void moveTo(City city)
	{
		this.city = city;
	}
}
