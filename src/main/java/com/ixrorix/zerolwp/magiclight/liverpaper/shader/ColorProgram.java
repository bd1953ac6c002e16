/*
 * Shader wrapper that, besides the base position and alpha locations, looks up the uMVPMatrix and
 * uColor uniforms when constructed and keeps them in protected fields.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.shader;

import android.content.Context;
import android.opengl.GLES20;

public class ColorProgram extends ShaderProgram {
	protected int mvpUniform;
	protected int colorUniform;

	public ColorProgram(String vertexShader, String fragmentShader, Context context) {
		super(vertexShader, fragmentShader, context);
		mvpUniform = GLES20.glGetUniformLocation(program, "uMVPMatrix");
		colorUniform = GLES20.glGetUniformLocation(program, "uColor");
	}
	
	
}
