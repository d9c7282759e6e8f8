package com.pelvetro.io.wmf;

/**
 * One entry of the object table: a pen, brush, font or palette
 * created by a record and selected later by its index.
 */
class MetaObject {

	public int type = -1;			// -1 free, 1 brush, 2 pen, 5 font, 6 palette
	public int data1, data2, data3;
	public int red, green, blue;
	public String fontname;
}
