// Stand-in for the speech recognition library, which no registry serves. The microphone is a
// device, so this hands on to the framework's SpeechRecognizer: partial results go to
// OnSpeechRecognitionCurrentResult, final ones to OnSpeechRecognitionFinalResult. Starting
// without the RECORD_AUDIO permission throws a SecurityException.
package com.ralneza.speechrecognition;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.support.v4.content.ContextCompat;

import java.util.List;

public class SpeechRecognition implements RecognitionListener {
    private final Context context;
    private SpeechRecognizer speechRecognizer;
    private OnSpeechRecognitionListener listener;
    private OnSpeechRecognitionPermissionListener permissionListener;

    public SpeechRecognition(Context context) {
        this.context = context;
    }

    public void setSpeechRecognitionListener(OnSpeechRecognitionListener listener) {
        this.listener = listener;
    }

    public void setSpeechRecognitionPermissionListener(OnSpeechRecognitionPermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    public void startSpeechRecognition() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionListener.onPermissionDenied();
            throw new SecurityException(context.getString(R.string.security_exception_text));
        }
        if (speechRecognizer == null) {
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(context);
            speechRecognizer.setRecognitionListener(this);
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        speechRecognizer.startListening(intent);
    }

    public void stopSpeechRecognition() {
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
    }

    private static String firstResult(Bundle results) {
        List<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        return texts == null || texts.isEmpty() ? "" : texts.get(0);
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        listener.OnSpeechRecognitionStarted();
    }

    @Override
    public void onEndOfSpeech() {
        listener.OnSpeechRecognitionStopped();
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        listener.OnSpeechRecognitionCurrentResult(firstResult(partialResults));
    }

    @Override
    public void onResults(Bundle results) {
        listener.OnSpeechRecognitionFinalResult(firstResult(results));
    }

    @Override
    public void onError(int error) {
        int description;
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO: description = R.string.error_audio; break;
            case SpeechRecognizer.ERROR_CLIENT: description = R.string.error_client; break;
            case SpeechRecognizer.ERROR_NETWORK:
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: description = R.string.error_network; break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: description = R.string.error_no_input; break;
            case SpeechRecognizer.ERROR_NO_MATCH: description = R.string.error_no_match; break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: description = R.string.error_permission; break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: description = R.string.error_recognizer_busy; break;
            case SpeechRecognizer.ERROR_SERVER: description = R.string.error_server; break;
            default: description = R.string.error_undefined;
        }
        listener.OnSpeechRecognitionError(error, context.getString(description));
    }

    @Override
    public void onBeginningOfSpeech() {
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
    }
}
