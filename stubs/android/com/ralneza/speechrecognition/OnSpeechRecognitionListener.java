// Stand-in for the speech recognition library, which no registry serves (see SpeechRecognition).
package com.ralneza.speechrecognition;

public interface OnSpeechRecognitionListener {
    void OnSpeechRecognitionStarted();

    void OnSpeechRecognitionStopped();

    void OnSpeechRecognitionFinalResult(String text);

    void OnSpeechRecognitionCurrentResult(String text);

    void OnSpeechRecognitionError(int error_code, String description);
}
