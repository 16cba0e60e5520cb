/*
 * Turns sequence YAML into a Sequence of exactly 100 frames, throwing SequenceMalformedException
 * for bad input. Top-level keys are frame numbers 0 to 99; each maps limb numbers 0 to 4 to lists
 * of at least three angles from -360 to 360. Given keyframes are kept, frames between two
 * keyframes are linearly interpolated and rounded, frames after the last keyframe repeat it, and
 * frames before the first one mark every limb with -361.
 */
package cx.wasabi.standshop.api;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

public class SequenceLoader {

    public static class SequenceMalformedException extends Exception {
        public SequenceMalformedException(String message) {
            super(message);
        }
    }

    /**
     * SafeConstructor builds only plain maps, lists and scalars, so YAML tags naming Java classes
     * are rejected.
     */
    private static final Yaml yaml = new Yaml(new SafeConstructor(new LoaderOptions()));
    public static Sequence fromFile(Path f) throws IOException, SequenceMalformedException {
        byte[] encoded = Files.readAllBytes(f);
        String contents = new String(encoded, StandardCharsets.UTF_8);
        return fromString(contents);
    }
    public static Sequence fromString(String s) throws SequenceMalformedException {
        Map<Object, Object> ob;
        try {
            // An empty document gives null. A top level that is not a map, such as a list, fails
            // the cast inside this try and is also reported as malformed.
            ob = yaml.load(s);
        } catch (Exception e) {
            throw new SequenceMalformedException(e.getMessage());
        }
        if (ob == null) {
            throw new SequenceMalformedException("Sequence is empty!");
        }
        boolean badkeys = false;
        // Keys must be YAML integers; a quoted "5" is a String and fails.
        for (Object k : ob.keySet()) {
            if (!(k instanceof Integer)) {
                badkeys = true;
                break;
            }
            int num = (int) k;
            if (num < 0 || num > 99) {
                badkeys = true;
            }
        }
        if (badkeys) {
            throw new SequenceMalformedException("Not all frame keys are ints 0-99!");
        }
        HashMap<Integer, HashMap<Integer, List<Integer>>> ret = new HashMap<>();
        for (Object obk : ob.keySet()) {
            int k = (int) obk;
            // A frame whose value is not a map is ignored, as if it were absent; an empty map is
            // also ignored below.
            if (ob.get(k) instanceof Map) {
                Map<Object, Object> angleData = (Map<Object, Object>) ob.get(k);
                badkeys = false;
                for (Object kob : angleData.keySet()) {
                    if (!(kob instanceof Integer)) {
                        badkeys = true;
                        break;
                    }
                    int knum = (int) kob;
                    if (knum < 0 || knum > 4) {
                        badkeys = true;
                        break;
                    }
                }
                if (badkeys) {
                    throw new SequenceMalformedException("Not all limb keys are ints 0-4!");
                }
                if (angleData.size() > 0) {
                    HashMap<Integer, List<Integer>> cur = new HashMap<>();
                    if (ret.containsKey(k)) {
                        cur = ret.get(k);
                    }
                    for (Object lko : angleData.keySet()) {
                        int lk = (int) lko;
                        Object suspectedList = angleData.get(lk);
                        // A limb value that is not a list is skipped, so that limb is absent from
                        // this keyframe.
                        if (suspectedList instanceof List) {
                            List angleListOb = (List) suspectedList;
                            List<Integer> angleList = new ArrayList<>();
                            // Entries that are not integers or fall outside -360 to 360 are
                            // dropped; a list left shorter than three is malformed.
                            angleListOb.forEach(entry -> {
                                if (entry instanceof Integer) {
                                    int num = (int) entry;
                                    if (num >= -360 && num <= 360) {
                                        angleList.add(num);
                                    }
                                }
                            });
                            // Lists longer than three are kept whole; play reads only the first
                            // three entries.
                            if (angleList.size() < 3) {
                                throw new SequenceMalformedException("Not all limbs have three angles -360 to 360!");
                            }
                            cur.put(lk, angleList);
                        }
                    }
                    ret.put(k, cur);
                }
            }
        }
        // Fill all 100 frames, interpolating between keyframes; -361 marks an unset limb
        Sequence.SequenceFrame[] frames = new Sequence.SequenceFrame[100];
        // Becomes true at the first keyframe and stays true, separating the unset leading frames
        // from the rest.
        boolean firstKeyframeHad = false;
        for (int i = 0; i < 100; i++) {
            if (ret.containsKey(i)) {
                firstKeyframeHad = true;
            }
            if (firstKeyframeHad) {
                HashMap<Integer, List<Integer>> fromAngs = null, toAngs = null;
                int toIndex = 0, fromIndex = 0;
                // Searches back from i itself, so at a keyframe fromIndex equals i. Once a
                // keyframe has been seen, this always finds one.
                for (int m = i; m >= 0; m--) {
                    fromAngs = ret.get(m);
                    fromIndex = m;
                    if (fromAngs != null) {
                        break;
                    }
                }
                // When no later keyframe exists, toAngs stays null and the frame repeats the last
                // keyframe.
                for (int y = i + 1; y < 100; y++) {
                    toAngs = ret.get(y);
                    toIndex = y;
                    if (toAngs != null) {
                        break;
                    }
                }
                // For example, with keyframes 10 and 20 and i = 14, dist is 4, maxDist is 10 and
                // pc is 0.4; an angle going from 0 to 90 becomes round(36) = 36.
                int dist = i - fromIndex;
                if (toAngs == null || dist == 0) {
                    // At a keyframe the parsed map is used directly, so limbs it omits are null
                    // rather than -361; play skips both the same way.
                    frames[i] = new Sequence.SequenceFrame(fromAngs);
                } else {
                    int maxDist = toIndex - fromIndex;
                    double pc = (double) dist / maxDist;
                    assert fromAngs != null;
                    HashMap<Integer, List<Integer>> finalAngs = new HashMap<>();
                    for (int q = 0; q < 5; q++) {
                        List<Integer> limbAnglesFrom = fromAngs.get(q);
                        List<Integer> limbAnglesTo = toAngs.get(q);
                        // A limb missing from the earlier keyframe stays unset until a keyframe
                        // sets it; a limb missing only from the later keyframe holds its earlier
                        // angles.
                        if (limbAnglesFrom == null) {
                            finalAngs.put(q, Arrays.asList(-361, -361, -361));
                        } else {
                            if (limbAnglesTo == null) {
                                finalAngs.put(q, limbAnglesFrom);
                            } else {
                                finalAngs.put(q, Arrays.asList(
                                        (int) Math.round((limbAnglesFrom.get(0) * (1 - pc)) + (limbAnglesTo.get(0) * pc)),
                                        (int) Math.round((limbAnglesFrom.get(1) * (1 - pc)) + (limbAnglesTo.get(1) * pc)),
                                        (int) Math.round((limbAnglesFrom.get(2) * (1 - pc)) + (limbAnglesTo.get(2) * pc))
                                ));
                            }
                        }
                    }
                    frames[i] = new Sequence.SequenceFrame(finalAngs);
                }
            } else {
                HashMap<Integer, List<Integer>> assoc = new HashMap<>();
                for (int z = 0; z < 5; z++) {
                    assoc.put(z, Arrays.asList(-361, -361, -361));
                }
                frames[i] = new Sequence.SequenceFrame(assoc);
            }
        }
        return new Sequence(frames);
    }

}
