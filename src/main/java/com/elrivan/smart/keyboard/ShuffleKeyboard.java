/*
 * Drives an on-screen keyboard whose digit and letter keys get a new random order each time their
 * layout is shown. It loads a letter layout and a symbol layout from XML resources and binds them
 * to a KeyboardView found in the activity. It hands key events to KeyboardActionHandler, which
 * edits the attached field and calls back into the shuffle, caps and hide methods. The handler
 * reads the field, view, letter layout and symbolsOn flag directly, so those stay package-visible.
 * The shuffled digit layout is shown first.
 */
package com.elrivan.smart.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.elrivan.smart.util.ResourceUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 按键随机排列的软键盘.
 */
public final class ShuffleKeyboard {

	private static final String LETTER_CHARS = "abcdefghijklmnopqrstuvwxyz";
	
	private Activity activity;
	private Context context;
	EditText inputField;
	public boolean symbolsOn = false;
	public boolean capsOn = false;
	KeyboardView keyboardView;
	private Keyboard symbolKeys;
	Keyboard letterKeys;
	
	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardActionHandler(this);
	
	/**
	 * Matches when the lowercased label occurs anywhere in a-z as a substring, so "q" and "Q"
	 * match. An empty label also matches, because indexOf of "" is 0.
	 */
	static boolean isLetter(String label) {
		return LETTER_CHARS.indexOf(label.toLowerCase()) >= 0;
	}

	/**
	 * @param et to attach to
	 */
	public ShuffleKeyboard(final Activity activity, final Context context, final EditText et) {
		this.activity = activity;
		this.context = context;
		this.inputField = et;
		
		// Both layouts are looked up by resource name. The same Keyboard objects are then
		// relabelled in place on every shuffle, not rebuilt.
		letterKeys = new Keyboard(context, ResourceUtil.getResourceId(activity, "xml", "qwerty"));
		symbolKeys = new Keyboard(context, ResourceUtil.getResourceId(activity, "xml", "symbols"));
	
		keyboardView = (KeyboardView) activity.findViewById(ResourceUtil.getResourceId(activity.getApplication(), "id", "keyboard_view"));
		// 数字键盘随机排列
		shuffleDigits();
		
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(actionListener);
	}

	/**
	 * 切换字母键的大小写.
	 */
	final void toggleCaps() {
		// Moves each letter key between cases by changing its label and its first code by 32, the
		// ASCII gap between cases, e.g. 'a' 97 becomes 'A' 65 and back.
		List<Keyboard.Key> keys = letterKeys.getKeys();
		if (capsOn) {
			capsOn = false;
			for (Keyboard.Key key : keys) {
				if (key.label != null && isLetter(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0] = key.codes[0] + 32;
				}
			}
			return;
		}
		capsOn = true;
		for (Keyboard.Key key : keys) {
			if (key.label != null && isLetter(key.label.toString())) {
				key.label = key.label.toString().toUpperCase();
				key.codes[0] = key.codes[0] - 32;
			}
		}
	}

	/**
	 * 随机排列0~9的数字按键.
	 */
	final void shuffleDigits() {
		List<Keyboard.Key> digitKeys = new ArrayList<Keyboard.Key>();
		List<Keyboard.Key> keys = symbolKeys.getKeys();
		
	    for (int i = 0; i < keys.size(); i++) {
	      // Only keys labelled with a digit take part; the other symbol keys keep their place.
	      if (keys.get(i).label != null &&
	          "0123456789".indexOf(keys.get(i).label.toString()) >= 0) {
	        digitKeys.add(keys.get(i));
	      }
	    }

	    // shuffle the digits
	    int numKeys = digitKeys.size();
	    List<KeyCodeLabel> shuffledPool = new ArrayList<KeyCodeLabel>();
	    LinkedList<KeyCodeLabel> keyPool = new LinkedList<KeyCodeLabel>();
	    
	    for (int i = 0; i < numKeys; i++) {
	    	// Pool entry i pairs ASCII code 48+i with label i, so 0 maps to 48 and 9 to 57. The
	    	// codes stay digit codes only while the layout has at most ten digit keys.
	    	keyPool.add(new KeyCodeLabel(48 + i, i + ""));
	    }

	    Random rand = new Random();
	    // Draws without replacement: step i picks a random index among the numKeys-i entries still
	    // in the pool and removes it. With ten keys the first draw is from 0-9 and the second from
	    // 0-8, giving a random permutation.
	    for (int i = 0; i < numKeys; i++) {
	    	int j = rand.nextInt(numKeys-i);
	    	shuffledPool.add(new KeyCodeLabel(keyPool.get(j).getCode(), keyPool.get(j).getLabel()));
	    	keyPool.remove(j);
	    }
	    
	    // The permutation is written onto the keys in layout order, changing both what each key
	    // shows and the code onKey receives.
	    for (int i = 0; i < digitKeys.size(); i++) {
	    	digitKeys.get(i).label = shuffledPool.get(i).getLabel();
	    	digitKeys.get(i).codes[0] = shuffledPool.get(i).getCode();
	    }
	    // Setting the layout on the view shows the digits with their new labels.
	    keyboardView.setKeyboard(symbolKeys);
	}

	/**
	 * 随机排列a~z的字母按键并切换到字母键盘.
	 */
	final void shuffleLetters() {
		List<Keyboard.Key> alphaKeys = new ArrayList<Keyboard.Key>();
		List<Keyboard.Key> keys = letterKeys.getKeys();

	    for (int i = 0; i < keys.size(); i++) {
	      if (keys.get(i).label != null && isLetter(keys.get(i).label.toString())) {
	        alphaKeys.add(keys.get(i));
	      }
	    }

	    int numKeys = alphaKeys.size();
	    List<KeyCodeLabel> shuffledPool = new ArrayList<KeyCodeLabel>();
	    LinkedList<KeyCodeLabel> keyPool = new LinkedList<KeyCodeLabel>();

	    for (int i = 0; i < numKeys; i++) {
	    	// Letter pool: code 97+i with the label of that character, 'a' to 'z' for 26 keys.
	    	// Labels and codes are written lowercase here.
	    	keyPool.add(new KeyCodeLabel(97 + i, "" + (char) (97 + i)));
	    }

	    Random rand = new Random();
	    // Same draw without replacement as in the digit shuffle.
	    for (int i = 0; i < numKeys; i++) {
	    	int j = rand.nextInt(numKeys - i);
	    	shuffledPool.add(new KeyCodeLabel(keyPool.get(j).getCode(), keyPool.get(j).getLabel()));
	    	keyPool.remove(j);
	    }

	    for (int i = 0; i < alphaKeys.size(); i++) {
	    	alphaKeys.get(i).label = shuffledPool.get(i).getLabel();
	    	alphaKeys.get(i).codes[0] = shuffledPool.get(i).getCode();
	    }
	    keyboardView.setKeyboard(letterKeys);
	}

	/**
	 * 显示键盘.
	 */
	public final void show() {
		int visibility = keyboardView.getVisibility();
		// Both GONE and INVISIBLE count as hidden.
		if (visibility == View.GONE || visibility == View.INVISIBLE) {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏键盘.
	 */
	public final void hide() {
		if (keyboardView.getVisibility() == View.VISIBLE) {
			// INVISIBLE keeps the view's space in the layout, unlike GONE.
			keyboardView.setVisibility(View.INVISIBLE);
		}
	}
}
