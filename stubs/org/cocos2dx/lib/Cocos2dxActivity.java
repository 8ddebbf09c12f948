// Stand-in for the Cocos2d-x engine's Cocos2dxActivity (the engine can't be had here):
// no renderer and no Lua VM; it only shows the game's view, made by the activity's onCreateView().
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();
}
