/*
 * Puts one spoken Mandarin phrase into an EditText using the platform SpeechRecognizer. Each call
 * to onIatRecognize checks that recognition is available, releases any earlier recognizer, creates
 * a new one with its own listener, and starts listening with a free-form zh-CN intent. The
 * listener shows a toast when it is ready. On an error it shows a toast and releases the
 * recognizer. On results it writes the first hypothesis into the field, moves the cursor to the
 * end and then releases the recognizer. The recognizer field is the only shared state, and destroy
 * clears it so the next call starts fresh.
 */
package com.renbevia.tnpd.iflytek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Speech input (听写) into an EditText: listens once, in Mandarin, and puts the recognised text in
 * the field with the cursor at its end. The platform's SpeechRecognizer does the recognising.
 * The caller holds the RECORD_AUDIO permission before {@link #onIatRecognize()}.
 */
public class Iat {
    private final Context context;
    private final EditText editText;
    /**
     * This is set by onIatRecognize and set back to null by destroy once an error or a result
     * arrives.
     */
    private SpeechRecognizer recognizer;

    public Iat(Context context, EditText editText) {
        this.context = context;
        this.editText = editText;
    }

    /**
     * Starts listening; the result replaces the field's text.
     */
    public void onIatRecognize() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            Toast.makeText(context, "语音识别不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // The earlier session's recognizer is destroyed before the field is overwritten, so only
        // one listens at a time.
        destroy();
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                Toast.makeText(context, "请开始说话", Toast.LENGTH_SHORT).show();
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
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                Toast.makeText(context, "没有听清，请再说一遍", Toast.LENGTH_SHORT).show();
                // Releasing here leaves the field null, so the next onIatRecognize builds a new
                // recognizer.
                destroy();
            }

            @Override
            public void onResults(Bundle results) {
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // When there is no list or an empty list, the field keeps its current text.
                if (texts != null && !texts.isEmpty()) {
                    editText.setText(texts.get(0));
                    // This puts the cursor after the new text; for example, a five-character
                    // result gives selection 5.
                    editText.setSelection(editText.getText().length());
                }
                destroy();
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer.startListening(intent);
    }

    /**
     * This does nothing when recognizer is already null, so it can be called again after an error
     * or a result.
     */
    private void destroy() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }
}
