/*
 * Single-method callback that receives a selected popup item as a string.
 */
package vn.soldarix.womma.gui.setting.impl;

public interface OnPopupItemSelectedListener 
{
	 void PopupItemSelectedEvent(String aItem);
}
