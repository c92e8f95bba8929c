package threading;

/**
 * Holds the single {@link IoThreadProvider} instance.
 */

class SingletonHolder {
    /**
     * Created on first access to this holder class, giving lazy one-time initialisation.
     */
    static final IoThreadProvider INSTANCE = new IoThreadProvider();
}
