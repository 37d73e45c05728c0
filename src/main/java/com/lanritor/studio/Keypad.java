package com.lanritor.studio;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.m;

import java.util.ArrayList;

/**
 * The on-screen keypad: a cross of Up, Down, Left and Right at the bottom left and Fire at the
 * bottom right, laid over the game view. main's onTouchEvent finds the button under each finger
 * and presses or releases it.
 */
public class Keypad
{
	public boolean visible = true;
	public ArrayList<KeyButton> buttons = new ArrayList<KeyButton>();

	public Keypad(Context context, FrameLayout layout)
	{
		// Buttons are squares of 56 dp, with a margin of 16 dp from the screen's edges.
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (56 * density);
		int margin = (int) (16 * density);

		// At density 2, size is 112 and margin 32. Up is then 144 px from the left and 256 from
		// the bottom, Down 144 and 32, Left 32 and 144, and Right 256 and 144, so the middle cell
		// of the cross stays empty.
		addButton(context, layout, "Up", KeyEvent.KEYCODE_DPAD_UP, Gravity.LEFT, margin + size, margin + 2 * size, size);
		addButton(context, layout, "Left", KeyEvent.KEYCODE_DPAD_LEFT, Gravity.LEFT, margin, margin + size, size);
		addButton(context, layout, "Right", KeyEvent.KEYCODE_DPAD_RIGHT, Gravity.LEFT, margin + 2 * size, margin + size, size);
		addButton(context, layout, "Down", KeyEvent.KEYCODE_DPAD_DOWN, Gravity.LEFT, margin + size, margin, size);
		// Fire is placed from the right edge, level with Left and Right.
		addButton(context, layout, "Fire", KeyEvent.KEYCODE_DPAD_CENTER, Gravity.RIGHT, margin, margin + size, size);
	}

	// The button is placed from the bottom corner on the given side: side is the distance from
	// that side's edge and bottom the distance from the bottom edge.
	private void addButton(Context context, FrameLayout layout, String label, int keyCode, int gravity, int side, int bottom, int size)
	{
		KeyButton button = new KeyButton(context, label, keyCode);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | gravity);
		// FrameLayout reads only the margin on the gravity's side, so setting both serves buttons
		// on either side.
		params.leftMargin = params.rightMargin = side;
		params.bottomMargin = bottom;
		layout.addView(button, params);
		buttons.add(button);
	}

	public void show()
	{
		setVisible(true);
	}

	public void hide()
	{
		setVisible(false);
	}

	private void setVisible(boolean visible)
	{
		this.visible = visible;
		// INVISIBLE keeps each button's size and place in the layout.
		for (KeyButton button : buttons)
			button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public static class KeyButton extends TextView
	{
		public int touchX, touchY;
		// -1 while no pointer holds the button.
		public int pointerIndex = -1;

		private final int keyCode;
		private boolean keyDown = false;

		public KeyButton(Context context, String label, int keyCode)
		{
			super(context);
			this.keyCode = keyCode;
			setText(label);
			setTextColor(Color.WHITE);
			setGravity(Gravity.CENTER);
			// Not clickable, so that touches reach the activity, which does the hit test.
			setClickable(false);
			showState();
		}

		/**
		 * This only records the state; the engine hears of it and the colour changes only when
		 * updateKey is called.
		 */
		public void setKeyDown(boolean down)
		{
			keyDown = down;
		}

		/** Sends the key's state to the engine and shows it. */
		public void updateKey()
		{
			// This sends on every call, even when the state has not changed.
			m.p(4, keyCode, keyDown ? 1 : 0); // MSG_KEY
			showState();
		}

		// Dark grey while up, blue while down; the white label reads on both.
		private void showState()
		{
			setBackgroundColor(keyDown ? Color.rgb(30, 90, 200) : Color.DKGRAY);
		}
	}
}
