/*
 * Holds a 100-frame armor stand animation and plays it with Bukkit repeating tasks scheduled under
 * the StandShop plugin. play advances a fractional frame index by real elapsed time, one frame per
 * 50 ms at speed 1, and blends each limb between neighbouring frames. loop starts play again each
 * time it finishes, until its predicate says stop or the stand is gone.
 */
package cx.wasabi.standshop.api;

import cx.wasabi.standshop.StandShop;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import org.bukkit.entity.ArmorStand;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.util.EulerAngle;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "unchecked", "deprecation"})
public class Sequence {

    // getPlugin throws unless StandShop has been loaded as a plugin, so a Sequence can only be
    // built once the plugin exists.
    private final StandShop main = StandShop.getPlugin(StandShop.class);

    @SuppressWarnings("CanBeFinal")
    public static class SequenceFrame {
        private final HashMap<Integer, List<Integer>> assoc;
        public SequenceFrame(HashMap<Integer, List<Integer>> assoc) {
            this.assoc = assoc;
        }
        public List<Integer> getAngles(int limbIndex) {
            return this.assoc.get(limbIndex);
        }
    }

    private final SequenceFrame[] frames;
    public Sequence(SequenceFrame[] frames) {
        // The length of 100 is checked only when assertions are enabled; play indexes frames 0
        // through 99.
        assert frames.length == 100;
        this.frames = frames;
    }
    public SequenceFrame[] getFrames() {
        return this.frames;
    }

    // Runs every tick until the index passes 99 or cancel.test(null) is true; callback then runs
    // once and the task stops. The end check comes after the pose is applied, so the last frame is
    // shown.
    public void play(ArmorStand target, float speed, Runnable callback, Predicate<Object> cancel) {
        BukkitRunnable runnable = new BukkitRunnable() {
            private float index = 0;
            // Each play keeps its own last tick time, so plays of one Sequence on several stands
            // do not disturb each other's timing.
            private long lastTickTime = System.currentTimeMillis();
            @Override
            public void run() {
                // Resetting every pose first means a limb with no data in this frame, null or
                // -361, ends up at zero instead of keeping its previous pose.
                target.setLeftArmPose(EulerAngle.ZERO);
                target.setRightArmPose(EulerAngle.ZERO);
                target.setLeftLegPose(EulerAngle.ZERO);
                target.setRightLegPose(EulerAngle.ZERO);
                target.setHeadPose(EulerAngle.ZERO);
                // For example, index 12.4 gives effective 12 and diff 0.4, so each limb is 60% of
                // frame 12 plus 40% of frame 13. Frame 99 is never blended.
                int effective = Math.min((int) index, 99);
                float diff = index - effective;
                SequenceFrame frame = frames[effective];
                SequenceFrame nframe = null;
                if (diff > 0 && effective != 99) {
                    nframe = frames[effective + 1];
                }
                String[] assoc = {"LeftArm", "RightArm", "LeftLeg", "RightLeg", "Head"};
                for (int i = 0; i < 5; i++) {
                    List<Integer> eulers = frame.getAngles(i);
                    if (eulers != null) {
                        List<Integer> nEulers = null;
                        if (nframe != null) {
                            nEulers = nframe.getAngles(i);
                        }
                        // -361 marks a limb that has no pose in this frame
                        if (eulers.get(0) != -361) {
                            EulerAngle ang = new EulerAngle(
                                    Math.toRadians(eulers.get(0)),
                                    Math.toRadians(eulers.get(1)),
                                    Math.toRadians(eulers.get(2))
                            );
                            // The blend is used only when the next frame sets this limb; otherwise
                            // the current frame's angles apply alone.
                            if (nEulers != null && nEulers.get(0) != -361) {
                                ang = new EulerAngle(
                                        Math.toRadians((eulers.get(0) * (1.0 - diff)) + (nEulers.get(0) * diff)),
                                        Math.toRadians((eulers.get(1) * (1.0 - diff)) + (nEulers.get(1) * diff)),
                                        Math.toRadians((eulers.get(2) * (1.0 - diff)) + (nEulers.get(2) * diff))
                                );
                            }
                            try {
                                // Builds the setter name from the limb, such as setHeadPose. Any
                                // reflection failure is ignored and leaves that limb at zero.
                                Method method = target.getClass().getMethod(
                                        "set" + assoc[i] + "Pose",
                                        EulerAngle.class
                                );
                                method.invoke(target, ang);
                            } catch (Exception ignored) {}
                        }
                    }
                }
                long cur = System.currentTimeMillis();
                // The index moves by elapsed time, not by tick count. For example, 100 ms since
                // the last tick at speed 1.5 adds 3 frames, so a full run takes about 5 s at speed
                // 1 regardless of server lag.
                index = (float) (index + (cur - lastTickTime) / 50d * speed);
                lastTickTime = cur;
                if (index > 99 || cancel.test(null)) {
                    callback.run();
                    this.cancel();
                }
            }
        };
        runnable.runTaskTimer(main, 0, 1);
    }

    // Runs one play at a time. Play's callback sets done. On the tick after done is seen, the loop
    // checks the predicate (given loopCount) and the stand's validity, then starts the next play
    // on the following tick. The same predicate is also passed into each play, so cancelling can
    // stop a loop partway through a run.
    public void loop(ArmorStand target, float speed, Predicate<Integer> cancel) {
        BukkitRunnable runnable = new BukkitRunnable() {
            int loopCount = 0;
            AtomicBoolean done;
            boolean running = false;
            @Override
            public void run() {
                if (!running) {
                    running = true;
                    // A fresh flag for each play keeps a finished run's state from ending the next
                    // one.
                    done = new AtomicBoolean(false);
                    play(target, speed, () -> done.set(true), o -> cancel.test(loopCount));
                }
                if (!done.get()) {
                    return;
                }
                running = false;
                if (cancel.test(loopCount) || !target.isValid()) {
                    this.cancel();
                }
                ++loopCount;
            }
        };
        runnable.runTaskTimer(main, 0, 1);
    }

}
