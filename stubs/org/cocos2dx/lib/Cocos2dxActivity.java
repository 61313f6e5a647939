// Stand-in for the Cocos2d-x engine's activity: no engine or GL thread runs here.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bare view as content; Cocos2d-x itself wraps it in a FrameLayout.
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	// There is no GL thread here: the runnable runs on the calling thread.
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
