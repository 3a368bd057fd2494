// Stand-in for Create: Submarine's SubmarineFogHandler (not the real class): whether the camera is in a flooded submarine pocket.
package com.maxenonyme.createsubmarine.submarine.client;

public final class SubmarineFogHandler {
    private static boolean inSubmergedPocket;

    private SubmarineFogHandler() {
    }

    public static boolean shouldFog() {
        return inSubmergedPocket;
    }
}
