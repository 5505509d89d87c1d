package pl.aprilapps.easyphotopicker;

/**
 * Stand-in for EasyImage's DefaultCallback (pl.aprilapps.easyphotopicker): what
 * EasyImage.handleActivityResult hands the picked files, or the error, to.
 */
public abstract class DefaultCallback {

    public abstract void onMediaFilesPicked(MediaFile[] imageFiles, MediaSource source);

    public abstract void onImagePickerError(Throwable error, MediaSource source);
}
