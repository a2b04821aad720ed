// Stand-in for the speech recognition library, which no registry serves (see SpeechRecognition).
package com.ralneza.speechrecognition;

public interface OnSpeechRecognitionPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
