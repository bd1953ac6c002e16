/*
 * A mutable float triple; setXY changes x and y only, keeping z from construction, zero by
 * default.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.opengl;

public class Vector3
{
	public float x;
	public float y;
	public float z;

	public Vector3() {
	}

	public Vector3(float x, float y) {
		this.x = x;
		this.y = y;
		this.z = 0.0F;
	}

	public Vector3(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void setXY(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
