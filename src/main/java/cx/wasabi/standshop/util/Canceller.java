package cx.wasabi.standshop.util;

import java.util.function.Predicate;

/**
 * Signaling class used to indicate whether an action should continue.
 */
public class Canceller<T> implements Predicate<T> {

    /**
     * Default constructor, constructs with a cancellation signal of false.
     */
    public Canceller() {
        cancelled = false;
    }

    /**
     * Starts false and only ever moves to true; there is no way to reset it, so a cancelled
     * instance stays cancelled.
     */
    private boolean cancelled;

    /**
     * @return Whether the action has been cancelled.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Predicate form of {@link #isCancelled()}; the argument is ignored.
     */
    @Override
    public boolean test(T t) {
        // Ignores the argument, so this works as a filter that keeps every element until cancel()
        // is called.
        return cancelled;
    }

    /**
     * Sets the cancellation signal to true.
     */
    public void cancel() {
        this.cancelled = true;
    }
}
