package com.dorronor.dominate.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Network;
import com.dorronor.dominate.stubs.InterstitialAdStandIn;
import com.dorronor.dominate.stubs.PlayServicesStandIn;
import com.dorronor.dominate.stubs.ToolsStandIn;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

/**
 * Starts the game in a desktop window, with the platform hooks filled.
 */
public class DesktopLauncher
{
	public static void main(String[] args)
	{
		DominateGame.SaveControl = new DesktopSaveData("dominate");
		DominateGame.Tools = new ToolsStandIn();
		DominateGame.AdControl = new InterstitialAdStandIn();
		DominateGame.PlayServiceControl = new PlayServicesStandIn();
		Network.Request = new DesktopNetworkRequest();

		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.title = "Dominate";
		// The screens' virtual size; several stages take the window's size.
		config.width = DominateGame.VIRTUAL_WIDTH;
		config.height = DominateGame.VIRTUAL_HEIGHT;
		new LwjglApplication(new DominateGame(), config).postRunnable(() -> Gdx.input = escapeIsBack(Gdx.input));
	}

	/**
	 * The screens poll the phone's Back key, which no desktop key reports: one press of Esc is one
	 * press of Back, so the screen that Back opens doesn't take the same press as its own Back.
	 */
	public static Input escapeIsBack(final Input window)
	{
		final boolean[] escapeWasDown = { false };
		return (Input)Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
			(proxy, method, arguments) -> {
				if(method.getName().equals("isKeyPressed") && (Integer)arguments[0] == Keys.BACK)
				{
					boolean escapeDown = window.isKeyPressed(Keys.ESCAPE);
					boolean back = escapeDown && !escapeWasDown[0];
					escapeWasDown[0] = escapeDown;
					return back;
				}
				try
				{
					return method.invoke(window, arguments);
				}
				catch(InvocationTargetException e)
				{
					throw e.getCause();
				}
			});
	}
}
