package com.dorronor.dominate;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl.LwjglNativesLoader;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.dorronor.dominate.desktop.DesktopLauncher;
import com.dorronor.dominate.desktop.DesktopSaveData;
import com.dorronor.dominate.stubs.InterstitialAdStandIn;
import com.dorronor.dominate.stubs.PlayServicesStandIn;
import com.dorronor.dominate.stubs.ToolsStandIn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;

/**
 * Starts the game once in a window, as the desktop launcher does, and runs test steps on its
 * render thread. Tests are skipped where libGDX's desktop natives don't load.
 */
public class GameHarness
{
	public static final String PREFS = "dominate-test";
	public static DominateGame Game;

	private static boolean sTapping = false;
	private static boolean sEscape = false;
	private static int sTapX;
	private static int sTapY;

	public static synchronized DominateGame start() throws Exception
	{
		try
		{
			LwjglNativesLoader.load();
		}
		catch(Throwable t)
		{
			Assume.assumeNoException("libGDX desktop natives don't load here", t);
		}
		DominateGame.Tools = new ToolsStandIn();
		DominateGame.AdControl = new InterstitialAdStandIn();
		DominateGame.PlayServiceControl = new PlayServicesStandIn();
		if(Game == null)
		{
			DominateGame.SaveControl = new DesktopSaveData(PREFS);
			LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
			config.width = DominateGame.VIRTUAL_WIDTH;
			config.height = DominateGame.VIRTUAL_HEIGHT;
			Game = new DominateGame();
			new LwjglApplication(Game, config);
			run(() -> {
				Gdx.input = DesktopLauncher.escapeIsBack(tapThrough(Gdx.input));
				return null;
			});
		}
		run(() -> {
			Gdx.app.getPreferences(PREFS).clear();
			Gdx.app.getPreferences(PREFS).flush();
			Game.setMainMenuScreen();
			return null;
		});
		return Game;
	}

	/**
	 * Runs a step on the render thread and hands back its result or its failure.
	 */
	public static <T> T run(Callable<T> step) throws Exception
	{
		final Object[] result = new Object[2];
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try
			{
				result[0] = step.call();
			}
			catch(Throwable t)
			{
				result[1] = t;
			}
			done.countDown();
		});
		if(!done.await(60, TimeUnit.SECONDS))
		{
			throw new AssertionError("the game did not run the step");
		}
		if(result[1] instanceof Exception)
		{
			throw (Exception)result[1];
		}
		if(result[1] != null)
		{
			throw (Error)result[1];
		}
		@SuppressWarnings("unchecked")
		T value = (T)result[0];
		return value;
	}

	// Wraps the window's input so that a tap or Esc can be made for a frame: MainGame polls the
	// input for taps on the board and the screens poll it, through the launcher's Esc, for Back.
	private static Input tapThrough(final Input real)
	{
		return (Input)Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
			(proxy, method, args) -> {
				if(sEscape && method.getName().equals("isKeyPressed") && (Integer)args[0] == Keys.ESCAPE)
				{
					return true;
				}
				if(sTapping)
				{
					switch(method.getName())
					{
					case "justTouched":
					case "isTouched":
						return true;
					case "getX":
						return sTapX;
					case "getY":
						return sTapY;
					}
				}
				try
				{
					return method.invoke(real, args);
				}
				catch(InvocationTargetException e)
				{
					throw e.getCause();
				}
			});
	}

	public static Stage stage()
	{
		return (Stage)Gdx.input.getInputProcessor();
	}

	private static Vector2 screenCentre(Actor actor)
	{
		Vector2 centre = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
		return actor.getStage().stageToScreenCoordinates(centre);
	}

	/**
	 * Taps the actor's centre as the window would, for screens whose stage takes the input. A frame
	 * is drawn first, as a person sees the screen before tapping it, which lays its tables out.
	 */
	public static void click(Actor actor)
	{
		Game.getScreen().render(0f);
		Stage stage = actor.getStage();
		Vector2 at = screenCentre(actor);
		stage.touchDown((int)at.x, (int)at.y, 0, 0);
		stage.touchUp((int)at.x, (int)at.y, 0, 0);
	}

	public static void click(String text)
	{
		Actor actor = find(text);
		if(actor == null)
		{
			throw new AssertionError("nothing shows \"" + text + "\"");
		}
		click(actor);
	}

	/**
	 * Taps an actor for one frame of the current screen, as a screen that polls the input sees it.
	 */
	public static void tapFrame(Actor actor)
	{
		Vector2 at = screenCentre(actor);
		sTapX = (int)at.x;
		sTapY = (int)at.y;
		sTapping = true;
		try
		{
			Game.getScreen().render(0f);
		}
		finally
		{
			sTapping = false;
		}
	}

	/**
	 * Holds Esc, the desktop's Back key, over two frames of the screen, as a person's press does.
	 */
	public static void pressBack()
	{
		sEscape = true;
		try
		{
			for(int frame = 0; frame < 2; frame++)
			{
				Game.getScreen().render(0f);
			}
		}
		finally
		{
			sEscape = false;
		}
	}

	/**
	 * A move on the board: a tap on its source square, then on its destination.
	 */
	public static void move(int fromX, int fromY, int toX, int toY)
	{
		tapFrame(square(fromX, fromY));
		tapFrame(square(toX, toY));
	}

	public static Object region(Image image)
	{
		return ((TextureRegionDrawable)image.getDrawable()).getRegion();
	}

	/**
	 * The current screen's actors of a type, in drawing order.
	 */
	public static <T extends Actor> List<T> all(Class<T> type)
	{
		List<T> all = new ArrayList<T>();
		collect(stage().getRoot(), type, all);
		return all;
	}

	private static <T extends Actor> void collect(Group group, Class<T> type, List<T> all)
	{
		for(Actor child : group.getChildren())
		{
			if(type.isInstance(child))
			{
				all.add(type.cast(child));
			}
			if(child instanceof Group)
			{
				collect((Group)child, type, all);
			}
		}
	}

	public static <T extends Actor> T first(Class<T> type)
	{
		List<T> all = all(type);
		if(all.isEmpty())
		{
			throw new AssertionError("no " + type.getSimpleName() + " shows");
		}
		return all.get(0);
	}

	/**
	 * The label or text button showing this text, or null.
	 */
	public static Actor find(String text)
	{
		for(Actor actor : all(Actor.class))
		{
			if(actor instanceof Label && ((Label)actor).getText().toString().equals(text)
				|| actor instanceof TextButton && ((TextButton)actor).getText().toString().equals(text))
			{
				return actor;
			}
		}
		return null;
	}

	public static GridSquare square(int x, int y)
	{
		for(GridSquare square : all(GridSquare.class))
		{
			if(square.xPos() == x && square.yPos() == y)
			{
				return square;
			}
		}
		throw new AssertionError("no square " + x + "," + y);
	}
}
