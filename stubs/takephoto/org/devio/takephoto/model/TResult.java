/* Stand-in for TakePhoto's TResult (the library isn't served): what a pick or capture produced. */
package org.devio.takephoto.model;

public class TResult {

    private final TImage image;

    private TResult(TImage image) {
        this.image = image;
    }

    /** A result holding image (null when nothing was produced, as passed to takeFail). */
    public static TResult of(TImage image) {
        return new TResult(image);
    }

    /** The single picked or captured image. */
    public TImage getImage() {
        return image;
    }
}
