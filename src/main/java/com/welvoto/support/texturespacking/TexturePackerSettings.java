package com.welvoto.support.texturespacking;

public class TexturePackerSettings {

	public enum SizeType {
		/** The atlas starts at the first item's size and grows right or down as items need. */
		GROW_UNLIMIT
	}

	public SizeType sizeType = SizeType.GROW_UNLIMIT;

	/** Free pixels kept to the right of and below every item. */
	public int spriteSpacing = 0;
}
