// Stand-in for Cirrus's CirrusTimeTransition (not the real class): eases the client day time towards a target.
package com.jvn.cirrus.client;

public final class CirrusTimeTransition {
    private static final long DAY_LENGTH = 24000L;
    private static double transitionStartDayTime;
    private static long transitionTargetDayTime;
    private static double transitionDelta;

    private CirrusTimeTransition() {
    }

    public static void startTransition(double currentDayTime, long targetDayTime) {
        transitionStartDayTime = currentDayTime;
        transitionTargetDayTime = targetDayTime;
        transitionDelta = shortestDayDelta(transitionStartDayTime, transitionTargetDayTime);
    }

    public static double dayTimeAt(double progress) {
        return transitionStartDayTime + transitionDelta * progress;
    }

    private static double shortestDayDelta(double from, long to) {
        double delta = (to - from) % DAY_LENGTH;
        if (delta > DAY_LENGTH / 2.0) {
            delta -= DAY_LENGTH;
        } else if (delta < -DAY_LENGTH / 2.0) {
            delta += DAY_LENGTH;
        }
        return delta;
    }
}
