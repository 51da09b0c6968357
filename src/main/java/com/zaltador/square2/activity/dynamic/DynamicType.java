/*
 * Names the three feed scopes the type switch popup can select.
 */
package com.zaltador.square2.activity.dynamic;

public enum DynamicType
{
	Whole, City, Follow
}
