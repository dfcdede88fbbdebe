/*
 * Frees a renderer's GL objects when run: it marks the program uninitialized and deletes it, then
 * deletes the texture unless its id is -1. GLES20 calls only work on a thread with a current GL
 * context.
 */
package com.evvemex.liveness;

import android.opengl.GLES20;

public class GlResourceReleaser implements Runnable {
    public final GlRenderer renderer;

    public GlResourceReleaser(GlRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        GlProgram program = this.renderer.program;
        if (program != null) {
            program.initialized = false;
            GLES20.glDeleteProgram(program.programId);
        }
        int textureId = this.renderer.textureId;
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }
}
