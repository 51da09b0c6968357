/*
 * Third-party providers a user can sign in with through a web page.
 */
package com.zaltador.square2.activity.login.thirdParty;

public enum LoginAuthType {
	RenRen, QQ, Weibo;
}
