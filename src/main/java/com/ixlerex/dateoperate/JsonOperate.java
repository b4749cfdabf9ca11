package com.ixlerex.dateoperate;

public class JsonOperate {

	/** One answer unit as the server takes it: question 1 answered A gives {n:1,a:A}. */
	public static String strToJsonUnit(int num, String answer) {
		return "{n:" + num + ",a:" + answer + "}";
	}
}
