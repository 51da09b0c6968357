/*
 * Three list-flush modes: FlushFullList, FooterAddList and HeaderAddList.
 */
package com.zaltador.square2;

public enum ListFlushType {
	FlushFullList,
	FooterAddList,
	HeaderAddList
}
