/*
 * One user's follow status, kept as two int flags and read back as booleans.
 */
package com.zaltador.square2.vo.follow;

import java.io.Serializable;

public class FollowState implements Serializable{


    private static final long serialVersionUID = 6835630027755614355L;

    private int isfollow = 0;  // 0:否, 1:是

    private int isfriend = 0;  // 0:否, 1:是

    /**
     * Only exactly 1 reads as true; 0, 2 or any other value reads as false.
     */
    public boolean isFollow() {
        return isfollow == 1;
    }

    public boolean isFriend() {
        return isfriend == 1;
    }

}
