package com.ixrorix.zerolwp.magiclight.liverpaper.opengl;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class ShaderLoader
{
	/**
	 * Compiles the shader in the named asset: a vertex shader when the name starts with
	 * "vertex", otherwise a fragment shader. Returns its id.
	 */
	public static int loadShader(String assetName, Resources resources) {
		int type = assetName.startsWith("vertex") ? GLES20.GL_VERTEX_SHADER : GLES20.GL_FRAGMENT_SHADER;
		String source;
		try (InputStream in = resources.getAssets().open(assetName)) {
			source = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read shader " + assetName, e);
		}
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	/**
	 * Links the two shaders into a program and returns it.
	 */
	public static int createProgram(int vertexShader, int fragmentShader) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		return program;
	}
}
