/*
 * Response state plus one id string; having no setter, the id can only be filled reflectively.
 */
package com.zaltador.square2.vo.follow;

import com.zaltador.square2.vo.ResponseState;

public class FollowResult extends ResponseState {


    private static final long serialVersionUID = 3264257924412031899L;

    private String id;

    public String getId() {
        return id;
    }

}
