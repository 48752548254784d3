/*
 * Root libGDX Game that loads the shared texture atlas at startup and switches among menu, login,
 * board-selection and game screens. Static fields hold values reachable from anywhere: TexAtlas,
 * which Board reads for its grid_square region, so it must be loaded before any Board is built;
 * the virtual screen size; the platform service interfaces; and the user ID. Each set...Screen
 * method builds a new screen around this game, so returning to a screen starts it afresh.
 */
package com.dorronor.dominate;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.dorronor.dominate.Interfaces.IDonate;
import com.dorronor.dominate.Interfaces.IInterstitialAd;
import com.dorronor.dominate.Interfaces.IPlayServices;
import com.dorronor.dominate.Interfaces.ISaveData;
import com.dorronor.dominate.Interfaces.ITools;
import com.dorronor.dominate.Screens.BoardSelect;
import com.dorronor.dominate.Screens.CreateGameMenu;
import com.dorronor.dominate.Screens.HowToPlay;
import com.dorronor.dominate.Screens.LoginMenu;
import com.dorronor.dominate.Screens.MainGame;
import com.dorronor.dominate.Screens.MainMenu;
import com.dorronor.dominate.Screens.RegisterMenu;
import com.dorronor.dominate.Screens.Settings;

public class DominateGame extends Game
{
	public static TextureAtlas TexAtlas;
	public static int VIRTUAL_WIDTH = 1280;
	public static int VIRTUAL_HEIGHT = 768;
    public static IInterstitialAd AdControl;
	public static IDonate DonateControl;
    public static IPlayServices PlayServiceControl;
    public static ITools Tools;
    public static ISaveData SaveControl;
    public static String userID = "";

    @Override
    public void create()
    {
        // Loaded before the first screen is set, since Board reads regions from it.
        TexAtlas = new TextureAtlas(Gdx.files.internal("textures/dominate.pack"));
        setMainMenuScreen();
		
    }

	@Override
	public void dispose()
    {
		// Releases the atlas textures; TexAtlas cannot be used after this.
		TexAtlas.dispose();
	}
	
	public void setLoginScreen()
	{
		setScreen(new LoginMenu(this));
	}
	
	public void setRegisterScreen()
	{
		setScreen(new RegisterMenu(this));
	}
	
	public void setMainMenuScreen()
	{
		setScreen(new MainMenu(this));
	}
	
	public void setSettingsScreen()
	{
		setScreen(new Settings(this));
	}
	
	public void setHowToPlayScreen()
	{
		setScreen(new HowToPlay(this));
	}
	
	public void setBoardSelectScreen(boolean singlePlayer)
	{
		setScreen(new BoardSelect(this, singlePlayer));
	}
	
	/**
	 * Maps the three modes onto MainGame arguments: a CPU game passes 1 and true, a local game 2
	 * and true, and any other game 2 and false. isLocal is ignored when isCPU is true.
	 */
	public void setGameScreen(boolean isLocal, boolean isCPU, String currentBoard, MainGame.Difficulty difficulty)
	{
		if(isCPU)
		{
			setScreen(new MainGame(this, 1, true, currentBoard, difficulty));
		}
		else
		{
			if(isLocal)
			{
				setScreen(new MainGame(this, 2, true, currentBoard, difficulty));
			}else
			{
				setScreen(new MainGame(this, 2, false, currentBoard, difficulty));
			}
		}
	}
	
	public void setCreateGameScreen()
	{
		setScreen(new CreateGameMenu(this));
	}
}
