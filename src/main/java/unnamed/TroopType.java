/*
 * Holds only a troop type's name, fixed at construction.
 */
package unnamed;

public final class TroopType
{
	public String name;

	public TroopType(String name)
	{
		this.name = name;
	}
}
