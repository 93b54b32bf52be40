// Stand-in for Smile Identity libsmileid's FaceState: what the selfie capture tells the user.
package com.smileidentity.libsmileid.core.captureCallback;

public enum FaceState {
    BLURRY, CAPTURING, COMPATIBILITY_MODE, DO_MOVE_CLOSER, DO_SMILE, DO_SMILE_MORE, NO_FACE_FOUND, TOO_DARK
}
