/*
 * Callback a host implements to receive the picked theme index.
 */
package com.zenratia.real.drum.hologram;

public interface ThemeSelectionListener {
	public void onThemeSelect(int theme);
}
