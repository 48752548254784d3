package com.dorronor.dominate;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Scaling;

/**
 * One square of the board at grid position (xPos, yPos). It is empty, owned by a player or
 * blocked, and an empty square can carry a Grow or Jump mark, shown as a green or purple tint.
 */
public class GridSquare extends Image
{
	public enum MoveType
	{
		Unavailable, Grow, Jump
	}

	private static final Color GROW_TINT = new Color(0.4f, 1f, 0.4f, 1f);
	private static final Color JUMP_TINT = new Color(0.8f, 0.4f, 1f, 1f);

	private TextureRegionDrawable mEmptyTexture;
	private int mXPos;
	private int mYPos;
	private int mOwner = 0;
	private boolean mBlocked = false;
	private MoveType mMoveAvailable = MoveType.Unavailable;

	public GridSquare(TextureRegion texture, Scaling scaling, int x, int y)
	{
		super(new TextureRegionDrawable(texture), scaling);
		mEmptyTexture = (TextureRegionDrawable)getDrawable();
		mXPos = x;
		mYPos = y;
	}

	public int xPos()
	{
		return mXPos;
	}

	public int yPos()
	{
		return mYPos;
	}

	/**
	 * Unavailable always clears the mark. Grow and Jump are only taken by an empty square. Returns
	 * whether the mark was taken.
	 */
	public boolean setPossibleMove(MoveType move)
	{
		if(move == MoveType.Unavailable)
		{
			mMoveAvailable = move;
			setColor(Color.WHITE);
			return true;
		}
		if(!isEmpty())
		{
			return false;
		}
		mMoveAvailable = move;
		setColor(move == MoveType.Grow ? GROW_TINT : JUMP_TINT);
		return true;
	}

	public MoveType moveAvailable()
	{
		return mMoveAvailable;
	}

	/**
	 * Only a marked square takes a piece; the mark is cleared.
	 */
	public boolean placePiece(int playerId, TextureRegion tile)
	{
		if(mMoveAvailable == MoveType.Unavailable)
		{
			return false;
		}
		setPossibleMove(MoveType.Unavailable);
		mOwner = playerId;
		setDrawable(new TextureRegionDrawable(tile));
		return true;
	}

	/**
	 * Only a square some player owns changes hands.
	 */
	public void convertPiece(int playerId, TextureRegion tile)
	{
		if(isPlayed())
		{
			mOwner = playerId;
			setDrawable(new TextureRegionDrawable(tile));
		}
	}

	public void clearPiece()
	{
		mOwner = 0;
		setDrawable(mEmptyTexture);
	}

	public int ownedByPlayer()
	{
		return mOwner;
	}

	public boolean isEmpty()
	{
		return mOwner == 0 && !mBlocked;
	}

	public boolean isPlayed()
	{
		return mOwner != 0;
	}

	public void blockSquare()
	{
		mBlocked = true;
		setVisible(false);
	}
}
