/*
 * A mutable pair of a size number and its unit index; ByteSizes treats unit 0 as bytes, and each
 * unit above that is 1024 times the one below.
 */
package com.bratavio.lib.format.size;

public class SizeValue {

	private double value;

	private int unit;

	public SizeValue() {
		;
	}

	public SizeValue(double value, int unit) {
		this.value = value;
		this.unit = unit;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public int getUnit() {
		return unit;
	}

	public void setUnit(int unit) {
		this.unit = unit;
	}

}
