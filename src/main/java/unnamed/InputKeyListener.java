/*
 * Text key listener for the input field. Enter calls the activity's closeInput(true) instead of
 * inserting a line break, and every other key edits the text as plain text. The input type is
 * stored here and reported through getInputType.
 */
package unnamed;

import android.text.Editable;
import android.text.method.TextKeyListener;
import android.view.KeyEvent;
import android.view.View;

import com.ZalnoRex.UltimateFun.UltimateFun;

/**
 * Key listener of the text input field: Enter applies the input, other keys edit it as plain
 * text. The keyboard follows the level's input type.
 */
public final class InputKeyListener extends TextKeyListener
{
	final UltimateFun fun;
	private int inputType;

	public InputKeyListener(UltimateFun fun)
	{
		// Capitalize.NONE leaves letters as typed, and false turns off auto-text.
		super(TextKeyListener.Capitalize.NONE, false);
		this.fun = fun;
	}

	public void setInputType(int type)
	{
		inputType = type;
	}

	@Override
	public int getInputType()
	{
		return inputType;
	}

	@Override
	public boolean onKeyDown(View view, Editable content, int keyCode, KeyEvent event)
	{
		// Enter is consumed, so it never reaches the text as a new line.
		if (keyCode == KeyEvent.KEYCODE_ENTER)
		{
			fun.closeInput(true);
			return true;
		}
		return super.onKeyDown(view, content, keyCode, event);
	}
}
