/*
 * Mutable float point, serializable; EyeView keeps its lid handles in it.
 */
package com.prireto.utils;

import java.io.Serializable;

public class CPointF implements Serializable {
	
	public float x;
	public float y;
	
	public CPointF(float x, float y) {
		this.x = x;
		this.y = y;
	}

}
