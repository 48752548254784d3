/*
 * Tests board rules on small named layouts, with two players whose ids 1 and 2 are the owner
 * numbers that countTiles and ownedByPlayer report. Each test starts the game harness, so the
 * texture atlas that load reads tile regions from is available, and then builds a fresh board.
 * touchBoard is called once to select a piece and again to move it, and the tests check the marks,
 * captures, counts, layout errors and CPU moves that result.
 */
package com.dorronor.dominate;

import static com.dorronor.dominate.GameHarness.start;
import static org.junit.Assert.*;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dorronor.dominate.GridSquare.MoveType;
import com.dorronor.dominate.Screens.MainGame;

import org.junit.Before;
import org.junit.Test;

public class BoardTest
{
	private Board mBoard;
	private Player[] mPlayers;

	@Before
	public void startGame() throws Exception
	{
		start();
	}

	// The board is not on a stage, so the render thread never touches it.
	private void load(String layout)
	{
		mPlayers = new Player[] { new Player(1, "P1", null), new Player(2, "P2", null) };
		mPlayers[0].setTile(DominateGame.TexAtlas.findRegion("B"));
		mPlayers[1].setTile(DominateGame.TexAtlas.findRegion("C"));
		mBoard = new Board(10, 500, -250, -250);
		mBoard.loadBoard(layout, mPlayers);
	}

	private GridSquare at(int x, int y)
	{
		// Every child of the board group is cast to GridSquare, so any other child type would fail
		// the cast.
		for(Actor actor : mBoard.getGroup().getChildren())
		{
			GridSquare square = (GridSquare)actor;
			if(square.xPos() == x && square.yPos() == y)
			{
				return square;
			}
		}
		throw new AssertionError("no square " + x + "," + y);
	}

	/**
	 * Both players' pieces together, used to check that a rejected tap adds none.
	 */
	private int played()
	{
		return mBoard.countTiles(1) + mBoard.countTiles(2);
	}

	@Test
	public void growMarksNeighboursAndConvertsAroundTheNewPiece()
	{
		load("TestGrow");
		// The first tap only selects 0,0 and returns false. Orthogonal neighbours get Grow,
		// squares two steps away in a straight line get Jump, and diagonals get neither.
		assertFalse(mBoard.touchBoard(null, mPlayers[0], 0, 0));
		assertEquals(MoveType.Grow, at(1, 0).moveAvailable());
		assertEquals(MoveType.Grow, at(0, 1).moveAvailable());
		assertEquals(MoveType.Unavailable, at(1, 1).moveAvailable());
		assertEquals(MoveType.Jump, at(2, 0).moveAvailable());
		assertEquals(MoveType.Jump, at(0, 2).moveAvailable());
		assertEquals(MoveType.Unavailable, at(2, 2).moveAvailable());

		// The move to 1,0 places a piece, converts the piece at 1,1 and clears the other marks.
		// That gives player 1 three pieces: 0,0, 1,0 and 1,1.
		assertTrue(mBoard.touchBoard(null, mPlayers[0], 1, 0));
		assertEquals(1, at(0, 0).ownedByPlayer());
		assertEquals(1, at(1, 1).ownedByPlayer());
		assertEquals(3, mBoard.countTiles(1));
		assertEquals(1, mBoard.countTiles(2));
		assertEquals(MoveType.Unavailable, at(0, 1).moveAvailable());
		Move move = mBoard.getLastMove();
		assertEquals("1,0 from 0,0 false", move.DestinationX + "," + move.DestinationY + " from " + move.SourceX + "," + move.SourceY + " " + move.Jump);
	}

	@Test
	public void jumpVacatesItsSource()
	{
		load("TestGrow");
		mBoard.touchBoard(null, mPlayers[0], 0, 0);
		// A jump to 2,0 leaves 0,0 empty, so player 1 ends with two pieces: 2,0 and the converted
		// 1,1.
		assertTrue(mBoard.touchBoard(null, mPlayers[0], 2, 0));
		assertTrue(at(0, 0).isEmpty());
		assertEquals(1, at(2, 0).ownedByPlayer());
		assertEquals(1, at(1, 1).ownedByPlayer());
		assertEquals(2, mBoard.countTiles(1));
		assertTrue(mBoard.getLastMove().Jump);
	}

	@Test
	public void tapsOnUnmarkedOrOtherSquaresPlaceNothing()
	{
		load("TestGrow");
		mBoard.touchBoard(null, mPlayers[0], 0, 0);
		// A tap on an unmarked square places nothing and clears the marks. After that, the tap on
		// 1,0, which was marked before, also fails, and so does a tap on the occupied 1,1.
		assertFalse(mBoard.touchBoard(null, mPlayers[0], 3, 3));
		assertEquals(MoveType.Unavailable, at(1, 0).moveAvailable());
		assertFalse(mBoard.touchBoard(null, mPlayers[0], 1, 1));
		assertFalse(mBoard.touchBoard(null, mPlayers[0], 1, 0));
		assertEquals(3, played());
	}

