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
		new LwjglApplication(new DominateGame(), config).postRunnable(() -> {
			// The screens poll the phone's Back key, which no desktop key reports: Esc is Back.
			final Input window = Gdx.input;
			Gdx.input = (Input)Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[] { Input.class },
				(proxy, method, arguments) -> {
					if(method.getName().equals("isKeyPressed") && (Integer)arguments[0] == Keys.BACK)
					{
						return window.isKeyPressed(Keys.ESCAPE);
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
		});
	}
}
