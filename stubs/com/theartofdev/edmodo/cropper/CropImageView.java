/*
 * Stand-in for the image cropper's view: only its guideline modes, which the stand-in picker
 * accepts and does not draw.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
