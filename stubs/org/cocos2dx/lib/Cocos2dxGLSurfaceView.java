// Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView (the engine can't be had here):
// with no renderer there is no GL thread, so queued events run at once on the caller's thread.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sInstance;

	public Cocos2dxGLSurfaceView(final Context context) {
		super(context);
		sInstance = this;
	}

	public static Cocos2dxGLSurfaceView getInstance() {
		return sInstance;
	}

	/**
	 * Runs the event at once, where GLSurfaceView hands it to the GL thread.
	 */
	@Override
	public void queueEvent(final Runnable runnable) {
		runnable.run();
	}
}
