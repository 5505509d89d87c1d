package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the EasyImage library (pl.aprilapps.easyphotopicker.EasyImage): openGallery asks
 * the system for an image under REQUEST_CODE_GALLERY, and handleActivityResult copies the picked
 * content into a file of the app's cache and hands it to the DefaultCallback, or reports the error
 * there.
 */
public final class EasyImage {

    public static final int REQUEST_CODE_GALLERY = 34962;

    /**
     * Folder, under the app's cache dir, the picked images are copied into.
     */
    public static final String CACHE_FOLDER = "EasyImage";

    public final Context context;
    public final boolean allowMultiple;

    public EasyImage(Context context, boolean allowMultiple) {
        this.context = context;
        this.allowMultiple = allowMultiple;
    }

    public static final class Builder {
        public final Context context;
        public boolean allowMultiple = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder allowMultiple(boolean allow) {
            this.allowMultiple = allow;
            return this;
        }

        public EasyImage build() {
            return new EasyImage(context, allowMultiple);
        }
    }

    /**
     * Asks for an image (a content pick, or the gallery's own pick when no app takes the content
     * pick); the answer comes back to the activity's onActivityResult under REQUEST_CODE_GALLERY.
     */
    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_GALLERY);
        } catch (ActivityNotFoundException e) {
            Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
            activity.startActivityForResult(pick, REQUEST_CODE_GALLERY);
        }
    }

    /**
     * Handles the answer to openGallery: other request codes and a cancelled pick are left alone;
     * a picked image is copied into the cache and handed to onMediaFilesPicked; anything that goes
     * wrong is handed to onImagePickerError.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, DefaultCallback callback) {
        // A cancelled pick is dropped without telling the callback; EasyImage instead tells the
        // callback's onCanceled.
        if (requestCode != REQUEST_CODE_GALLERY || resultCode != Activity.RESULT_OK) {
            return;
        }
        try {
            List<Uri> uris = pickedUris(data);
            if (uris.isEmpty()) {
                throw new FileNotFoundException("No image was picked");
            }
            MediaFile[] files = new MediaFile[uris.size()];
            for (int i = 0; i < uris.size(); i++) {
                files[i] = new MediaFile(copyToCache(activity, uris.get(i)));
            }
            callback.onMediaFilesPicked(files, MediaSource.GALLERY);
        } catch (IOException | RuntimeException e) {
            callback.onImagePickerError(e, MediaSource.GALLERY);
        }
    }

    // The uris of the answer: the clip items when several may be picked, else the data uri.
    private List<Uri> pickedUris(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (allowMultiple && clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        if (uris.isEmpty() && data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    // Copies the content behind uri into a new file of the app's cache.
    private static File copyToCache(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String extension = null;
        String mimeType = resolver.getType(uri);
        if (mimeType != null) {
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        }
        if (extension == null) {
            extension = "jpg";
        }

        File folder = new File(context.getCacheDir(), CACHE_FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Can't create " + folder);
        }
        File file = File.createTempFile("img_", "." + extension, folder);

        InputStream in = resolver.openInputStream(uri);
        if (in == null) {
            file.delete();
            throw new FileNotFoundException("Can't open " + uri);
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            in.close();
        }
        return file;
    }
}
