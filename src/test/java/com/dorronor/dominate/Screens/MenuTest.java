/*
 * Exercises the main menu, how-to-play, board-select back and settings screens through
 * GameHarness. start is called before each test, and each body runs inside run, clicking buttons
 * by label and checking which screen or service call follows. The settings test runs twice and
 * reads the PREFS preferences directly between the runs.
 */
package com.dorronor.dominate.Screens;

import static com.dorronor.dominate.GameHarness.*;
import static org.junit.Assert.*;

import com.badlogic.gdx.backends.lwjgl.LwjglPreferences;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Recorder;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MenuTest
{
	@Before
	public void startGame() throws Exception
	{
		start();
	}

	@Test
	public void mainMenuButtonsReachTheirScreensAndServices() throws Exception
	{
		run(() -> {
			Recorder services = new Recorder();
			DominateGame.PlayServiceControl = services;
			// A single recorder serves as both service hooks, so every call lands in one ordered
			// list.
			DominateGame.Tools = services;
			click("Leaderboards");
			click("Achievements");
			click("Rate This App");
			assertEquals(Arrays.asList("showLeaderboards", "showAchievements", "OpenPlayStore"), services.Calls);
			// The first image is the sign-in button. Because the recorder is never signed in,
			// clicking it calls logon, the fourth entry.
			click(first(Image.class));
			assertEquals("logon", services.Calls.get(3));
			click("Play");
			assertTrue(Game.getScreen() instanceof CreateGameMenu);
			// Play has already left the main menu, so the menu is set back directly before
			// Settings is tried.
			Game.setMainMenuScreen();
			click("Settings");
			assertTrue(Game.getScreen() instanceof Settings);
			click("Back");
			assertTrue(Game.getScreen() instanceof MainMenu);
			return null;
		});
	}

	@Test
	public void heldEscapeIsOneBackSoBoardSelectStopsAtCreateGame() throws Exception
	{
		run(() -> {
			Game.setBoardSelectScreen(true);
			pressBack();
			assertTrue(Game.getScreen() instanceof CreateGameMenu);
			return null;
		});
	}

	@Test
	public void signInImageFollowsTheSignedInState() throws Exception
	{
		run(() -> {
			// No recorder is installed here, so the service the harness starts with decides the
			// state. One click and a render swap the image to signout, and another pair swaps it
			// back to signin.
			click(first(Image.class));
			Game.getScreen().render(0f);
			assertSame(DominateGame.TexAtlas.findRegion("signout"), region(first(Image.class)));
			click(first(Image.class));
			Game.getScreen().render(0f);
			assertSame(DominateGame.TexAtlas.findRegion("signin"), region(first(Image.class)));
			return null;
		});
	}

	@Test
	public void howToPlayShowsThreePagesThenReturnsToTheMenu() throws Exception
	{
		run(() -> {
			click("How To Play");
			Image picture = first(Image.class);
			// The picture starts with no drawable. The first NEXT shows Instructions1, two more
			// reach Instructions4, and there the button reads DONE.
			assertNull(picture.getDrawable());
			click("NEXT >");
			assertSame(DominateGame.TexAtlas.findRegion("Instructions1"), region(picture));
			click("NEXT >");
			click("NEXT >");
			assertSame(DominateGame.TexAtlas.findRegion("Instructions4"), region(picture));
			click("DONE >");
			assertTrue(Game.getScreen() instanceof MainMenu);
			return null;
		});
	}

	@Test
	public void settingsToggleAndAreKeptForTheNextStart() throws Exception
	{
		run(() -> {
			click("Settings");
			click("Sound: ON");
			click("Colour Blind Mode: OFF");
			assertNotNull(find("Sound: OFF"));
			assertNotNull(find("Colour Blind Mode: ON"));
			return null;
		});
		// The file is read directly. Because the defaults passed are the opposite of the expected
		// values, a missing key would fail both checks.
		LwjglPreferences kept = new LwjglPreferences(PREFS);
		assertFalse(kept.getBoolean("sound", true));
		assertTrue(kept.getBoolean("colourBlind", false));
		run(() -> {
			Game.setSettingsScreen();
			assertNotNull(find("Sound: OFF"));
			assertNotNull(find("Colour Blind Mode: ON"));
			return null;
		});
	}
}
