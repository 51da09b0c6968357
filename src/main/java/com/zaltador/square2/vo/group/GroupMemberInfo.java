/*
 * Plain serializable record of one group member; all of its fields are public Strings, so the
 * reply counts stay unparsed text.
 */
package com.zaltador.square2.vo.group;

import java.io.Serializable;

public class GroupMemberInfo implements Serializable{


    public static final long serialVersionUID = -1744526455991217419L;

    public String id;

    public String userid;

    public String username;

    public String gender;

    public String face;

    public String replycount;

    public String title;

    public String recevreplycount;
}
