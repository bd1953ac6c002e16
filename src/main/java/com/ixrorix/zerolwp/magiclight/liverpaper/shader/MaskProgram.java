/*
 * Texture program extended with the locations a masking shader uses: radius and center uniforms,
 * sampler uniforms for a source and a mask texture, and a separate aMaskTexCoord attribute. All
 * are looked up once in the constructor, after the base classes have linked the program.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.shader;

import android.content.Context;
import android.opengl.GLES20;

public class MaskProgram extends MatrixTextureProgram {
	
	protected int radiusUniform;
	protected int centerUniform;
	protected int textureSrcUniform;
	protected int textureMaskUniform;
	protected int maskTexCoordAttr;
	
	public MaskProgram(String vertexShader, String fragmentShader, Context context) {
		super(vertexShader, fragmentShader, context);
		radiusUniform = GLES20.glGetUniformLocation(program, "uRadius");
		centerUniform = GLES20.glGetUniformLocation(program, "uCenter");
		textureSrcUniform = GLES20.glGetUniformLocation(program, "sTextureSrc");
		textureMaskUniform = GLES20.glGetUniformLocation(program, "sTextureMask");
		maskTexCoordAttr = GLES20.glGetAttribLocation(program, "aMaskTexCoord");
	}
}
