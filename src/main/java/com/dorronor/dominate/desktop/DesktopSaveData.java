package com.dorronor.dominate.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.dorronor.dominate.Interfaces.ISaveData;
import com.dorronor.dominate.Screens.MainGame;

/**
 * Settings and completed boards kept in libGDX preferences under the given name.
 */
public class DesktopSaveData implements ISaveData
{
	private static final String SOUND = "sound";
	private static final String COLOUR_BLIND = "colourBlind";

	private String mName;

	public DesktopSaveData(String name)
	{
		mName = name;
	}

	// Taken on each use, because Gdx.app only exists once the application has started.
	private Preferences prefs()
	{
		return Gdx.app.getPreferences(mName);
	}

	@Override
	public boolean isColorBlindMode()
	{
		return prefs().getBoolean(COLOUR_BLIND, false);
	}

	@Override
	public void setColorBlindMode(boolean colorBlind)
	{
		prefs().putBoolean(COLOUR_BLIND, colorBlind);
		prefs().flush();
	}

	@Override
	public boolean isSoundOn()
	{
		return prefs().getBoolean(SOUND, true);
	}

	@Override
	public void setSound(boolean on)
	{
		prefs().putBoolean(SOUND, on);
		prefs().flush();
	}

	@Override
	public MainGame.Difficulty getBoardComplete(String board)
	{
		if(!prefs().contains(board))
		{
			return null;
		}
		return MainGame.Difficulty.valueOf(prefs().getString(board));
	}

	/**
	 * A board completed on HARD stays HARD.
	 */
	@Override
	public void saveBoardComplete(String board, MainGame.Difficulty diff)
	{
		if(getBoardComplete(board) != MainGame.Difficulty.HARD)
		{
			prefs().putString(board, diff.name());
			prefs().flush();
		}
	}
}
