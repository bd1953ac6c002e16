/*
 * Keeps one global set of model, view and projection matrices in static fields shared by every
 * caller. Transforms change the model matrix in place, push and pop save and restore it, and
 * getMvpMatrix combines all three for a shader.
 */
package com.ixrorix.zerolwp.magiclight.liverpaper.opengl;

import android.opengl.Matrix;

public class MatrixStack
{
	private static float[]		modelMatrix;
	private static float[]		baseMatrix;
	/**
	 * Ten slots; stackDepth -1 means empty, so the first push fills slot 0 and an eleventh
	 * unpopped push runs past the array.
	 */
	private static float[][]	matrixStack	= new float[10][16];
	private static int			stackDepth	= -1;
	private static float[]		viewMatrix  = new float[16];
	private static float[]		projectionMatrix  = new float[16];
	private static float[]		mvpMatrix  = new float[16];
	private static float[]		viewModelMatrix  = new float[16];

	/**
	 * Both matrices start as the identity, a zero-degree rotation; init must run before any push
	 * or transform, since these read modelMatrix.
	 */
	public static void init() {
		if (modelMatrix == null) {
			modelMatrix = new float[16];
			Matrix.setRotateM(modelMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
			baseMatrix = new float[16];
			Matrix.setRotateM(baseMatrix, 0, 0.0F, 1.0F, 0.0F, 0.0F);
		}
	}

	public static void push() {
		stackDepth++;
		for (int i = 0; i < 16; i++)
			matrixStack[stackDepth][i] = modelMatrix[i];
	}

	public static void pop() {
		for (int i = 0; i < 16; i++)
			modelMatrix[i] = matrixStack[stackDepth][i];
		stackDepth--;
	}

	public static void rotate(float degrees, float x, float y, float z) {
		Matrix.rotateM(modelMatrix, 0, degrees, x, y, z);
	}

	public static void scale(float sx, float sy, float sz) {
		Matrix.scaleM(modelMatrix, 0, sx, sy, sz);
	}

	public static void translate(float tx, float ty, float tz) {
		Matrix.translateM(modelMatrix, 0, tx, ty, tz);
	}

	public static void setLookAt(float eyex, float eyey, float eyez, float lookx, float looky, float lookz, float upx, float upy, float upz) {
		Matrix.setLookAtM(viewMatrix, 0, eyex, eyey, eyez, lookx, looky, lookz, upx, upy, upz);
	}

	public static void setOrtho(float left, float right, float bottom, float top, float near, float far) {
		Matrix.orthoM(projectionMatrix, 0, left, right, bottom, top, near, far);
	}

	/**
	 * Returns projection × view × model in a shared array that the next call overwrites.
	 */
	public static float[] getMvpMatrix() {
		// multiplyMM leaves the result undefined when it overlaps an operand.
		Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
		return mvpMatrix;
	}
}
