// Stand-in for the Paper server: an event, which a handler may cancel so that it has no effect.
package org.bukkit.event;

/**
 * Every event can be cancelled here, unlike Bukkit, where only events implementing Cancellable
 * can.
 */
public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
