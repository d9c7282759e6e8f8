package com.pelvetro.awt;

import java.awt.List;

/** 
	AWT List with helpers to add several items, delete and move an item.
*/  

public class MyList extends List {

	public MyList(int rows) {
		super(rows);
	}

	public void add(String[] items) {
		for (int i = 0; items != null && i < items.length; i++)
			add(items[i]);
	}

	/** Delete the item and select the one now at its place (or the last one). */
	public void myDelItem(int index) {
		if (index < 0 || index >= getItemCount())
			return;
		remove(index);
		int count = getItemCount();
		if (count > 0)
			select(Math.min(index, count - 1));
	}

	/** Move the item by delta places (-1 up, 1 down) and keep it selected. */
	public void moveItem(int index, int delta) {
		int to = index + delta;
		if (index < 0 || index >= getItemCount() || to < 0 || to >= getItemCount())
			return;
		String item = getItem(index);
		remove(index);
		add(item, to);
		select(to);
	}
}
