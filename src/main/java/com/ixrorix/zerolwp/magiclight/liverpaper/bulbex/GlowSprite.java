/*
 * Builds and draws one textured quad that hangs from an anchor and is turned to point at position.
 * createVertices, createTexCoords and buildIndices fill the vertex, texture-coordinate and index
 * buffers, loadProgram and loadTexture pick up the shared shader and the bitmap's texture, and
 * draw hands all of them to GLES20 each frame. alignToPoint recomputes the length, rewrites the
 * vertex buffer in place and pushes a rotation onto MatrixStack, so createVertices must have run
 * first.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.bulbex;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ixrorix.zerolwp.magiclight.liverpaper.base.BaseSprite;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.MatrixStack;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.TextureLoader;
import com.ixrorix.zerolwp.magiclight.liverpaper.opengl.Vector3;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.MatrixTextureProgram;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderFactory;
import com.ixrorix.zerolwp.magiclight.liverpaper.shader.ShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Map;

/**
 * Quad stretched from an anchor point toward position. Each draw sets the alpha uniform to the
 * caller's alpha times drawAlpha.
 */
public class GlowSprite extends BaseSprite {
	public Vector3 position;
	public Vector3 offset;
	protected float lineWidth;
	public Bitmap bitmap;
	protected float drawAlpha;
	protected MatrixTextureProgram program;
	protected int textureId;
	protected FloatBuffer texCoordBuffer;
	protected float length;
	protected float lineHeight;

	public GlowSprite() {
		position = new Vector3(0, 0);
		offset = new Vector3(0, 0);
		drawAlpha = 1.0f;
	}

	@Override
	public void setTexture(int texture) {
		this.textureId = texture;
	}

	public boolean loadProgram(Map<Integer, ShaderProgram> programs,
			Context context) {
		// Reuses the program already in the shared map; on a miss ShaderFactory builds one and
		// stores it under the same key.
		ShaderProgram p = programs.get(ShaderProgram.PROGRAM_TEXTURE);
		if (p == null) {
			p = ShaderFactory.getProgram(ShaderProgram.PROGRAM_TEXTURE,
					"vertex.sh", "frag.sh", programs, context);
		}

		if (p != null) {
			program = (MatrixTextureProgram) p;
		}

		return false;
	}

	public boolean loadTexture(Map<Bitmap, Integer> textures, int[] bitmapIds,
			boolean inLoading) {
		// Textures are keyed by Bitmap, so sprites sharing a bitmap share one texture id; only a
		// miss goes to TextureLoader.
		Integer id = textures.get(bitmap);
		if (id == null) {
			textureId = TextureLoader.loadCached(bitmap, bitmapIds, textures);
		} else {
			textureId = id.intValue();
		}

		return inLoading;
	}

	/**
	 * The quad hangs down from its top-center at (cx + offset.x, cy - offset.y). It is lineWidth
	 * wide and length tall. The corner order is top-right, top-left, bottom-left, bottom-right, and
	 * createTexCoords and buildIndices rely on it.
	 */
	public float[] createVertices(float cx, float cy) {
		float left = cx + offset.x - lineWidth * 0.5f;
		float right = left + lineWidth;
		float top = cy - offset.y;
		float bottom = top - length;
		float[] coords = { right, top, 0.0f, left, top, 0.0f, left, bottom,
				0.0f, right, bottom, 0.0f };

		ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		vertexBuffer.put(coords);
		vertexBuffer.position(0);

		// updateVertices writes into this array, so createVertices must run before it.
		vertices = coords;
		return coords;
	}

	/**
	 * Per quad the pairs (1,0), (0,0), (0,1), (1,1) follow the top-right, top-left, bottom-left,
	 * bottom-right corner order, so u is 1 on the right edge and v is 0 on the top edge; quantity
	 * 1 gives 8 floats.
	 */
	public float[] createTexCoords(int quantity) {
		int count = 4 * 2 * quantity;
		float[] coords = new float[count];
		int i = -1;
		for (int ii = 0; ii < quantity; ii++) {
			coords[++i] = 1.0f;
			coords[++i] = 0.0f;
			coords[++i] = 0.0f;
			coords[++i] = 0.0f;
			coords[++i] = 0.0f;
			coords[++i] = 1.0f;
			coords[++i] = 1.0f;
			coords[++i] = 1.0f;
		}

		setTexCoords(coords);
		return coords;
	}

