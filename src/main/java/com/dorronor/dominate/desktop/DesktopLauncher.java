package com.dorronor.dominate.desktop;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.dorronor.dominate.DominateGame;
import com.dorronor.dominate.Network;
import com.dorronor.dominate.stubs.InterstitialAdStandIn;
import com.dorronor.dominate.stubs.PlayServicesStandIn;
import com.dorronor.dominate.stubs.ToolsStandIn;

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
		new LwjglApplication(new DominateGame(), config);
	}
}
