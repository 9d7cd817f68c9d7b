/*
 * A battlefield tile position, with column x and row y.
 */
package unnamed;

public final class Point
{
	public byte x;
	public byte y;
}
