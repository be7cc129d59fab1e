/*
 * Holds one chat line: its text, which side it shows on, and whether it is an error.
 */
package com.calmelio.beehd.gui;

public class OneComment
{
	public boolean left;
	public boolean isError = false;
	public String comment;
	public OneComment(boolean left, boolean isError, String comment){
		this.left = left;
		this.comment = comment;
		this.isError = isError;
	}
}
