// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.event.raid;

import java.util.List;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class RaidFinishEvent extends Event {
    private final List<Player> winners;

    public RaidFinishEvent(List<Player> winners) {
        this.winners = winners;
    }

    public List<Player> getWinners() {
        return winners;
    }
}
