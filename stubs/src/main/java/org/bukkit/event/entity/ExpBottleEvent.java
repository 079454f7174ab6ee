// Stand-in for the Bukkit/Paper API, which no reachable registry serves: only what the plug-ins and bStats call.
package org.bukkit.event.entity;

import org.bukkit.entity.ThrownExpBottle;
import org.bukkit.event.Event;

public class ExpBottleEvent extends Event {
    private final ThrownExpBottle bottle;
    private int experience;
    private boolean showEffect = true;

    public ExpBottleEvent(ThrownExpBottle bottle, int experience) {
        this.bottle = bottle;
        this.experience = experience;
    }

    public ThrownExpBottle getEntity() {
        return bottle;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int exp) {
        experience = exp;
    }

    public boolean getShowEffect() {
        return showEffect;
    }

    public void setShowEffect(boolean showEffect) {
        this.showEffect = showEffect;
    }
}
