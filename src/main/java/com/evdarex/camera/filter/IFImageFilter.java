/*
 * Adds lookup textures to the library's GPUImageFilter. addInputTexture only records resource ids.
 * onInit, on the GL thread, decodes and uploads each one and finds its sampler uniform;
 * onDrawArraysPre binds them before every draw; onDestroy deletes them. Textures must be added
 * before the filter is initialised, because onInit sizes its arrays from the ids recorded so far.
 */
package com.evdarex.camera.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * A filter whose fragment shader reads lookup textures besides the picture: the k-th texture
 * added goes to the uniform inputImageTexture(k+2).
 */
public class IFImageFilter extends GPUImageFilter {

    private Context mContext;
    private List<Integer> mResIds = new ArrayList<>();
    private int[] mTextures;
    private int[] mUniforms;

    public IFImageFilter(Context context, String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
        this.mContext = context;
    }

    public void addInputTexture(int resId) {
        // An id added after onInit has run is never loaded or bound.
        mResIds.add(resId);
    }

    @Override
    public void onInit() {
        super.onInit();
        mTextures = new int[mResIds.size()];
        mUniforms = new int[mResIds.size()];
        for (int i = 0; i < mResIds.size(); i++) {
            // The true argument lets loadTexture recycle the decoded bitmap once it has been
            // uploaded.
            mTextures[i] = OpenGlUtils.loadTexture(BitmapFactory.decodeResource(mContext.getResources(), mResIds.get(i)), OpenGlUtils.NO_TEXTURE, true);
            // Example: the third texture (i = 2) is looked up as inputImageTexture4. A uniform the
            // shader lacks gives -1, and GL ignores glUniform1i calls on -1.
            mUniforms[i] = GLES20.glGetUniformLocation(getProgram(), "inputImageTexture" + (i + 2));
        }
    }

    @Override
    protected void onDrawArraysPre() {
        // Unit 0 holds the picture; each lookup texture has a unit of its own from 3 on.
        for (int i = 0; i < mTextures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
            // The sampler value must match the unit chosen by glActiveTexture just above, e.g.
            // unit GL_TEXTURE4 and value 4 for i = 1.
            GLES20.glUniform1i(mUniforms[i], 3 + i);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes exactly the textures made in onInit. It needs onInit to have run, because
        // mTextures is null until then.
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }
}
