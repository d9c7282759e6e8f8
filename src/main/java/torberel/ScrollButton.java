/*
 * A JPanel that acts as a rounded push button: a mouse listener keeps hover and press flags,
 * repaints on each change, and on release notifies the registered action listeners through
 * UiUtil.postAction. paintComponent uses the flags to choose one of three gradients inside a
 * rounded outline, and setTitle replaces the label that the button shows.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.RoundRectangle2D;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

class ScrollButton extends JPanel
{
	private Vector listeners=new Vector();
	boolean bIn=false;
	boolean bPress=false;
	final PingHistoryPlotView owner;

	ScrollButton(PingHistoryPlotView owner,String title)
	{
		super();
		this.owner=owner;
		addMouseListener(new MouseListener()
		{
			public void mouseClicked(MouseEvent arg0) {}
			public void mouseEntered(MouseEvent arg0)
			{
				bIn=true;
				repaint();
			}
			public void mouseExited(MouseEvent arg0)
			{
				bIn=false;
				repaint();
			}
			public void mousePressed(MouseEvent arg0)
			{
				bPress=true;
				repaint();
			}
			public void mouseReleased(MouseEvent arg0)
			{
				// The action fires before bPress is cleared, so the button is still drawn pressed
				// while the listeners are posted to.
				fireAction();
				bPress=false;
				repaint();
			}
		});

		setLayout(new GridBagLayout());
		setTitle(title);
	}

	public void setTitle(String title)
	{
		// Removes the previous label first, so that repeated calls swap the text instead of
		// stacking labels.
		removeAll();

		JLabel l=new JLabel(title);
		l.setFont(new Font("Dialog",Font.BOLD,10));
		l.setOpaque(false);

		l.setForeground(new Color(112,106,185));
		GraphicsX.gbAdd(this,l,0,0,"x1y1f3l5r5b2");
	}

	public void fireAction()
	{
		ActionEvent evt=new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"");
		UiUtil.postAction(listeners,evt);
	}

	public void addActionListener(ActionListener l)
	{
		listeners.add(l);
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int w=getSize().width;
		int h=getSize().height;

		GraphicsX.setAntiAliasing(g,true);

		Color[] colour=null;
		int[] pos=new int[]{0,h};
		if(bPress)
		{
			// The gradient stops run along the height with a hard step at three quarters; for h=20
			// they fall at 0, 15, 16 and 20.
			pos=new int[]{0,h*3/4,h*3/4+1,h};
			colour=new Color[]{new Color(0xfed364),new Color(0xfb8c3c),new Color(0xffac42),new Color(0xffbd69)};
		}
		else if(bIn)
		{
			pos=new int[]{0,h*3/4,h*3/4+1,h};
			colour=new Color[]{new Color(0xfee17a),new Color(0xffab3f),new Color(0xffbb6e),new Color(0xffbb6e)};
		}
		else
			colour=new Color[]{new Color(0xafd2ff),new Color(0xe3efff)};

		Shape shape=g.getClip();
		// Clips to a rounded rectangle whose corner arc equals the height, so the gradient gets
		// fully rounded ends; the old clip is restored before the border is drawn.
		g.setClip(new RoundRectangle2D.Double(0,0,w-1,h-1,h,h));
		GraphicsX.gradHorz(g,h,w,pos,colour,true);
		g.setClip(shape);

		g.setColor(new Color(0x6593cf));
		g.setFont(new Font("Dialog",Font.BOLD,14));
		g.drawRoundRect(0,0,w-1,h-1,h,h);
	}
}
