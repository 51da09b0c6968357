/*
 * Response state for a posted question, carrying ask_id and a ScoreInfo. Its Gson InstanceCreator
 * yields a fresh ScoreInfo on each call.
 */
package com.zaltador.square2.vo.question;

import com.zaltador.square2.vo.ResponseState;
import com.zaltador.square2.vo.ScoreInfo;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

public class QuestionResult extends ResponseState implements InstanceCreator<ScoreInfo> {


    private static final long serialVersionUID = 4538459840337924751L;

    public String ask_id;

    public ScoreInfo scoreinfo;


    @Override
    public ScoreInfo createInstance(Type type) {
        return new ScoreInfo();
    }


}
