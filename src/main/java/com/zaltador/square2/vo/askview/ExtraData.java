/*
 * One entry of extra key/value data attached to an ask, carrying a sort value. All four parts are
 * strings.
 */
package com.zaltador.square2.vo.askview;

import java.io.Serializable;

public class ExtraData  implements Serializable {

	private static final long serialVersionUID = 4994636224694269921L;
	
	//所属提问的扩展数据id
	public String askid;
	//附加信息字段名
	public String fieldname;
	//附加信息字段值
	public String fieldvalue;
	//排序依据
	public String orderid;
	
}
