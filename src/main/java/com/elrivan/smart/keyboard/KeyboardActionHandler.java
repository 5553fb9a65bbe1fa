/*
 * Turns key presses from the shuffled keyboard into edits of the owner's input field, using the
 * field's selection start as the cursor. Layout keys call back into the owner to toggle caps,
 * switch between the reshuffled letter and digit layouts, or hide the view. The cursor-move and
 * clear codes change the field directly, and any other code is inserted as a character.
 */
package com.elrivan.smart.keyboard;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;

final class KeyboardActionHandler implements KeyboardView.OnKeyboardActionListener {
  final ShuffleKeyboard owner;

  KeyboardActionHandler(ShuffleKeyboard owner) {
    this.owner = owner;
  }

  @Override
  public void onKey(int primaryCode, int[] keyCodes) {
    Editable editable = owner.inputField.getText();
    int start = owner.inputField.getSelectionStart();

    if (primaryCode == Keyboard.KEYCODE_CANCEL) {
      owner.hide();
    } else if (primaryCode == Keyboard.KEYCODE_DELETE) {
      // Deletes the character before the cursor; at position 0 or on empty text nothing happens.
      if (editable != null && editable.length() > 0 && start > 0) {
        editable.delete(start - 1, start);
      }
    } else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
      // when shift key is pressed, switch between lower and capital letter
      owner.toggleCaps();
      // Setting the letter layout again shows it with the labels toggleCaps just rewrote.
      owner.keyboardView.setKeyboard(owner.letterKeys);
    } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
      // when letter / symbol is pressed, switch between letters and symbols
      if (owner.symbolsOn) {
        owner.symbolsOn = false;
        owner.shuffleLetters();
      } else {
        owner.symbolsOn = true;
        owner.shuffleDigits();
      }
    } else if (primaryCode == 57419) {
      // move left
      start = owner.inputField.getSelectionStart() - 1;
      if (start >= 0) {
        owner.inputField.setSelection(start);
      }
    } else if (primaryCode == 57421) {
      // move right
      start = owner.inputField.getSelectionStart() + 1;
      // The end of the text is a valid cursor position, hence <= rather than <.
      if (start <= editable.length()) {
        owner.inputField.setSelection(start);
      }
    } else if (primaryCode == -7) {
      // clear all text in input field
      editable.clear();
    } else {
      // Codes written by the shuffle and caps methods are ASCII, e.g. 97 inserts "a" at the
      // cursor.
      editable.insert(start, Character.toString((char) primaryCode));
    }
  }

  @Override
  public void onPress(int primaryCode) {
  }

  @Override
  public void onRelease(int primaryCode) {
  }

  @Override
  public void onText(CharSequence text) {
  }

  @Override
  public void swipeLeft() {
  }

  @Override
  public void swipeRight() {
  }

  @Override
  public void swipeDown() {
  }

  @Override
  public void swipeUp() {
  }
}