	protected void setTexCoords(float[] texCoords) {
		ByteBuffer bb = ByteBuffer.allocateDirect(texCoords.length * 4);
		bb.order(ByteOrder.nativeOrder());
		texCoordBuffer = bb.asFloatBuffer();
		texCoordBuffer.put(texCoords);
		texCoordBuffer.position(0);
	}

	@Override
	public byte[] buildIndices(int quantity) {
		// Each quad is two triangles, (0,1,2) and (0,2,3), then the base moves on by four;
		// quantity 2 gives 0,1,2,0,2,3,4,5,6,4,6,7. Indices are read as unsigned bytes, so vertex
		// numbers up to 255 fit, which allows up to 64 quads.
		int count = 6 * quantity;
		byte[] indices = new byte[count];

		byte offset = 0;
		int i = -1;
		for (int ii = 0; ii < quantity; ii++) {
			indices[++i] = offset;
			indices[++i] = (byte) (offset + 1);
			indices[++i] = (byte) (offset + 2);
			indices[++i] = offset;
			indices[++i] = (byte) (offset + 2);
			indices[++i] = (byte) (offset + 3);

			offset += 4;
		}

		setIndices(indices);

		return indices;
	}

	@Override
	protected void setIndices(byte[] indices) {
		indexBuffer = ByteBuffer.allocateDirect(indices.length);
		indexBuffer.put(indices);
		indexBuffer.position(0);

		indexCount = indices.length;
	}

	private float[] vertices;
	/**
	 * Same geometry as createVertices, written into the existing array and buffer; clear resets
	 * the position so put starts at index 0.
	 */
	public void updateVertices(float cx, float cy) {
		float left = cx + offset.x - lineWidth * 0.5f;
		float right = left + lineWidth;
		float top = cy - offset.y;
		float bottom = top - length;

		vertices[0] = right;
		vertices[1] = top;
		vertices[2] = 0.0f;
		vertices[3] = left;
		vertices[4] = top;
		vertices[5] = 0.0f;
		vertices[6] = left;
		vertices[7] = bottom;
		vertices[8] = 0.0f;
		vertices[9] = right;
		vertices[10] = bottom;
		vertices[11] = 0.0f;

		vertexBuffer.clear();
		vertexBuffer.put(vertices);
		vertexBuffer.position(0);
	}

	/**
	 * Needs loadProgram, loadTexture and the three build methods to have run. applyTransform and
	 * runEffects come before the MVP matrix is read, so any change they make to MatrixStack is
	 * included.
	 */
	public void draw(long time, float alpha) {
		applyTransform();
		runEffects(time);
		GLES20.glUseProgram(program.getProgram());
		GLES20.glUniformMatrix4fv(program.getMvpLocation(), 1, false,
				MatrixStack.getMvpMatrix(), 0);
		GLES20.glUniform1f(program.getAlphaLocation(), alpha * drawAlpha);

		int aPosition = program.getPositionLocation();
		int aTexCoord = program.getTexCoordLocation();

		// Strides are in bytes: 3 floats of 4 bytes for positions, 2 floats of 4 bytes for texture
		// coordinates.
		GLES20.glVertexAttribPointer(aPosition, 3, GLES20.GL_FLOAT, false, 12,
				vertexBuffer);
		GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 8,
				texCoordBuffer);

		GLES20.glEnableVertexAttribArray(aPosition);
		GLES20.glEnableVertexAttribArray(aTexCoord);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

		GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount,
				GLES20.GL_UNSIGNED_BYTE, indexBuffer);
	}

	@Override
	public void release() {
		super.release();
		texCoordBuffer.clear();
	}

	/**
	 * length must be set before updateVertices, which reads it to place the bottom edge. Example:
	 * offset (0,0) and position (3,4) give length 5 and an angle of atan2(4,3) in degrees minus
	 * 90, about 53.13 - 90 = -36.87.
	 */
	public void alignToPoint(float cx, float cy) {
		float x = position.x - offset.x;
		float y = position.y - offset.y;
		length = (float) Math.sqrt(x * x + y * y);
		updateVertices(cx, cy);

		double rad = Math.atan2(y, x);
		float angle = (float) (Math.toDegrees(rad) - 90);
		// Translating to the anchor, rotating and translating back turns the quad about its
		// top-center, the point createVertices hangs it from, rather than about the origin.
		float rotX = cx + offset.x;
		float rotY = cy - offset.y;
		MatrixStack.translate(rotX, rotY, 0);
		MatrixStack.rotate(angle, 0, 0, -1);
		MatrixStack.translate(-rotX, -rotY, 0);
	}
}
