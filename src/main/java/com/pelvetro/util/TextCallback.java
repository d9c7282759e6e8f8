/*
 * Declares two callbacks that receive text, one for primary text and one for secondary text.
 */
package com.pelvetro.util;

public interface TextCallback
{

    abstract void onPrimaryText(String text);

    abstract void onSecondaryText(String text);

}
