/*
 * Drives the game screens through the static helpers of GameHarness. start is called before each
 * test, and most tests then click, tap and move inside run and check the resulting screen, square
 * ownership, labels and saved board results. The private helpers count owned squares or visible
 * atlas images so that assertions can compare plain numbers. The sound test alone builds its own
 * Sound proxy and works outside run.
 */
package com.dorronor.dominate.Screens;

import static com.dorronor.dominate.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.GridSquare;
import com.dorronor.dominate.GridSquare.MoveType;
import com.dorronor.dominate.Player;
import com.dorronor.dominate.Recorder;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;

public class MainGameTest
{
	@Before
	public void startGame() throws Exception
	{
		start();
	}

	/**
	 * Opens the layout on easy and plays move(0, 0, 1, 0) for player 1. When p2Moves is set,
	 * player 2 answers: the CPU gets a one-second frame, and a local player plays move(4, 4, 3,
	 * 4). It then returns the first game-over message found on screen, or null if none shows.
	 */
	private static String endOf(boolean local, boolean cpu, String layout, boolean p2Moves)
	{
		Game.setGameScreen(local, cpu, layout, MainGame.Difficulty.EASY);
		move(0, 0, 1, 0);
		if(p2Moves)
		{
			if(cpu)
			{
				Game.getScreen().render(1f);
			}
			else
			{
				move(4, 4, 3, 4);
			}
		}
		for(String message : new String[] { "You Win!", "You Lose!", "Player 1 wins!", "Player 2 wins!", "Tie Game!" })
		{
			if(find(message) != null)
			{
				return message;
			}
		}
		return null;
	}

	private static int owned(int player)
	{
		int count = 0;
		// Counts every GridSquare actor whose ownedByPlayer() equals player. For example, this
		// gives 3 for player 1 after the first grow on Board12.
		for(GridSquare square : all(GridSquare.class))
		{
			if(square.ownedByPlayer() == player)
			{
				count++;
			}
		}
		return count;
	}

	private static int shown(String region)
	{
		int count = 0;
		for(Image image : all(Image.class))
		{
			// The == test relies on findRegion returning the same region object for a name each
			// time it is called, which lets visible images be matched to atlas regions by
			// identity.
			if(image.isVisible() && region(image) == DominateGame.TexAtlas.findRegion(region))
			{
				count++;
			}
		}
		return count;
	}

	private static Image image(String region)
	{
		// Hidden images match as well. If no image draws the region, the test fails with an
		// AssertionError rather than getting null.
		for(Image image : all(Image.class))
		{
			if(region(image) == DominateGame.TexAtlas.findRegion(region))
			{
				return image;
			}
		}
		throw new AssertionError("no " + region + " shows");
	}

	@Test
	public void singlePlayerGameFromBoardSelect() throws Exception
	{
		run(() -> {
			click("Play");
			click("Single Player");
			// Board thumbnails are found by actor name: "2" on the first page and "12" after
			// paging.
			Actor board = stage().getRoot().findActor("2");
			click(board);
			// The selector frame is expected 7 units left of the clicked board.
			assertEquals(board.getX() - 7, image("Selector").getX(), 0f);
			click("NEXT >");
			click("NEXT >");
			click("< PREV");
			board = stage().getRoot().findActor("12");
			click(board);
			click("HARD");
			assertTrue(Game.getScreen() instanceof MainGame);
			// Board12 is 10 by 10, with player 1 in the top left corner.
			square(9, 9);
			// Selecting the corner square offers a grow on a neighbour one step away and a jump on
			// a square two steps away.
			tapFrame(square(0, 0));
			assertEquals(MoveType.Grow, square(1, 1).moveAvailable());
			assertEquals(MoveType.Jump, square(0, 2).moveAvailable());
			tapFrame(square(1, 1));
			// After the grow player 1 owns 3 squares, which matches the "03" score label.
			assertEquals(3, owned(1));
			assertNotNull(find("03"));
			assertEquals(2, owned(2));
			// A one-second frame lets the hard CPU reply, taking player 2 from 2 to 3 squares.
			Game.getScreen().render(1f);
			assertEquals(3, owned(2));
			return null;
		});
	}

	@Test
	public void cpuGameEndsWithTheScoreAndAWinMarksTheBoard() throws Exception
	{
		run(() -> {
			Recorder services = new Recorder();
			DominateGame.PlayServiceControl = services;
			Game.setGameScreen(true, true, "TestWin", MainGame.Difficulty.HARD);
			move(0, 0, 1, 0);
			// Player 2 is walled in, so the game ends and the empty squares go to player 1.
			assertNotNull(find("You Win!"));
			assertNotNull(find("18"));
			// The score is squares captured times 100 minus moves: 18 * 100 - 1 = 1799.
			assertNotNull(find("Final Score\n(Squares Captured * 100) - (Number of Moves)\n=(18*100) - (1)\n= 1799"));
			click(image("submitScore"));
			assertEquals("submitScore 1799 TestWin HARD", services.Calls.get(0));
			// A win against the CPU is saved at the difficulty played. The games in
			// gameOverMessagesAndWhatIsSaved leave nothing saved.
			assertEquals(MainGame.Difficulty.HARD, DominateGame.SaveControl.getBoardComplete("TestWin"));
			// After sixteen quarter-second frames (4 seconds in all), player 1 owns all 18
			// squares, which includes the empty ones given over at the end.
			for(int i = 0; i < 16; i++)
			{
				Game.getScreen().render(0.25f);
			}
			assertEquals(18, owned(1));
			click("Return to Menu");
			assertTrue(Game.getScreen() instanceof MainMenu);
			return null;
		});
	}

