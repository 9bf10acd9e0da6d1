/*
 * Hands the characters to Android's Keyboard constructor, which lays them out as keys in rows of
 * the given column count, sized by the template layout.
 */
package soltaren.amharic.message.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

/**
 * The popup keyboard: one key for each of the popup characters, laid out from a template.
 */
public class LatinKeyboard extends Keyboard {

	public LatinKeyboard(Context context, int layoutTemplateResId,
			CharSequence characters, int columns, int horizontalPadding) {
		super(context, layoutTemplateResId, characters, columns, horizontalPadding);
	}
}
