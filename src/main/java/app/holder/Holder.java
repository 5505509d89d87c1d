package app.holder;

/**
 * Holds a single int value.
 */
public final class Holder {
    /**
     * The held value.
     */
    public int count;

    /**
     * @param value not stored.
     */
    public Holder(int value) {
    }

    public Holder() {
        // Sets count to 0, the same start value the int-taking constructor leaves.
        this.count = 0;
    }
}