	@Test
	public void blockedSquaresTakeNoMarkAndAreNotCounted()
	{
		load("TestBlocked");
		mBoard.touchBoard(null, mPlayers[0], 0, 0);
		// The blocked 1,0 is neither empty nor played and is hidden, so it takes no Grow mark. The
		// jump beyond it at 2,0 is still marked.
		assertFalse(at(1, 0).isEmpty());
		assertFalse(at(1, 0).isPlayed());
		assertFalse(at(1, 0).isVisible());
		assertEquals(MoveType.Unavailable, at(1, 0).moveAvailable());
		assertEquals(MoveType.Grow, at(1, 1).moveAvailable());
		assertEquals(MoveType.Jump, at(2, 0).moveAvailable());
		assertEquals(MoveType.Jump, at(0, 2).moveAvailable());
		assertEquals(1, mBoard.countTiles(2));
		assertEquals(21, mBoard.remainingSquares());
		// The far corner: its off-board neighbours and jumps are passed over.
		mBoard.touchBoard(null, mPlayers[1], 4, 4);
		assertEquals(MoveType.Grow, at(3, 3).moveAvailable());
		assertEquals(MoveType.Jump, at(4, 2).moveAvailable());
		assertEquals(MoveType.Unavailable, at(0, 0).moveAvailable());
	}

	@Test
	public void movesAvailableCountsNeitherBlockedSquaresNorDiagonalJumps()
	{
		load("TestWin");
		assertTrue(mBoard.playerMovesAvailable(1));
		// Player 2 is walled in; the empty square two steps away diagonally is no move.
		assertFalse(mBoard.playerMovesAvailable(2));
		// Each call gives player 1 one empty square and returns false once none is left. Player 1
		// goes from two pieces to 18, with no moves remaining.
		assertTrue(mBoard.fillNextEmptySquare(mPlayers[0]));
		assertEquals(2, mBoard.countTiles(1));
		assertEquals(1, at(1, 0).ownedByPlayer());
		while(mBoard.fillNextEmptySquare(mPlayers[0]))
		{
		}
		assertEquals(18, mBoard.countTiles(1));
		assertEquals(0, mBoard.remainingSquares());
		assertFalse(mBoard.playerMovesAvailable(1));
	}

	@Test
	public void layoutErrorsAreTheDocumentedOnes()
	{
		try
		{
			// A bad size throws NumberFormatException and a short layout throws
			// StringIndexOutOfBoundsException. Any other exception fails the test.
			load("TestBadSize");
			fail("a size that is not two digits loaded");
		}
		catch(NumberFormatException e)
		{
		}
		try
		{
			load("TestShort");
			fail("a layout short of squares loaded");
		}
		catch(StringIndexOutOfBoundsException e)
		{
		}
	}

	@Test
	public void easyCPUGrowsNextToItsFirstPiece()
	{
		load("TestGrow");
		mBoard.CPUMove(mPlayers[1], MainGame.Difficulty.EASY);
		// Four pieces played means one was added and none removed. At least two player-2 pieces in
		// the 0..2 corner show the new piece grew there, and 4,4 is kept, so it was not a jump
		// from 4,4.
		assertEquals(4, played());
		int grown = 0;
		for(int x = 0; x <= 2; x++)
		{
			for(int y = 0; y <= 2; y++)
			{
				grown += at(x, y).ownedByPlayer() == 2 ? 1 : 0;
			}
		}
		assertTrue(grown >= 2);
		assertEquals(2, at(4, 4).ownedByPlayer());
	}

	@Test
	public void easyCPUJumpsWhenItCannotGrow()
	{
		load("TestJumpOnly");
		mBoard.CPUMove(mPlayers[1], MainGame.Difficulty.EASY);
		assertTrue(at(0, 0).isEmpty());
		// Exactly one of the two jump targets is taken, and the source 0,0 is left empty.
		assertTrue(at(2, 0).ownedByPlayer() == 2 ^ at(0, 2).ownedByPlayer() == 2);
	}

	@Test
	public void hardCPUTakesTheMoveThatCapturesMost()
	{
		load("TestHard");
		mBoard.CPUMove(mPlayers[1], MainGame.Difficulty.HARD);
		// The move to 2,1 captures every player-1 piece, which leaves player 2 with five.
		assertEquals(2, at(2, 1).ownedByPlayer());
		assertEquals(0, mBoard.countTiles(1));
		assertEquals(5, mBoard.countTiles(2));
	}
}
