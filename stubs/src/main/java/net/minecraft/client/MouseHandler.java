// Stand-in for Minecraft's MouseHandler (not the real class): turns the player by the accumulated mouse movement.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX;
    private double accumulatedDY;
    private double lastHandleMovementTime = Double.MIN_VALUE;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(long windowPointer, double xMovement, double yMovement) {
        this.accumulatedDX += xMovement;
        this.accumulatedDY += yMovement;
    }

    public void handleAccumulatedMovement() {
        double now = System.nanoTime() / 1.0E9;
        double movementTime = now - this.lastHandleMovementTime;
        this.lastHandleMovementTime = now;
        this.turnPlayer(movementTime);
    }

    private void turnPlayer(double movementTime) {
        // Sensitivity is fixed at 0.5 here, while Minecraft reads it from the options and also
        // applies mouse inversion and smooth camera.
        double sensitivity = 0.5 * 0.6 + 0.2;
        double scale = sensitivity * sensitivity * sensitivity * 8.0;
        double dx = this.accumulatedDX * scale;
        double dy = this.accumulatedDY * scale;
        this.accumulatedDX = 0.0;
        this.accumulatedDY = 0.0;
        if (this.minecraft.player != null) {
            this.minecraft.player.turn(dx, dy);
        }
    }
}
