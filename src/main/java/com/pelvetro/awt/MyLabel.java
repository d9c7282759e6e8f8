package com.pelvetro.awt;

import java.awt.Label;

/** 
	Label used for text added to a layout in place of a component.
*/  

public class MyLabel extends Label {

	public MyLabel(String text) {
		super(text);
	}
}
