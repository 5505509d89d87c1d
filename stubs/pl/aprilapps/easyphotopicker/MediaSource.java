package pl.aprilapps.easyphotopicker;

/**
 * Stand-in for EasyImage's MediaSource (pl.aprilapps.easyphotopicker): where picked media came
 * from. This stand-in only picks from the gallery.
 */
public enum MediaSource {
    /**
     * EasyImage's enum also has camera, document and chooser sources.
     */
    GALLERY
}
