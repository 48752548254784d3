package com.dorronor.dominate;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * One of the two sides: a person on this device, a CPU, or an opponent over the network.
 */
public class Player
{
	private int mId;
	private String mName;
	private Sound mSound;
	private TextureRegion mTile;
	private boolean mCPU = false;
	private boolean mNetworkPlayer = false;
	private int mMoveCount = 0;

	public Player(int id, String name, Sound sound)
	{
		mId = id;
		mName = name;
		mSound = sound;
	}

	public int getId()
	{
		return mId;
	}

	public void setTile(TextureRegion tile)
	{
		mTile = tile;
	}

	public TextureRegion getTile()
	{
		return mTile;
	}

	/**
	 * A CPU that takes over a network opponent's slot is no longer a network player, so its moves
	 * are not sent.
	 */
	public void makeCPU()
	{
		mCPU = true;
		mNetworkPlayer = false;
	}

	public boolean isCPU()
	{
		return mCPU;
	}

	public void makeNetworkPlayer()
	{
		mNetworkPlayer = true;
	}

	public boolean isNetworkPlayer()
	{
		return mNetworkPlayer;
	}

	public void playSound()
	{
		if(DominateGame.SaveControl.isSoundOn())
		{
			mSound.play();
		}
	}

	public void countMove()
	{
		mMoveCount++;
	}

	public int getMoveCount()
	{
		return mMoveCount;
	}

	public void dispose()
	{
		mSound.dispose();
	}
}