	@Test
	public void boardSelectShowsTheDifficultyEachBoardWasWonOn() throws Exception
	{
		run(() -> {
			DominateGame.SaveControl.saveBoardComplete("Board1", MainGame.Difficulty.EASY);
			DominateGame.SaveControl.saveBoardComplete("Board2", MainGame.Difficulty.HARD);
			DominateGame.SaveControl.saveBoardComplete("Board2", MainGame.Difficulty.EASY);
			DominateGame.SaveControl.saveBoardComplete("Board11", MainGame.Difficulty.HARD);
			Game.setBoardSelectScreen(true);
			// Page one holds Board1, saved on easy and shown as silver, and Board2, which stays
			// gold because its later easy win does not replace the hard one. The next page shows
			// only Board11's hard win, as gold.
			assertEquals(1, shown("Silver"));
			assertEquals(1, shown("Gold"));
			click("NEXT >");
			assertEquals(0, shown("Silver"));
			assertEquals(1, shown("Gold"));
			Game.setBoardSelectScreen(false);
			// With false the board select shows no medals at all.
			assertEquals(0, shown("Silver") + shown("Gold"));
			return null;
		});
	}

	@Test
	public void gameOverMessagesAndWhatIsSaved() throws Exception
	{
		run(() -> {
			// Local two-player games name the winner by number, while CPU games say You Win or You
			// Lose. None of these results is saved, as the asserts at the end show.
			assertEquals("Player 1 wins!", endOf(true, false, "TestWin", false));
			assertEquals("Player 2 wins!", endOf(true, false, "TestLose", true));
			// Player 1 is walled in after one move, so the empty squares go to player 2.
			assertNotNull(find("10"));
			assertNotNull(find("02"));
			assertEquals("Tie Game!", endOf(true, false, "TestTie", false));
			assertEquals("You Lose!", endOf(true, true, "TestLose", true));
			assertEquals("Tie Game!", endOf(true, true, "TestTie", false));
			assertNull(DominateGame.SaveControl.getBoardComplete("TestWin"));
			assertNull(DominateGame.SaveControl.getBoardComplete("TestLose"));
			assertNull(DominateGame.SaveControl.getBoardComplete("TestTie"));
			return null;
		});
	}

	@Test
	public void localMultiplayerTakesTurnsOnOneScreen() throws Exception
	{
		run(() -> {
			click("Play");
			click("Local Multiplayer");
			click(stage().getRoot().findActor("1"));
			assertTrue(Game.getScreen() instanceof MainGame);
			assertTrue(find("Player1\nMove").isVisible());
			move(0, 0, 1, 1);
			assertTrue(find("Player2\nMove").isVisible());
			assertFalse(find("Player1\nMove").isVisible());
			move(1, 1, 2, 2);
			assertEquals(2, owned(1));
			move(4, 4, 3, 3);
			assertEquals(2, owned(2));
			assertTrue(find("Player1\nMove").isVisible());
			return null;
		});
	}

	@Test
	public void colourBlindModeUsesTheColourBlindTiles() throws Exception
	{
		run(() -> {
			DominateGame.SaveControl.setColorBlindMode(true);
			Game.setGameScreen(true, false, "Board1", MainGame.Difficulty.EASY);
			// In colour-blind mode, player 1's corner draws region B1 and player 2's corner draws
			// region C1.
			assertSame(DominateGame.TexAtlas.findRegion("B1"), region(square(0, 0)));
			assertSame(DominateGame.TexAtlas.findRegion("C1"), region(square(4, 4)));
			return null;
		});
	}

	@Test
	public void movesPlayTheirSoundOnlyWhileSoundIsOn()
	{
		final AtomicInteger plays = new AtomicInteger();
		// Every call to play, through any overload, increments the counter and returns the new
		// count as the sound id. Other methods return null.
		Sound sound = (Sound)Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[] { Sound.class },
			(proxy, method, args) -> method.getName().equals("play") ? (long)plays.incrementAndGet() : null);
		Player player = new Player(1, "P1", sound);
		// The saved sound flag is read on each playSound, so flipping it between calls decides
		// whether the same player plays its sound.
		DominateGame.SaveControl.setSound(false);
		player.playSound();
		assertEquals(0, plays.get());
		DominateGame.SaveControl.setSound(true);
		player.playSound();
		assertEquals(1, plays.get());
	}
}
