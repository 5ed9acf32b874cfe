// Stand-in for the Bukkit API's VehicleEvent: an event about a vehicle.
package org.bukkit.event.vehicle;

import org.bukkit.entity.Vehicle;
import org.bukkit.event.Event;

public abstract class VehicleEvent extends Event {
    private Vehicle vehicle;

    public VehicleEvent(Vehicle vehicle) {
        super();
        this.vehicle = vehicle;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }
}
