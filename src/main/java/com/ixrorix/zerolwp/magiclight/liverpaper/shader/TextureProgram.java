/*
 * Program that ShaderFactory builds for PROGRAM_TEXTARRAY; it adds only the aTexCoord attribute
 * location, with no MVP uniform lookup.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.shader;

import android.content.Context;
import android.opengl.GLES20;

public class TextureProgram extends ShaderProgram {
	
	protected int texCoordAttr;
	
	public TextureProgram(String vertexShader, String fragmentShader, Context context) {
		super(vertexShader, fragmentShader, context);
		texCoordAttr = GLES20.glGetAttribLocation(program, "aTexCoord");
	}

}
