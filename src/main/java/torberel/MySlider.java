/*
 * A Swing slider made of a panel with a step button at each end and a bar carrying a draggable
 * knob between them, laid out horizontally when the type is 0 and vertically otherwise. The outer
 * panel holds the value and its range. Button clicks, knob drags and bar presses all go through
 * setValue, which clamps the value and re-lays out the bar so the knob moves; fireValueChanged
 * then tells the registered listeners. Knob position and drag distance are converted using the
 * knob proportion and a value-per-pixel step taken from the bar's current size. Holding a button
 * repeats its step from a background thread.
 */
package torberel;

import com.pelvetro.sun.awt.GraphicsX;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class MySlider extends JPanel {
	/**
	 * Cross-axis thickness of the bar in pixels; the track, the tick marks and the knob are all
	 * centred within it.
	 */
	static int		m_dim   = 18;	// minimum width or hight
	/**
	 * Thickness of the drawn track; with m_dim 18 the track starts (18-6)/2 = 6 pixels in.
	 */
	static int		m_slDim   = 6;
	static int		m_ticDim= 2;
	/**
	 * Knob extent across and along the bar: a horizontal knob is 10 wide and 16 tall, a vertical
	 * one is 16 wide and 10 tall.
	 */
	static int 		m_knDimWd = 16;
	static int		m_knDimHt = 10;
	
	static Color	cLine	   = new Color(170,170,170);
	static Color cText     = new Color(102,136,204);
	static Color 	cFill 	   = Color.white;
	static Color  cFillMouseIn=  new Color(215,224,243);
	static Color	cFillMousePress=  new Color(191,208,237);

	/**
	 * Read by getKnobProp; false would mirror the proportion so the maximum sits at the start of
	 * the bar.
	 */
	private	boolean				m_dir = true;
	int					m_type;		// horizontal=0, vertical=1
	
	Knob				m_knob = new Knob();
	SliderBar		m_slider = new SliderBar();
	private SliderButton		m_butTL;	// top or left
	private SliderButton 	m_butBR; // bottom or right
	
	double				m_min = 0;
	double				m_max = 100;
	/**
	 * Clamped into [m_min, m_max] by setValue and the range setters; it starts at 70 of the
	 * default 0 to 100 range.
	 */
	private double				m_val = 70;
	double				m_inc = 10;
	/**
	 * Spacing of tick marks along the bar in pixels; -1 turns them off.
	 */
	int					m_ticSpcPx = 8;		

	/**
	 * Listeners are notified in the order they were added.
	 */
	private Vector m_listeners = new Vector();
	
	public MySlider(int t, Image imageTL,Image imageBR) {
		// setup
		m_type = t;
		m_butTL = new SliderButton(imageTL);
		m_butBR = new SliderButton(imageBR);		
		
		// The top/left button steps the value down by m_inc and the bottom/right one steps it up,
		// once per click and again on each repeat while held.
		m_butTL.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(getValue()-m_inc);
				fireValueChanged();
				
			}
		});
		m_butBR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setValue(getValue()+m_inc);
				fireValueChanged();
			}
		});
		
		// The buttons take grid cells 0 and 2 along the axis, with the bar between them.
		setLayout(new GridBagLayout());
		if(m_type == 0){ // HORIZONTAL
			GraphicsX.gbAdd(this, m_butTL, 0, 0,"");
			GraphicsX.gbAdd(this, m_slider, 1, 0, "x1f1");
			GraphicsX.gbAdd(this, m_butBR, 2, 0,"");		
		}else{ // VERTICAL
			GraphicsX.gbAdd(this, m_butTL, 0, 0,"");
			GraphicsX.gbAdd(this, m_slider, 0, 1,"y1f2");
			GraphicsX.gbAdd(this, m_butBR, 0, 2,"");		
		}
	}
	public void addActionListener(ActionListener l) {m_listeners.add(l);}

	/**
	 * One shared ACTION_PERFORMED event with command "valchanged" goes to each listener in turn,
	 * synchronously on the calling thread.
	 */
	final void fireValueChanged() {
		Enumeration en = m_listeners.elements();
		ActionEvent e=null;
		e = new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"valchanged");
		while(en.hasMoreElements()) ((ActionListener)en.nextElement()).actionPerformed(e);
	}	

	public void setIncement(double val) { m_inc = val; }
	/**
	 * Narrowing the range pulls the current value in without notifying listeners, and the knob is
	 * repositioned at once.
	 */
	public void setMaximum(double val){ m_max = val; if(m_val>m_max)m_val = m_max; m_slider.doLayout();}
	public void setMinimum(double val){ m_min = val; if(m_val<m_min)m_val = m_min; m_slider.doLayout();}
	public double getMaximum() { return m_max; }	
	public double getValue() { return m_val; }
	/**
	 * A request beyond a bound stores that bound, but returns early without relayout if the value
	 * is already there. Example: with range 0..100 and value 95, setValue(105) stores 100, and a
	 * second setValue(105) returns at once. Listeners are not notified here.
	 */
	public void setValue(double val){
		if(val>m_max) {if(m_val == m_max) return;  m_val=m_max;}
		else if(val<m_min) {if(m_val == m_min) return;  m_val=m_min;}
		else m_val = val;
		m_slider.doLayout();
	}
	// -----------------------------------------------------------
	final double getKnobProp() {
		// Gives the fraction of the range that the value has reached: 0 at the minimum and 1 at
		// the maximum. An empty or inverted range yields 0. Example: min 0, max 100, value 70
		// gives 0.7.
		double range = m_max-m_min;
		if(range<=0) return 0;
		double k = (m_val-m_min)/range;
		if(!m_dir) k = 1-k;
		return k; 
	}
		
	/**
	 * Knob placed absolutely inside the bar; it tracks hover and press to choose its fill colour
	 * and turns drags into value changes.
	 */
	class Knob extends JPanel implements MouseListener, MouseMotionListener {
		private Point ptPress = null;	
		private boolean				bMouseIn = false;
		public Knob() {
			super();
			setOpaque(false);
			addMouseListener(this);
			addMouseMotionListener(this);		
		}

		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int w = getSize().width;
			int h = getSize().height;
			if (ptPress!=null) g.setColor(cFillMousePress);
			else if (bMouseIn) g.setColor(cFillMouseIn);
			else g.setColor(cFill);
			g.fillRoundRect(0,0,w-1,h-1,8,8);
			g.setColor(cLine);
			g.drawRoundRect(0,0,w-1,h-1,8,8);
			

			// Draws a 2 by 8 grip mark centred in the knob, lying across the slider axis.
			final int l = 8;
			final int ww = 2;
			g.setColor(cText);
			if(m_type == 0) g.fillRect((w-ww)/2,(h-l)/2,ww,l);
			else g.fillRect((w-l)/2,(h-ww)/2,l,ww);
		}

		public Dimension getMinimumSize() { return m_type==0 ? new Dimension(m_knDimHt,m_knDimWd) : new Dimension(m_knDimWd,m_knDimHt);}
		public Dimension getPreferredSize() { return m_type==0 ? new Dimension(m_knDimHt,m_knDimWd) : new Dimension(m_knDimWd,m_knDimHt);}

		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e){ bMouseIn = true; repaint();}
		public void mouseExited(MouseEvent e) {bMouseIn = false; repaint();}
		public void mousePressed(MouseEvent e) {ptPress = e.getPoint(); repaint();}
		public void mouseReleased(MouseEvent e) {ptPress = null; repaint();}
		
		public void mouseMoved(MouseEvent e) {}
		/**
		 * Drag distance is measured from the press point in the knob's own coordinates, and the
		 * knob moves with the value, so each event sees the offset relative to the knob's new
		 * place. Moves of 2 pixels or less are ignored. Example: a 300-pixel bar, a 10-pixel knob
		 * and range 0..100 give 100/290 ≈ 0.345 per pixel, so a 5-pixel drag adds about 1.72.
		 */
		public void mouseDragged(MouseEvent e) {
			if(ptPress==null) return;
			int c=0;
			if(m_type == 0) c = e.getPoint().x - ptPress.x;
			else c = e.getPoint().y - ptPress.y;
			
			if (Math.abs(c) > 2) {
				setValue(getValue()+ c*m_slider.pixelToValue());
				fireValueChanged();
			}
		}
	}
	// -----------------------------------------------------------
	
		
	// -----------------------------------------------------------
	class SliderBar extends JPanel implements MouseListener{
		/**
		 * Null layout, so doLayout alone places the knob, which is the bar's only child.
		 */
		public SliderBar() {
			super();	
			setLayout(null);
			add(m_knob);
			addMouseListener(this);
		}
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			// fill
			int w,h,x,y;
			// Inset that centres the track across the bar thickness.
			final int r = (m_dim-m_slDim)/2;
			g.setColor(cFill);
			if(m_type==0){x=0;y=r;w=getSize().width;h=m_slDim;}
			else{ x=r;y=0;w=m_slDim;h=getSize().height;}			
			g.fillRect(x,y,w-1,h-1);
			g.setColor(cLine);
			g.drawRect(x,y,w-1,h-1);
			
			// tics
			int x1=0,x2=0,y1=0,y2=0;
			// Tick marks are lines m_ticDim long, centred across the bar and drawn every
			// m_ticSpcPx pixels along it; position 0 is skipped.
			if(m_type==0){x1=0;y1 = (m_dim-m_ticDim)/2; x2=0; y2=y1+m_ticDim-1;}
			else{x1 = (m_dim-m_ticDim)/2; y1=0; x2=x1+m_ticDim-1; y2=0;}
			boolean h1 = m_type==0;
			// By this point the track is already drawn; only the ticks are skipped when m_ticSpcPx
			// is -1.
			if(m_ticSpcPx==-1) return;
			for(int a=0;a<(h1?w:h);a+=m_ticSpcPx)
				if(a!=0) g.drawLine(h1?x1+a:x1,h1?y1:y1+a,h1?x2+a:x2,h1?y2:y2+a);
		}
		
		/**
		 * Places the knob at its preferred size, at getKnobPosInPixels along the axis and centred
		 * within m_dim across it. The outer setters call this so that value changes move the knob.
		 */
		public void doLayout() {
			int w = m_knob.getPreferredSize().width;	
			int h = m_knob.getPreferredSize().height;			
			int x,y;
			if(m_type==0){
				x = getKnobPosInPixels();
				y = (MySlider.m_dim-h)/2;
			}
			else{
				x = (MySlider.m_dim-w)/2;
				y = getKnobPosInPixels();			
			}
			m_knob.setBounds(x,y,w,h);			
		}		
		/**
		 * Value per pixel of knob travel: the range divided by the bar length minus the knob
		 * length, or 0 for an empty or inverted range.
		 */
		final double pixelToValue(){
			int c=0;
			if(m_type == 0) c= getSize().width-m_knob.getPreferredSize().width;
			else c = getSize().height-m_knob.getPreferredSize().height;
			double r = m_max-m_min;
			if(r<=0) return 0;
			return r/c;
		}		
		/**
		 * Offset of the knob's leading edge, the proportion times the travel length, truncated.
		 * Example: a bar 300 wide, a knob 10 wide and proportion 0.7 give (int)(290*0.7) = 203.
		 */
		private int getKnobPosInPixels(){
			double k = getKnobProp();
			int c=0;
			if(m_type == 0) c= getSize().width-m_knob.getPreferredSize().width;
			else c = getSize().height-m_knob.getPreferredSize().height;
			return (int)(c*k);
		}
		/**
		 * Keeps the superclass size along the axis and forces the cross-axis size to m_dim.
		 */
		public Dimension getMinimumSize() {
			Dimension d = super.getMinimumSize();
			if(d==null) return null;
			return m_type==0 ? new Dimension(d.width,MySlider.m_dim) : new Dimension(MySlider.m_dim,d.height);
		}
		public Dimension getPreferredSize() {
			Dimension d = super.getPreferredSize();
			if(d==null) return null;
			return m_type==0 ? new Dimension(d.width,MySlider.m_dim) : new Dimension(MySlider.m_dim,d.height);
		}		
		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		/**
		 * A press on the track jumps the value to the pressed pixel, counted as knob travel from
		 * m_min. Example: at 0.345 per pixel, a press at x 100 gives about 34.5.
		 */
		public void mousePressed(MouseEvent e) {
			int c = m_type==0 ? e.getPoint().x : e.getPoint().y;
			setValue(m_min + pixelToValue()*c);
			fireValueChanged();
		}
		public void mouseReleased(MouseEvent e) {}
	}
	// ----------------------------------------------------------------
	
	
	private BufferedImage ImageToBufferedImage(Image i,int w,int h){
		// Draws the image into a new ARGB buffer of the given size, anchored at the origin and
		// clipped to it.
		BufferedImage image = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
		Graphics2D   graphics = image.createGraphics();
		graphics.drawImage(i,0,0,null);
		graphics.dispose();
		return image;
	}
	// ----------------------------------------------------------------
	class SliderButton extends JPanel implements MouseListener{
		private boolean	bMouseIn = false;
		private Image 	im = null;
		private	Point 	ptPress = null;
		private ActionListener	m_listener;
		/**
		 * Repeat thread for the current press; mousePressed starts it and mouseReleased interrupts
		 * it.
		 */
		Thread 			m_th = null;
		
		/**
		 * Holds a single listener, so a later call replaces the earlier one; fireUpdate needs one
		 * to be set.
		 */
		public void addActionListener(ActionListener l) { m_listener = l; }
		public SliderButton(Image i) {
			im = i;
			addMouseListener(this);
			
		}
		final void fireUpdate() {
			m_listener.actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,null));
		}		
		
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
													
			// fill
			final Color cc;
			if (ptPress!=null) cc = cFillMousePress;
			else if (bMouseIn) cc = cFillMouseIn;
			else cc = cFill;
				
			// Pixels whose RGB is pure white are replaced by the state fill colour, including its
			// alpha, so the image's white areas show hover and press. All other pixels are kept.
			RGBImageFilter rif = new RGBImageFilter() {
				public final int filterRGB(int x, int y, int rgb){
					if((rgb&0x00ffffff) == 0x00ffffff) return cc.getRGB();
	        else return rgb;
				}
			};
			
			// The filtered image is rebuilt on every paint from the original image at its natural
			// size.
			Image im2 = this.createImage(new FilteredImageSource(ImageToBufferedImage(im,im.getWidth(null),im.getHeight(null)).getSource(),rif));
			g.drawImage(im2,0,0,null);
		}
		
		/**
		 * The button takes the image's own size; getWidth(null) returns -1 while the image is not
		 * yet loaded.
		 */
		public Dimension getMinimumSize() { return new Dimension(im.getWidth(null),im.getHeight(null)); }
		public Dimension getPreferredSize() { return getMinimumSize(); }
		
		public void mouseClicked(MouseEvent e) {}
		public void mouseEntered(MouseEvent e){ bMouseIn = true; repaint();}
		public void mouseExited(MouseEvent e) {bMouseIn = false; repaint();}
		public void mousePressed(MouseEvent e) {
			ptPress = e.getPoint(); 

			// While the button is held, the step fires at once and then every 400 ms. Each firing
			// is posted to the event thread with invokeLater, and an interrupt during sleep ends
			// the loop through the catch.
			m_th = new Thread(new Runnable(){
				public void run() {
					while(!Thread.interrupted()){
						SwingUtilities.invokeLater(new Runnable(){
							public void run() { fireUpdate(); }
						});
						try{Thread.sleep(400);}catch(Exception e){break;}
					}
				}
			});
			m_th.start();
			repaint();
		}
		public void mouseReleased(MouseEvent e) {
			ptPress = null;
			// Interrupting stops further repeats; a firing already queued with invokeLater may
			// still run.
			m_th.interrupt();
			repaint();
		}
	}
}
