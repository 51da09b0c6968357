/*
 * Two values, Selected and Cancle, for a button's selection state.
 */
package com.zaltador.square2;

public enum ButtonSelectState {
	Selected,
	Cancle
}
