/*
 * Holds the reply answer, with the response state inherited and a ScoreInfo read from the JSON key
 * "scoreinfo".
 */
package com.zaltador.square2.vo.reply;

import com.zaltador.square2.vo.ResponseState;
import com.zaltador.square2.vo.ScoreInfo;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class ReplyResult extends ResponseState implements InstanceCreator<ScoreInfo> {

	private static final long serialVersionUID = -6104918221960368071L;

	/**
	 * Stays null when the answer has no "scoreinfo" key.
	 */
	private ScoreInfo scoreinfo;

	public ScoreInfo getScoreInfo() {
		return scoreinfo;
	}

	@Override
	public ScoreInfo createInstance(Type type) {
		return new ScoreInfo();
	}
}
