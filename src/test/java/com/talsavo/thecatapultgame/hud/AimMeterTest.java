package com.talsavo.thecatapultgame.hud;

import com.talsavo.thecatapultgame.GameHarness;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The power meter: the charge grows with the hold up to 1 and a release resets it. */
class AimMeterTest extends GameHarness {

    @Test
    void chargeGrowsWithTheHoldAndIsCapped() {
        AimMeter meter = new AimMeter();
        assertEquals(0f, meter.release());
        meter.startCharging();
        meter.act(0.5f);
        assertEquals(0.5f, meter.release(), 0.001f);
        assertEquals(0f, meter.release());
        meter.startCharging();
        meter.act(0.8f);
        meter.act(0.8f);
        assertEquals(1f, meter.release(), 0.001f);
    }
}
