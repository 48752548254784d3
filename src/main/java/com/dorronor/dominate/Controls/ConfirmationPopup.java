/*
 * Builds a popup with its message on top and, below it, a row with a Yes button and a No button,
 * each running its own listener.
 */
package com.dorronor.dominate.Controls;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

/**
 * A message with "Yes" and "No" buttons side by side.
 */
public class ConfirmationPopup extends Popup
{
	public ConfirmationPopup(String message, ClickListener yesListener, ClickListener noListener)
	{
		super(message, 40);
		Table buttons = new Table();
		buttons.add(makeButton("Yes", yesListener)).pad(0, 20, 0, 20);
		buttons.add(makeButton("No", noListener)).pad(0, 20, 0, 20);
		addRow(buttons);
	}
}
