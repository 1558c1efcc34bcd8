// Stand-in for the Baidu map SDK's Symbol: line style of a Graphic; its Color is an inner class (symbol.new Color()).
package com.baidu.mapapi.map;

public class Symbol {
	Color lineColor;
	int lineWidth;

	public class Color {
		public int red;
		public int green;
		public int blue;
		public int alpha;
	}

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}
}
