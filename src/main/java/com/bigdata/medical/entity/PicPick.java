/*
 * Two constants, PHOTO and ABLUM, for choosing a picture option.
 */
package com.bigdata.medical.entity;

public enum PicPick{
	PHOTO, ABLUM;
}
