package com.almevia.platform;

/** Taps on the saved accounts drop-down (DropdownAdapter). */
interface DropdownListCallback {
	void chooseCallback(String account, String pwd);

	void deleteCallback(String account, int position);
}
