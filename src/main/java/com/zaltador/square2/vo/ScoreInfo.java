/*
 * Serializable holder for a score and two limit values, all stored as strings.
 */
package com.zaltador.square2.vo;

import java.io.Serializable;

public class ScoreInfo implements Serializable{

	private static final long serialVersionUID = 7189165235225305868L;
	
	public String score;
	public String limittimes;
	public String limitscore;
	
}
