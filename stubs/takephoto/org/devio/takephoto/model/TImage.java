/* Stand-in for TakePhoto's TImage (the library isn't served): one picked or captured image as local files. */
package org.devio.takephoto.model;

public class TImage {

    private final String originalPath;
    private final String compressPath;

    public TImage(String originalPath, String compressPath) {
        this.originalPath = originalPath;
        this.compressPath = compressPath;
    }

    /** The local file of the image as picked or captured. */
    public String getOriginalPath() {
        return originalPath;
    }

    /** The local file to show and upload: a scaled-down JPEG, or the original when already small. */
    public String getCompressPath() {
        return compressPath;
    }
}
