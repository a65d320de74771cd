package com.welvoto.support.texturespacking;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

/**
 * Packs items into one rectangle without overlaps (binary-tree packer that grows the root).
 * Items are placed largest side first, which lets the root always grow to take the next one.
 */
public class TexturesPacker<T extends TexturePackerItem> {

	private static final class Node {
		final int x, y, w, h;
		boolean used;
		Node right, down;

		Node(int x, int y, int w, int h) {
			this.x = x;
			this.y = y;
			this.w = w;
			this.h = h;
		}
	}

	private final TexturePackerSettings settings;
	private Node root;
	private int rootWidth;
	private int rootHeight;
	private LinkedList<TexturePackedRes<T>> result = new LinkedList<TexturePackedRes<T>>();

	public TexturesPacker(TexturePackerSettings settings) {
		this.settings = settings;
	}

	public void calculate(Collection<T> items) {
		final int spacing = settings.spriteSpacing;
		ArrayList<T> sorted = new ArrayList<T>(items);
		Collections.sort(sorted, new Comparator<T>() {
			@Override
			public int compare(T a, T b) {
				int bySide = Math.max(b.getWidth(), b.getHeight()) - Math.max(a.getWidth(), a.getHeight());
				return bySide != 0 ? bySide : Math.min(b.getWidth(), b.getHeight()) - Math.min(a.getWidth(), a.getHeight());
			}
		});

		result = new LinkedList<TexturePackedRes<T>>();
		root = null;
		for (T item : sorted) {
			int w = item.getWidth() + spacing;
			int h = item.getHeight() + spacing;
			if (root == null) {
				root = new Node(0, 0, w, h);
			}
			Node node = find(root, w, h);
			if (node == null) {
				node = grow(w, h);
			}
			split(node, w, h);
			result.add(new TexturePackedRes<T>(item, node.x, node.y));
		}
		rootWidth = root == null ? 0 : root.w;
		rootHeight = root == null ? 0 : root.h;
		root = null;
	}

	public int getRootWidth() {
		return rootWidth;
	}

	public int getRootHeight() {
		return rootHeight;
	}

	public LinkedList<TexturePackedRes<T>> getResult() {
		return result;
	}

	private static Node find(Node node, int w, int h) {
		if (node == null) {
			return null;
		}
		if (node.used) {
			Node found = find(node.right, w, h);
			return found != null ? found : find(node.down, w, h);
		}
		return w <= node.w && h <= node.h ? node : null;
	}

	private static void split(Node node, int w, int h) {
		node.used = true;
		node.down = new Node(node.x, node.y + h, node.w, node.h - h);
		node.right = new Node(node.x + w, node.y, node.w - w, h);
	}

	/**
	 * Widens or heightens the root by the item, keeping the root near square, and returns the free
	 * node made for it. Sorting by the largest side guarantees one of the two directions fits.
	 */
	private Node grow(int w, int h) {
		boolean canGrowDown = w <= root.w;
		boolean canGrowRight = h <= root.h;
		boolean shouldGrowRight = canGrowRight && root.h >= root.w + w;
		boolean shouldGrowDown = canGrowDown && root.w >= root.h + h;
		Node old = root;
		if (shouldGrowRight || (!shouldGrowDown && canGrowRight)) {
			root = new Node(0, 0, old.w + w, old.h);
			root.right = new Node(old.w, 0, w, old.h);
			root.down = old;
		} else {
			root = new Node(0, 0, old.w, old.h + h);
			root.right = old;
			root.down = new Node(0, old.h, old.w, h);
		}
		root.used = true;
		return find(root, w, h);
	}
}
