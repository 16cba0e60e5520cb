/*
 * Four tests each start a console Session in a fresh temporary folder and type lines into it:
 * joins, slash commands, waits, hits, clicks, look and the inv and entities dumps. They then check
 * the printed output. Two tests turn the numbers that the leftArms helper pulls from entities
 * dumps into frame positions, to check playback speed and the blend between frames. The other two
 * use the has helper to check that given inventory slots or entity positions appear. Sequence
 * files reach Session as pairs of file name and content after the folder.
 */
package cx.wasabi.standshop;

import static cx.wasabi.standshop.MenuTest.RAMP;
import static cx.wasabi.standshop.MenuTest.has;
import static cx.wasabi.standshop.MenuTest.leftArms;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four mended slips of issue 4, each failing without its mend. */
class SlipsTest {
    /**
     * JUnit gives each test its own empty folder, so files written for one test never reach
     * another.
     */
    @TempDir
    Path dir;

    @Test
    void twoStandsPlayingOneSequenceAtOnceBothKeepItsSpeed() throws Exception {
        // The strings after the folder come in file-name and content pairs, as the
        // hundred-sequence test builds them.
        try (Session s = new Session(dir, "ramp.yml", RAMP)) {
            List<Double> arms = leftArms(s.type("join Alex", "join Bob", "Alex: /standshop run ramp 2",
                    "Bob: /standshop run ramp 2", "wait 8", "entities"));
            // Each reading maps to a frame as (arm + 360) / 10, so -280 gives 8. Both stands must
            // reach frame 8, and they may differ by at most 6 frames, so one playback slowing the
            // other fails.
            double first = (arms.get(0) + 360) / 10;
            double second = (arms.get(1) + 360) / 10;
            assertTrue(first >= 8 && second >= 8 && Math.abs(first - second) <= 6, arms.toString());
        }
    }

    @Test
    void atHalfSpeedThePoseBlendsThroughEveryHalfFrame() throws Exception {
        try (Session s = new Session(dir, "ramp.yml", RAMP)) {
            // The twelve entities lines give twelve readings, taken after the first four ticks.
            List<String> lines = new ArrayList<>(List.of("join Alex", "Alex: /standshop run ramp 0.5", "wait 4"));
            for (int i = 0; i < 12; i++) {
                lines.add("entities");
            }
            List<Double> arms = leftArms(s.type(lines.toArray(new String[0])));
            // Half a frame a tick, so every other pose is at least half-way to the next frame; rounding
            // the index to the nearest frame showed that frame instead, never a blend past the half.
            boolean upperHalf = false;
            for (double arm : arms) {
                double frame = (arm + 360) / 10;
                // The test counts fractions from 0.495 rather than 0.5, so a half-way blend that
                // reads back as 3.4999 still counts as the upper half.
                upperHalf |= frame - Math.floor(frame) >= 0.495;
            }
            assertTrue(upperHalf, arms.toString());
        }
    }

    @Test
    void aHundredAndOneSequencesFillAnimationPagesOf45And45And11() throws Exception {
        List<String> files = new ArrayList<>();
        // The %02d pattern names the files s00 to s99. With idle, the 101 names sort as idle, s00
        // … s99. So page one holds idle and s00–s43 (45), page two s44–s88 (45) and page three
        // s89–s99 (11).
        for (int i = 0; i < 100; i++) {
            files.addAll(List.of(String.format("s%02d.yml", i), "0:\n  0: [0, 0, 0]\n"));
        }
        try (Session s = new Session(dir, files.toArray(new String[0]))) {
            // The hit targets entity 1, the first number the world hands out.
            s.type("join Alex", "Alex: /standshop run idle 0", "Alex: /standshop wand", "hit Alex 1", "click Alex 12");
            // Each click on slot 53 moves on a page, so the first check sees page two's first and
            // last slots.
            has(s.type("click Alex 53", "inv Alex"), " 0: MAGENTA_GLAZED_TERRACOTTA \"s44\"",
                    " 44: MAGENTA_GLAZED_TERRACOTTA \"s88\"");
            String last = s.type("click Alex 53", "inv Alex");
            has(last, " 0: MAGENTA_GLAZED_TERRACOTTA \"s89\"", " 10: MAGENTA_GLAZED_TERRACOTTA \"s99\"");
            // No slot 11 proves the last page stops at 11 entries.
            assertFalse(last.contains(" 11: "), last);
        }
    }

    @Test
    void cameraForwardMovesAWholeBlockWhileLookingDown() throws Exception {
        try (Session s = new Session(dir)) {
            // With pitch 45, the flat part of the facing is cos 45 ≈ 0.71. The expected position
            // holds the step to a whole block instead.
            has(s.type("join Alex", "Alex: /standshop run idle 0", "Alex: /standshop wand", "look Alex 0 45",
                    "hit Alex 1", "click Alex 39", "click Alex 26", "entities"), "at 2.70 64.62 1.50 ");
        }
    }
}
