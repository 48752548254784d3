package com.dorronor.dominate;

/**
 * A move from a source square to a destination square; a jump vacates its source.
 */
public class Move
{
	public int DestinationX;
	public int DestinationY;
	public int SourceX;
	public int SourceY;
	public boolean Jump;

	public Move(int destinationX, int destinationY, int sourceX, int sourceY, boolean jump)
	{
		DestinationX = destinationX;
		DestinationY = destinationY;
		SourceX = sourceX;
		SourceY = sourceY;
		Jump = jump;
	}
}
