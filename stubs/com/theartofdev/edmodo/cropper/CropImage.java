/*
 * Stand-in for the image cropper. start() opens the system's image picker under request code 203
 * and the picked image's Uri comes back as the result, uncropped: there is no cropping screen.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /**
     * A null Intent gives a result holding an error here; the public cropper returns null and
     * reads its result from an Intent extra.
     */
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null || data.getData() == null) {
            return new ActivityResult(null, new Exception("No image was picked"));
        }
        return new ActivityResult(data.getData(), null);
    }

    public static class ActivityBuilder {

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int x, int y) {
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    public static class ActivityResult {

        private final Uri uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }
    }
}
