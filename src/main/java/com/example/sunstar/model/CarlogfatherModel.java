/*
 * A car log group, made of a title plus its child cells, which the adapter reads through getList.
 */
package com.example.sunstar.model;

import java.util.ArrayList;

public class CarlogfatherModel{
	public String title;
	private ArrayList<CarlogCellModel> cellData;

	public ArrayList<CarlogCellModel> getList() {
		return cellData;
	}
	public void setList(ArrayList<CarlogCellModel> cellData) {
		this.cellData = cellData;
	}
}
