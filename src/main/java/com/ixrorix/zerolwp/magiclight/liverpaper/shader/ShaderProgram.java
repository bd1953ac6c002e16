/*
 * Base wrapper around a linked GL program: the constructor compiles both named shaders through
 * ShaderLoader, links them, and caches the aPosition and uAlpha locations, which are -1 when the
 * shader has no active variable by that name.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.shader;

import android.content.Context;
import android.opengl.GLES20;

import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.ShaderLoader;

public class ShaderProgram {
	/**
	 * Keys into the program map that ShaderFactory fills; each selects which subclass it builds.
	 */
	public static final int PROGRAM_TEXTURE= 1;
	public static final int PROGRAM_COLOR= 2;
	public static final int PROGRAM_TEXTARRAY= 3;
	public static final int PROGRAM_MASK= 4;

	protected int program;
	protected int positionAttr;
	protected int alphaUniform;

	public ShaderProgram(String vertexShader, String fragmentShader, Context context) {
		program = ShaderLoader.createProgram(ShaderLoader.loadShader(vertexShader, context.getResources()), 
				ShaderLoader.loadShader(fragmentShader, context.getResources()));
		positionAttr = GLES20.glGetAttribLocation(program, "aPosition");
		alphaUniform = GLES20.glGetUniformLocation(program, "uAlpha");
	}
	
	public int getProgram() {
		return program;
	}

	public int getPositionLocation() {
		return positionAttr;
	}

	public int getAlphaLocation() {
		return alphaUniform;
	}
}
