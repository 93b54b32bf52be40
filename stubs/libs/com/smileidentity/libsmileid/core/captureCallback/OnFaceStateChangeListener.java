// Stand-in for Smile Identity libsmileid's OnFaceStateChangeListener: told each new FaceState.
package com.smileidentity.libsmileid.core.captureCallback;

public interface OnFaceStateChangeListener {

    void onFaceStateChange(FaceState faceState);
}
