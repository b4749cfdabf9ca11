package com.ixlerex.dateoperate;

/**
 * One scanned answer sheet: the student and paper numbers and the answer units of its three
 * parts, which ScanActivity appends to.
 */
public class Answer {
	public String bpjson = "";
	public String tsjson = "";
	public String zgjson = "";
	private String stcode;
	private String ppcode;

	public void setStcode(String stcode) {
		this.stcode = stcode;
	}

	public void setPpcode(String ppcode) {
		this.ppcode = ppcode;
	}
}
