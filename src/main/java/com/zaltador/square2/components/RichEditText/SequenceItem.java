/*
 * Value object for one chip, with equality keyed on its target rather than its position, so the
 * same group or user can be found among the chips.
 */
package com.zaltador.square2.components.RichEditText;

import java.io.Serializable;

/**
 * The value behind one chip of a SequenceGroup, kept as the chip view's tag.
 * id is a row position or TagStaticParams.UserInputTagId, other the group or user id,
 * canRemove true for a group and false for a user.
 */
public class SequenceItem implements Serializable {

	private static final long serialVersionUID = 2386158841713295730L;

	public String id;

	public String name;

	public String other;

	public Object tag;

	public int position;

	public boolean canRemove = true;

	/**
	 * Two items are the same target when other and canRemove match; without other the name is
	 * compared. id is only a row position, so it is left out.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SequenceItem))
			return false;
		SequenceItem item = (SequenceItem) o;
		if (canRemove != item.canRemove)
			return false;
		// If either side has other set, both must have it and it must match, so an item with only
		// a name never equals one that has other.
		if (other != null || item.other != null)
			return other != null && other.equals(item.other);
		return name == null ? item.name == null : name.equals(item.name);
	}

	@Override
	public int hashCode() {
		// Uses the same key as equals, so equal items hash alike. Example: two items with other
		// "42" and canRemove false match whatever their names.
		String key = other != null ? other : name;
		return (key == null ? 0 : key.hashCode()) * 31 + (canRemove ? 1 : 0);
	}
}
