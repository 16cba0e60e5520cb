/*
 * Checks the plugin's API for other plugins by reflection, since its classes come from the class
 * loader the running server gave the plugin. One Session, started before all tests with Wave.yml
 * in place, serves the whole class. call finds methods by name and argument count, and load and
 * angles wrap the calls most tests repeat. The first test drives registration, load callbacks,
 * play and loop across a reload; the rest feed YAML text to the loader and read back per-frame
 * angles.
 */
package cx.wasabi.standshop;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {
    static final String API = "cx.wasabi.standshop.api.";
    /**
     * One below the lowest angle the loader keeps; a limb reads this on frames before its first
     * keyframe.
     */
    static final List<Integer> UNSET = List.of(-361, -361, -361);
    /**
     * getAndSet(null) in the load callback means this task runs on the next load only.
     */
    static final AtomicReference<Runnable> ON_MAIN = new AtomicReference<>();
    static Session s;

    @BeforeAll
    static void start(@TempDir Path tmp) throws Exception {
        s = new Session(tmp, "Wave.yml", CommandsTest.WAVE);
    }

    @AfterAll
    static void stop() throws Exception {
        s.close();
    }

    /**
     * A Class receiver means a static call with a null target. The first public method with that
     * name and arity wins, so overloads of equal arity are not told apart.
     */
    static Object call(Object on, String name, Object... args) throws Throwable {
        Class<?> c = on instanceof Class<?> k ? k : on.getClass();
        for (Method m : c.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                try {
                    return m.invoke(on instanceof Class ? null : on, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the plugin's own exception, so tests see it rather than
                    // InvocationTargetException.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object load(String yaml) throws Throwable {
        return call(s.pluginClass(API + "SequenceLoader"), "fromString", yaml);
    }

    static Object angles(Object seq, int frame, int limb) throws Throwable {
        return call(((Object[]) call(seq, "getFrames"))[frame], "getAngles", limb);
    }

    @Test
    void j21ApiForOtherPlugins() throws Throwable {
        Class<?> seqs = s.pluginClass(API + "Sequences");
        Object wave = call(s.pluginClass(API + "SequenceLoader"), "fromFile", s.data("Wave.yml"));
        assertEquals(100, ((Object[]) call(wave, "getFrames")).length);
        // Limb 0 blends from 0 to -99 over frames 0-99, so frame 37 gives -37.
        assertEquals(List.of(-37, 0, 0), angles(wave, 37, 0));
        assertNotNull(call(seqs, "fromName", "WAVE"));
        call(seqs, "add", "MiXed", wave);
        assertSame(wave, call(seqs, "fromName", "mIxEd"));
        assertEquals(true, call(seqs, "hasName", "MIXED"));

        AtomicInteger loads = new AtomicInteger();
        call(s.pluginClass("cx.wasabi.standshop.StandShop"), "onSequenceLoad", (Runnable) () -> {
            loads.incrementAndGet();
            Runnable r = ON_MAIN.getAndSet(null);
            if (r != null) {
                r.run();
            }
        });
        // Registering runs the callback immediately, before any reload.
        assertEquals(1, loads.get());
        AtomicInteger done = new AtomicInteger(), cancelled = new AtomicInteger();
        AtomicBoolean stop = new AtomicBoolean();
        List<Integer> loopsSeen = new CopyOnWriteArrayList<>();
        ON_MAIN.set(() -> {
            try {
                ArmorStand[] st = new ArmorStand[3];
                for (int i = 0; i < 3; i++) {
                    st[i] = (ArmorStand) s.server().getWorld().spawnEntity(
                            new Location(s.server().getWorld(), i, 64, 0, 0, 0), EntityType.ARMOR_STAND);
                }
                // At speed 10 the 100 frames end in about ten ticks, and the predicate never
                // cancels, so done reaches 1.
                call(wave, "play", st[0], 10f, (Runnable) done::incrementAndGet, (Predicate<Object>) o -> false);
                // At speed 1 the 100 frames outlast the 45 ticks waited, so the count reaching 1
                // comes from the predicate once stop is set.
                call(wave, "play", st[1], 1f, (Runnable) cancelled::incrementAndGet, (Predicate<Object>) o -> stop.get());
                // add always returns true, so this records each pass number and ends the loop when
                // n reaches 2.
                call(wave, "loop", st[2], 10f, (Predicate<Integer>) n -> loopsSeen.add(n) && n >= 2);
            } catch (Throwable e) {
                throw new IllegalStateException(e);
            }
        });
        s.type("/standshop reload", "wait 5");
        assertEquals(2, loads.get());
        assertEquals(0, cancelled.get());
        stop.set(true);
        s.type("wait 40");
        assertEquals(1, done.get());
        assertEquals(1, cancelled.get());
        assertEquals(2, loopsSeen.get(loopsSeen.size() - 1));
        assertTrue(loopsSeen.containsAll(List.of(0, 1)), loopsSeen.toString());
        // Three more ticks add no pass, so the loop ended when its predicate returned true.
        int seen = loopsSeen.size();
        s.type("wait 3");
        assertEquals(seen, loopsSeen.size());
    }

    @Test
    void keyframesBlendWithRoundingAndHoldAfterTheLast() throws Throwable {
        // Frame 0's plain string is skipped, leaving keyframes at 2 and 5.
        Object seq = load("0: skipped\n2:\n  0: [0, 0, 5]\n5:\n  0: [10, -10, 5]\n");
        for (int f = 0; f < 2; f++) {
            for (int limb = 0; limb < 5; limb++) {
                assertEquals(UNSET, angles(seq, f, limb));
            }
        }
        assertEquals(List.of(0, 0, 5), angles(seq, 2, 0));
        // Values round to the nearest int: a third of 10 is 3.33, giving 3, and two thirds is
        // 6.67, giving 7.
        assertEquals(List.of(3, -3, 5), angles(seq, 3, 0));
        assertEquals(List.of(7, -7, 5), angles(seq, 4, 0));
        assertEquals(List.of(10, -10, 5), angles(seq, 5, 0));
        assertEquals(List.of(10, -10, 5), angles(seq, 99, 0));
    }

    @Test
    void limbsMissingFromAKeyframe() throws Throwable {
        Object seq = load("0:\n  0: [0, 0, 0]\n  1: [20, 20, 20]\n10:\n  0: [10, 10, 10]\n  2: [30, 30, 30]\n");
        assertEquals(List.of(5, 5, 5), angles(seq, 5, 0));
        assertEquals(List.of(20, 20, 20), angles(seq, 5, 1));
        assertEquals(UNSET, angles(seq, 5, 2));
        assertEquals(UNSET, angles(seq, 5, 3));
        // From the last keyframe on, a limb that keyframe lacks reads null, not UNSET.
        assertNull(angles(seq, 10, 1));
        assertEquals(List.of(30, 30, 30), angles(seq, 50, 2));
        assertNull(angles(seq, 50, 4));
    }

    @Test
    void anglesOutsideTheRangeOrNotIntsAreDropped() throws Throwable {
        Object seq = load("0:\n  0: [361, -360, 1.5, a, 360, 7, -361]\n  1: 5\n");
        // 361 and -361 lie outside -360..360, and 1.5 and a are not ints.
        assertEquals(List.of(-360, 360, 7), angles(seq, 0, 0));
        assertEquals(List.of(-360, 360, 7), angles(seq, 99, 0));
        assertNull(angles(seq, 0, 1));
    }

    @Test
    void malformedInputThrows() {
        // The two lists here leave only two usable values and fail, while the seven-value list
        // above is kept as three.
        for (String yaml : new String[] {"", "# none\n", "- 1\n", "text", "0: [1", "a:\n  0: [0, 0, 0]\n",
                "100:\n  0: [0, 0, 0]\n", "-1:\n  0: [0, 0, 0]\n", "1.5:\n  0: [0, 0, 0]\n",
                "0:\n  5: [0, 0, 0]\n", "0:\n  -1: [0, 0, 0]\n", "0:\n  x: [0, 0, 0]\n",
                "0:\n  0: [10, 20]\n50:\n  0: [30, 40, 50]\n", "0:\n  0: [10, x, 20]\n"}) {
            Throwable t = assertThrows(Throwable.class, () -> load(yaml), yaml);
            // Matched by simple name because the plugin's class loader owns the exception class.
            assertEquals("SequenceMalformedException", t.getClass().getSimpleName(), yaml);
        }
    }
}
