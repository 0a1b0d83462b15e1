/*
 * Name and integer type pair; the empty constructor leaves them null and 0.
 */
package com.bigdata.medical.entity;

public class MaterialType {
	public String name;
	public int type;
	
	public MaterialType(){
		
	}
	
	public MaterialType(String name, int type){
		this.name = name;
		this.type = type;
	}
	
}
