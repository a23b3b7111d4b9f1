/* Stand-in for TakePhoto's TakePhoto interface (the library isn't served): picking an image from the gallery or the camera. */
package org.devio.takephoto.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import org.devio.takephoto.model.TResult;

public interface TakePhoto {

    /** Opens the gallery; the picked image arrives in TakeResultListener.takeSuccess. */
    void onPickFromGallery();

    /** Opens the camera, which writes the photo to outPutUri; the photo arrives in takeSuccess. */
    void onPickFromCapture(Uri outPutUri);

    /** Restores a capture in progress (call from the host's onCreate). */
    void onCreate(Bundle savedInstanceState);

    /** Keeps a capture in progress across recreation (call from the host's onSaveInstanceState). */
    void onSaveInstanceState(Bundle outState);

    /** Hand on every onActivityResult of the host; results of other requests are ignored. */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Told the outcome of a pick or capture, on the main thread. */
    interface TakeResultListener {

        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }
}
