package com.dorronor.dominate;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.utils.IntMap;

public class Util
{
	private static IntMap<BitmapFont> mFonts = new IntMap<BitmapFont>();

	/**
	 * libGDX's built-in font scaled to a line height of about size pixels, one font per size.
	 */
	public static BitmapFont GetFont(int size)
	{
		BitmapFont font = mFonts.get(size);
		if(font == null)
		{
			font = new BitmapFont();
			font.setScale(size / font.getLineHeight());
			mFonts.put(size, font);
		}
		return font;
	}
}
