/*
 * Creates shader programs on demand and caches them in a caller-owned map keyed by the
 * ShaderProgram type constants.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.shader;

import android.content.Context;

import java.util.Map;

public class ShaderFactory {

	/**
	 * Builds all four program types up front; a type already in the map is left as it is.
	 */
	public static void initPrograms(final Map<Integer, ShaderProgram> shaderPrograms, Context context) {
		getProgram(ShaderProgram.PROGRAM_TEXTURE, "vertex.sh", "frag.sh", shaderPrograms, context);
		getProgram(ShaderProgram.PROGRAM_TEXTARRAY, "vertex_group.sh", "frag_group.sh", shaderPrograms, context);
		getProgram(ShaderProgram.PROGRAM_COLOR, "vertex_color.sh", "frag_color.sh", shaderPrograms, context);
		getProgram(ShaderProgram.PROGRAM_MASK, "vertex_mask.sh", "frag_mask.sh", shaderPrograms, context);
	}
	
	public static ShaderProgram getProgram(int type, String vertexShader, String fragmentShader, final Map<Integer, ShaderProgram> shaderPrograms, Context context) {
		// The cache is keyed by type alone, so once a type is stored, shader names passed later
		// are ignored. PROGRAM_TEXTURE and any unknown type become a MatrixTextureProgram; the
		// constructors make GLES20 calls, so this needs a current GL context.
		ShaderProgram prog = shaderPrograms.get(type);
		if (prog == null) {
			switch (type) {
			case ShaderProgram.PROGRAM_TEXTARRAY:
				prog = new TextureProgram(vertexShader, fragmentShader, context);
				break;
			case ShaderProgram.PROGRAM_COLOR:
				prog = new ColorProgram(vertexShader, fragmentShader, context);
				break;
			case ShaderProgram.PROGRAM_MASK:
				prog = new MaskProgram(vertexShader, fragmentShader, context);
				break;
			default:
				prog = new MatrixTextureProgram(vertexShader, fragmentShader, context);
				break;
			}
			
			shaderPrograms.put(type, prog);
		}
		
		return prog;
	}
}
