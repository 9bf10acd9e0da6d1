/*
 * Callback contract: a back-handling method and a key-code delivery method.
 */
package soltaren.amharic.message.keyboard;

public interface PopUpKeyListener {
	public void backhandle();

	public void fireChar(int primaryCode, int[] keyCodes);
}
