package com.pelvetro.awt.datatransfer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

/** 
	Text access to the system clipboard.
*/  

public class Clipboard {

	private Clipboard() {}

	/** @return the clipboard text, or null if the clipboard holds no text */
	public static String getString() {
		try {
			Transferable t = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
			if (t != null && t.isDataFlavorSupported(DataFlavor.stringFlavor))
				return (String) t.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e) {
		}
		return null;
	}

	public static void setString(String text) {
		try {
			StringSelection s = new StringSelection(text);
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(s, s);
		} catch (Exception e) {
		}
	}
}
