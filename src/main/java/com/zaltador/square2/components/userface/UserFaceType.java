/*
 * Three face image size variants: Big, Middle and Small.
 */
package com.zaltador.square2.components.userface;

/**
 * 用户头像大小类型
 */
public enum UserFaceType {
    Big, Middle, Small
}
