/*
 * Logs the Google API client's media upload progress and takes no other action. Each callback
 * reads the uploader's state. The initiation-started and not-started states are ignored, progress
 * is logged at verbose level with the uploader's progress value, initiation and upload completion
 * get fixed verbose messages, and any other state is logged at debug level as unexpected.
 */
package unnamed;

import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.melnerel.books.utils.Log;

import java.io.IOException;

public class UploadProgressLogger implements MediaHttpUploaderProgressListener {
    private static final String TAG = "nq";

    @Override
    public void progressChanged(MediaHttpUploader mediaHttpUploader) throws IOException {
        if (mediaHttpUploader == null) {
            return;
        }

        switch (mediaHttpUploader.getUploadState()) {
            case INITIATION_STARTED:
                break;
            case INITIATION_COMPLETE:
                Log.v(TAG, "Initiation Completed");
                break;
            case MEDIA_IN_PROGRESS:
                Log.v(TAG, "Upload: " + mediaHttpUploader.getProgress());
                break;
            case MEDIA_COMPLETE:
                Log.v(TAG, "Upload Completed!");
                break;
            case NOT_STARTED:
                break;
            default:
                Log.d(TAG, "Unexpected state");
        }
    }
}
