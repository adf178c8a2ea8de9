// Stand-in for the host platform: page arithmetic.
package kd.ebg.note.business.noteDetail.util;

import kd.ebg.egf.common.utils.string.StringUtils;

public class PageUtil {
    /** The pages needed for totalnum records; none for an empty or absent totalnum. */
    public static int totalPage(String totalnum, int pageSize) {
        if (StringUtils.isEmpty(totalnum)) {
            return 0;
        }
        return (Integer.parseInt(totalnum.trim()) + pageSize - 1) / pageSize;
    }
}
