/*
 * Builds a message box: a group holding one table with a nine-patch background. The constructor
 * adds the message label first and then the optional button, both in black text at the given font
 * size. Subclasses add more rows with addRow and make matching buttons with makeButton. makeButton
 * reads mFontSize, so that field has to be set before any button is made.
 */
package com.dorronor.dominate.Controls;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.dorronor.dominate.Util;

/**
 * A message box centred on the stage's origin, with an optional button. A null message shows the
 * button alone.
 */
public class Popup extends Group
{
	private Table mTable = new Table();
	/**
	 * Kept so that buttons made after construction, such as a subclass's, use the same size as the
	 * message.
	 */
	private int mFontSize;

	public Popup(String message, int fontSize)
	{
		this(message, null, fontSize, null);
	}

	public Popup(String message, String buttonText, int fontSize, ClickListener listener)
	{
		// Set before any row is built, because makeButton reads it.
		mFontSize = fontSize;
		NinePatch n = new NinePatch(new Texture(Gdx.files.internal("textures/popup.png")), 8, 8, 8, 8);
		mTable.setBackground(new NinePatchDrawable(n));
		addActor(mTable);
		if(message != null)
		{
			LabelStyle ls = new LabelStyle();
			ls.font = Util.GetFont(fontSize);
			ls.fontColor = new Color(0f, 0f, 0f, 1f);
			addRow(new Label(message, ls));
		}
		if(buttonText != null)
		{
			addRow(makeButton(buttonText, listener));
		}
	}

	protected TextButton makeButton(String text, ClickListener listener)
	{
		TextButtonStyle buttonStyle = new TextButtonStyle();
		buttonStyle.font = Util.GetFont(mFontSize);
		buttonStyle.fontColor = new Color(0f, 0f, 0f, 1f);
		TextButton button = new TextButton(text, buttonStyle);
		button.addListener(listener);
		return button;
	}

	/**
	 * Adds a row under the others and centres the grown box on the origin again.
	 */
	protected void addRow(Actor actor)
	{
		mTable.add(actor).pad(10, 20, 10, 20);
		mTable.row();
		mTable.pack();
		// Example: a table 300 wide and 100 high puts the group at (-150, -50), so the box spans
		// -150..150 by -50..50 around the origin.
		setX(-mTable.getWidth() / 2);
		setY(-mTable.getHeight() / 2);
	}
}
