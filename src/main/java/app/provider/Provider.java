package app.provider;

/**
 * Use to provide values through a {@link Factory}.
 */
public interface Provider {
    /**
     * Use to create values of type {@code T}.
     *
     * @param <T> the type to create.
     */
    interface Factory<T> {

        /**
         * @return a value of type {@code T}.
         */
        T get();
    }

    /**
     * @param f   the factory to use when providing the value.
     * @param <T> the type to provide.
     * @return the provided value.
     */
    <T> T produce(Factory<T> f);
}
