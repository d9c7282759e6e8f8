/*
 * Public fields holding one component's row layout settings: its position xy, its weight, and
 * flags that limit it to its preferred or minimum size.
 */
package com.pelvetro.sun.awt;

public class RowLayoutConstraints {

	public static final int WEIGHT_1_N = -1;
	
	public int xy;
	public double weight = 1.0;
	public boolean bMinOnly = false;
	public boolean bPrefOnly = false;
	
	// public constructor (takes constraints).
	public RowLayoutConstraints (int xy, int weight, boolean bPrefOnly, boolean bMinOnly) {
		
		this.xy = xy;
		this.weight = weight;
		this.bPrefOnly = bPrefOnly;
		this.bMinOnly = bMinOnly;
		}
	}
