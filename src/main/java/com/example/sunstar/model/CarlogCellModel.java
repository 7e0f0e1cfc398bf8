/*
 * Title and content text for one child row of the car log list.
 */
package com.example.sunstar.model;

public class CarlogCellModel {
	public String title;
	public String content;
}
