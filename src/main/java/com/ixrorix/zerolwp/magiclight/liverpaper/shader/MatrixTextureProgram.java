/*
 * Texture program that adds the aTexCoord attribute and uMVPMatrix uniform with getters;
 * GlowSprite and MaskSprite cast the PROGRAM_TEXTURE entry to this type and read these locations
 * in draw.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.shader;

import android.content.Context;
import android.opengl.GLES20;

public class MatrixTextureProgram extends ShaderProgram {
	
	protected int texCoordAttr;
	protected int mvpUniform;
	
	public MatrixTextureProgram(String vertexShader, String fragmentShader, Context context) {
		super(vertexShader, fragmentShader, context);
		texCoordAttr = GLES20.glGetAttribLocation(program, "aTexCoord");
		mvpUniform = GLES20.glGetUniformLocation(program, "uMVPMatrix");
	}
	
	public int getTexCoordLocation() {
		return texCoordAttr;
	}
	
	public int getMvpLocation() {
		return mvpUniform;
	}
	
}
