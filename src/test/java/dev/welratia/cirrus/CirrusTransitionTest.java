package dev.welratia.cirrus;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jvn.cirrus.client.CirrusTimeTransition;

import dev.welratia.TestHost;

import org.junit.jupiter.api.Test;

class CirrusTransitionTest {
    @Test
    void aWholeDaySkipIsEasedOverTheAbsoluteDistance() {
        TestHost.boot();
        // A whole day forward: the shortest wrapped delta would be 0.
        CirrusTimeTransition.startTransition(1000, 25000);
        // Halfway through the absolute 24000 ticks from 1000 gives 1000 + 12000 = 13000.
        assertEquals(13000, CirrusTimeTransition.dayTimeAt(0.5));
    }
}
