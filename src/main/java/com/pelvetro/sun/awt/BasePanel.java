package com.pelvetro.sun.awt;

import javax.swing.JPanel;

/**
 * Base class of the library's Swing panels (e.g. overlay glass panes).
 */
public class BasePanel extends JPanel {
}
