/*
 * Paints a vertical stack of solid color bands inside a fixed rectangle, then outlines the painted
 * height in black and returns that height.
 */
package com.pelvetro.awt;

import java.awt.Color;
import java.awt.Graphics;

/** 
	Draw a gradient block of color.
*/  

public class ColorMat {
	int m_left;    
	int m_top;     
	int m_right;   
	int m_bottom;  
	Color m_aColors[];
	
	public ColorMat(int left, int top, int right, int bottom, Color aColors[]) {
		m_left=left;
		m_top=top;
		m_right=right;
		m_bottom=bottom;
		m_aColors=(aColors==null) ? new Color[0] : aColors;
	}
	
	public int draw(Graphics g) {
		return draw(g,0);	
	}
	
	public int draw(Graphics g,int dyStepMax) {
		int nColors=m_aColors.length;
		int dy=m_bottom-m_top+1;
		// A positive dyStepMax caps the total height: rows 0..99 give dy 100, but 3 colors with
		// dyStepMax 10 give dy 30 and bands 0-10, 10-20, 20-30.
		if (dyStepMax>0) dy=Math.min(dy,dyStepMax*nColors);
		for (int i=0;i<nColors;i++) {
			int y1=dy*i/nColors;
			int y2=dy*(i+1)/nColors;
			g.setColor(m_aColors[i]);
			g.fillRect(m_left,m_top+y1,m_right-m_left+1,y2-y1);
		}
		if (dy>0) {
			g.setColor(Color.black);
			g.drawRect(m_left,m_top,m_right-m_left,dy);
		}
		return dy;
	}
	
}
