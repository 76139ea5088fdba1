package org.cocos2dx.lib;

import android.content.Context;
import android.view.View;

/** Stand-in for the Cocos2d-x engine's GL view: a plain view. With no GL thread here, an event runs at once. */
public class Cocos2dxGLSurfaceView extends View {
    private static Cocos2dxGLSurfaceView instance;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        instance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return instance;
    }

    public void queueEvent(Runnable event) {
        event.run();
    }
}
