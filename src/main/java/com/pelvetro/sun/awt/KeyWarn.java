/*
 * Shows a modal dialog telling the user a license key is needed for the named product, with a
 * title that includes the user.name system property. The constructor stacks four labels and an OK
 * button in an inner grid bag panel, packs the dialog, then positions it over the owner frame, or
 * in the middle of the screen when that frame is not visible. go makes it visible, which blocks
 * the caller until the dialog is disposed, and OK disposes it.
 */
package com.pelvetro.sun.awt;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class KeyWarn extends JDialog implements ActionListener
{
	private JButton m_ok = new JButton("OK");

	public KeyWarn(JFrame jframe, String sLicenseName)
	{
		super(jframe, "License Key" + " on " + System.getProperty("user.name"), true);

        setBackground(new Color(0xff,0xe8,0xe8));
        // sets grid bag layout for the frame's content pane
		getContentPane().setLayout (new GridBagLayout ());

        // grid bag layout for the interior of the keycheck window
        JPanel jp = new JPanel();
        jp.setLayout(new GridBagLayout());
        
		// Row counter, post-incremented for each add so the rows stack in the order written.
		int y = 0;
        // adds text line 1 (alert/warning text)
        GraphicsX.gbAdd (jp, makeLabel("License Key Usage Error", 36, null), 0, y++, "x1");
        // adds text line 2 (purchase text)
        GraphicsX.gbAdd (jp, makeLabel("You need to purchase a valid License Key to use " + sLicenseName, 16, null), 0, y++, "x1");
        // adds text line 3 (product support text)
        GraphicsX.gbAdd (jp, makeLabel("Please contact us if you have any questions", 16, Color.blue), 0, y++, "x1t30");
 		GraphicsX.gbAdd (jp, makeLabel("http://www.vendor.example - support@vendor.example", 12, Color.blue), 0, y++, "x1b36");
       
        // sets keycheck window button
        GraphicsX.gbAdd (jp, m_ok, 0, y++, "x1a6");
       
        // adds keycheck window panel to the content pane (bottom, left, right, top)
        GraphicsX.gbAdd (getContentPane(), jp, 0, 0, "b5l5r5t5");

		m_ok.addActionListener (this);
		// Packing first gives the dialog its real size, which the centering arithmetic reads
		// through size().
		pack ();
		centerOverParent();
	}

	public void go()
	{
		setVisible(true);
	}

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == m_ok) dispose();
	}

	public boolean handleEvent (Event e)
	{
		// The old-style window-destroy event also disposes the dialog before normal handling
		// continues.
		if (e.id == Event.WINDOW_DESTROY)dispose ();
		return super.handleEvent (e);
	}
	
    private JLabel makeLabel(String str, int size, Color c)
    {
        JLabel l = new JLabel(str);
        l.setFont(new Font("Helvetica",Font.PLAIN,size));
        if (c != null)
            l.setForeground(c);
        return l;
    }

    //--------------------------------------------------------------------------
    // centerOverParent
    //--------------------------------------------------------------------------
    public void centerOverParent()
    {
        // The cast requires the owner to be a Frame, which the JFrame passed to the constructor
        // is.
        Frame parent = (Frame)getParent();
        if (parent.isVisible())
        {
            Dimension sz = parent.getSize();
            Point pt = parent.getLocation();
            center(new Point(pt.x+sz.width/2, pt.y+sz.height/2));
        }
        else
            centerOnScreen();
    }

    //--------------------------------------------------------------------------
    // center on passed point offset by percentage from corner of component
    //--------------------------------------------------------------------------
    public void center( Point point, Point percent )
    {
        Dimension screen = getToolkit().getScreenSize();
        Dimension size = size();
        // Places the dialog so the point lies the given percent of its width and height from its
        // top-left corner, clamped to keep it on screen: a 400-wide dialog centered at 50% on x
        // 100 would start at -100 and is moved to 0.
        move(Math.max(0,Math.min(screen.width-size.width, point.x - (size.width*percent.x) / 100)),
            Math.max(0,Math.min(screen.height-size.height, point.y - (size.height*percent.y) / 100)));
    }

    //--------------------------------------------------------------------------
    // center on passed point
    //--------------------------------------------------------------------------
    public void center( Point point )
    {
        // A null point leaves the dialog where it is.
        if (point != null)
            center( point, new Point(50,50) );
    }

    //--------------------------------------------------------------------------
    // centerOnScreen
    //--------------------------------------------------------------------------
    public void centerOnScreen()
    {
        Dimension screen = getToolkit().getScreenSize();
        move( ( screen.width - size().width ) / 2, ( screen.height - size().height ) / 2 );
    }
}
