package com.almevia.adapter;

public final class R {

	/**
	 * Don't let anyone instantiate this class
	 */
	private R(){}
}
