// Stand-in for the host platform: its generator of unique sequence numbers.
package kd.ebg.egf.common.framework.frame;

import java.util.UUID;

public class Sequence {
    public static String genSequence() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
