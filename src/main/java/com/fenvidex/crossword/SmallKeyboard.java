/*
 * On-screen QWERTY keyboard built from R.xml.qwerty that passes each key to a KeyHandler as a
 * character plus an event code. Delete and space become the platform KEYCODE_DEL and KEYCODE_SPACE
 * in both arguments. Any other key is sent as its code cast to char, with Integer.MIN_VALUE as the
 * event code. Key previews show only while a key other than delete or space is held down.
 */
package com.fenvidex.crossword;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class SmallKeyboard extends KeyboardView implements KeyboardView.OnKeyboardActionListener {

    Context context;
    
    CharSequence letters = "QWERTYUIOPASDFGHJKLZXCVBNM\b"; 
    
    KeyHandler keyHandler;
    
    public SmallKeyboard(Context context, AttributeSet attrs) {
        // This constructor leaves keyHandler null, and onKey drops every key while it stays null.
        this(context, null, attrs);
    }
	
	public SmallKeyboard(Context context, KeyHandler keyHandler, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		this.keyHandler = keyHandler;
		
		setBackgroundColor(Color.BLACK);
		
		setOnKeyboardActionListener(this);
		
		Keyboard keyboard = new Keyboard(getContext(), R.xml.qwerty);
		setKeyboard(keyboard);
		setPreviewEnabled(false);

	}
	
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onKey(int keyCode, int[] keys) {
        if (this.keyHandler != null) {
            int eventCode;
            if (keyCode == Keyboard.KEYCODE_DELETE) {
                keyCode = KeyEvent.KEYCODE_DEL;
                eventCode = KeyEvent.KEYCODE_DEL;
            } else if (keyCode == 32) {
                keyCode = KeyEvent.KEYCODE_SPACE;
                eventCode = KeyEvent.KEYCODE_SPACE;
            } else {
                // For example, a key with code 65 reaches the handler as ('A', Integer.MIN_VALUE).
                eventCode = Integer.MIN_VALUE;
            }
            this.keyHandler.onKeyEntry((char)keyCode, eventCode);
        }
    }

    @Override
    public void onPress(int keyCode) {
        if(keyCode == Keyboard.KEYCODE_DELETE) {
            setPreviewEnabled(false);
        } else if(keyCode == 32) {
            setPreviewEnabled(false);
        } else {
            setPreviewEnabled(true);
        }
    }

    @Override
    public void onRelease(int keyCode) {
        // Every release hides the preview again, whatever onPress set.
        setPreviewEnabled(false);
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeUp() {
    }
	
}
